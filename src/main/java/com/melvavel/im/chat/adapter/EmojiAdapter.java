/*
 * Grid of emoji built from a mixed list: item type 1 shows an emoji image from its resource id,
 * item type 2 a section title text.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.EmojiBean;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class EmojiAdapter extends BaseMultiItemQuickAdapter<EmojiBean, BaseViewHolder> {
    public EmojiAdapter(List<EmojiBean> data) {
        super(data);
        this.addItemType(1, R.layout.item_emoji);
        this.addItemType(2, R.layout.item_emoji_title);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, EmojiBean item) {
        if (item == null) {
            return;
        }
        // Item types other than 1 and 2 bind nothing.
        switch (item.getItemType()) {
            case 1:
                ImageView emojiIv = helper.findView(R.id.emoji_iv);
                emojiIv.setImageResource(item.resId);
                break;
            case 2:
                TextView tvTitle = helper.findView(R.id.tv_title);
                tvTitle.setText(item.title);
                break;
        }
    }

    @Override
    public EmojiBean getItem(int position) {
        // Out-of-range positions return null instead of reaching the base class; convert skips
        // null items.
        if (position >= getData().size() || position < 0) {
            return null;
        }
        return super.getItem(position);
    }
}
