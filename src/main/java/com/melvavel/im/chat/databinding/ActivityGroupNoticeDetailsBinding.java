/*
 * Inflates activity_group_notice_details with no parent and keeps its back button, notice text and
 * notice time views as fields found once by id, with getRoot returning the detached LinearLayout
 * root.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavel.im.chat.R;

public final class ActivityGroupNoticeDetailsBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final TextView tvNoticeContent;
    public final TextView tvNoticeTime;

    private ActivityGroupNoticeDetailsBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        tvNoticeContent = root.findViewById(R.id.tv_notice_content);
        tvNoticeTime = root.findViewById(R.id.tv_notice_time);
    }

    /**
     * The cast fails if the layout root is not a LinearLayout.
     */
    public static ActivityGroupNoticeDetailsBinding inflate(LayoutInflater inflater) {
        return new ActivityGroupNoticeDetailsBinding((LinearLayout) inflater.inflate(R.layout.activity_group_notice_details, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
