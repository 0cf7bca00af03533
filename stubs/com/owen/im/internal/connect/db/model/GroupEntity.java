// Stand-in for the OIM IM client SDK: a group as the IM server pushes it, with the user's view of it.
package com.owen.im.internal.connect.db.model;

import java.util.List;

public class GroupEntity {
    public static final int STATUS_NORMAL = 0, STATUS_DELETED = 1, STATUS_BANNED = 2;

    private String groupId;
    private String groupName;
    private String groupAvatar;
    private int groupStatus;
    private int memberCount;
    private int userGroupRole;
    private long canMsgTime;
    private boolean activeEnabled;
    private boolean netCall;
    private boolean privateChat;
    private boolean groupInformStatus;
    private boolean messageInform;
    private long localSendTime;
    private GroupNoticeDTO groupNotice;
    private List<GroupMember> groupMemberList;

    public GroupEntity(String groupId, String groupName, String groupAvatar) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupAvatar = groupAvatar;
    }

    public static class GroupNoticeDTO {
        private String noticeId;
        private String content;
        private String contentEn;

        public GroupNoticeDTO(String noticeId, String content) {
            this.noticeId = noticeId;
            this.content = content;
        }

        public String getNoticeId() {
            return noticeId;
        }

        public String getContent() {
            return content;
        }

        public String getContentEn() {
            return contentEn;
        }

        public void setContentEn(String contentEn) {
            this.contentEn = contentEn;
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getUserGroupRole() {
        return userGroupRole;
    }

    public void setUserGroupRole(int userGroupRole) {
        this.userGroupRole = userGroupRole;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public void setCanMsgTime(long canMsgTime) {
        this.canMsgTime = canMsgTime;
    }

    public boolean isActiveEnabled() {
        return activeEnabled;
    }

    public boolean isNetCall() {
        return netCall;
    }

    public void setNetCall(boolean netCall) {
        this.netCall = netCall;
    }

    public boolean isPrivateChat() {
        return privateChat;
    }

    public void setPrivateChat(boolean privateChat) {
        this.privateChat = privateChat;
    }

    public boolean isGroupInformStatus() {
        return groupInformStatus;
    }

    public void setIsGroupInformStatus(boolean groupInformStatus) {
        this.groupInformStatus = groupInformStatus;
    }

    public void setMessageInform(boolean messageInform) {
        this.messageInform = messageInform;
    }

    public void setLocalSendTime(long localSendTime) {
        this.localSendTime = localSendTime;
    }

    public GroupNoticeDTO getGroupNotice() {
        return groupNotice;
    }

    public void setGroupNotice(GroupNoticeDTO groupNotice) {
        this.groupNotice = groupNotice;
    }

    public void setGroupMemberList(List<GroupMember> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }
}
