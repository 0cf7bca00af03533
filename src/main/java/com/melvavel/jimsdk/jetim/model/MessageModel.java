/*
 * Serializable chat message record with plain getters and setters for ids, sender details, type
 * codes, status and read counts. The type-specific body lives in messageTypeBaseModel, whose
 * concrete subclass, such as text, image or file content, carries the fields for that kind of
 * message.
 */
package com.melvavel.jimsdk.jetim.model;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

import java.io.Serializable;

public class MessageModel implements Serializable {
    /**
     * Two separate ids are kept, clientSeq and sMsgId, each with its own accessor; neither is
     * derived from the other here.
     */
    private String clientSeq;
    private String sMsgId;
    private String chatId;
    private boolean group;
    /**
     * Unset fields keep Java defaults, so a new instance has null ids, zero counts and false for
     * group, meSend, needShow and read.
     */
    private boolean meSend;
    private String senderId;
    private String senderNickName;
    private String senderAvatar;
    private int groupMemberRole;
    private int messageType;
    private int displayType;
    private int backMsgType;
    private boolean needShow;
    /**
     * Java serialization of a message also writes this content object, so every field reachable
     * from the content must itself be Serializable or the write fails.
     */
    private MessageTypeBaseModel messageTypeBaseModel;
    private String quoteID;
    private long msgTime;
    private int msgStatus;
    private int translateStatus;
    /**
     * sendReadCount and sendTotalCount are stored independently; nothing here keeps the read count
     * at or below the total.
     */
    private long sendReadCount;
    private long sendTotalCount;
    private boolean read;

    public String getClientSeq() {
        return clientSeq;
    }

    public void setClientSeq(String clientSeq) {
        this.clientSeq = clientSeq;
    }

    public String getsMsgId() {
        return sMsgId;
    }

    public void setsMsgId(String sMsgId) {
        this.sMsgId = sMsgId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isMeSend() {
        return meSend;
    }

    public void setMeSend(boolean meSend) {
        this.meSend = meSend;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public void setSenderNickName(String senderNickName) {
        this.senderNickName = senderNickName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public int getGroupMemberRole() {
        return groupMemberRole;
    }

    public void setGroupMemberRole(int groupMemberRole) {
        this.groupMemberRole = groupMemberRole;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getBackMsgType() {
        return backMsgType;
    }

    public void setBackMsgType(int backMsgType) {
        this.backMsgType = backMsgType;
    }

    public boolean isNeedShow() {
        return needShow;
    }

    public void setNeedShow(boolean needShow) {
        this.needShow = needShow;
    }

    /**
     * Declared as the base type, so reading a subclass field, such as the content of a
     * MsgTextContent, needs an instanceof check and a cast.
     */
    public MessageTypeBaseModel getMessageTypeBaseModel() {
        return messageTypeBaseModel;
    }

    public void setMessageTypeBaseModel(MessageTypeBaseModel messageTypeBaseModel) {
        this.messageTypeBaseModel = messageTypeBaseModel;
    }

    public String getQuoteID() {
        return quoteID;
    }

    public void setQuoteID(String quoteID) {
        this.quoteID = quoteID;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        this.translateStatus = translateStatus;
    }

    public long getSendReadCount() {
        return sendReadCount;
    }

    public void setSendReadCount(long sendReadCount) {
        this.sendReadCount = sendReadCount;
    }

    public long getSendTotalCount() {
        return sendTotalCount;
    }

    public void setSendTotalCount(long sendTotalCount) {
        this.sendTotalCount = sendTotalCount;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
