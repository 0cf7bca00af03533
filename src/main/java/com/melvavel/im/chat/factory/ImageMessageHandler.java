/*
 * Renders image messages and, when the content is a MsgStickerContent, sticker messages that carry
 * a game type. Game type 0 is shown as a 120dp square loaded from the image URL with no text. Any
 * other game type is shown as a 40dp built-in icon, with the sticker's game value as the text.
 */
package com.melvavel.im.chat.factory;

import com.blankj.utilcode.util.ConvertUtils;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgStickerContent;

public class ImageMessageHandler extends MessageHandler {

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        MsgImageContent image = (MsgImageContent) m.getMessageTypeBaseModel();
        // Plain images are treated as game type 0, so they follow the same path as a sticker whose
        // game type is 0.
        int game = image instanceof MsgStickerContent ? ((MsgStickerContent) image).getGameType() : 0;
        show(h.ivIcon, true);
        // Both dimensions are set on the existing layout params, so the square size is written
        // again on every bind and does not carry over from a recycled row. For example, 120dp
        // becomes 360px on a screen whose density is 3.
        h.ivIcon.getLayoutParams().width = h.ivIcon.getLayoutParams().height = ConvertUtils.dp2px(game == 0 ? 120 : 40);
        if (game == 0) {
            ImageLoader.getInstance().load(image.getUrl()).placeholder(R.drawable.ic_file_image).error(R.drawable.ic_file_image).into(h.ivIcon);
        } else {
            // Type 1 gets the help icon, and every other non-zero type gets the rotate icon. Both
            // are stock Android drawables.
            h.ivIcon.setImageResource(game == 1 ? android.R.drawable.ic_menu_help : android.R.drawable.ic_menu_rotate);
        }
        // Null clears any text left on a recycled holder when a plain image is bound.
        h.tvContent.setText(game == 0 ? null : ((MsgStickerContent) image).getGameValue());
    }
}
