package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

/** A group's mute state for uid; the reply's data is a Response. */
public class GroupGetForbidApi implements RequestApi {
    private String uid;
    private String groupId;

    @Override
    public String getApi() {
        return "group/forbid/get";
    }

    public GroupGetForbidApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupGetForbidApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /** Whole group muted, uid muted, server time, uid's mute end (-1 for ever). */
    public static class Response {
        public boolean groupEstoppel;
        public boolean userEstoppel;
        public long time;
        public long estoppelTime;
    }
}
