/*
 * Inflates activity_contacts_select without a parent and resolves its views once by id: the header
 * controls, the contact list, and a second block (a container, a list and an OK text) that the id
 * names tie to forwarding errors. getRoot returns the detached LinearLayout root.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;

public final class ActivityContactsSelectBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final TextView tvConfirm;
    public final RecyclerView rvContacts;
    /**
     * Only the reference is stored. Showing or hiding this block, and filling rvForwardError, is
     * left to the code that holds the binding.
     */
    public final LinearLayout llForwardError;
    public final RecyclerView rvForwardError;
    public final TextView tvErrorOk;

    private ActivityContactsSelectBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        tvConfirm = root.findViewById(R.id.tv_confirm);
        rvContacts = root.findViewById(R.id.rv_contacts);
        llForwardError = root.findViewById(R.id.ll_forward_error);
        rvForwardError = root.findViewById(R.id.rv_forward_error);
        tvErrorOk = root.findViewById(R.id.tv_error_ok);
    }

    /**
     * The layout root must be a LinearLayout for this cast to succeed, and the result is not
     * attached anywhere.
     */
    public static ActivityContactsSelectBinding inflate(LayoutInflater inflater) {
        return new ActivityContactsSelectBinding((LinearLayout) inflater.inflate(R.layout.activity_contacts_select, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
