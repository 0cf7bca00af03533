package com.melvavel.jimsdk.jetim.callback.interfaces;

/**
 * Hears a user going online or offline.
 */
public interface OnlineStatusCallback {
    void onOnlineStatusChanged(boolean isOnline, String userId);
}
