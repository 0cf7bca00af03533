/*
 * Wraps a reply whose code was not SUCCESS, using its msg as the exception message and keeping the
 * whole envelope for callers.
 */
package com.melvavel.jimsdk.http.exception;

import com.melvavel.jimsdk.http.core.HttpData;

public class ResultException extends Exception {
    private final HttpData<?> httpData;

    public ResultException(HttpData<?> httpData) {
        super(httpData.getMsg());
        this.httpData = httpData;
    }

    public HttpData<?> getHttpData() {
        return httpData;
    }
}
