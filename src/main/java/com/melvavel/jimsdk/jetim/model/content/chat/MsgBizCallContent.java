package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.owen.im.internal.model.message.call.CallMemberDTO;

import java.util.List;

/**
 * A group call event: callType (1 started, 9/10 members joined, 3/4/5/7/12 members left, 11
 * ended), the call's chat and room, its members and the members this event changed.
 */
public class MsgBizCallContent extends MessageTypeBaseModel {
    private int callType;
    private String chatId;
    private String roomId;
    private boolean video;
    private List<CallMemberDTO> members;
    private List<CallMemberDTO> changedMembers;

    public MsgBizCallContent(int callType, String chatId, String roomId, boolean video,
                             List<CallMemberDTO> members, List<CallMemberDTO> changedMembers) {
        this.callType = callType;
        this.chatId = chatId;
        this.roomId = roomId;
        this.video = video;
        this.members = members;
        this.changedMembers = changedMembers;
    }

    public int getCallType() {
        return callType;
    }

    public String getChatId() {
        return chatId;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isVideo() {
        return video;
    }

    public List<CallMemberDTO> getMembers() {
        return members;
    }

    public List<CallMemberDTO> getChangedMembers() {
        return changedMembers;
    }
}
