/*
 * Request that checks a group notice by its id alone; unlike the other notice requests, it carries
 * no uid.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class GroupNoticeCheckApi implements RequestApi {
    private String noticeId;

    @Override
    public String getApi() {
        return "group/notice/check";
    }

    public GroupNoticeCheckApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
