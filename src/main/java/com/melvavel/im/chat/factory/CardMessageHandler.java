/*
 * Renders a contact card message: the card's avatar is loaded into the icon, the nickname goes in
 * the main text and a fixed card label goes in the subtitle. A tap is forwarded as ACTION_CARD
 * with the message as its data.
 */
package com.melvavel.im.chat.factory;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgCardContent;

public class CardMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        MsgCardContent card = (MsgCardContent) m.getMessageTypeBaseModel();
        show(h.ivIcon, true);
        // The default avatar is shown both while the image loads and if loading fails, so a null
        // or bad avatar URL still leaves a picture in place.
        ImageLoader.getInstance().load(card.getAvatar()).placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar).into(h.ivIcon);
        h.tvContent.setText(card.getNickname());
        show(h.tvSub, true);
        h.tvSub.setText(R.string.msg_card);
    }

    @Override
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        action(h, m, BaseMessageHolder.ACTION_CARD, m);
    }
}
