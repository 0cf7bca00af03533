/*
 * Colours every case-insensitive occurrence of keyword in text with the primary colour; an empty
 * text or keyword returns text unchanged.
 */
package com.melvavel.base.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.melvavel.im.chat.R;

import java.util.Locale;

public class SearchTextLightHelper {

    public static CharSequence highlight(Context context, String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        // Matches do not overlap: with text Banana and keyword ana, the first hit is at 1, the
        // next search starts at 4 and finds none, giving one span from 1 to 4.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
