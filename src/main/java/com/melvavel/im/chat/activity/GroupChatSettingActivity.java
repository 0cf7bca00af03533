package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.List;

/**
 * Settings of a group chat: the group with its member count, and clearing the history as in
 * SingleChatManageActivity.
 */
public class GroupChatSettingActivity extends BaseActivity<ActivityGroupChatSettingBinding> {

    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar) {
        return new Intent(context, GroupChatSettingActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatAvatar", chatAvatar);
    }

    @Override
    public void initView() {
        mBinding.tvName.setText(getIntent().getStringExtra("chatName"));
        ImageLoader.getInstance().load(getIntent().getStringExtra("chatAvatar")).into(mBinding.ivAvatar);
    }

    @Override
    public void onEvent() {
        SingleChatManageActivity.bindClearHistory(this, mBinding.ivBack, mBinding.tvClearHistory);
        OIM.getInstance().getGroupMemberManager().getMemberList(getIntent().getStringExtra("chatId"), new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                mBinding.tvMembers.setText(getString(R.string.group_setting_members, members.size()));
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }
}
