package com.melvavel.jimsdk.http;

/**
 * A request sent through HttpEngine: its fields are the request's JSON body (or query for get),
 * getApi() is the path under the server address.
 */
public interface RequestApi {
    String getApi();
}
