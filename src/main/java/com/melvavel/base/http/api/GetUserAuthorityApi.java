package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.RequestApi;

/** Asks whether a user holds an authority (e.g. "UPFILE"); the reply's data is a Boolean. */
public class GetUserAuthorityApi implements RequestApi {
    private String userUid;
    private String authority;

    @Override
    public String getApi() {
        return "user/authority";
    }

    public GetUserAuthorityApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public GetUserAuthorityApi setAuthority(String authority) {
        this.authority = authority;
        return this;
    }
}
