/*
 * Request for a user's forbid status in a group, identified by uid and group id. Response exposes,
 * as public fields, two flags (groupEstoppel and userEstoppel) and two long values (time and
 * estoppelTime).
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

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

    public static class Response {
        public boolean groupEstoppel;
        public boolean userEstoppel;
        public long time;
        public long estoppelTime;
    }
}
