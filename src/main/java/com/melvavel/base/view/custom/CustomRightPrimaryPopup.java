/*
 * Centred XPopup dialog built from popup_custom_right_primary, showing a title and message with
 * cancel and confirm buttons. Both buttons dismiss it; only confirm then calls the listener, which
 * is read at click time, so it may be set any time before the tap.
 */
package com.melvavel.base.view.custom;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.melvavel.im.chat.R;

public class CustomRightPrimaryPopup extends CenterPopupView {

    public interface OnConfirmClickListener {
        void onConfirm();
    }

    private final String title;
    private final String message;
    private OnConfirmClickListener onConfirmClickListener;

    public CustomRightPrimaryPopup(@NonNull Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_custom_right_primary;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ((TextView) findViewById(R.id.tv_popup_title)).setText(title);
        ((TextView) findViewById(R.id.tv_popup_message)).setText(message);
        findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_popup_confirm).setOnClickListener(v -> {
            // Dismisses before calling back, so the listener runs with the popup already closing.
            dismiss();
            if (onConfirmClickListener != null) onConfirmClickListener.onConfirm();
        });
    }
}
