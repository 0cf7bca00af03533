/*
 * Shows forwarded messages as a read-only preview list. Each message's type is used as its view
 * type, so MessageTypeExtUtils builds a matching holder, and binding is handed to the handler
 * MessageHandlerUtils returns for that type. The handler gets the current and previous message,
 * preview mode, the language captured at construction and a URL click listener. Callbacks are
 * copied into holders only when they are created; clearCallbacks drops the action callback and
 * releases the handlers.
 */
package com.melvavel.im.chat.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageTypeExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.language.MultiLanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class ForwardDetailAdapter extends RecyclerView.Adapter<BaseMessageHolder> {
    public boolean showAvatar;
    public boolean compactMode;
    public List<MessageModel> messages = new ArrayList<>();
    public int language;

    /**
     * Copied into each holder at creation, so setting it later does not reach holders that already
     * exist. The URL listener below reads this field live.
     */
    public BaseMessageHolder.OnMsgActionCallback callback;
    /**
     * Has no setter here; assign it before holders are created for it to reach them.
     */
    public BaseMessageHolder.OnLongClickCallback longClickCallback;


    public ForwardDetailAdapter(boolean showAvatar, boolean compactMode) {
        this.showAvatar = showAvatar;
        this.compactMode = compactMode;
        // Read once; a language change after construction is not reflected in this adapter.
        this.language = MultiLanguageUtil.getInstance().getLanguageType();
    }

    public void setCallback(BaseMessageHolder.OnMsgActionCallback callback) {
        this.callback = callback;
    }

    public void clearCallbacks() {
        this.callback = null;
        MessageHandlerUtils.release();
    }

    @NonNull
    @Override
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseMessageHolder holder = MessageTypeExtUtils.createViewHolder(parent, viewType, compactMode);
        holder.setShowAvatar(showAvatar);
        holder.setOnMsgActionCallback(callback);
        holder.setOnLongClickCallback(longClickCallback);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        //消息类型
        int messageType = getItemViewType(position);
        //消息model
        MessageModel message = messages.get(position);
        int preIndex = position - 1;
        // Lets the handler see the row above; it is null for position 0.
        MessageModel preMsg = preIndex >= 0 ? messages.get(preIndex) : null;
        MessageHandlerUtils
            .getHandler(messageType)
            .holder(holder)
            .message(message)//当前消息model
            .previousMessage(preMsg)//上一条消息model
            .previewMode(true)
            .languageId(language)//语言
            .urlSpanClickListener(urlSpanClickListener)//链接内容的点击事件
            .compact(compactMode)
            .bind();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, so onCreateViewHolder receives it as
        // viewType.
        return messages.get(position).getMessageType();
    }

    /**
     * Copies the elements into this adapter's own list and refreshes everything; passing null
     * makes addAll throw.
     */
    public void replaceMessages(List<MessageModel> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }


    /**
     * Returns the live backing list, not a copy.
     */
    public List<MessageModel> getData() {
        return messages;
    }

    /**
     * 链接点击
     */
    public final MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener = new MessageExtUtils.OnUrlMsgSpanClickListener() {
        @Override
        public void onUrlSpanClick(String url) {
            if (callback != null) {
                callback.onAction(0, -1, BaseMessageHolder.ACTION_URL, false, url);
            }
        }
    };

}
