package com.melvavel.im.chat.bean;

import java.util.List;

/** A big-emoji package from the server: its icon URL and its stickers. */
public class BigEmojiPackage extends EmojiPackage {
    public String icon;
    public List<StickersBean> stickers;

    public BigEmojiPackage() {
        super(null, 0);
    }

    public List<StickersBean> getStickers() {
        return stickers;
    }
}
