/*
 * Shows a two-level picker: title rows (ParentVO) that expand or collapse on tap, and file or
 * media rows (ChildVO) with a checkbox. Selection lives in the adapter's selectedItems list, and
 * toggleSelection flips one entry, rebinds every row and then tells the listener. ChildProvider
 * refuses to toggle an entry larger than a megabyte limit read from SpManager, defaulting to 200.
 * It draws either a file-type icon or a thumbnail loaded from the url, and a two-line shortened
 * name that is worked out after layout and cached on the ChildVO. View type 1 pairs ParentVO with
 * ParentProvider and 2 pairs ChildVO with ChildProvider.
 */
package com.melvavel.im.chat.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

public class FileSelectorAdapter extends BaseNodeAdapter {
    /**
     * ChildVO defines no equals of its own, so contains and remove here match entries by that
     * inherited equality and not by path.
     */
    public List<ChildVO> selectedItems = new CopyOnWriteArrayList<>();
    public OnSelectedUpdateListener selectListener;

    public FileSelectorAdapter(OnSelectedUpdateListener selectListener) {
        this.selectListener = selectListener;
        addFullSpanNodeProvider(new ParentProvider());
        addNodeProvider(new ChildProvider());
    }

    public interface OnSelectedUpdateListener {

        void onSelectedUpdated();
    }

    /**
     * The entry is removed if present; if remove finds nothing it is added instead. Tapping the
     * same ChildVO twice therefore selects and then deselects it. A null argument does nothing and
     * does not notify.
     */
    public void toggleSelection(ChildVO childVO) {
        if (childVO == null) {
            return;
        }
        if (!selectedItems.remove(childVO)) {
            selectedItems.add(childVO);
        }
        // A full refresh is needed because ChildProvider.convert redraws each checkbox from
        // selectedItems membership.
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelectedUpdated();
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show on the next bind.
     */
    public List<ChildVO> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        BaseNode baseNode = data.get(position);
        if (baseNode instanceof ParentVO) {
            return 1;
        } else if (baseNode instanceof ChildVO) {
            return 2;
        }
        return -1;
    }

    /**
     * 资源管理一级节点的 VO，继承自 BaseExpandNode，需实现 getChildNode 方法
     */
    public static class ParentVO extends BaseExpandNode {

        /**
         * May be null; getChildNode hands it back unchanged.
         */
        public List<BaseNode> childNodes;
        public String title;

        public void setChildNode(List<BaseNode> childNodes) {
            this.childNodes = childNodes;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public @Nullable List<BaseNode> getChildNode() {
            return childNodes;
        }

        public ParentVO() {
            // Every group starts collapsed, so its children are not shown until the title row is
            // tapped.
            setExpanded(false);
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * 资源管理二级节点的 VO，继承自 BaseNode，子节点为空
     */
    public static class ChildVO extends BaseNode {

        public String url;
        public String path;
        public long size;
        public String displayName;
        public String mimeType;
        public String thumbPath;
        /**
         * true draws the file-icon style from path; false draws a thumbnail loaded from url.
         */
        public boolean file;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getSize() {
            return size;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setSize(long size) {

            this.size = size;
        }

        public boolean isFile() {
            return file;
        }

        @Override
        public @Nullable List<BaseNode> getChildNode() {
            // Returns null, which makes every ChildVO a leaf.
            return null;
        }

        public String getUrl() {
            return url;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getPath() {
            return path;
        }

        public void setFile(boolean file) {
            this.file = file;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * 一级节点显示的数据的 Provider，需继承自 BaseNodeProvider
     */
    public static class ParentProvider extends BaseNodeProvider {
        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
            super.onClick(helper, view, data, position);
            // Toggles the group at this adapter position; the false argument turns off the expand
            // animation.
            getAdapter().expandOrCollapse(position, false);
        }

        @Override
        public void convert(@NotNull BaseViewHolder helper, @NotNull BaseNode item) {
            ParentVO entity = (ParentVO) item;
            helper.setText(R.id.tv_title, entity.getTitle());
            // The expanded state shows iv_arrow_expand and hides iv_arrow_fold, and the collapsed
            // state does the opposite.
            if (entity.isExpanded()) {
                helper.setGone(R.id.iv_arrow_fold, true);
                helper.setGone(R.id.iv_arrow_expand, false);
            } else {
                helper.setGone(R.id.iv_arrow_fold, false);
                helper.setGone(R.id.iv_arrow_expand, true);
            }

        }

        @Override
        public int getLayoutId() {
            return R.layout.item_file_selector_rv_type_parent;
        }
    }

    /**
     * 二级节点显示的数据的 Provider，需继承自 BaseNodeProvider
     */
    public static class ChildProvider extends BaseNodeProvider {


        /**
         * Limit in megabytes, read once when the provider is built; later changes to the stored
         * value do not apply to this instance.
         */
        public long maxSizeMb;

        public ChildProvider() {
            String storedMaxSizeMb = SpManager.getInstance().getMaxFileSizeMb();
            maxSizeMb = 200;
            try {
                // If the stored value is missing or not a whole number, parseLong throws and the
                // default of 200 stays. For example, "50" sets the limit to 50.
                maxSizeMb = Long.parseLong(storedMaxSizeMb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemViewType() {
            return 2;
        }

        /**
         * The name is split into base name and "." plus extension (none without one) before being
         * passed on. The helper sets the TextView's text; displayName is only replaced when it
         * reports true in pair.first.
         */
        public static void updateFileName(TextView textView, ChildVO data) {
            String fileName = FileUtils.getFileNameNoExtension(data.getPath());
            // For "/a/report.final.pdf" the base name is "report.final" and this substring gives
            // ".pdf". For "/a/README" it gives "".
            String extensionName = FileUtils.getFileName(data.getPath()).substring(fileName.length());
            Pair<Boolean, String> pair = MessageExtUtils.setEllipsizedFileName(textView, fileName, extensionName, 2);
            if (pair.first) {
                data.setDisplayName(pair.second);
            }
        }

        @Override
        public void onClick(@NonNull BaseViewHolder helper, @NonNull View view, BaseNode data, int position) {
            super.onClick(helper, view, data, position);
            ChildVO childVO = (ChildVO) data;
            // The size is in bytes and is compared with megabytes times 1024 times 1024. With 200
            // the cap is 209,715,200 bytes: a file of exactly that size can be selected, one byte
            // more shows the toast and is not toggled.
            if (childVO.getSize() > maxSizeMb * 1024 * 1024) {
                ToastUtil.showRes(R.string.ps_select_above_max_size);
                return;
            }
            if (getAdapter() != null && getAdapter() instanceof FileSelectorAdapter) {
                ((FileSelectorAdapter) getAdapter()).toggleSelection(childVO);
            }

        }

        @Override
        public int getLayoutId() {
            return R.layout.item_file_selector_rv_type_file;
        }


        @Override
        public void convert(@NonNull BaseViewHolder helper, BaseNode item) {
            ChildVO entity = (ChildVO) item;
            // File rows show the type icon and extension text and a divider. Other rows hide the
            // divider and load a thumbnail instead.
            if (entity.isFile()) {
                helper.setGone(R.id.iv_thumb_video, true);
                helper.setGone(R.id.iv_thumb_file, false);
                helper.setText(R.id.tv_file_extension, MessageFileIcons.getExtensionText(entity.getPath()));
                helper.setBackgroundResource(R.id.iv_thumb_file, MessageFileIcons.getIconRes(entity.getPath()));
                int itemPosition = getAdapter().getItemPosition(item);
                // The divider is hidden only when this item is the last entry in the adapter's
                // data list.
                helper.setGone(R.id.divider_bottom, !getAdapter().getData().isEmpty() && itemPosition == getAdapter().getData().size() - 1);
            } else {
                helper.setGone(R.id.iv_thumb_video, false);
                helper.setGone(R.id.iv_thumb_file, true);
                helper.setGone(R.id.divider_bottom, false);
                ImageView imageView = helper.findView(R.id.iv_thumb_video);
                if (imageView != null) {
                    ImageLoader.getInstance().load(entity.getUrl(), true).a(true).into(imageView);
                }
            }
            helper.setText(R.id.tv_size, ConvertUtils.byte2FitMemorySize(entity.getSize(), 2));

            TextView textView = helper.getView(R.id.tv_title);
            if (textView != null) {
                // Shows the cached short name if one exists, otherwise the full path, until the
                // posted update below replaces it.
                textView.setText(TextUtils.isEmpty(entity.getDisplayName()) ? entity.getPath() :
                        entity.getDisplayName());
                // The posted call shows the shortened name and keeps it in entity.displayName. If
                // the view is recycled before the call runs, it still updates the captured entity.
                textView.post(() -> {
                    updateFileName(textView, entity);
                });
            }

            // The checkbox reflects membership in selectedItems, which toggleSelection keeps
            // current through its full refresh.
            if (getAdapter() != null && getAdapter() instanceof FileSelectorAdapter) {
                if (((FileSelectorAdapter) getAdapter()).getSelectedItems().contains(entity)) {
                    helper.setBackgroundResource(R.id.checkBox,
                            R.drawable.ic_check_box_checked);
                } else {
                    helper.setBackgroundResource(R.id.checkBox,
                            R.drawable.ic_check_box_uncheck);
                }
            }
        }
    }
}
