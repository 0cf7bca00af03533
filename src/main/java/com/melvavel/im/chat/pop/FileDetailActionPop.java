/*
 * Bottom sheet for a file with open, forward and cancel rows. Open and forward close the sheet and
 * call the listener only once dismissal completes. Cancel just closes. Every dismissal also
 * reports onDismiss when a listener is set. The forward row is hidden for common files.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;
import com.melvavel.im.chat.R;

public class FileDetailActionPop extends BottomPopupView {

    /**
     * Only onOpen must be implemented; the other two default to doing nothing.
     */
    public interface OnActionListener {
        void onOpen();

        default void onContactsSelect() {
        }

        default void onDismiss() {
        }
    }

    /**
     * When true, the forward row is GONE, so onContactsSelect cannot be reached.
     */
    private final boolean commonFile;
    private OnActionListener listener;

    public FileDetailActionPop(@NonNull Context context) {
        // Defaults to a non-common file, which keeps the forward row visible.
        this(context, false);
    }

    public FileDetailActionPop(@NonNull Context context, boolean commonFile) {
        super(context);
        this.commonFile = commonFile;
    }

    public FileDetailActionPop setOnActionListener(OnActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_file_detail_action;
    }

    @Override
    protected void onCreate() {
        findViewById(R.id.tv_pop_forward).setVisibility(commonFile ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_pop_cancel).setOnClickListener(v -> dismiss());
        // The listener is read inside the dismissal callback, so one set after the sheet opens
        // still receives the action.
        findViewById(R.id.tv_pop_open).setOnClickListener(v -> dismissWith(() -> {
            if (listener != null) listener.onOpen();
        }));
        findViewById(R.id.tv_pop_forward).setOnClickListener(v -> dismissWith(() -> {
            if (listener != null) listener.onContactsSelect();
        }));
    }

    @Override
    protected void onDismiss() {
        // Runs on every dismissal, including cancel, open and forward.
        if (listener != null) listener.onDismiss();
    }
}
