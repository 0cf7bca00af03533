/*
 * Call event content for a chat: the call type, chat and room ids, a video flag and two member
 * lists, all fixed at construction and exposed through getters only.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.owen.im.internal.model.message.call.CallMemberDTO;

import java.util.List;

public class MsgBizCallContent extends MessageTypeBaseModel {
    private int callType;
    private String chatId;
    private String roomId;
    private boolean video;
    private List<CallMemberDTO> members;
    private List<CallMemberDTO> changedMembers;

    /**
     * The inherited url and localPath are not set here and stay null unless set through the
     * inherited setters.
     */
    public MsgBizCallContent(int callType, String chatId, String roomId, boolean video,
                             List<CallMemberDTO> members, List<CallMemberDTO> changedMembers) {
        this.callType = callType;
        this.chatId = chatId;
        this.roomId = roomId;
        this.video = video;
        // Both lists are stored as given, not copied, so later changes by the caller show through
        // getMembers and getChangedMembers.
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
