/*
 * Shows a voice message as an audio icon plus its formatted duration. A tap plays the content URL
 * through one MediaPlayer kept by the handler.
 */
package com.melvavel.im.chat.factory;

import android.media.MediaPlayer;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;

import java.io.IOException;

public class VoiceMessageHandler extends MessageHandler {
    /**
     * Holds at most one live player per handler instance; each tap replaces it.
     */
    private MediaPlayer player;

    @Override
    protected void bindContent(BaseMessageHolder h, MessageModel m) {
        show(h.ivIcon, true);
        h.ivIcon.setImageResource(R.drawable.ic_audio_normal);
        // Assumes the content is MsgVoiceContent; any other content throws ClassCastException at
        // the cast.
        h.tvContent.setText(h.itemView.getContext().getString(R.string.msg_voice, ((MsgVoiceContent) m.getMessageTypeBaseModel()).getDuration()));
    }

    @Override
    protected void onContentClick(BaseMessageHolder h, MessageModel m) {
        // Releasing the previous player first stops a clip still playing, so two taps never play
        // over each other.
        if (player != null) player.release();
        player = new MediaPlayer();
        try {
            player.setDataSource(m.getMessageTypeBaseModel().getUrl());
            // Playback starts only from the prepared callback, because prepareAsync returns before
            // the source is ready.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be set is released at once, so nothing is prepared or played.
            player.release();
        }
    }
}
