package com.melvavel.im.chat.bean;

/** A tab of the emoji panel: the emoji page, the liked page or a big-emoji package. */
public class EmojiPackage {
    public String id;
    public int iconRes;
    public boolean isSelect;

    public EmojiPackage(String id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }
}
