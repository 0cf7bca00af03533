/*
 * Contact record that Gson fills from JSON, with derived accessors for display names and for a
 * disabled status.
 */
package com.melvavel.jimsdk.db.entity;

import android.text.TextUtils;

public class ContactEntity {
    private String userId;
    private String nickname;
    private String username;
    private String remark;
    private String avatar;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;
    private int status;
    private int userSessionStatus;
    private long canMsgTime;
    private int userType;
    private boolean fileHelper;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Falls back to username when nickname is null or empty; for example, nickname "" and username
     * "u1" gives "u1".
     */
    public String getNickNameOrUserName() {
        return TextUtils.isEmpty(nickname) ? username : nickname;
    }

    /**
     * Prefers remark over nickname; a null or empty remark yields nickname, which may itself be
     * null or empty.
     */
    public String getNickNameOrRemark() {
        return TextUtils.isEmpty(remark) ? nickname : remark;
    }

    public String getAvatar() {
        return avatar;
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

    /**
     * Only a status of exactly 1 counts as disabled; 0, 2 or any other value reads as not
     * disabled.
     */
    public boolean isStatusDisabled() {
        return status == 1;
    }

    public int getUserSessionStatus() {
        return userSessionStatus;
    }

    public long getCanMsgTime() {
        return canMsgTime;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isUserFileHelper() {
        return fileHelper;
    }
}
