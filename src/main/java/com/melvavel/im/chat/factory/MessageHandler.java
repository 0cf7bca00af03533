/*
 * Binds one chat message row: the timestamp header, the bubble direction and background, the
 * sender avatar and name, the send status, the selection checkbox and the click handling. It then
 * calls bindContent, which subclasses override for each message type. Callers set per-row options
 * through the chained setters and then call bind. bind resets every one of these fields at the
 * end, because MessageHandlerUtils shares one instance per message type, and a value left from one
 * row would otherwise leak into the next. Taps and long presses are not handled here but are
 * passed to the holder's callbacks through action.
 */
package com.melvavel.im.chat.factory;

import android.view.Gravity;
import android.view.View;

import com.melvavel.base.http.api.GroupActiveConfigurationApi;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatListExtAdapter;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;

import java.util.HashSet;
import java.util.List;

public class MessageHandler {
    /**
     * 5 × 60 × 1000 = 300000 ms, or five minutes. A message more than this far after the one
     * before it gets its time header even when showTime is false.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    /**
     * The state for a single bind call. It is filled by the setters below and cleared at the end
     * of bind, so every row must set the options it needs again before its own bind.
     */
    protected BaseMessageHolder holder;
    protected MessageModel message;
    protected MessageModel previousMessage;
    protected boolean showNickname, readOnly, selectMode, previewMode, showTime, compact, disabled, fileHelper;
    protected String chatAvatar, chatName;
    protected MessageExtUtils.OnUrlMsgSpanClickListener urlSpanClickListener;
    protected BaseMessageHolder.OnSendFriendApplyCallback sendFriendApplyCallback;
    /**
     * Only checked with contains, to pre-tick the checkbox. The list is never changed here.
     */
    protected List<MessageModel> selectedMessages;

    public MessageHandler holder(BaseMessageHolder holder) { this.holder = holder; return this; }
    public MessageHandler message(MessageModel message) { this.message = message; return this; }
    public MessageHandler previousMessage(MessageModel message) { previousMessage = message; return this; }
    public MessageHandler showNickname(boolean show) { showNickname = show; return this; }
    public MessageHandler readOnly(boolean readOnly) { this.readOnly = readOnly; return this; }
    public MessageHandler urlSpanClickListener(MessageExtUtils.OnUrlMsgSpanClickListener l) { urlSpanClickListener = l; return this; }
    public MessageHandler sendFriendApplyCallback(BaseMessageHolder.OnSendFriendApplyCallback c) { sendFriendApplyCallback = c; return this; }
    public MessageHandler selectMode(boolean selectMode) { this.selectMode = selectMode; return this; }
    public MessageHandler previewMode(boolean previewMode) { this.previewMode = previewMode; return this; }
    public MessageHandler selectedMessages(List<MessageModel> selected) { selectedMessages = selected; return this; }
    public MessageHandler showTime(boolean showTime) { this.showTime = showTime; return this; }
    public MessageHandler compact(boolean compact) { this.compact = compact; return this; }
    /**
     * Used only for a single chat. The avatar and name replace the sender's own for incoming
     * messages, disabled suppresses the friend-apply offer, and fileHelper suppresses the read or
     * unread status.
     */
    public MessageHandler peer(String avatar, String name, boolean disabled, boolean fileHelper) {
        chatAvatar = avatar;
        chatName = name;
        this.disabled = disabled;
        this.fileHelper = fileHelper;
        return this;
    }

    /**
     * This setter and the ones after it accept their argument and ignore it, returning this so an
     * existing chain of calls still compiles. None of them affects bind.
     */
    public MessageHandler sessionId(String id) { return this; }
    public MessageHandler userId(String id) { return this; }
    public MessageHandler selfUid(String id) { return this; }
    public MessageHandler groupId(String id) { return this; }
    public MessageHandler chatKey(String key) { return this; }
    public MessageHandler groupChat(boolean groupChat) { return this; }
    public MessageHandler languageId(int id) { return this; }
    public MessageHandler gameMsgListener(ChatListExtAdapter.OnGameMsgListener l) { return this; }
    public MessageHandler stickersAnimationListener(ChatListExtAdapter.onGameStickersHasAnimationNumChangeListener l) { return this; }
    public MessageHandler animationIds(HashSet<String> ids) { return this; }
    public MessageHandler activeConfiguration(GroupActiveConfigurationApi.Result result) { return this; }

    /**
     * The order matters. The shared parts are bound first, then ivIcon, tvSub and the movement
     * method are reset, and only then does bindContent run, so a subclass can turn those views
     * back on. The fields are cleared only after all of this has read them.
     */
    public void bind() {
        BaseMessageHolder h = holder;
        MessageModel m = message;
        // Compares against the previous message. With no previous message the header always shows.
        // Messages at 10:00:00 and 10:05:00 differ by exactly 300000 ms, which is not greater than
        // TIME_GAP, so no header is shown unless showTime is set.
        boolean gap = previousMessage == null || m.getMsgTime() - previousMessage.getMsgTime() > TIME_GAP;
        show(h.tvTime, showTime || gap);
        // The text is set even when the header is hidden, so it is already correct if the
        // visibility changes later.
        h.tvTime.setText(TimeFormatUtil.formatDateTime(m.getMsgTime()));
        h.row.setGravity(Gravity.START);
        // RTL mirrors the row so the user's own messages line up from the other side. This checks
        // the holder's compact flag, not the handler's compact field, so the two can differ.
        h.row.setLayoutDirection(m.isMeSend() && !h.compact ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        // In compact mode, a background resource of 0 removes the bubble drawable entirely.
        h.bubble.setBackgroundResource(compact ? 0 : m.isMeSend() ? R.drawable.bg_msg_bubble_mine : R.drawable.bg_msg_bubble);
        bindSender(h, m);
        bindStatus(h, m);
        bindSelect(h, m);
        show(h.ivIcon, false);
        show(h.tvSub, false);
        // Clearing this first means link handling set up for an earlier message does not stay on a
        // recycled TextView. A subclass that needs clickable spans has to set it again in
        // bindContent.
        h.tvContent.setMovementMethod(null);
        bindContent(h, m);
        holder = null;
        message = previousMessage = null;
        urlSpanClickListener = null;
        sendFriendApplyCallback = null;
        selectedMessages = null;
        chatAvatar = chatName = null;
        showNickname = readOnly = selectMode = previewMode = showTime = compact = disabled = fileHelper = false;
    }

    /**
     * The fallback for message types with no dedicated handler, including types 4 and 10 in
     * MessageHandlerUtils.
     */
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        h.tvContent.setText(R.string.msg_unsupported);
    }

    /**
     * Runs only for rows that are not in select mode. Subclasses override it to open a screen
     * directly or to send a more specific action code.
     */
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        action(h, m, BaseMessageHolder.ACTION_CLICK, m);
    }

    /**
     * Picks the avatar in three steps. An incoming message in a single chat with chatAvatar set
     * uses chatAvatar. The user's own message uses the logged-in profile avatar if one is
     * available. Anything else falls back to the sender avatar stored on the message.
     */
    private void bindSender(BaseMessageHolder h, MessageModel m) {
        boolean peer = !m.isMeSend() && !h.groupChat && chatAvatar != null;
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        String avatar = peer ? chatAvatar : m.isMeSend() && login != null && login.getUserInfo() != null
                ? login.getUserInfo().getAvatar() : m.getSenderAvatar();
        show(h.ivAvatar, h.showAvatar);
        ImageLoader.getInstance().load(avatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(h.ivAvatar);
        // && binds tighter than ||, so the name shows in compact mode, or for an incoming message
        // when showNickname is set.
        show(h.tvName, compact || !m.isMeSend() && showNickname);
        h.tvName.setText(!h.groupChat && chatName != null && !m.isMeSend() ? chatName : m.getSenderNickName());
        boolean tappable = !previewMode && !selectMode;
        // A null listener removes any listener left from the last binding, so avatars cannot be
        // tapped in preview or select mode.
        h.ivAvatar.setOnClickListener(tappable ? v -> action(h, m, BaseMessageHolder.ACTION_AVATAR, m) : null);
        h.ivAvatar.setOnLongClickListener(tappable && !readOnly ? v -> action(h, m, BaseMessageHolder.ACTION_AVATAR_LONG, m) : null);
    }

    /**
     * Status text is shown only for the user's own messages outside preview mode. Status 0 shows
     * sending and 2 shows failed. Any other status shows read counts for a group, or read or
     * unread for a single chat that is not fileHelper.
     */
    private void bindStatus(BaseMessageHolder h, MessageModel m) {
        String status = null;
        if (m.isMeSend() && !previewMode) {
            if (m.getMsgStatus() == 0) status = h.itemView.getContext().getString(R.string.msg_status_sending);
            else if (m.getMsgStatus() == 2) status = h.itemView.getContext().getString(R.string.msg_status_failed);
            else if (m.isGroup()) status = h.itemView.getContext().getString(R.string.msg_status_group_read, m.getSendReadCount(), m.getSendTotalCount());
            else if (!fileHelper) status = h.itemView.getContext().getString(m.isRead() ? R.string.msg_status_read : R.string.msg_status_unread);
        }
        show(h.tvStatus, status != null);
        h.tvStatus.setText(status);
        BaseMessageHolder.OnSendFriendApplyCallback apply = sendFriendApplyCallback;
        // The friend-apply link appears only for a failed message the user sent in a single chat,
        // when a callback is set and the peer is not disabled. In every other case the listener is
        // cleared.
        boolean offer = apply != null && !disabled && !previewMode && m.isMeSend() && !m.isGroup() && m.getMsgStatus() == 2;
        show(h.tvFriendApply, offer);
        h.tvFriendApply.setOnClickListener(offer ? v -> apply.onSendFriendApply() : null);
    }

    /**
     * box is true only when select mode is on, preview is off and the subclass allows selection.
     * When box is false, the checkbox is hidden and left unticked.
     */
    private void bindSelect(BaseMessageHolder h, MessageModel m) {
        boolean sel = selectMode, box = sel && !previewMode && selectable();
        show(h.cbSelect, box);
        // The change listener is removed before setChecked, so restoring the ticked state on a
        // recycled holder does not fire a listener left over from an earlier binding.
        h.cbSelect.setOnCheckedChangeListener(null);
        h.cbSelect.setChecked(box && selectedMessages != null && selectedMessages.contains(m));
        // The checkbox has already toggled by the time the click arrives. If the listener returns
        // false to refuse the change, the box is flipped back, so a refused tap leaves it
        // unchanged.
        h.cbSelect.setOnClickListener(v -> {
            if (h.selectChangeListener != null
                    && !h.selectChangeListener.onItemSelectChanged(h.cbSelect.isChecked(), h.getBindingAdapterPosition())) {
                h.cbSelect.setChecked(!h.cbSelect.isChecked());
            }
        });
        // Long press, which the holder uses for its context action, is enabled only outside
        // preview, read-only and select modes.
        boolean menu = !previewMode && !readOnly && !sel;
        // In select mode, a tap on a selectable row is passed to the checkbox so that the same
        // veto logic applies. On a non-selectable row in select mode the tap is ignored. Outside
        // select mode it reaches onContentClick.
        View.OnClickListener click = v -> {
            if (box) h.cbSelect.performClick();
            else if (!sel) onContentClick(h, m);
        };
        View.OnLongClickListener longClick = v -> {
            if (h.longClickCallback != null) h.longClickCallback.onLongClick(v, h.getBindingAdapterPosition(), m);
            // Returning true consumes the long press even when no callback is set, so no normal
            // click follows it.
            return true;
        };
        // Both the bubble and the text get the same listeners, so a tap on the text behaves like a
        // tap on the bubble even though the text can take touches itself.
        for (View v : new View[]{h.bubble, h.tvContent}) {
            v.setOnClickListener(click);
            v.setOnLongClickListener(menu ? longClick : null);
        }
    }

    /**
     * Subclasses return false to hide the checkbox and make a tap in select mode do nothing.
     */
    protected boolean selectable() {
        return true;
    }

    /**
     * The holder's callback receives the message type, the current adapter position, the action
     * code, whether the user sent the message, and the data. With no callback set, the call does
     * nothing. It always returns true.
     */
    protected boolean action(BaseMessageHolder h, MessageModel m, int action, Object data) {
        if (h.actionCallback != null) {
            h.actionCallback.onAction(m.getMessageType(), h.getBindingAdapterPosition(), action, m.isMeSend(), data);
        }
        return true;
    }

    /**
     * GONE, rather than INVISIBLE, means a hidden view takes no space in the row.
     */
    protected static void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
