/*
 * Binds the child rows of the two-level selection list: name, avatar, check icon and a disabled
 * label. A child is usable only when enabled and not status-disabled; unusable rows show the label
 * and are drawn at half opacity. Clicks go to a listener whatever the child's state.
 */
package com.melvavel.imsdk.contact.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.imsdk.contact.R;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.imageloader.ImageLoader;

public class SecondNodeProvider extends BaseNodeProvider {

    public interface onClickListener {
        void onNodeClicked(BaseNode node);
    }

    public final int language;
    private onClickListener listener;

    public SecondNodeProvider(int language) {
        this.language = language;
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_forward_second_node;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        SecondNode node = (SecondNode) item;
        // Uses the same usable test as RootNodeProvider.isAllSelected, so a header's check state
        // agrees with what its rows show.
        boolean usable = node.isEnabled() && !node.isStatusDisabled();
        helper.setText(R.id.tv_name, node.getName());
        helper.setImageResource(R.id.iv_check, node.isSelected() ? R.drawable.ic_forward_checked : R.drawable.ic_forward_check);
        // setGone hides the disabled label when the row is usable and shows it otherwise.
        helper.setGone(R.id.tv_disabled, usable);
        helper.itemView.setAlpha(usable ? 1f : 0.5f);
        // The default avatar covers both loading and a failed or missing avatar URL.
        ImageLoader.getInstance().load(node.getAvatar()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(helper.getView(R.id.iv_avatar));
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Forwards even unusable rows, so the listener must decide whether to ignore them.
        if (listener != null) listener.onNodeClicked(data);
    }
}
