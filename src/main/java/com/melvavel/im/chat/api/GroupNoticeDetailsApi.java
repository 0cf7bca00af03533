/*
 * Request for one group notice's details by login uid and notice id; GroupNoticeDetailsActivity
 * reads the reply as a GroupNoticeListApi.NoticeDTO.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class GroupNoticeDetailsApi implements RequestApi {
    private String uid;
    private String noticeId;

    @Override
    public String getApi() {
        return "group/notice/details";
    }

    public GroupNoticeDetailsApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupNoticeDetailsApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
