/*
 * Group notice content; its id and text have no setters or constructor, so only reflective
 * deserialization fills them.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

public class MsgGroupNoticeContent extends MessageTypeBaseModel {
    private String noticeId;
    private String content;

    public String getNoticeId() {
        return noticeId;
    }

    public String getContent() {
        return content;
    }
}
