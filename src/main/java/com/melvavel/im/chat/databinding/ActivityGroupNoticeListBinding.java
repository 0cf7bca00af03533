/*
 * Inflates activity_group_notice_list without a parent and exposes its back button and notice list
 * as fields resolved once by id. getRoot returns the detached LinearLayout root.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;

public final class ActivityGroupNoticeListBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final RecyclerView rvNotice;

    private ActivityGroupNoticeListBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        rvNotice = root.findViewById(R.id.rv_notice);
    }

    /**
     * The cast requires a LinearLayout root, and the caller attaches the result.
     */
    public static ActivityGroupNoticeListBinding inflate(LayoutInflater inflater) {
        return new ActivityGroupNoticeListBinding((LinearLayout) inflater.inflate(R.layout.activity_group_notice_list, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
