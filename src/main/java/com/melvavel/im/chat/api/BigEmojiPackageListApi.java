package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

/**
 * The big-emoji packages; the reply's data is a List of {id, name, icon, stickers: [{id, url,
 * coverUrl}]}.
 */
public class BigEmojiPackageListApi implements RequestApi {

    @Override
    public String getApi() {
        return "stickers/package/list";
    }
}
