/*
 * Request that removes collected stickers by id for a user; setIds stores the list by reference,
 * so later changes to that list show up in this request.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

import java.util.List;

public class StickersCollectDeleteApi implements RequestApi {
    private String userUid;
    private List<String> ids;

    @Override
    public String getApi() {
        return "stickers/collect/delete";
    }

    public StickersCollectDeleteApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectDeleteApi setIds(List<String> ids) {
        this.ids = ids;
        return this;
    }
}
