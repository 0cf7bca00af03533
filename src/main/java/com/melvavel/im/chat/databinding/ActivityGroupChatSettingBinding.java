/*
 * Inflates activity_group_chat_setting detached from any parent and resolves, once by id, the
 * group avatar, name, member count, clear-history text and an admin section with its own list.
 * getRoot returns the LinearLayout root.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;

public final class ActivityGroupChatSettingBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final ImageView ivAvatar;
    public final TextView tvName;
    public final TextView tvMembers;
    public final TextView tvClearHistory;
    /**
     * Kept separately from rvAdmin so the whole admin section, not just its list, can be hidden
     * through this one container.
     */
    public final LinearLayout areaAdmin;
    public final RecyclerView rvAdmin;

    private ActivityGroupChatSettingBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        ivAvatar = root.findViewById(R.id.iv_avatar);
        tvName = root.findViewById(R.id.tv_name);
        tvMembers = root.findViewById(R.id.tv_members);
        tvClearHistory = root.findViewById(R.id.tv_clear_history);
        areaAdmin = root.findViewById(R.id.area_admin);
        rvAdmin = root.findViewById(R.id.rv_admin);
    }

    /**
     * The cast needs a LinearLayout root, and nothing attaches the result to a parent.
     */
    public static ActivityGroupChatSettingBinding inflate(LayoutInflater inflater) {
        return new ActivityGroupChatSettingBinding((LinearLayout) inflater.inflate(R.layout.activity_group_chat_setting, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
