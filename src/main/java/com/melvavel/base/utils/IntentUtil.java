/*
 * Builds an explicit Intent targeting the named class inside this app's package.
 */
package com.melvavel.base.utils;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

public class IntentUtil {

    public static Intent createIntent(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
