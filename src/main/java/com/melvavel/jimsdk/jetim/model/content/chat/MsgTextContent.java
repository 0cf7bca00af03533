/*
 * Text message content with a list of AtUser mentions; both are fixed at construction, and the
 * list is kept as passed, not copied.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.List;

public class MsgTextContent extends MessageTypeBaseModel {
    private String content;
    private List<AtUser> atUsers;

    public MsgTextContent(String content, List<AtUser> atUsers) {
        this.content = content;
        this.atUsers = atUsers;
    }

    public String getContent() {
        return content;
    }

    public List<AtUser> getAtUsers() {
        return atUsers;
    }
}
