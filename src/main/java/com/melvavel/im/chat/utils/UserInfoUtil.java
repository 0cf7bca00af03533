/*
 * Returns the logged-in user's id from the SDK, or "" when there is no login or no id.
 */
package com.melvavel.im.chat.utils;

import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;

public class UserInfoUtil {

    public static String getUserId() {
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        return login == null || login.getUserId() == null ? "" : login.getUserId();
    }
}
