package com.melvavel.jimsdk.jetim.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers of the SDK layer.
 */
public class Utils {
    /** Runs now when on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
