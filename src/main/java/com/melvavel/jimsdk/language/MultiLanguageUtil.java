/*
 * Reports the UI language as CHINESE (0) or ENGLISH (1) through one shared instance.
 */
package com.melvavel.jimsdk.language;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

public class MultiLanguageUtil {
    public static final int CHINESE = 0;
    public static final int ENGLISH = 1;
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * A saved language_type in the language preferences wins; without one, a system locale of zh
     * gives CHINESE and any other locale gives ENGLISH.
     */
    public int getLanguageType() {
        int system = "zh".equals(Locale.getDefault().getLanguage()) ? CHINESE : ENGLISH;
        return Utils.getApp().getSharedPreferences("language", Context.MODE_PRIVATE)
                .getInt("language_type", system);
    }
}
