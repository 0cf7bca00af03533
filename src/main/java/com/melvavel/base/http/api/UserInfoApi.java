/*
 * UserInfo exposes one read-only field, filled by Gson when SpManager reads stored JSON.
 */
package com.melvavel.base.http.api;

public class UserInfoApi {

    public static class UserInfo {
        private String userUid;

        public String getUserUid() {
            return userUid;
        }
    }
}
