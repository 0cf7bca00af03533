// Stands in for the audio/video call engine behind CallAbilityManager.
package com.melvavel.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the one running call: started calls are recorded until end(); a second start while a call
 * runs is refused. A started group call (with members) is put on AppServer until it ends.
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
        if (!call.members.isEmpty()) AppServer.putGroupCall(call.chatId, call.video, call.roomId, call.members.toArray(new String[0]));
        return true;
    }

    public synchronized void end() {
        if (current != null && !current.members.isEmpty()) AppServer.putGroupCall(current.chatId, current.video, current.roomId);
        current = null;
    }

    public synchronized boolean isCalling() {
        return current != null;
    }

    public synchronized Call current() {
        return current;
    }

    public static class Call {
        public final String chatId;
        public final String name;
        public final String avatar;
        public final String roomId;
        public final boolean video;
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
