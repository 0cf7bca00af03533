/*
 * Record content holding text and a list of MsgBean entries; neither has a setter or constructor
 * argument, so only reflection assigns them.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public class MsgRecordContent extends MessageTypeBaseModel {
    private String content;
    private List<MsgBean> records;

    public String getContent() {
        return content;
    }

    public List<MsgBean> getRecords() {
        return records;
    }
}
