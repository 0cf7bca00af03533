/*
 * Describes a request to the group/member/forbid path, carrying a uid, a group id, a list of user
 * ids, an int forbid value and a long forbidTime. HttpEngine sends these fields as Gson JSON, and
 * each setter returns this for chaining.
 */
package com.melvavel.imsdk.contact.api;

import com.melvavel.jimsdk.http.RequestApi;

import java.util.List;

public class GroupSaveMemberForbidApi implements RequestApi {
    private String uid;
    private String groupId;
    private int forbid;
    private long forbidTime;
    private List<String> userIds;

    @Override
    public String getApi() {
        return "group/member/forbid";
    }

    public GroupSaveMemberForbidApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupSaveMemberForbidApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupSaveMemberForbidApi setForbid(int forbid) {
        this.forbid = forbid;
        return this;
    }

    public GroupSaveMemberForbidApi setForbidTime(long forbidTime) {
        this.forbidTime = forbidTime;
        return this;
    }

    public GroupSaveMemberForbidApi setUserIds(List<String> userIds) {
        this.userIds = userIds;
        return this;
    }

    /**
     * Declares no fields, so Gson parsing a reply into it keeps nothing from the body.
     */
    public static class Response {
    }
}
