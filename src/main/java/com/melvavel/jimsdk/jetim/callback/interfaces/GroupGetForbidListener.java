package com.melvavel.jimsdk.jetim.callback.interfaces;

/**
 * A group's mute state: whole group muted, the user muted, the server time and the user's mute end
 * (-1 for ever).
 */
public interface GroupGetForbidListener {
    void onSuccess(boolean groupEstoppel, boolean userEstoppel, long time, long estoppelTime);

    void onFail(int code, String message);
}
