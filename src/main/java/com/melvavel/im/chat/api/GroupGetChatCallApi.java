/*
 * Request for a group's call, given the group id and whether the call is video; video stays false
 * when setVideo is not called.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class GroupGetChatCallApi implements RequestApi {
    private String groupId;
    private boolean video;

    @Override
    public String getApi() {
        return "group/call/get";
    }

    public GroupGetChatCallApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupGetChatCallApi setVideo(boolean video) {
        this.video = video;
        return this;
    }
}
