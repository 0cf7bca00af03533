/*
 * Bottom sheet listing members to pick for an @mention. Each row shows a display name, a role text
 * chosen by app language, and an avatar. A tap dismisses the sheet and then hands that row's
 * AtPickerVO to the listener. The root view is padded at the bottom by the navigation bar height
 * given at construction.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.List;

public class MessageAtPickerPopup extends BottomPopupView {

    public interface OnPickerListener {
        void onPicked(AtPickerVO atPickerVO);
    }

    /**
     * One pickable member: id, avatar, display name choice and a role name in two languages.
     */
    public static class AtPickerVO {
        private final String id;
        private final String avatar;
        private final String nickname;
        /**
         * When non-empty, this name wins over nickname in getShowName.
         */
        private String realSendName;
        private String roleName;
        private String roleNameEn;

        public AtPickerVO(String id, String avatar, String nickname) {
            this.id = id;
            this.avatar = avatar;
            this.nickname = nickname;
        }

        public AtPickerVO(String id, String avatar, String nickname, String roleName, String roleNameEn, String headWearUrl) {
            // Forwards with no realSendName and no group nickname, so the shown name is the plain
            // nickname.
            this(id, avatar, nickname, null, null, roleName, roleNameEn, headWearUrl);
        }

        public AtPickerVO(String id, String avatar, String nickname, String realSendName, String nicknameInGroup,
                          String roleName, String roleNameEn, String headWearUrl) {
            // The group nickname is preferred when non-empty. For example, nickname "Bob" with
            // nicknameInGroup "Bobby" stores "Bobby", while nicknameInGroup "" keeps "Bob".
            this(id, avatar, TextUtils.isEmpty(nicknameInGroup) ? nickname : nicknameInGroup);
            this.realSendName = realSendName;
            this.roleName = roleName;
            this.roleNameEn = roleNameEn;
        }

        public String getId() {
            return id;
        }

        public String getShowName() {
            // realSendName first, then the stored nickname. With realSendName "Ann" and nickname
            // "Bobby", this returns "Ann".
            return TextUtils.isEmpty(realSendName) ? nickname : realSendName;
        }

        public String getRole() {
            // roleName when the current language is CHINESE, roleNameEn otherwise. Either may be
            // null.
            return MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.CHINESE ? roleName : roleNameEn;
        }
    }

    private final int bottomPadding;
    private final OnPickerListener listener;
    private final BaseQuickAdapter<AtPickerVO, BaseViewHolder> adapter;

    public MessageAtPickerPopup(@NonNull Context context, List<AtPickerVO> data, String groupId, int navigationBarHeight, OnPickerListener listener) {
        super(context);
        this.bottomPadding = navigationBarHeight;
        this.listener = listener;
        // The adapter is built with the initial data; setData swaps the whole list later.
        adapter = new BaseQuickAdapter<AtPickerVO, BaseViewHolder>(R.layout.item_message_at_picker, data) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, AtPickerVO item) {
                holder.setText(R.id.tv_name, item.getShowName());
                // A null role is written as empty text, so a recycled row never keeps a previous
                // member's role.
                holder.setText(R.id.tv_role, item.getRole() == null ? "" : item.getRole());
                ImageLoader.getInstance().load(item.avatar).placeholder(R.drawable.ic_chat_base_online).into((ImageView) holder.getView(R.id.iv_avatar));
            }
        };
    }

    public void setData(List<AtPickerVO> data) {
        adapter.setList(data);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_at_picker;
    }

    @Override
    protected void onCreate() {
        // Bottom padding equal to the navigation bar height keeps the last row above the bar.
        getPopupImplView().setPadding(0, 0, 0, bottomPadding);
        RecyclerView rv = getPopupImplView().findViewById(R.id.rv_at_picker);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        // The listener is called without a null check, so one must be passed to the constructor.
        // The item is resolved after dismissal from the adapter's current list.
        adapter.setOnItemClickListener((a, view, position) -> dismissWith(() -> listener.onPicked(adapter.getItem(position))));
    }
}
