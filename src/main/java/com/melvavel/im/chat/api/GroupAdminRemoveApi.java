/*
 * Request that removes an admin from a group. It names the acting user's uid, the group and the
 * admin's uid. GroupChatSettingActivity.removeAdmin fills all three through the chained setters
 * and reads an Integer role from the reply.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class GroupAdminRemoveApi implements RequestApi {
    private String uid;
    private String groupId;
    private String adminUid;

    @Override
    public String getApi() {
        return "group/admin/remove";
    }

    public GroupAdminRemoveApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupAdminRemoveApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupAdminRemoveApi setAdminUid(String adminUid) {
        this.adminUid = adminUid;
        return this;
    }
}
