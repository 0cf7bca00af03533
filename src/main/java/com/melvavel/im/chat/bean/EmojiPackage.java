/*
 * Emoji package tab model with an id and a drawable icon resource.
 */
package com.melvavel.im.chat.bean;

public class EmojiPackage {
    public String id;
    public int iconRes;
    /**
     * EmojiPackageAdapter reads this flag to highlight the selected tab.
     */
    public boolean isSelect;

    public EmojiPackage(String id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }
}
