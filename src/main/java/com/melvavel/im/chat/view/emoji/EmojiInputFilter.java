/*
 * InputFilter that shows chosen emoji as sized image spans inside editable text. Three parallel
 * arrays join each emoji code point to its text form and drawable. filter scans only the newly
 * inserted range and returns null when no known emoji is present, which leaves the input
 * unchanged.
 */
package com.melvavel.im.chat.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.melvavel.im.chat.R;

public class EmojiInputFilter implements InputFilter {
    /**
     * Index i here, in CODES and in emojiTexts must refer to the same emoji, and each array holds
     * 24 entries. A new emoji must be added at the same position in both literal arrays.
     */
    public static final int[] emojiResIds = {R.drawable.e_01_grinning, R.drawable.e_02_joy, R.drawable.e_03_heart_eyes,
            R.drawable.e_04_sweat_smile, R.drawable.e_05_wink, R.drawable.e_06_blush, R.drawable.e_07_yum,
            R.drawable.e_08_sunglasses, R.drawable.e_09_kissing_heart, R.drawable.e_10_thinking,
            R.drawable.e_11_neutral_face, R.drawable.e_12_scream, R.drawable.e_13_rolling_eyes, R.drawable.e_14_smirk,
            R.drawable.e_15_sleeping, R.drawable.e_16_stuck_out_tongue, R.drawable.e_17_unamused,
            R.drawable.e_18_pensive, R.drawable.e_19_confused, R.drawable.e_20_astonished, R.drawable.e_21_angry,
            R.drawable.e_22_cry, R.drawable.e_23_sob, R.drawable.e_24_thumbsup};
    private static final int[] CODES = {0x1F600, 0x1F602, 0x1F60D, 0x1F605, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60E,
            0x1F618, 0x1F914, 0x1F610, 0x1F631, 0x1F644, 0x1F60F, 0x1F634, 0x1F61B, 0x1F612, 0x1F614, 0x1F615,
            0x1F632, 0x1F620, 0x1F622, 0x1F62D, 0x1F44D};
    public static final String[] emojiTexts = new String[CODES.length];

    static {
        // Each code point lies above U+FFFF, so Character.toChars gives a surrogate pair and every
        // text is two chars long.
        for (int i = 0; i < CODES.length; i++) emojiTexts[i] = new String(Character.toChars(CODES[i]));
    }

    private final Context context;
    private final int sizePx;

    public EmojiInputFilter(Context context, int sizeDp) {
        this.context = context;
        // Converts dp to pixels for the image bounds: 20 dp at density 2.75 gives 55 px.
        this.sizePx = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Only the inserted slice is scanned, and dest is ignored. The returned spans replace just
        // that slice.
        return withImages(source.subSequence(start, end));
    }

    /**
     * Returns a spannable copy of text with an image span over each emoji occurrence, or null when
     * none is found. The builder is created on the first match so plain text costs no allocation.
     */
    protected CharSequence withImages(CharSequence text) {
        SpannableStringBuilder out = null;
        String s = text.toString();
        for (int i = 0; i < emojiTexts.length; i++) {
            for (int at = s.indexOf(emojiTexts[i]); at >= 0; at = s.indexOf(emojiTexts[i], at + 1)) {
                if (out == null) out = new SpannableStringBuilder(text);
                // Each match gets its own Drawable with its own bounds, since one drawable cannot
                // back several spans safely.
                Drawable d = ContextCompat.getDrawable(context, emojiResIds[i]);
                d.setBounds(0, 0, sizePx, sizePx);
                out.setSpan(new ImageSpan(d), at, at + emojiTexts[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return out;
    }
}
