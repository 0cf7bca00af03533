/*
 * Voice message content carrying only an int duration, fixed by the constructor and read through
 * its getter.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

public class MsgVoiceContent extends MessageTypeBaseModel {
    private int duration;

    public MsgVoiceContent(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
