/*
 * Lists chats for which a forward pre-check failed. Each row shows the dialog's name and avatar,
 * falling back to default_avatar, plus an error text looked up by code in the SparseArray passed
 * in.
 */
package com.melvavel.im.chat.adapter;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.MessageForwardPreCheckApi;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ForwardErrorAdapter extends BaseQuickAdapter<MessageForwardPreCheckApi.Response
        , BaseViewHolder> {
    public SparseArray<String> errorMessages;

    public ForwardErrorAdapter(@Nullable List<MessageForwardPreCheckApi.Response> data, SparseArray<String> errorMessages) {
        super(R.layout.item_forward_error, data);
        this.errorMessages = errorMessages;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MessageForwardPreCheckApi.Response item) {
        MessageForwardPreCheckApi.Response.DialogInfoDTO dialogInfo = item.getDialogInfo();
        holder.setText(R.id.tv_name, dialogInfo.getName());
        ImageLoader
                .getInstance()
                .load(dialogInfo.getAvatar())
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(holder.getView(R.id.riv_avatar));
        int errorCode = item.getErrorInfo().getCode();
        holder.setText(R.id.tv_des, getErrorMessage(errorCode));
    }

    public String getErrorMessage(int errorCode) {
        // indexOfKey returns a non-negative index only when the code is present. An unknown code,
        // say 3, falls back to the entry at key 99999, and the result is null if that key is also
        // missing.
        return errorMessages.indexOfKey(errorCode) >= 0 ? errorMessages.get(errorCode) :
                errorMessages.get(99999);
    }
}
