/*
 * Request to delete history for a list of group members, carrying the acting user's uid, the group
 * id and the target user ids. Each setter stores its argument and returns this for chaining; the
 * list is kept by reference, not copied.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

import java.util.List;

public class GroupDeleteGroupMemberHistoryApi implements RequestApi {
    private String uid;
    private String groupId;
    private List<String> userIds;

    @Override
    public String getApi() {
        return "group/member/history/delete";
    }

    public GroupDeleteGroupMemberHistoryApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupDeleteGroupMemberHistoryApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupDeleteGroupMemberHistoryApi setUserIds(List<String> userIds) {
        this.userIds = userIds;
        return this;
    }
}
