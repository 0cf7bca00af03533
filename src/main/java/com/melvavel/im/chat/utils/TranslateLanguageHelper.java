/*
 * Picks the language version of a group notice that matches the app's current language setting.
 */
package com.melvavel.im.chat.utils;

import android.text.TextUtils;

import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.owen.im.internal.connect.db.model.GroupEntity;

public class TranslateLanguageHelper {

    public static String getNoticeContent(GroupEntity.GroupNoticeDTO notice) {
        if (notice == null) return "";
        boolean english = MultiLanguageUtil.getInstance().getLanguageType() == MultiLanguageUtil.ENGLISH;
        // The English text is used only when the app language is English and contentEn is
        // non-empty. Otherwise the default content is returned as stored.
        return english && !TextUtils.isEmpty(notice.getContentEn()) ? notice.getContentEn() : notice.getContent();
    }
}
