/*
 * Request description for the user/authority endpoint; the setters return this so both fields can
 * be filled in one chained expression.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.RequestApi;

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
