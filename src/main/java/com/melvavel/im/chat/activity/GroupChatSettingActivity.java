/*
 * Shows a group's name, avatar and member count, and lets the group owner see and remove admins.
 * The name, avatar and chat id come from the extras set by createIntent. onEvent wires the shared
 * back and clear-history handlers, then loads members from the OIM member manager. loadMembers
 * builds the admin list and the owner check from member roles. removeAdmin posts a removal request
 * and, on failure, calls loadMembers again to redraw from the member manager.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.AdminAdapter;
import com.melvavel.im.chat.api.GroupAdminRemoveApi;
import com.melvavel.im.chat.databinding.ActivityGroupChatSettingBinding;
import com.melvavel.im.chat.utils.UserInfoUtil;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupChatSettingActivity extends BaseActivity<ActivityGroupChatSettingBinding> {
    /**
     * Taken from the "chatId" extra in initView; used by member loading and admin removal.
     */
    public String groupId;
    public AdminAdapter adminAdapter;

    /**
     * The "chatId" extra is also what bindClearHistory reads to decide which chat to clear.
     */
    public static Intent createIntent(Context context, String chatId, String chatName, String chatAvatar) {
        return new Intent(context, GroupChatSettingActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", chatName).putExtra("chatAvatar", chatAvatar);
    }

    @Override
    public void initView() {
        groupId = getIntent().getStringExtra("chatId");
        mBinding.tvName.setText(getIntent().getStringExtra("chatName"));
        ImageLoader.getInstance().load(getIntent().getStringExtra("chatAvatar")).into(mBinding.ivAvatar);
        // Each row's remove action passes that admin's uid to removeAdmin.
        adminAdapter = new AdminAdapter(this, R.layout.item_group_admin, this::removeAdmin);
        mBinding.rvAdmin.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvAdmin.setAdapter(adminAdapter);
    }

    @Override
    public void onEvent() {
        SingleChatManageActivity.bindClearHistory(this, mBinding.ivBack, mBinding.tvClearHistory);
        loadMembers();
    }

    public void loadMembers() {
        OIM.getInstance().getGroupMemberManager().getMemberList(groupId, new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                mBinding.tvMembers.setText(getString(R.string.group_setting_members, members.size()));
                List<GroupMember> admins = new ArrayList<>();
                // Accumulates across the loop: it becomes true once any role-2 member's uid
                // matches the logged-in user, and it is never reset. Example: members (role 1, uid
                // A), (role 2, own uid), (role 0, uid B) give admins [A] and owner true, so the
                // admin area is shown.
                boolean owner = false;
                for (GroupMember m : members) {
                    if (m.getRole() == 1) admins.add(m);
                    owner |= m.getRole() == 2 && m.getUserUid().equals(UserInfoUtil.getUserId());
                }
                // Non-owners get the admin area hidden, but the admin list is still set on the
                // adapter.
                mBinding.areaAdmin.setVisibility(owner ? View.VISIBLE : View.GONE);
                adminAdapter.setList(admins);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public void removeAdmin(String uid) {
        // The request carries the current login uid, the group id and the uid of the admin to
        // remove.
        HttpEngine.post(this, new GroupAdminRemoveApi().setUid(JIMSdk.getInstance().getLoginInfo().getUid()).setGroupId(groupId).setAdminUid(uid),
                new SimpleHttpCallback<HttpData<Integer>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<Integer> data) {
                        // On success the cached member takes the role the server returned; if that
                        // member is not cached, nothing changes.
                        GroupMember member = OIM.getInstance().getGroupMemberManager().getMember(groupId, uid);
                        if (member != null) member.setRole(data.getData());
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.handle(e);
                        // After a failure the list is rebuilt from the member manager's current
                        // data.
                        loadMembers();
                    }
                });
    }
}
