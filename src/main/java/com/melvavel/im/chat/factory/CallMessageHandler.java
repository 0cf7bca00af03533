/*
 * Renders a call message as a call icon with a video or voice label, plus a subtitle chosen from
 * the call type. A tap is forwarded to the holder's action callback as ACTION_CALL, and call
 * messages offer no checkbox in select mode.
 */
package com.melvavel.im.chat.factory;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;

public class CallMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        MsgBizCallContent call = (MsgBizCallContent) m.getMessageTypeBaseModel();
        show(h.ivIcon, true);
        h.ivIcon.setImageResource(R.drawable.ic_msg_call);
        h.tvContent.setText(call.isVideo() ? R.string.msg_call_video : R.string.msg_call_voice);
        show(h.tvSub, true);
        // Type 1 picks the started text and 11 picks the ended text. Any other value, such as 5,
        // falls through to the members text.
        h.tvSub.setText(call.getCallType() == 1 ? R.string.msg_call_started
                : call.getCallType() == 11 ? R.string.msg_call_ended : R.string.msg_call_members);
    }

    @Override
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        // The message itself is passed as the action data, so the receiver can read the call
        // details from it.
        action(h, m, BaseMessageHolder.ACTION_CALL, m);
    }

    /**
     * Returning false makes bindSelect hide the checkbox, so a tap on this bubble in select mode
     * does nothing.
     */
    @Override
    protected boolean selectable() {
        return false;
    }
}
