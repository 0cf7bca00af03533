package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

/**
 * A group notice message: the notice's id and text.
 */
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
