/*
 * Holds the back button, contact list and confirm button of the contact removal layout, each found
 * by id once when the binding is built.
 */
package com.melvavel.imsdk.contact.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.imsdk.contact.R;

public final class ActivityContactRemoveBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final RecyclerView rvContact;
    public final Button btConfirm;

    private ActivityContactRemoveBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        rvContact = root.findViewById(R.id.rv_contact);
        btConfirm = root.findViewById(R.id.bt_confirm);
    }

    /**
     * Inflated without a parent, so the root stays unattached until the caller sets it as content;
     * a root that is not a LinearLayout would fail the cast.
     */
    public static ActivityContactRemoveBinding inflate(LayoutInflater inflater) {
        return new ActivityContactRemoveBinding((LinearLayout) inflater.inflate(R.layout.activity_contact_remove, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
