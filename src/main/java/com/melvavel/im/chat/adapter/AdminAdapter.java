/*
 * Shows group administrators as rows with avatar, display name and a cancel control. Tapping
 * cancel opens a confirmation popup; on confirm the row is dropped from the adapter's data and the
 * removed user's id goes to RemoveManagerListener, which is left to apply the change elsewhere.
 */
package com.melvavel.im.chat.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.melvavel.base.view.custom.CustomRightPrimaryPopup;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.connect.db.model.GroupMember;

/**
 * 群管理员适配器
 */
public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    public RemoveManagerListener removeManagerListener;
    public Context context;

    public AdminAdapter(Context context, int layoutResId, RemoveManagerListener removeManagerListener) {
        super(layoutResId);
        this.removeManagerListener = removeManagerListener;
        this.context = context;
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, final GroupMember groupMember) {
        ImageView ivAvatar = helper.getView(R.id.item_contact_avatar);
        // Clears the recycled row's old bitmap first, so another member's avatar is not shown
        // while this one loads; the default avatar covers both loading and a failed load.
        ivAvatar.setImageBitmap(null);
        ImageLoader.getInstance().load(groupMember.getUserAvatar())
                .placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(helper.getView(R.id.item_contact_avatar));
        helper.setText(R.id.item_contact_name, groupMember.getRealShowName());
        helper.getView(R.id.item_contact_cancel).setOnClickListener(v -> {
            CustomRightPrimaryPopup popup = new CustomRightPrimaryPopup(context,
                    context.getString(R.string.remove_manager_title),
                    context.getString(R.string.remove_manager_message, groupMember.getRealShowName()));
            new XPopup.Builder(context).m(false).asCustom(popup).show();
            // removeMember runs only from the confirm button, so dismissing the popup leaves the
            // member in place.
            popup.setOnConfirmClickListener(() -> removeMember(groupMember));
        });
    }

    /**
     * 移除管理员并通知监听
     */
    private void removeMember(GroupMember member) {
        // The uid is read before the member leaves the list so the listener still gets it after
        // removal.
        final String userId = member.getUserUid();
        // The position is looked up while the member is still in the data; removing it first would
        // make getItemPosition miss it and notify the wrong row.
        notifyItemRemoved(getItemPosition(member));
        getData().remove(member);
        // With no listener the row disappears only from this list and nothing else is told.
        if (removeManagerListener != null) {
            removeManagerListener.onRemove(userId);
        }
    }

    public interface RemoveManagerListener {
        /**
         * 删除成员后回调删除的用户id
         */
        void onRemove(String uid);
    }
}
