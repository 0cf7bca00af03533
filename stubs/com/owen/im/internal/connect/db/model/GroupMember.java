// Stand-in for the OIM IM client SDK: a group member as the IM server pushes it.
package com.owen.im.internal.connect.db.model;

import android.text.TextUtils;

public class GroupMember {
    private String userUid;
    private String userNickname;
    private String userAvatar;
    private String nicknameInGroup;
    private int role;
    private int roleId;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private long activityScore;
    private long dailyScore;

    public GroupMember(String userUid, String userNickname, String userAvatar, int role) {
        this.userUid = userUid;
        this.userNickname = userNickname;
        this.userAvatar = userAvatar;
        this.role = role;
    }

    public String getUserUid() {
        return userUid;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public void setNicknameInGroup(String nicknameInGroup) {
        this.nicknameInGroup = nicknameInGroup;
    }

    public String getRealShowName() {
        return TextUtils.isEmpty(nicknameInGroup) ? userNickname : nicknameInGroup;
    }

    public String getRealSendName() {
        return getRealShowName();
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleNameEn() {
        return roleNameEn;
    }

    public String getHeadWearUrl() {
        return headWearUrl;
    }

    public long getActivityScore() {
        return activityScore;
    }

    public long getDailyScore() {
        return dailyScore;
    }
}
