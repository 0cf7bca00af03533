package com.melvavel.im.chat.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Emoji grid item whose getItemType returns the stored itemType, so one adapter can tell item
 * kinds apart.
 */
public class EmojiBean implements MultiItemEntity {
    public int resId;
    public int itemType;
    public int index;
    public String title;

    public EmojiBean(int resId, int itemType, int index) {
        this.resId = resId;
        this.itemType = itemType;
        this.index = index;
    }

    public EmojiBean(String title) {
        // Title entries get item type 2, index -1 and resId 0, which sets them apart from image
        // entries built with the three-argument constructor.
        this(0, 2, -1);
        this.title = title;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
