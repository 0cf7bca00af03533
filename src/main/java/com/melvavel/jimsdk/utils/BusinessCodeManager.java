/*
 * Turns a numeric business code into user-facing text from string resources, through one shared
 * instance.
 */
package com.melvavel.jimsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.melvavel.im.chat.R;

public class BusinessCodeManager {
    private static final BusinessCodeManager INSTANCE = new BusinessCodeManager();

    public static BusinessCodeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Looks up a string named business_code_<code>, e.g. business_code_40004; if none exists it
     * returns msg, or business_code_99999 when msg is null or empty.
     */
    public String getMessage(int code, String msg) {
        Context app = Utils.getApp();
        int id = app.getResources().getIdentifier("business_code_" + code, "string", app.getPackageName());
        if (id != 0) return app.getString(id);
        return TextUtils.isEmpty(msg) ? app.getString(R.string.business_code_99999) : msg;
    }
}
