/*
 * Binds a centered tip row with no bubble background, avatar, name, status or friend-apply view.
 * It shows a recall notice for message type 8, and otherwise the system content text. Tips are not
 * selectable.
 */
package com.melvavel.im.chat.factory;

import android.view.Gravity;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;

public class TipMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        h.row.setGravity(Gravity.CENTER_HORIZONTAL);
        h.bubble.setBackgroundResource(0);
        show(h.ivAvatar, false);
        show(h.tvName, false);
        show(h.tvStatus, false);
        show(h.tvFriendApply, false);
        Object content = m.getMessageTypeBaseModel();
        String recalled = m.isMeSend() ? h.itemView.getContext().getString(R.string.msg_recalled_self)
                : h.itemView.getContext().getString(R.string.msg_recalled, h.tvName.getText());
        // Content of any other kind, when the type is not 8, shows empty text.
        h.tvContent.setText(m.getMessageType() == 8 ? recalled : content instanceof MsgSystemContent ? ((MsgSystemContent) content).getContent() : "");
    }

    @Override
    protected boolean selectable() {
        return false;
    }
}
