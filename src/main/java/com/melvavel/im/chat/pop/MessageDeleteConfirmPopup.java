/*
 * Centered delete confirmation. The deleteChat flag fixed at construction is handed back unchanged
 * in onConfirm, so one callback can serve both delete modes.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.lxj.xpopup.core.CenterPopupView;

public class MessageDeleteConfirmPopup extends CenterPopupView {

    public interface OnConfirmClickListener {
        void onConfirm(boolean deleteChat);
    }

    private final boolean deleteChat;
    private OnConfirmClickListener confirmListener;

    public MessageDeleteConfirmPopup(@NonNull Context context, boolean deleteChat) {
        super(context);
        this.deleteChat = deleteChat;
    }

    /**
     * Must be set before confirm is tapped. It is read when dismissal completes, and a null
     * listener just closes the dialog.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        confirmListener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_delete_confirm;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismissWith(() -> {
            // Confirm dismisses first; the listener then receives the constructor's flag.
            if (confirmListener != null) confirmListener.onConfirm(deleteChat);
        }));
    }
}
