/*
 * Request that marks a notice as read. The notice is named by the acting uid, the group id and the
 * notice id, each set through a chained setter that returns this.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class GroupNoticeReadApi implements RequestApi {
    private String uid;
    private String groupId;
    private String noticeId;

    @Override
    public String getApi() {
        return "group/notice/read";
    }

    public GroupNoticeReadApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupNoticeReadApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNoticeReadApi setNoticeId(String noticeId) {
        this.noticeId = noticeId;
        return this;
    }
}
