/*
 * Describes a request to the friend/detail path; HttpEngine serializes its userId and source
 * fields with Gson to send them.
 */
package com.melvavel.imsdk.contact.api;

import com.melvavel.jimsdk.http.RequestApi;

public class FriendDetailApi implements RequestApi {
    private String userId;
    private int source;

    @Override
    public String getApi() {
        return "friend/detail";
    }

    /**
     * Each setter returns this, so calls can be chained.
     */
    public FriendDetailApi setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public FriendDetailApi setSource(int source) {
        this.source = source;
        return this;
    }
}
