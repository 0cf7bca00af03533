/*
 * Reply envelope for requests; HttpEngine treats any code other than SUCCESS as a failed result.
 */
package com.melvavel.jimsdk.http.core;

public class HttpData<T> {
    public static final int SUCCESS = 10000;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
