package com.melvavel.base.utils;

import android.content.Intent;

import com.blankj.utilcode.util.Utils;

/**
 * Intents for screens of other modules, named by class so no module depends on another.
 */
public class IntentUtil {

    public static Intent createIntent(String className) {
        return new Intent().setClassName(Utils.getApp(), className);
    }
}
