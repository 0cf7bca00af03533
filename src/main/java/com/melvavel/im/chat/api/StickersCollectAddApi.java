/*
 * Request that adds a sticker to a user's collection. Its digest, url, coverUrl, width, height and
 * size match the fields of StickersBean, so a bean's values can be copied over setter by setter.
 * Every setter returns this for chaining.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class StickersCollectAddApi implements RequestApi {
    private String userUid;
    private String digest;
    private String url;
    private String coverUrl;
    /**
     * Numeric fields that are never set keep their default of 0.
     */
    private int height;
    private int width;
    private long size;

    @Override
    public String getApi() {
        return "stickers/collect/add";
    }

    public StickersCollectAddApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public StickersCollectAddApi setDigest(String digest) {
        this.digest = digest;
        return this;
    }

    public StickersCollectAddApi setUrl(String url) {
        this.url = url;
        return this;
    }

    public StickersCollectAddApi setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public StickersCollectAddApi setHeight(int height) {
        this.height = height;
        return this;
    }

    public StickersCollectAddApi setWidth(int width) {
        this.width = width;
        return this;
    }

    public StickersCollectAddApi setSize(long size) {
        this.size = size;
        return this;
    }
}
