package com.melvavel.base.ability;

import com.melvavel.standin.CallEngine;

import java.util.List;
import java.util.UUID;

/**
 * The app's door to the audio/video call engine: starts single calls, joins group calls and tells
 * whether a call is running.
 */
public class CallAbilityManager {
    private static final CallAbilityManager INSTANCE = new CallAbilityManager();

    public static CallAbilityManager getInstance() {
        return INSTANCE;
    }

    public boolean isCalling() {
        return CallEngine.get().isCalling();
    }

    public void startCall(String userId, String name, String avatar, boolean video) {
        CallEngine.get().start(new CallEngine.Call(userId, name, avatar, null, video));
    }

    /** Joins the group call of chat eid in room pin. */
    public void joinGroupCall(boolean video, String eid, String pin) {
        CallEngine.get().start(new CallEngine.Call(eid, null, null, pin, video));
    }

    /** Starts a group call of chat chatId in a new room, inviting memberIds. */
    public void startGroupCall(String chatId, List<String> memberIds, boolean video) {
        CallEngine.Call call = new CallEngine.Call(chatId, null, null, UUID.randomUUID().toString(), video);
        call.members.addAll(memberIds);
        CallEngine.get().start(call);
    }
}
