/*
 * Binds a chat's message list to RecyclerView rows. Each row's view type packs direction and
 * message type, with quoted messages forced to type 500; binding hands the message, its
 * predecessor and the chat-wide settings held in this adapter to a per-type handler from
 * MessageHandlerUtils. The adapter also keeps the multi-select state, capped at 100 messages,
 * finds messages by clientSeq for status and content updates, and plays a one-shot highlight on a
 * position set before the next bind. Callbacks and settings are only read when views are created
 * or bound, so they must be set before the rows appear.
 */
package com.melvavel.im.chat.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.factory.MessageHandlerUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageTypeExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.ViewTypeConvert;
import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class ChatListExtAdapter extends RecyclerView.Adapter<BaseMessageHolder> implements BaseMessageHolder.OnItemSelectChangeListener {

    public interface OnGameMsgListener {
        void onGameMsg(String gameId, MessageModel msg);
    }

    public String sessionId;
    public String userId;
    /**
     * The caller's list is kept as-is and edited in place; setMessages replaces its contents
     * rather than the reference.
     */
    public final List<MessageModel> messages;
    public boolean showTime;
    public boolean isReadOnly;
    /**
     * Read once at construction, so a later language switch reaches this adapter only if it is
     * rebuilt.
     */
    public final int languageId;
    public String selfUid;
    public boolean showNickname;
    public OnGameMsgListener gameMsgListener;

    public BaseMessageHolder.OnMsgActionCallback actionCallback;

    public final String chatKey;

    public final boolean isGroupChat;

    public BaseMessageHolder.OnLongClickCallback longClickCallback;

    /**
     * -1 means no pending highlight.
     */
    public int scrollPosition = -1;  // 滚动的位置
    public boolean selectMode;

    public String groupId;  // 群号

    public OnMultiSelectCountChangeListener multiSelectListener;
    /**
     * Filled by stickersAnimationListener with the set a handler reports, then handed back to
     * every later bind.
     */
    public HashSet<String> animationIds;

    public void setOnMultiSelectCountChangeListener(OnMultiSelectCountChangeListener multiSelectCountChangeListener) {
        this.multiSelectListener = multiSelectCountChangeListener;
    }

    /**
     * 已选中的消息
     */
    public final List<MessageModel> selectedMessages = new ArrayList<>();

    public interface OnMultiSelectCountChangeListener {
        void onCountChanged(int count);
    }

    public GroupActiveConfigurationApi.Result apiResult;

    public BaseMessageHolder.OnSendFriendApplyCallback sendFriendApplyCallback;

    public void setSendFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback sendFriendApplyCallback) {
        this.sendFriendApplyCallback = sendFriendApplyCallback;
    }

    /** The one-to-one peer as its rows show it; disabled: no friend apply to it. */
    public String chatAvatar, chatName;
    public boolean disabled, fileHelper;

    public void setChatAvatar(String chatAvatar) {
        this.chatAvatar = chatAvatar;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** The file helper chat: own messages show no read state. */
    public void setFileHelper(boolean fileHelper) {
        this.fileHelper = fileHelper;
    }

    public interface onGameStickersHasAnimationNumChangeListener {
        /**
         * 动画效果发生改变的回调
         */
        void onAnimationNumChanged(HashSet<String> animationIds);
    }

    /**
     * Handlers call this to publish their animation set; keeping it here lets rows bound later,
     * and removeAnimationId, act on the same set.
     */
    public final onGameStickersHasAnimationNumChangeListener stickersAnimationListener = new onGameStickersHasAnimationNumChangeListener() {
        @Override
        public void onAnimationNumChanged(HashSet<String> animationIds) {
            ChatListExtAdapter.this.animationIds = animationIds;
        }
    };

    public ChatListExtAdapter(List<MessageModel> messages, String chatKey, boolean isGroupChat) {
        this.messages = messages;
        this.chatKey = chatKey;
        this.isGroupChat = isGroupChat;
        languageId = MultiLanguageUtil.getInstance().getLanguageType();
        // Starts read-only when the stored chat-enabled value is "false"; setReadOnly can change
        // it later.
        if (SpManager.getInstance().getChatEnabled().equals("false")) {
            isReadOnly = true;
        }

        apiResult = SpManager.getInstance().getGroupActiveConfiguration();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setMessages(List<MessageModel> messages) {
        // Shares a monitor with getMessageAt so a reader there does not see the list
        // half-replaced.
        synchronized (this) {
            this.messages.clear();
            this.messages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    public void setUnReadCounter(BaseMessageHolder.OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    public void setActionCallback(BaseMessageHolder.OnMsgActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void appendMessage(MessageModel message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    public void setLongClickCallback(BaseMessageHolder.OnLongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    @Override
    public int getItemViewType(int position) {
        if (messages == null || messages.isEmpty() || position >= messages.size() || position < 0) {
            return -1;
        }
        MessageModel messageModel = messages.get(position);
        if (messageModel == null) {
            return -1;
        }
        int msgType = messageModel.getMessageType();
        // Any non-empty quote id other than the text "null", in any case, routes the row as type
        // 500 whatever the message's own type.
        if (!TextUtils.isEmpty(messageModel.getQuoteID()) && !"null".equals(messageModel.getQuoteID().toLowerCase()))
            msgType = 500;
        // Direction goes in as 1 for own messages and 0 for received ones, so the same type gets
        // separate layouts per side.
        return ViewTypeConvert.getViewType(messageModel.isMeSend() ? 1 : 0, msgType);
    }

    @Override
    @NonNull
    public BaseMessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Callbacks are copied into the holder only here, so setting them after holders exist does
        // not reach those holders.
        BaseMessageHolder baseMessageHolder = MessageTypeExtUtils.createViewHolder(parent, viewType);
        baseMessageHolder.setChatKey(chatKey);
        baseMessageHolder.setGroupChat(isGroupChat);
        baseMessageHolder.setOnMsgActionCallback(actionCallback);
        baseMessageHolder.setOnLongClickCallback(longClickCallback);
        baseMessageHolder.setOnMsgUnReadCounter(unReadCounter);
        return baseMessageHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull BaseMessageHolder holder, int position) {
        if (messages == null || position >= messages.size() || position < 0) {
            return;
        }
        holder.setOnItemSelectChangeListener(this);
        // Unpacks the message type again from the view type, so a quoted message is bound by the
        // type-500 handler.
        int viewType = ViewTypeConvert.getMessageType(getItemViewType(position));
        int previousPosition = position - 1;
        // The first row has no predecessor and gets null, which the handler receives as-is.
        MessageModel previousMessage = previousPosition >= 0 ? messages.get(previousPosition) : null;
        MessageModel model = messages.get(position);
        if (model == null) {
            return;
        }
        // Reports every bound message that has both clientSeq and server id to the unread counter.
        markRead(model);
        MessageHandlerUtils.getHandler(viewType)
                .holder(holder)
                .message(model)
                .previousMessage(previousMessage)
                .sessionId(sessionId)
                .userId(userId)
                .selfUid(selfUid)
                .groupId(groupId)
                .showNickname(showNickname)
                .readOnly(isReadOnly)
                .groupChat(isGroupChat)
                .languageId(languageId)
                .urlSpanClickListener(urlSpanClickListener)
                .sendFriendApplyCallback(sendFriendApplyCallback)
                .chatKey(chatKey)
                .selectMode(selectMode)
                .previewMode(false)
                .selectedMessages(selectedMessages)
                .gameMsgListener(gameMsgListener)
                .stickersAnimationListener(stickersAnimationListener)
                .animationIds(animationIds)
                .activeConfiguration(apiResult)
                .showTime(showTime)
                .peer(chatAvatar, chatName, disabled, fileHelper)
                .bind();

        // The highlight plays once: the marker is reset to -1 after use, so rebinding the same row
        // does not replay it.
        if (scrollPosition != -1) {
            if (scrollPosition == position) {
                playFadeInAnimation(holder.getHighlightView());
                scrollPosition = -1;
            }
        }
    }

    /**
     * 指定 View 渐变渐现动画
     */
    public final void playFadeInAnimation(View view) {
        if (view == null) {
            return;
        }
        // Alpha runs 0 to 1 in 300 ms and repeats 5 times reversing, six passes or 1.8 s in all;
        // the last pass runs backwards, and the end listener leaves the view at alpha 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1.0f);
        objectAnimator.setDuration(300);
        objectAnimator.setRepeatCount(5);
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(@NonNull Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                view.setAlpha(0.0f);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    public BaseMessageHolder.OnMsgUnReadCounter unReadCounter;

    /**
     * Finds the row through indexOf, so it depends on MessageModel equality; an unknown message is
     * ignored.
     */
    public void refreshMessage(MessageModel msg) {
        if (messages.isEmpty()) {
            return;
        }
        int index = messages.indexOf(msg);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * 从指定位置开始全选（向下）
     */
    public void selectAllFrom(int position) {
        // Starts from an empty selection, so the listener first sees count 0 and then the final
        // count.
        clearSelectedMessages();
        for (int j = position; j < getItemCount(); j++) {
            MessageModel message = getMessageAt(j);
            // The cap is checked before adding, so at most 100 are selected; reaching it shows a
            // toast and stops the scan.
            if (selectedMessages.size() >= 100) {
                ToastUtil.showText(StringUtils.getString(R.string.chat_select_max_msg));
                break;
            }
            // The message types checked here and below are never put in the selection.
            if (message.getMessageType() == 19) {
                continue;
            }
            if (message.getMessageType() == -1) {
                continue;
            }
            if (message.getMessageType() == 6) {
                continue;
            }
            if (message.getMessageType() == 8 || message.getMessageType() == 9
                    || message.getMessageType() == 15 || message.getMessageType() == 20) {
                continue;
            }
            if (message.getMessageType() == 16) {
                continue;
            }
            if (message.getMessageType() == 21) {
                continue;
            }
            if (message.getMessageType() == 100) {
                continue;
            }
            if (message.getMessageType() == 18) {
                continue;
            }
            selectedMessages.add(message);
        }
        notifyDataSetChanged();
        if (multiSelectListener != null) {
            multiSelectListener.onCountChanged(selectedMessages.size());
        }
    }

    /**
     * Returns null for an empty list or an out-of-range position instead of throwing.
     */
    public MessageModel getMessageAt(int position) {
        synchronized (this) {
            if (messages == null || messages.isEmpty()) {
                return null;
            }
            if (position < 0 || position > messages.size() - 1) {
                return null;
            }
            return messages.get(position);
        }
    }

    /**
     * Same range check as getMessageAt but without the lock.
     */
    public MessageModel getMessage(int position) {
        if (position >= 0 && position < messages.size()) {
            return messages.get(position);
        }
        return null;
    }

    public int indexOfMessage(MessageModel message) {
        if (messages != null && !messages.isEmpty()) {
            return messages.indexOf(message);
        }
        return -1;
    }

    public List<MessageModel> getData() {
        return messages;
    }

    public boolean isInSelectMode() {
        return selectMode;
    }

    /**
     * Leaves selectedMessages untouched; only the mode flag changes before the full redraw.
     */
    public void exitSelectMode() {
        selectMode = false;
        notifyDataSetChanged();
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Enters select mode with exactly one message selected, discarding any earlier selection
     * without a count-0 callback.
     */
    public void selectMessage(int messagePosition) {
        MessageModel messageModel = getMessageAt(messagePosition);
        selectMode = true;
        selectedMessages.clear();
        selectedMessages.add(messageModel);
        notifyDataSetChanged();
        if (multiSelectListener != null) {
            multiSelectListener.onCountChanged(1);
        }
    }

    public void clearSelectedMessages() {
        getSelectedMessages().clear();
        if (multiSelectListener != null) {
            multiSelectListener.onCountChanged(0);
        }
    }

    public List<MessageModel> getSelectedMessages() {
        return selectedMessages;
    }

    public void updateSendStatus(String clientSeq, long sendReadCount, long sendTotalCount) {
        // Scans from the end and stops at the first clientSeq match, so with duplicates only the
        // latest copy changes.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(clientSeq)) {
                MessageModel messageModel = messages.get(i);
                if (messageModel.isGroup()) {
                    messageModel.setSendTotalCount(sendTotalCount);
                    messageModel.setSendReadCount(sendReadCount);
                } else {
                    // Outside groups the counts are forced to 1 of 1 whatever the arguments say.
                    messageModel.setSendTotalCount(1);
                    messageModel.setSendReadCount(1);
                }
                messageModel.setRead(true);
                messages.set(i, messageModel);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 按 clientSeq 替换本地消息
     */
    public void updateMessageByClientSeq(MessageModel model) {
        // Replaces the whole object, unlike updateMessageType and updateMessageStatus, which patch
        // the existing one.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(model.getClientSeq())) {
                messages.set(i, model);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void updateMessageType(MessageModel msgModel) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(msgModel.getClientSeq())) {
                MessageModel existMsg = messages.get(i);
                existMsg.setMessageTypeBaseModel(msgModel.getMessageTypeBaseModel());
                messages.set(i, existMsg);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 更新消息状态及内容
     */
    public void updateMessageStatus(MessageModel model, int messageStatus, int translateStatus) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            if (messages.get(i).getClientSeq().equals(model.getClientSeq())) {
                MessageModel existMsg = messages.get(i);
                existMsg.setMsgStatus(messageStatus);
                existMsg.setTranslateStatus(translateStatus);
                // An empty server id in the update keeps the one already stored.
                if (!TextUtils.isEmpty(model.getsMsgId())) {
                    existMsg.setsMsgId(model.getsMsgId());
                }
                existMsg.setMessageTypeBaseModel(model.getMessageTypeBaseModel());
                messages.set(i, existMsg);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public MessageModel getFirstMessage() {
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * Drops the game listener and releases the shared handlers; the list and the other callbacks
     * stay set.
     */
    public void release() {

        gameMsgListener = null;
        MessageHandlerUtils.release();
    }

    public void setOnGameMsgListener(OnGameMsgListener msgListener) {
        this.gameMsgListener = msgListener;
    }

    public void setSelfUid(String selfUid) {
        this.selfUid = selfUid;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    /**
     * Does nothing until a handler has reported a set.
     */
    public void removeAnimationId(String gifId) {
        if (Objects.nonNull(animationIds)) {
            animationIds.remove(gifId);
        }
    }

    public void setShowNickname(boolean showNickname) {
        this.showNickname = showNickname;
    }

    @Override
    public boolean onItemSelectChanged(boolean selected, int messagePosition) {
        MessageModel messageModel = getMessageAt(messagePosition);
        if (selected) {
            // Refuses a 101st message with a toast and returns false with the selection unchanged;
            // otherwise the listener gets the new count.
            if (selectedMessages.size() >= 100) {
                ToastUtil.showText(StringUtils.getString(R.string.chat_select_max_msg));
                return false;
            }
            selectedMessages.add(messageModel);
        } else
            selectedMessages.remove(messageModel);
        if (multiSelectListener != null) {
            multiSelectListener.onCountChanged(selectedMessages.size());
        }
        return true;
    }

    /**
     * 添加一条消息，如果已经存在则更新
     *
     * @param message {@link MessageModel}
     * @return boolean isAdd or update，true add，false update
     */
    public boolean addOrUpdateMessage(MessageModel message) {
        // Matches by clientSeq from the end; a match is replaced in place and notified, otherwise
        // the message is appended as the last row.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            MessageModel msgModel = messages.get(i);
            String clientSeq = message.getClientSeq();
            if (msgModel.getClientSeq().equals(clientSeq)) {
                messages.set(i, message);
                notifyItemChanged(i);
                return false;
            }
        }
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
        return true;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置已读
     *
     * @param message {@link MessageModel}
     */
    public void markRead(MessageModel message) {
        if (!TextUtils.isEmpty(message.getClientSeq()) && !TextUtils.isEmpty(message.getsMsgId()))
            unReadCounter.onRead(message);
    }

    public void setScrollPosition(int position) {
        this.scrollPosition = position;
    }

    /**
     * URL taps are ignored in select mode; otherwise they go to actionCallback as ACTION_URL with
     * the URL.
     */
    public final MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener = new MessageExtUtils.OnUrlMsgSpanClickListener() {

        @Override
        public void onUrlSpanClick(String url) {
            if (selectMode) {
                return;
            }
            if (actionCallback != null) {
                actionCallback.onAction(0, -1, BaseMessageHolder.ACTION_URL, false, url);
            }
        }
    };


}
