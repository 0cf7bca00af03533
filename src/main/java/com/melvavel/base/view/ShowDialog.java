/*
 * Small builder around AlertDialog with a title, message, confirm label, cancelable flag and one
 * OnListener for both buttons. The confirm label falls back to the system OK string, and a cancel
 * button is always added.
 */
package com.melvavel.base.view;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class ShowDialog {

    /**
     * OnListener has one abstract method, so a lambda can stand for onConfirm while cancel stays a
     * no-op.
     */
    public interface OnListener {
        void onConfirm();

        default void cancel() {
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence confirmText;
        /**
         * Defaults to true, so back dismisses the dialog unless this is set false.
         */
        private boolean cancelable = true;
        private OnListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setConfirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(confirmText == null ? context.getString(android.R.string.ok) : confirmText,
                            (d, w) -> {
                                // With no listener the buttons still close the dialog, since
                                // AlertDialog buttons dismiss it after their handler runs.
                                if (listener != null) listener.onConfirm();
                            })
                    .setNegativeButton(android.R.string.cancel, (d, w) -> {
                        if (listener != null) listener.cancel();
                    })
                    .create();
        }
    }
}
