package com.melvavel.jimsdk.jetim.model.content.custom;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

import java.util.List;

/**
 * A system message (tip, recall, group event): its text, for some group events the new value (a
 * group name or avatar); userIds: the users a group event concerns (kept in the stored JSON).
 */
public class MsgSystemContent extends MessageTypeBaseModel {
    private String content;
    private List<String> userIds;

    public MsgSystemContent(String content, List<String> userIds) {
        this.content = content;
        this.userIds = userIds;
    }

    public String getContent() {
        return content;
    }
}
