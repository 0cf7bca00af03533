/*
 * Inflates activity_file_selector with no parent and keeps its back button, send text and file
 * list as fields, resolved once by id. getRoot returns the detached LinearLayout root.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;

public final class ActivityFileSelectorBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final TextView tvSend;
    public final RecyclerView rvFile;

    private ActivityFileSelectorBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        tvSend = root.findViewById(R.id.tv_send);
        rvFile = root.findViewById(R.id.rv_file);
    }

    /**
     * The cast fails unless the layout's root is a LinearLayout.
     */
    public static ActivityFileSelectorBinding inflate(LayoutInflater inflater) {
        return new ActivityFileSelectorBinding((LinearLayout) inflater.inflate(R.layout.activity_file_selector, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
