package com.melvavel.jimsdk.jetim.utils;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * Thread helpers of the SDK layer.
 */
public class Utils {
    /** Runs now when on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        ThreadUtils.runOnUiThread(runnable);
    }
}
