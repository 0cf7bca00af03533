/*
 * Holds the views of the activity_base_chat layout, each looked up once by id, so the chat screen
 * reads them as fields instead of searching the tree again. The only way to get an instance is
 * inflate: it inflates the layout with no parent and passes the root to the private constructor,
 * and getRoot hands back that same root. A field is null when the inflated layout has no view with
 * the matching id.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.view.CallPanelView;
import com.melvavel.im.chat.view.ChatBottomBar;

public final class ActivityBaseChatBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final TextView tvNickname;
    public final ImageView ivOnline;
    public final ImageView ivChatSchedule;
    public final TextView tvIp;
    public final TextView tvTips;
    public final ImageView ivSetting;
    public final TextView tvCanMsgTime;
    public final LinearLayout areaGroupNotice;
    public final TextView tvGroupNotice;
    public final ImageView btGroupNoticeClose;
    public final CallPanelView areaCallPanel;
    public final RecyclerView rvLink;
    public final RecyclerView rvMsgData;
    public final LinearLayout areaSelect;
    public final TextView tvSelectForward;
    public final TextView tvSelectMergeForward;
    public final TextView tvSelectDelete;
    public final TextView tvSelectCancel;
    public final ChatBottomBar chatBottomBar;

    /**
     * The root must be a LinearLayout. The cast in inflate fails with a ClassCastException before
     * this constructor runs if it is not.
     */
    private ActivityBaseChatBinding(LinearLayout root) {
        rootView = root;
        ivBack = root.findViewById(R.id.iv_back);
        tvNickname = root.findViewById(R.id.tv_nickname);
        ivOnline = root.findViewById(R.id.iv_online);
        ivChatSchedule = root.findViewById(R.id.iv_chat_schedule);
        tvIp = root.findViewById(R.id.tv_ip);
        tvTips = root.findViewById(R.id.tv_tips);
        ivSetting = root.findViewById(R.id.iv_setting);
        tvCanMsgTime = root.findViewById(R.id.tv_can_msg_time);
        areaGroupNotice = root.findViewById(R.id.area_group_notice);
        tvGroupNotice = root.findViewById(R.id.tv_group_notice);
        btGroupNoticeClose = root.findViewById(R.id.bt_group_notice_close);
        // Resolves to the custom CallPanelView type, so the view under this id in the layout must
        // be that class or a subclass of it.
        areaCallPanel = root.findViewById(R.id.area_call_panel);
        rvLink = root.findViewById(R.id.rv_link);
        rvMsgData = root.findViewById(R.id.rv_msg_data);
        areaSelect = root.findViewById(R.id.area_select);
        tvSelectForward = root.findViewById(R.id.tv_select_forward);
        tvSelectMergeForward = root.findViewById(R.id.tv_select_merge_forward);
        tvSelectDelete = root.findViewById(R.id.tv_select_delete);
        tvSelectCancel = root.findViewById(R.id.tv_select_cancel);
        chatBottomBar = root.findViewById(R.id.chat_bottom_bar);
    }

    /**
     * Inflating with a null parent and attachToRoot false leaves the root detached. The caller
     * must add getRoot to a window or parent itself, for example through setContentView.
     */
    public static ActivityBaseChatBinding inflate(LayoutInflater inflater) {
        return new ActivityBaseChatBinding((LinearLayout) inflater.inflate(R.layout.activity_base_chat, null, false));
    }

    /**
     * Always returns the same root the constructor received, so every field refers to views in
     * this one tree.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
