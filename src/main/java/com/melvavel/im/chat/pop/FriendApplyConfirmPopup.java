/*
 * Centered confirmation dialog. Cancel only closes it; confirm closes it and then calls onConfirm
 * if a listener is set.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.lxj.xpopup.core.CenterPopupView;

public class FriendApplyConfirmPopup extends CenterPopupView {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener confirmListener;

    public FriendApplyConfirmPopup(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns this so setup can be chained before showing.
     */
    public FriendApplyConfirmPopup setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_friend_apply_confirm;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        // The callback runs once dismissal completes, so the dialog is gone before onConfirm acts.
        findViewById(R.id.tv_confirm).setOnClickListener(v -> dismissWith(() -> {
            if (confirmListener != null) confirmListener.onConfirm();
        }));
    }
}
