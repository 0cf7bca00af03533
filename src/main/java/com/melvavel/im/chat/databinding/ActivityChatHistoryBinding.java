/*
 * Inflates the activity_chat_history layout with no parent and keeps its back button, search field
 * and list as fields, looked up once by id, with getRoot returning the detached LinearLayout root
 * for the caller to attach.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;

public final class ActivityChatHistoryBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final EditText etSearch;
    public final RecyclerView rvFile;

    private ActivityChatHistoryBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        etSearch = root.findViewById(R.id.et_search);
        rvFile = root.findViewById(R.id.rv_file);
    }

    /**
     * The cast requires the layout root to be a LinearLayout, and nothing attaches the result to a
     * parent.
     */
    public static ActivityChatHistoryBinding inflate(LayoutInflater inflater) {
        return new ActivityChatHistoryBinding((LinearLayout) inflater.inflate(R.layout.activity_chat_history, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
