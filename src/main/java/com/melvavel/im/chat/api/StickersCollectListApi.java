/*
 * Request for one page of a user's collected stickers. page and size are ints that stay 0 unless
 * set, and every setter returns this for chaining.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class StickersCollectListApi implements RequestApi {
    private String userUid;
    private int page;
    private int size;

    @Override
    public String getApi() {
        return "stickers/collect/list";
    }

    public StickersCollectListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectListApi setPage(int page) {
        this.page = page;
        return this;
    }

    public StickersCollectListApi setSize(int size) {
        this.size = size;
        return this;
    }
}
