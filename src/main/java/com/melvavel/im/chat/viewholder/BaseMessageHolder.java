/*
 * RecyclerView holder for one chat message row. The constructor looks up every sub-view of the
 * shared message layout once. Fields set later carry per-chat settings (chat key, group flag,
 * whether to show avatars) and the callbacks that report taps, long presses, reads and selection
 * changes back to the list host. The fields are public, and nothing is cleared when the holder is
 * recycled, so binding code must reset them for each message.
 */
package com.melvavel.im.chat.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.jetim.model.MessageModel;

public class BaseMessageHolder extends RecyclerView.ViewHolder {

    /**
     * Values passed as the action argument of OnMsgActionCallback, telling the host which part of
     * the row was used.
     */
    public static final int ACTION_AVATAR = 1, ACTION_AVATAR_LONG = 2, ACTION_CLICK = 3, ACTION_CARD = 4,
            ACTION_GROUP_NOTICE = 5, ACTION_URL = 6, ACTION_CALL = 7;

    public interface OnMsgActionCallback {
        /**
         * msgType and isMeSend let one callback handle every message kind and side, and data
         * carries the action's payload.
         */
        void onAction(int msgType, int position, int action, boolean isMeSend, Object data);
    }

    public interface OnLongClickCallback {
        void onLongClick(View view, int position, MessageModel message);
    }

    public interface OnMsgUnReadCounter {
        void onRead(MessageModel message);
    }

    public interface OnItemSelectChangeListener {
        /**
         * Gets the new selection state and the message's adapter position, and returns a boolean
         * to the caller.
         */
        boolean onItemSelectChanged(boolean selected, int messagePosition);
    }

    public interface OnSendFriendApplyCallback {
        void onSendFriendApply();
    }

    /**
     * Fixed at construction by the factory, so a holder is compact or not for its whole life.
     */
    public final boolean compact;
    public String chatKey;
    public boolean groupChat;
    /**
     * Avatars are shown unless binding code turns them off.
     */
    public boolean showAvatar = true;
    public OnMsgActionCallback actionCallback;
    public OnLongClickCallback longClickCallback;
    public OnMsgUnReadCounter unReadCounter;
    public OnItemSelectChangeListener selectChangeListener;

    public final View highlight, bubble;
    public final LinearLayout row;
    public final TextView tvTime, tvName, tvContent, tvSub, tvStatus, tvFriendApply;
    public final ImageView ivAvatar, ivIcon;
    public final CheckBox cbSelect;

    public BaseMessageHolder(@NonNull View itemView, boolean compact) {
        super(itemView);
        this.compact = compact;
        // findViewById returns null for any id the inflated layout lacks, so these fields may be
        // null with a different layout.
        highlight = itemView.findViewById(R.id.msg_highlight);
        row = itemView.findViewById(R.id.msg_row);
        bubble = itemView.findViewById(R.id.msg_bubble);
        tvTime = itemView.findViewById(R.id.msg_time);
        tvName = itemView.findViewById(R.id.msg_name);
        tvContent = itemView.findViewById(R.id.msg_content);
        tvSub = itemView.findViewById(R.id.msg_sub);
        tvStatus = itemView.findViewById(R.id.msg_status);
        tvFriendApply = itemView.findViewById(R.id.msg_friend_apply);
        ivAvatar = itemView.findViewById(R.id.msg_avatar);
        ivIcon = itemView.findViewById(R.id.msg_icon);
        cbSelect = itemView.findViewById(R.id.msg_select);
    }

    public void setChatKey(String chatKey) {
        this.chatKey = chatKey;
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setOnMsgActionCallback(OnMsgActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    public void setOnLongClickCallback(OnLongClickCallback longClickCallback) {
        this.longClickCallback = longClickCallback;
    }

    public void setOnMsgUnReadCounter(OnMsgUnReadCounter unReadCounter) {
        this.unReadCounter = unReadCounter;
    }

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }

    /**
     * Gives outside code the highlight view, e.g. to flash a message after jumping to it.
     */
    public View getHighlightView() {
        return highlight;
    }
}
