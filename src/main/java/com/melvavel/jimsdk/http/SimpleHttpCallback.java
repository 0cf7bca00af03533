/*
 * HttpEngine invokes this callback on the main thread; onSucceed does nothing unless overridden,
 * and onFail forwards the exception to the listener.
 */
package com.melvavel.jimsdk.http;

public class SimpleHttpCallback<T> {
    private final HttpListener<T> listener;

    public SimpleHttpCallback(HttpListener<T> listener) {
        this.listener = listener;
    }

    public void onSucceed(T result) {
    }

    public void onFail(Exception e) {
        listener.onHttpFail(e);
    }
}
