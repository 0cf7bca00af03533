package com.melvavel.jimsdk.jetim;

import com.melvavel.base.utils.SpManager;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.owen.im.OIM;

/**
 * Entry of the IM SDK layer: signs the user in to the IM client and keeps the login info.
 */
public class JIMSdk {
    private static final JIMSdk INSTANCE = new JIMSdk();

    public static JIMSdk getInstance() {
        return INSTANCE;
    }

    public void login(LoginModel model) {
        SpManager.getInstance().saveLoginModel(model);
        OIM.getInstance().login(model.getUserId());
    }

    /** The signed-in user's login info; null before login. */
    public LoginModel getLoginInfo() {
        return SpManager.getInstance().getLoginModel();
    }
}
