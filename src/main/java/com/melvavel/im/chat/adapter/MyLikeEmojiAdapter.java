/*
 * Shows the user's collected stickers. Three reserved ids are drawn as built-in platform icons
 * instead of loaded images.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.jimsdk.imageloader.ImageLoader;

public class MyLikeEmojiAdapter extends BaseQuickAdapter<StickersBean, BaseViewHolder> {

    public MyLikeEmojiAdapter() {
        super(R.layout.item_like_emoji);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
        ImageView iv = holder.getView(R.id.iv_sticker);
        // "-99" maps to the add icon, "-10001" to the help icon and "-10002" to the rotate icon.
        // equals is called on the literal, so a null id falls through to the image load. Every
        // other item loads its coverUrl, with ic_chat_emoji as the placeholder.
        if ("-99".equals(item.getId())) {
            iv.setImageResource(android.R.drawable.ic_input_add);
        } else if ("-10001".equals(item.getId())) {
            iv.setImageResource(android.R.drawable.ic_menu_help);
        } else if ("-10002".equals(item.getId())) {
            iv.setImageResource(android.R.drawable.ic_menu_rotate);
        } else {
            ImageLoader.getInstance().load(item.getCoverUrl()).placeholder(R.drawable.ic_chat_emoji).into(iv);
        }
    }
}
