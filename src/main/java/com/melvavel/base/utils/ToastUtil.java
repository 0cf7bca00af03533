/*
 * Shows short toasts from any thread by posting to the main thread with the application context;
 * null or empty text shows nothing.
 */
package com.melvavel.base.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

public class ToastUtil {

    public static void showRes(int resId) {
        showText(Utils.getApp().getString(resId));
    }

    public static void showText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show());
    }
}
