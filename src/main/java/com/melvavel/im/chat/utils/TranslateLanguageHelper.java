package com.melvavel.im.chat.utils;

import android.text.TextUtils;

import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.owen.im.internal.connect.db.model.GroupEntity;

/**
 * Texts that the server gives in two languages, picked for the app's language.
 */
public class TranslateLanguageHelper {

    /** The notice's English text when the app is in English and one is given, else its text. */
    public static String getNoticeContent(GroupEntity.GroupNoticeDTO notice) {
        if (notice == null) return "";
        boolean english = MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.ENGLISH;
        return english && !TextUtils.isEmpty(notice.getContentEn()) ? notice.getContentEn() : notice.getContent();
    }
}
