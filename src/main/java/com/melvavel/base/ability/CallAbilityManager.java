/*
 * Thin singleton front for CallEngine: every start method builds a CallEngine.Call and hands it to
 * CallEngine.get().start, and isCalling just forwards the engine's state.
 */
package com.melvavel.base.ability;

import com.melvavel.standin.CallEngine;

import java.util.List;
import java.util.UUID;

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

    public void joinGroupCall(boolean video, String eid, String pin) {
        CallEngine.get().start(new CallEngine.Call(eid, null, null, pin, video));
    }

    public void startGroupCall(String chatId, List<String> memberIds, boolean video) {
        // A group call gets a fresh random UUID in the fourth constructor slot, where
        // joinGroupCall passes the pin and one-to-one calls pass null.
        CallEngine.Call call = new CallEngine.Call(chatId, null, null, UUID.randomUUID().toString(), video);
        call.members.addAll(memberIds);
        CallEngine.get().start(call);
    }
}
