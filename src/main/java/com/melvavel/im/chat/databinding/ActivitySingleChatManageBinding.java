/*
 * Inflates activity_single_chat_manage with no parent and resolves, once by id, the back button,
 * the peer's avatar and name, and two action texts. getRoot returns the detached LinearLayout root
 * for the caller to attach.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavel.im.chat.R;

public final class ActivitySingleChatManageBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvDisabled;
    public final TextView tvClearHistory;

    private ActivitySingleChatManageBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        tvName = root.findViewById(R.id.tv_name);
        tvDisabled = root.findViewById(R.id.tv_disabled);
        tvClearHistory = root.findViewById(R.id.tv_clear_history);
    }

    /**
     * The cast fails unless the layout root is a LinearLayout.
     */
    public static ActivitySingleChatManageBinding inflate(LayoutInflater inflater) {
        return new ActivitySingleChatManageBinding((LinearLayout) inflater.inflate(R.layout.activity_single_chat_manage, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
