/*
 * Singleton entry point for sign-in: login saves the model through SpManager before logging the IM
 * client in with its userId, and getLoginInfo reads the saved model back.
 */
package com.melvavel.jimsdk.jetim;

import com.melvavel.base.utils.SpManager;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.owen.im.OIM;

public class JIMSdk {
    private static final JIMSdk INSTANCE = new JIMSdk();

    public static JIMSdk getInstance() {
        return INSTANCE;
    }

    public void login(LoginModel model) {
        SpManager.getInstance().saveLoginModel(model);
        OIM.getInstance().login(model.getUserId());
    }

    public LoginModel getLoginInfo() {
        return SpManager.getInstance().getLoginModel();
    }
}
