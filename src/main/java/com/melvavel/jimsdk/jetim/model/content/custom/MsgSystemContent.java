/*
 * Message content holding a text and a list of user ids, both set by the constructor and stored as
 * given; the converter parses any message type it does not list into this class.
 */
package com.melvavel.jimsdk.jetim.model.content.custom;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

import java.util.List;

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
