/*
 * Emoji package with a remote icon and its own sticker list.
 */
package com.melvavel.im.chat.bean;

import java.util.List;

public class BigEmojiPackage extends EmojiPackage {
    public String icon;
    public List<StickersBean> stickers;

    public BigEmojiPackage() {
        // Leaves id null and iconRes 0; EmojiPackageAdapter draws this type from icon, not
        // iconRes.
        super(null, 0);
    }

    public List<StickersBean> getStickers() {
        return stickers;
    }
}
