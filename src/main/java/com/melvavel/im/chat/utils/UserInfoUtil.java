package com.melvavel.im.chat.utils;

import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;

/**
 * The signed-in user as the chat screens need it.
 */
public class UserInfoUtil {

    /** The signed-in user's id; "" before login. */
    public static String getUserId() {
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        return login == null || login.getUserId() == null ? "" : login.getUserId();
    }
}
