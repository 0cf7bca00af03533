/*
 * Binds each call member's name and avatar into a row layout chosen by the caller, which must
 * contain tv_call_member_name and iv_call_member_avatar. default_avatar shows while the image
 * loads and also when loading fails.
 */
package com.melvavel.im.chat.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.owen.im.internal.model.message.call.CallMemberDTO;

public class GroupChatCallPanelAdapter extends BaseQuickAdapter<CallMemberDTO, BaseViewHolder> {

    public GroupChatCallPanelAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CallMemberDTO item) {
        holder.setText(R.id.tv_call_member_name, item.getName());
        ImageLoader.getInstance().load(item.getAvatar()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(holder.getView(R.id.iv_call_member_avatar));
    }
}
