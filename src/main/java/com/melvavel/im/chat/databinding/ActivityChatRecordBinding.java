/*
 * Inflates the activity_chat_record layout detached from any parent and exposes its back button
 * and record list as fields, found once by id. getRoot returns the LinearLayout root for the
 * caller to attach.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;

public final class ActivityChatRecordBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final RecyclerView rvRecord;

    private ActivityChatRecordBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        rvRecord = root.findViewById(R.id.rv_record);
    }

    /**
     * The cast fails if the layout's root is not a LinearLayout.
     */
    public static ActivityChatRecordBinding inflate(LayoutInflater inflater) {
        return new ActivityChatRecordBinding((LinearLayout) inflater.inflate(R.layout.activity_chat_record, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
