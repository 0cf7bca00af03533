/*
 * Holds the views of the contact detail layout, each looked up once by id from the inflated root
 * so callers reach them as final fields.
 */
package com.melvavel.imsdk.contact.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvavel.imsdk.contact.R;

public final class ActivityContactDetailBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvUserId;
    public final TextView tvDisabled;

    private ActivityContactDetailBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        tvName = root.findViewById(R.id.tv_name);
        tvUserId = root.findViewById(R.id.tv_user_id);
        tvDisabled = root.findViewById(R.id.tv_disabled);
    }

    /**
     * Inflates with no parent and no attach, so the caller must add getRoot to a window or parent
     * itself; the cast requires the layout root to be a LinearLayout.
     */
    public static ActivityContactDetailBinding inflate(LayoutInflater inflater) {
        return new ActivityContactDetailBinding((LinearLayout) inflater.inflate(R.layout.activity_contact_detail, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
