/*
 * getApi returns the path that HttpEngine appends to the base URL.
 */
package com.melvavel.jimsdk.http;

public interface RequestApi {
    String getApi();
}
