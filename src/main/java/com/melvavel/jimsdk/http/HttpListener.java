package com.melvavel.jimsdk.http;

import android.util.Log;

/**
 * Receives the failures that a SimpleHttpCallback does not handle itself: they are logged.
 */
public class HttpListener<T> {

    public void onHttpFail(Exception e) {
        Log.w("HttpEngine", "request failed", e);
    }
}
