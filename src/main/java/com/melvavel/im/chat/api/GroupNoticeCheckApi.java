package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

/** Whether a group notice still exists; the reply's data is a Boolean, code 41034 when deleted. */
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
