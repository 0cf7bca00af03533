/*
 * Renders a group notice message with a notice icon, a fixed title and the notice text as the
 * subtitle. A tap is forwarded as ACTION_GROUP_NOTICE, and notices cannot be selected.
 */
package com.melvavel.im.chat.factory;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;

public class GroupNoticeMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        show(h.ivIcon, true);
        h.ivIcon.setImageResource(R.drawable.ic_msg_notice);
        h.tvContent.setText(R.string.chat_group_notice);
        show(h.tvSub, true);
        // The cast assumes every message routed here carries MsgGroupNoticeContent. Any other
        // content type throws a ClassCastException.
        h.tvSub.setText(((MsgGroupNoticeContent) m.getMessageTypeBaseModel()).getContent());
    }

    @Override
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        action(h, m, BaseMessageHolder.ACTION_GROUP_NOTICE, m);
    }

    /**
     * False hides the checkbox in select mode, and bindSelect's click then does nothing for this
     * row.
     */
    @Override
    protected boolean selectable() {
        return false;
    }
}
