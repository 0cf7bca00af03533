/*
 * Request for the sticker package list; it carries no parameters and only names its endpoint path.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class BigEmojiPackageListApi implements RequestApi {

    @Override
    public String getApi() {
        return "stickers/package/list";
    }
}
