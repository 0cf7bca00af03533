/*
 * Renders a merged chat record message. Its title text goes in the main line, and a preview of up
 * to three of its inner messages goes in the subtitle. The inner records are converted to
 * MessageModel with OIMMsgBeanConverterUtils. A tap opens ChatRecordActivity with the whole
 * message as an extra, and unlike call and notice messages, records stay selectable.
 */
package com.melvavel.im.chat.factory;

import com.melvavel.base.utils.IntentUtil;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgRecordContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;

import java.util.List;

public class RecordMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        MsgRecordContent record = (MsgRecordContent) m.getMessageTypeBaseModel();
        h.tvContent.setText(record.getContent());
        List<MessageModel> records = OIMMsgBeanConverterUtils.toMessageModels(record.getRecords());
        StringBuilder lines = new StringBuilder();
        // Takes at most the first three records. Five records give three lines, one record gives
        // one line, and an empty list leaves the subtitle blank.
        for (MessageModel r : records.subList(0, Math.min(3, records.size()))) {
            Object c = r.getMessageTypeBaseModel();
            // A newline is added only before the second and later lines, so there is no leading
            // blank line. Non-text records show the file name from getFileInfo instead of their
            // content, giving lines such as "name: report.pdf".
            lines.append(lines.length() > 0 ? "\n" : "").append(r.getSenderNickName()).append(": ")
                    .append(c instanceof MsgTextContent ? ((MsgTextContent) c).getContent() : MessageExtUtils.getFileInfo(r).first);
        }
        show(h.tvSub, true);
        h.tvSub.setText(lines);
    }

    @Override
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        // The activity is named by its class name string and receives the full message under the
        // key message. The inner records are therefore read from the message, not looked up again.
        h.itemView.getContext().startActivity(IntentUtil.createIntent("com.melvavel.im.chat.activity.ChatRecordActivity").putExtra("message", m));
    }
}
