/*
 * Renders a file message from the name and size that MessageExtUtils.getFileInfo returns: the icon
 * is chosen from the file name, and the size is shown in a readable unit. On tap, a message found
 * in the local message store opens FileDetailActivity by id. A message not found there opens a
 * simple detail screen built from its URL, name and size.
 */
package com.melvavel.im.chat.factory;

import android.util.Pair;

import com.blankj.utilcode.util.ConvertUtils;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.im.chat.activity.CommonFileDetailActivity;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.owen.im.OIM;

public class FileMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        // The pair holds the file name first and the size in bytes second. Both are read again on
        // click rather than cached on the holder.
        Pair<String, Long> file = MessageExtUtils.getFileInfo(m);
        show(h.ivIcon, true);
        h.ivIcon.setImageResource(MessageFileIcons.getIconRes(file.first));
        h.tvContent.setText(file.first);
        show(h.tvSub, true);
        // The byte count is scaled to the largest fitting unit and shown with two decimal places.
        h.tvSub.setText(ConvertUtils.byte2FitMemorySize(file.second, 2));
    }

    @Override
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        // A null result means the message is not stored locally under this chat id and client
        // sequence, for example a file viewed inside a forwarded record. Such a file is opened
        // from its URL alone.
        if (OIM.getInstance().getMessageManager().getMessage(m.getChatId(), m.getClientSeq()) == null) {
            Pair<String, Long> file = MessageExtUtils.getFileInfo(m);
            CommonFileDetailActivity.startSimple(h.itemView.getContext(), file.first, m.getMessageTypeBaseModel().getUrl(), file.second);
            return;
        }
        // The activity is named by its class name string. The client sequence is sent under the
        // key msgFp, so the receiving screen must read these exact keys to find the message again.
        h.itemView.getContext().startActivity(IntentUtil.createIntent("com.melvavel.im.chat.activity.FileDetailActivity")
                .putExtra("chatId", m.getChatId())
                .putExtra("msgFp", m.getClientSeq())
                .putExtra("isGroup", m.isGroup()));
    }
}
