/*
 * Login session data that JIMSdk.login saves through SpManager. The constructor sets uid, userId
 * and the nested nickname and avatar, while roleName, roleNameEn and headWearUrl have no setter,
 * so they stay null for objects built with the constructor.
 */
package com.melvavel.jimsdk.http.model;

public class LoginModel {
    private String uid;
    /**
     * JIMSdk.login passes this userId, not uid, to the IM client's login.
     */
    private String userId;
    private UserInfo userInfo;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;

    public LoginModel(String uid, String userId, UserInfo userInfo) {
        this.uid = uid;
        this.userId = userId;
        this.userInfo = userInfo;
    }

    /**
     * Profile part holding nickname and avatar, fixed at construction.
     */
    public static class UserInfo {
        private String nickname;
        private String avatar;

        public UserInfo(String nickname, String avatar) {
            this.nickname = nickname;
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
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
}
