/*
 * Detects the soft keyboard opening and closing by comparing the window's visible frame with the
 * root view height on every global layout pass. It reports only when the shown state flips.
 */
package com.melvavel.im.chat.view.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View contentView;
    private KeyBoardListener listener;
    private boolean showing;

    public interface KeyBoardListener {
        int getOffsetHeight();

        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
        // Registers itself at construction. release must be called to unregister, or the observer
        // keeps this object and its activity.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        if (listener == null) return;
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Hidden height is root height minus the visible frame bottom, less the listener's own
        // offset (e.g. a navigation bar height).
        int height = activity.getWindow().getDecorView().getRootView().getHeight() - frame.bottom - listener.getOffsetHeight();
        // Counts as shown only above one fifth of the screen height: on a 2400 px screen, more
        // than 480 px.
        boolean show = height > contentView.getResources().getDisplayMetrics().heightPixels / 5;
        if (show != showing) {
            showing = show;
            // Repeated layouts with the same state are ignored. Hiding reports height 0.
            listener.onKeyboardChange(show, show ? height : 0);
        }
    }

    public void release() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
