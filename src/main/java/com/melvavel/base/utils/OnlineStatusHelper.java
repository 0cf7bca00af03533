/*
 * Keeps the last known online flag per user id and tells every registered callback on the main
 * thread whenever a flag is stored. Unknown users read as offline, and the copy-on-write set
 * ignores a callback added twice.
 */
package com.melvavel.base.utils;

import com.blankj.utilcode.util.ThreadUtils;
import com.melvavel.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class OnlineStatusHelper {
    private static final OnlineStatusHelper INSTANCE = new OnlineStatusHelper();
    private final Map<String, Boolean> online = new ConcurrentHashMap<>();
    private final Set<OnlineStatusCallback> callbacks = new CopyOnWriteArraySet<>();

    public static OnlineStatusHelper getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String userId) {
        // ConcurrentHashMap throws on a null key, so the null check returns false instead.
        return userId != null && Boolean.TRUE.equals(online.get(userId));
    }

    public void updateStatus(String userId, boolean isOnline) {
        online.put(userId, isOnline);
        // The map is updated first, so a callback that calls isOnline sees the new value.
        ThreadUtils.runOnUiThread(() -> {
            for (OnlineStatusCallback callback : callbacks) {
                callback.onOnlineStatusChanged(isOnline, userId);
            }
        });
    }

    public void addCallback(OnlineStatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(OnlineStatusCallback callback) {
        callbacks.remove(callback);
    }
}
