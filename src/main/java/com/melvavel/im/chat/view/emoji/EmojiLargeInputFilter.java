package com.melvavel.im.chat.view.emoji;

import android.content.Context;
import android.text.Spanned;

/**
 * Emoji filter that also caps the field's total length, trimming inserted text to the space that
 * is left.
 */
public class EmojiLargeInputFilter extends EmojiInputFilter {
    private final int maxLength;

    public EmojiLargeInputFilter(Context context, int sizeDp, int maxLength) {
        super(context, sizeDp);
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left is maxLength minus the text that stays after the replaced range is removed:
        // max 10, dest length 8, replacing 2 chars gives keep = 4.
        int keep = maxLength - (dest.length() - (dend - dstart));
        boolean cut = keep < end - start;
        if (cut) {
            end = start + Math.max(0, keep);
            // Drops a trailing high surrogate so the cut never splits an emoji's pair.
            if (end > start && Character.isHighSurrogate(source.charAt(end - 1))) end--;
        }
        CharSequence text = source.subSequence(start, end);
        CharSequence images = withImages(text);
        // Returning the trimmed text is needed when cut, because null would accept the whole
        // source.
        return images != null ? images : cut ? text : null;
    }
}
