/*
 * Notified with a user's id and whether that user is now online.
 */
package com.melvavel.jimsdk.jetim.callback.interfaces;

public interface OnlineStatusCallback {
    void onOnlineStatusChanged(boolean isOnline, String userId);
}
