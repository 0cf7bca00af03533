/*
 * Hold-to-record voice button. Press starts a MediaRecorder writing AAC into the cache "voice"
 * folder. Dragging above the button marks the take for cancel, and release either hands the file
 * path to the listener or deletes the file. While recording, a ticker refreshes the elapsed-time
 * label and amplitude image every 200 ms. recorder is non-null exactly while a recording is
 * active, and the touch handler checks it before finishing.
 */
package com.melvavel.im.chat.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;
import java.util.Locale;

public class AudioRecorderButton extends AppCompatButton {
    /**
     * The state starts at STATE_NORMAL. changeState reports only real changes to the state
     * listener.
     */
    private static final int STATE_RECORDING = 2, STATE_MOVE_BACK = 3, STATE_WANT_CANCEL = 4, STATE_NORMAL = 5;
    /**
     * A take shorter than one second is discarded and reported as too short.
     */
    private static final long MIN_MILLIS = 1000;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    private int state = STATE_NORMAL;
    private TextView voiceLength;
    private ImageView voiceImage;
    private AudioRecorderListener listener;
    private OnChangeStateListener changeStateListener;
    /**
     * Runs on the view's handler until release removes it, and reposts itself each 200 ms.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long s = (SystemClock.uptimeMillis() - startTime) / 1000;
            if (voiceLength != null) voiceLength.setText(String.format(Locale.US, "\u2022 %02d:%02d", s / 60, s % 60));
            // getMaxAmplitude peaks at 32767, so the level spans 0 to 10000. A peak of 16383 gives
            // level 4999.
            if (voiceImage != null) voiceImage.setImageLevel(recorder.getMaxAmplitude() * 10000 / 32767);
            postDelayed(this, 200);
        }
    };

    public interface AudioRecorderListener {
        void onError();

        void onFinish(String path);

        void onRecordFailed(boolean isTooShort);

        void onStart();
    }

    public interface OnChangeStateListener {
        void onChange(int state);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVoiceLength(TextView voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setVoiceImage(ImageView voiceImage) {
        this.voiceImage = voiceImage;
    }

    public void setAudioFinishRecorderListener(AudioRecorderListener listener) {
        this.listener = listener;
    }

    public void setChangeStateListener(OnChangeStateListener listener) {
        this.changeStateListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging more than half the button's height above its top means cancel: with
                // height 120, y below -60. Coming back from cancel becomes STATE_MOVE_BACK, and
                // any other move keeps the current state.
                if (recorder != null) changeState(event.getY() < -getHeight() / 2f ? STATE_WANT_CANCEL
                        : state == STATE_WANT_CANCEL ? STATE_MOVE_BACK : state);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a normal UP outside the cancel zone sends. ACTION_CANCEL, such as a parent
                // taking the gesture, always discards.
                if (recorder != null) finish(event.getActionMasked() == MotionEvent.ACTION_UP && state != STATE_WANT_CANCEL);
                break;
        }
        return true;
    }

    private void start() {
        // The file is named by wall-clock millis, e.g. "1700000000000.aac".
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + ".aac");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // On any setup failure the recorder is released and the empty file removed before
            // onError. The state stays normal and the ticker never starts.
            release();
            file.delete();
            if (listener != null) listener.onError();
            return;
        }
        // The clock starts only after recorder.start succeeds, so setup time does not count toward
        // the one-second minimum.
        startTime = SystemClock.uptimeMillis();
        changeState(STATE_RECORDING);
        post(ticker);
        if (listener != null) listener.onStart();
    }

    private void finish(boolean send) {
        // Duration is measured before stop so the time stop takes is not included.
        boolean tooShort = SystemClock.uptimeMillis() - startTime < MIN_MILLIS;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws RuntimeException when no valid audio was captured. That is
            // treated as a failed take.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        // Release runs before listeners are called so the ticker is stopped and recorder is null
        // by then.
        release();
        changeState(STATE_NORMAL);
        if (send && !tooShort && stopped) {
            if (listener != null) listener.onFinish(file.getPath());
            return;
        }
        file.delete();
        // The flag is true only when the user meant to send: a 600 ms hold released normally gives
        // onRecordFailed(true), and a drag-to-cancel gives onRecordFailed(false).
        if (listener != null) listener.onRecordFailed(send && (tooShort || !stopped));
    }

    private void release() {
        // The ticker is removed before recorder is nulled so it cannot call getMaxAmplitude on
        // null.
        removeCallbacks(ticker);
        recorder.release();
        recorder = null;
    }

    private void changeState(int newState) {
        if (newState == state) return;
        state = newState;
        if (changeStateListener != null) changeStateListener.onChange(newState);
    }
}
