package com.melvavel.jimsdk.http;

/**
 * A request's callback; its type argument is the type the reply is parsed into. Both methods run on
 * the main thread; a failure not handled here goes to the listener.
 */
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
