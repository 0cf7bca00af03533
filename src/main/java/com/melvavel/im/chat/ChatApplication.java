/*
 * Initialises Utils with the application so helpers calling Utils.getApp() can reach it.
 */
package com.melvavel.im.chat;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}
