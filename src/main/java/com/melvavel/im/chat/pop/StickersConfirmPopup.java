/*
 * Attached popup with a single text and two modes. In menu mode a tap calls onMenuClick and leaves
 * the popup open. Otherwise a tap dismisses it and then calls onConfirmClick. showConfirm switches
 * text and mode in place without recreating the popup.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;
import com.melvavel.im.chat.R;

public class StickersConfirmPopup extends AttachPopupView {
    /**
     * Set by the constructor and overwritten by each showConfirm call.
     */
    private String text;
    private boolean isMenu;
    private OnConfirmClickListener listener;

    public interface OnConfirmClickListener {
        void onMenuClick();

        void onConfirmClick();
    }

    public StickersConfirmPopup(@NonNull Context context, String text, boolean isMenu) {
        super(context);
        this.text = text;
        this.isMenu = isMenu;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_stickers_confirm;
    }

    @Override
    protected void onCreate() {
        // Applies the constructor's values once the view has been inflated.
        showConfirm(text, isMenu);
        getPopupImplView().setOnClickListener(v -> {
            if (listener == null) return;
            // Reads the field at tap time, so a mode switched by showConfirm takes effect on the
            // next tap.
            if (this.isMenu) listener.onMenuClick();
            else dismissWith(listener::onConfirmClick);
        });
    }

    /**
     * Assumes the inflated root is a TextView; it rewrites that text and the stored mode together.
     */
    public void showConfirm(String text, boolean isMenu) {
        this.text = text;
        this.isMenu = isMenu;
        ((TextView) getPopupImplView()).setText(text);
    }
}
