package com.melvavel.im.chat;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * The module's application: starts what the screens rely on.
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
