/*
 * Request description for the friend/apply endpoint; both setters return this, so new
 * SendApplyApi().setUserUid(a).setFriendUserUid(b) builds it in one expression.
 */
package com.melvavel.base.http.api;

import com.melvavel.jimsdk.http.RequestApi;

public class SendApplyApi implements RequestApi {
    private String userUid;
    private String friendUserUid;

    @Override
    public String getApi() {
        return "friend/apply";
    }

    public SendApplyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SendApplyApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
