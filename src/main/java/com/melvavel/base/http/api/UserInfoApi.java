package com.melvavel.base.http.api;

/** The signed-in user's info as the server gives it (kept by SpManager). */
public class UserInfoApi {

    public static class UserInfo {
        private String userUid;

        public String getUserUid() {
            return userUid;
        }
    }
}
