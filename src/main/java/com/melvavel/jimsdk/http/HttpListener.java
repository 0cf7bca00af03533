/*
 * Default failure handler that logs the exception as a warning under the tag HttpEngine.
 */
package com.melvavel.jimsdk.http;

import android.util.Log;

public class HttpListener<T> {

    public void onHttpFail(Exception e) {
        Log.w("HttpEngine", "request failed", e);
    }
}
