/*
 * Draws the row of emoji package tabs and highlights the selected one. BigEmojiPackage items load
 * their remote icon with ic_chat_emoji as the placeholder. Other packages use their iconRes
 * drawable.
 */
package com.melvavel.im.chat.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.jimsdk.imageloader.ImageLoader;

import java.util.List;

public class EmojiPackageAdapter extends BaseQuickAdapter<EmojiPackage, BaseViewHolder> {

    public EmojiPackageAdapter(List<EmojiPackage> data) {
        super(R.layout.item_emoji_package, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EmojiPackage item) {
        ImageView icon = holder.getView(R.id.iv_icon);
        if (item instanceof BigEmojiPackage) {
            ImageLoader.getInstance().load(((BigEmojiPackage) item).icon).placeholder(R.drawable.ic_chat_emoji).into(icon);
        } else {
            icon.setImageResource(item.iconRes);
        }
        // The background is set on every bind, and 0 clears it, so a recycled view never keeps
        // another item's highlight.
        icon.setBackgroundResource(item.isSelect ? R.color.bar_tab_selected : 0);
    }
}
