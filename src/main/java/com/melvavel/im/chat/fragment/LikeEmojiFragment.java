/*
 * Shows the user's collected stickers in a five-column grid, with an add tile first and two game
 * tiles last, and handles adding and deleting collected stickers. List data comes from
 * EmojiManage: refresh and load-more ask it for a page, and its answers arrive through
 * likeEmojiResultCallback, which either rebuilds or appends the adapter data (handleLocalList) or
 * replaces it by diff (updateLikeList). Adding runs as a chain: tap the add tile, check upload
 * authority, pick an image, prepare the file on an IO thread, upload it under a prefixed key, then
 * post the add request from uploadListener. Long-pressing a sticker opens a two-step popup that
 * posts a delete request. The upload listener is attached only while an upload of this fragment is
 * pending, and both listeners are detached in onDestroy.
 */
package com.melvavel.im.chat.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.melvavel.base.fragment.BaseFragment;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.http.api.GetUserAuthorityApi;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.oss.SimpleUploadListener;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.custom.xdivider.builder.XGridBuilder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.adapter.MyLikeEmojiAdapter;
import com.melvavel.im.chat.api.StickersCollectAddApi;
import com.melvavel.im.chat.api.StickersCollectDeleteApi;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.databinding.FragmentStickersPackageBinding;
import com.melvavel.im.chat.pop.StickersConfirmPopup;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.im.chat.utils.GameEmojiUtil;
import com.melvavel.im.chat.utils.MyLikeEmojiListDiffCallBack;
import com.melvavel.im.chat.view.CustomGridLayoutManager;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.jetim.utils.Utils;
import com.melvavel.mediapick.PictureSelectorUtil;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.owen.im.internal.cache.file.FileUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LikeEmojiFragment extends BaseFragment<FragmentStickersPackageBinding> {

    /**
     * Page number that the next load-more asks for; set back to 1 by refresh and onAllLoaded, and
     * raised by handleLocalList only when a page comes back non-empty.
     */
    public int page = 1;
    public int tag;

    //选中的文件
    public File selectedFile;
    //上传任务 key 的前缀
    public final String uploadPrefix = "like_emoji_";


    /**
     * One adapter instance whose data list is changed directly by handleLocalList, updateLikeList
     * and deleteSticker, not only through its own setters.
     */
    public final MyLikeEmojiAdapter adapter = new MyLikeEmojiAdapter();


    /**
     * Receives taps on sticker and game tiles; while it is null those taps are ignored by the
     * click handler.
     */
    public EmojiFragmentAdapter.EmojiFragmentAdapterListener adapterListener;

    public void setAdapterListener(EmojiFragmentAdapter.EmojiFragmentAdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    /**
     * Fixed tiles with the sentinel ids set in initView; the same instances are put back into
     * every list build, and the click handlers tell them apart from real stickers by id.
     */
    public final StickersBean addItem = new StickersBean();
    public final StickersBean firstGameItem = new StickersBean();
    public final StickersBean secondGameItem = new StickersBean();
    /**
     * Empty string when no user info is stored; sent as the user id with every request made here.
     */
    public String userUid;

    /**
     * The tag travels in the arguments bundle, while the listener is set straight on the field.
     */
    public static LikeEmojiFragment newInstance(int tag, EmojiFragmentAdapter.EmojiFragmentAdapterListener adapterListener) {
        LikeEmojiFragment likeEmojiFragment = new LikeEmojiFragment();
        likeEmojiFragment.setAdapterListener(adapterListener);
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        likeEmojiFragment.setArguments(bundle);
        return likeEmojiFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stickers_package;
    }

    @Override
    public void initView() {
        Bundle bundle = getArguments();
        // Without arguments the tag keeps its default of 0.
        if (bundle != null) tag = bundle.getInt("tag");

        //添加一个加号
        addItem.setId("-99");
        // The click handler maps these ids to game type 1 and 2.
        firstGameItem.setId("-10001");
        secondGameItem.setId("-10002");

        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        userUid = userInfo == null ? "" : userInfo.getUserUid();

        binding.tvTitle.setText(StringUtils.getString(R.string.chat_stickers_collect));
        // INVISIBLE keeps the delete button's space in the layout while hiding it.
        binding.btDelete.setVisibility(View.INVISIBLE);


        // The grid shows the three fixed tiles before any sticker data has arrived.
        initRecyclerView();
    }

    @Override
    public void initData() {
        // 建立一个listener
        EmojiManage.getInstance().addOnGetLikeEmojiResult(likeEmojiResultCallback);

        //recyclerview 的click listener
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // getItemOrNull returns null for a position outside the data, so a stale position
                // is ignored.
                StickersBean stickersBean = adapter.getItemOrNull(i);
                if (stickersBean == null) {
                    return;
                }
                if ("-99".equals(stickersBean.getId())) {
                    //点击加号
                    onAddStickerClick();
                } else {
                    if (adapterListener != null) {
                        // The shared game tile is given its type and a value taken from
                        // GameEmojiUtil at the moment of the tap, then passed on like any sticker.
                        if ("-10001".equals(stickersBean.getId())) {
                            stickersBean.setGameType(1);
                            stickersBean.setGameValue("" + GameEmojiUtil.getFirstGameValue());
                        } else if ("-10002".equals(stickersBean.getId())) {
                            stickersBean.setGameType(2);
                            stickersBean.setGameValue("" + GameEmojiUtil.getSecondGameValue());
                        }
                        adapterListener.onStickerClick(stickersBean);
                    }
                }
            }
        });

        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Every long-press is consumed by returning true, but the add tile and the two
                // game tiles never get the delete popup.
                StickersBean stickersBean = adapter.getItemOrNull(i);
                if (stickersBean == null) {
                    return true;
                }
                if ("-99".equals(stickersBean.getId())
                        || "-10001".equals(stickersBean.getId())
                        || "-10002".equals(stickersBean.getId())) {
                    return true;
                }
                showDeletePopup(view, stickersBean);
                return true;
            }
        });

        binding.srl.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the current page; the page number is moved forward only in
                // handleLocalList once the result arrives.
                EmojiManage.getInstance().loadLikeEmoji(page);
            }
        });

        refresh();
    }

    /**
     * Turns load-more back on, because onAllLoaded switches it off once the whole list is known.
     */
    public void refresh() {
        page = 1;
        binding.srl.setEnableLoadMore(true);
        binding.srl.setEnableAutoLoadMore(true);
        EmojiManage.getInstance().loadLikeEmoji(page);
    }

    /**
     * Routes EmojiManage results: full or paged lists go to handleLocalList, a changed list goes
     * through the diff in updateLikeList.
     */
    public final EmojiManage.OnGetLikeEmojiResult likeEmojiResultCallback = new EmojiManage.OnGetLikeEmojiResult() {
        @Override
        public void onAllLoaded(List<StickersBean> list) {
            // The full list is shown as a first page; page is reset and load-more disabled so no
            // further pages are requested.
            handleLocalList(list, true);
            page = 1;
            binding.srl.setEnableLoadMore(false);
            binding.srl.setEnableAutoLoadMore(false);
        }

        @Override
        public void onPageResult(List<StickersBean> list, boolean isFirst) {
            handleLocalList(list, isFirst);
        }

        @Override
        public void onListChanged(List<StickersBean> list) {
            updateLikeList(list);
        }
    };


    /**
     * The two game tiles are taken out before being appended again, so they appear once and always
     * after the newest page. The caller's list is changed in place by the two adds, so whether the
     * page was empty is read before them.
     */
    public final void handleLocalList(List<StickersBean> list, boolean isFirst) {
        boolean searchNoData = list.isEmpty();
        if (isFirst) {
            // A first page starts the data over with the add tile in front.
            adapter.getData().clear();
            adapter.getData().add(addItem);
            if (adapter.getData().contains(firstGameItem)) {
                adapter.getData().remove(firstGameItem);
                adapter.getData().remove(secondGameItem);
            }
            list.add(firstGameItem);
            list.add(secondGameItem);
            adapter.getData().addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            if (adapter.getData().contains(firstGameItem)) {
                adapter.getData().remove(firstGameItem);
                adapter.getData().remove(secondGameItem);
            }
            list.add(firstGameItem);
            list.add(secondGameItem);
            // Later pages are appended after the existing items, with the game tiles moved to the
            // new end.
            adapter.addData(list);
            adapter.notifyDataSetChanged();
        }
        //如果上拉搜索 搜索到 数据 就 page + 1
        if (!searchNoData) {
            // Example: a refresh sets page to 1, a page of 20 stickers arrives and page becomes 2
            // for the next load-more; an empty page leaves it unchanged so the same page is asked
            // for again.
            page++;
        }
        // Both indicators are finished because this result may answer either a pull-to-refresh or
        // a load-more.
        binding.srl.finishRefresh();
        binding.srl.finishLoadMore();
    }

    /**
     * Adapter data may only be touched on the main thread. A call from another thread is reposted
     * to it, re-enters here and then passes this check.
     */
    public final void updateLikeList(List<StickersBean> list) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Utils.runOnUiThread(() -> updateLikeList(list));
            return;
        }
        // Works on a copy, so the caller's list is left unchanged, unlike in handleLocalList; the
        // copy gets the same layout of add tile first and game tiles last.
        List<StickersBean> newStickersList = new ArrayList<>(list);
        newStickersList.add(0, addItem);
        newStickersList.add(firstGameItem);
        newStickersList.add(secondGameItem);

        List<StickersBean> oldStickersList;
        synchronized (adapter.getData()) {
            // The old list is snapshotted before the data is replaced, since the diff needs both
            // lists at once.
            oldStickersList = new ArrayList<>(adapter.getData());
        }

        MyLikeEmojiListDiffCallBack diffCallBack = new MyLikeEmojiListDiffCallBack(oldStickersList, newStickersList);
        // Passing true lets DiffUtil detect moved items as moves rather than removals and
        // insertions.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallBack, true);
        synchronized (adapter.getData()) {
            // The data must already hold the new list when the updates are dispatched, or the
            // adapter would bind the old items at the new positions.
            adapter.getData().clear();
            adapter.getData().addAll(newStickersList);
        }
        diffResult.dispatchUpdatesTo(adapter);
    }

    public final void showDeletePopup(View view, StickersBean bean) {
        // No popup is built when the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        StickersConfirmPopup popup = new StickersConfirmPopup(getActivity(),
                StringUtils.getString(R.string.chat_message_menu_delete), true);
        // The first tap on the menu entry only switches the popup to its confirm text; deletion
        // happens only on the confirm tap.
        popup.setOnConfirmClickListener(new StickersConfirmPopup.OnConfirmClickListener() {
            @Override
            public void onMenuClick() {
                popup.showConfirm(StringUtils.getString(R.string.chat_stickers_delete_confirm), false);
            }

            @Override
            public void onConfirmClick() {
                deleteSticker(bean);
            }
        });
        // The popup is anchored to the long-pressed tile and placed above it.
        new XPopup.Builder(getActivity())
                .r(true)
                .atView(view)
                .o(true)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .popupPosition(PopupPosition.Top)
                .asCustom(popup)
                .show();
    }


    private void initRecyclerView() {
        // Inflated with a null parent because it is handed to the adapter rather than added to a
        // view.
        adapter.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_list_no_data, null));
        binding.srl.setNestedScrollingEnabled(false);
        // Five tiles per row with 16 spacing between them.
        binding.rv.setLayoutManager(new CustomGridLayoutManager(getContext(), 5));
        binding.rv.addItemDecoration(new XGridBuilder(getContext()).setSpacing(16).build());
        binding.rv.setAdapter(adapter);

        List<StickersBean> list = new ArrayList<>();
        list.add(addItem);
        list.add(firstGameItem);
        list.add(secondGameItem);

        // Initial list of just the three fixed tiles.
        adapter.setList(list);
    }

    public void setUploadListenerEnabled(boolean isStart) {
        // Removing first means that enabling twice does not leave two registrations, and disabling
        // is a plain removal.
        UploadManager.getInstance().removeListener(uploadListener);
        if (isStart) {
            UploadManager.getInstance().addListener(uploadListener);
        }
    }

    public final UploadListener uploadListener = new SimpleUploadListener() {
        @Override
        public void onSuccess(String prefix, UploadResult result) {
            // UploadManager reports every upload to every listener, so results whose key lacks
            // this fragment's prefix are ignored.
            if (!prefix.startsWith(uploadPrefix)) {
                return;
            }
            // Detached on the first matching result, so one upload leads to at most one add
            // request.
            setUploadListenerEnabled(false);
            StickersBean stickersBean = new StickersBean();
            stickersBean.setUrl(result.getUrl());
            stickersBean.setCoverUrl(result.getUrl());
            if (selectedFile != null) {
                //拿到图片高度和宽度等信息
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the image bounds to read width and height without loading the
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(selectedFile.getPath(), options);
                stickersBean.setDigest(com.melvavel.jimsdk.utils.StringUtils.digest(selectedFile.getPath()));
                stickersBean.setWidth(options.outWidth);
                stickersBean.setHeight(options.outHeight);
                stickersBean.setSize(selectedFile.length());
            } else {
                // Without a file the digest is taken from the upload key and the size fields are
                // sent as zero.
                stickersBean.setDigest(com.melvavel.jimsdk.utils.StringUtils.digest(prefix));
                stickersBean.setWidth(0);
                stickersBean.setHeight(0);
                stickersBean.setSize(0);
            }

            StickersCollectAddApi api = new StickersCollectAddApi()
                    .setUserUid(userUid)
                    .setDigest(stickersBean.getDigest())
                    .setUrl(stickersBean.getUrl())
                    .setCoverUrl(stickersBean.getCoverUrl())
                    .setHeight(stickersBean.getHeight())
                    .setWidth(stickersBean.getWidth())
                    .setSize(stickersBean.getSize());
            HttpEngine.request(LikeEmojiFragment.this, api, new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
                @Override
                public void onSucceed(HttpData<String> data) {
                    // The server's response data becomes the sticker id, which the delete request
                    // later sends back.
                    stickersBean.setId(data.getData());
                    EmojiManage.getInstance().addLikeEmoji(stickersBean);
                    // Hides the loading shown by handleSelectedMedia, on success and on failure
                    // alike.
                    hideLoading();
                    ToastUtil.showRes(R.string.chat_link_toast_add_success);
                }

                @Override
                public void onFail(Exception e) {
                    hideLoading();
                    HttpExceptionHandler.handle(e);
                }
            });

        }

        @Override
        public void onFail(String prefix, Exception exception) {
            if (!prefix.startsWith(uploadPrefix)) {
                return;
            }
            // A failed upload also detaches the listener and clears the loading state before the
            // error toast.
            setUploadListenerEnabled(false);
            hideLoading();
            ToastUtil.showText(getString(R.string.business_code_99999));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here keeps late upload and list results from reaching a destroyed fragment.
        setUploadListenerEnabled(false);
        EmojiManage.getInstance().removeOnGetLikeEmojiResult(likeEmojiResultCallback);
    }

    public void onAddStickerClick() {
        // The picker opens only when the server grants the upload authority.
        checkUploadAuthority(o -> {
            openPictureSelector(o);
            return null;
        });
    }

    /**
     * The argument is ignored and null is returned, matching the callback shape
     * checkUploadAuthority calls.
     */
    public final Object openPictureSelector(Object o) {
        PictureSelectorUtil.selectImage(getActivity(), localMedias -> {
            handleSelectedMedia(localMedias);
        });
        return null;
    }

    public final void deleteSticker(StickersBean bean) {
        // Loading is hidden on both the success and the failure path.
        showLoading("");
        List<String> stickersIdList = new ArrayList<>();
        stickersIdList.add(bean.getId());
        HttpEngine.request(this, new StickersCollectDeleteApi().setUserUid(userUid).setIds(stickersIdList), new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                hideLoading();
                ToastUtil.showRes(R.string.chat_link_toast_delete_success);
                // The sticker is removed from EmojiManage's list and from the adapter data, then
                // the whole grid is redrawn.
                EmojiManage.getInstance().removeLikeEmoji(bean, false);
                adapter.getData().remove(bean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
                hideLoading();
                HttpExceptionHandler.handle(e);
            }
        });
    }

    public final void handleSelectedMedia(ArrayList<LocalMedia> medias) {
        // Only the first picked item is used; a non-image pick does nothing and shows no loading.
        LocalMedia media = medias.get(0);
        if (media.getMimeType().contains("image")) {
            showLoading("");
            selectedFile = PictureSelectorUtil.getFile(getContext(), media);
            // The upload listener is attached before the upload can start, so an early result is
            // not missed.
            setUploadListenerEnabled(true);
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<File>() {
                @Override
                public File doInBackground() throws Throwable {
                    // Prepared off the main thread; the prepared file replaces selectedFile, so
                    // the listener reads size and bounds from what was uploaded.
                    return FileUtil.prepareUploadFile(selectedFile);
                }

                @Override
                public void onSuccess(File result) {
                    selectedFile = result;
                    // The key is the prefix plus the path, e.g. "like_emoji_" and "/cache/a.png"
                    // give "like_emoji_/cache/a.png", which the listener matches with startsWith.
                    UploadManager.getInstance().upload(selectedFile.getPath(),
                            8, uploadPrefix + selectedFile.getPath());
                }

                @Override
                public void onFail(Throwable t) {
                    // Undoes what handleSelectedMedia set up: the listener is detached and the
                    // loading hidden.
                    setUploadListenerEnabled(false);
                    hideLoading();
                    ToastUtil.showText(getString(R.string.business_code_99999));
                }
            });
        }
    }

    public final void checkUploadAuthority(com.blankj.utilcode.util.Utils.Func1 callback) {
        showLoading("");
        // Asks whether the user holds the "UPFILE" authority before any image is picked.
        HttpEngine.request(this, new GetUserAuthorityApi().setUserUid(userUid).setAuthority("UPFILE"),
                new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
                    @Override
                    public void onFail(Exception e) {
                        hideLoading();
                        HttpExceptionHandler.handle(e);
                    }

                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        hideLoading();
                        // Only an explicit true runs the callback, with a null argument; a null or
                        // false answer shows the failure toast instead.
                        if (data.getData() != null && data.getData()) {
                            callback.call(null);
                        } else {
                            ToastUtil.showRes(R.string.get_user_authority_fail);
                        }
                    }
                }
        );
    }

}
