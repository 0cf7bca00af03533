/*
 * Passes the runnable to utilcode's ThreadUtils to run on the main thread.
 */
package com.melvavel.jimsdk.jetim.utils;

import com.blankj.utilcode.util.ThreadUtils;

public class Utils {
    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }
}
