package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

/** The group owner uid takes the admin role from adminUid; the reply is the member's new role. */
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
