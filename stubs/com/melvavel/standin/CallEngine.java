// Stands in for the audio/video call engine behind CallAbilityManager.
package com.melvavel.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the one running call: started calls are recorded until end(); a second start while a call
 * runs is refused.
 */
public class CallEngine {
    private static final CallEngine INSTANCE = new CallEngine();
    private Call current;

    public static CallEngine get() {
        return INSTANCE;
    }

    public synchronized boolean start(Call call) {
        if (current != null) return false;
        current = call;
        return true;
    }

    public synchronized void end() {
        current = null;
    }

    public synchronized boolean isCalling() {
        return current != null;
    }

    public synchronized Call current() {
        return current;
    }

    /** One call: peer or group chat id, peer name/avatar, group room, video or voice. */
    public static class Call {
        public final String chatId;
        public final String name;
        public final String avatar;
        public final String roomId;
        public final boolean video;
        /** Who a group call invites. */
        public final List<String> members = new ArrayList<>();

        public Call(String chatId, String name, String avatar, String roomId, boolean video) {
            this.chatId = chatId;
            this.name = name;
            this.avatar = avatar;
            this.roomId = roomId;
            this.video = video;
        }
    }
}
