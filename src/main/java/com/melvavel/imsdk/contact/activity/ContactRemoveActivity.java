/*
 * Lets the user pick more group members for a group call and then starts it. Members with role 3
 * and those already invited are filtered out of the list. Picks are kept in an ordered set that
 * drives each row's checkbox, and already-invited plus picked must stay within MAX_CALL_MEMBERS.
 * Confirm merges both lists and hands them to the call manager.
 */
package com.melvavel.imsdk.contact.activity;

import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.imsdk.contact.R;
import com.melvavel.imsdk.contact.databinding.ActivityContactRemoveBinding;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupMember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactRemoveActivity extends BaseActivity<ActivityContactRemoveBinding> {
    /**
     * The cap counts already-invited members too, not only new picks.
     */
    public static final int MAX_CALL_MEMBERS = 20;
    public String chatId;
    public ArrayList<String> invited;
    /**
     * Insertion order is kept, so startCall adds members in the order they were picked.
     */
    public final Set<String> picked = new LinkedHashSet<>();
    public final BaseQuickAdapter<GroupMember, BaseViewHolder> memberAdapter =
            new BaseQuickAdapter<GroupMember, BaseViewHolder>(R.layout.item_contact_remove) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, GroupMember item) {
                    holder.setText(R.id.cb_contact, item.getRealShowName());
                    // The checkbox is set from picked on every bind because recycled views would
                    // otherwise show stale checks.
                    holder.<CheckBox>getView(R.id.cb_contact).setChecked(picked.contains(item.getUserUid()));
                }
            };

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("mChatId");
        invited = getIntent().getStringArrayListExtra("invitedContactIds");
        // A missing extra becomes an empty list, so toggle and the filter can use it without null
        // checks.
        if (invited == null) invited = new ArrayList<>();
        mBinding.rvContact.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvContact.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener((adapter, view, position) -> toggle(memberAdapter.getItem(position).getUserUid(), position));
    }

    @Override
    public void onEvent() {
        click(mBinding.ivBack, v -> finish());
        click(mBinding.btConfirm, v -> startCall());
        OIM.getInstance().getGroupMemberManager().getMemberList(chatId, new GroupGetMemberListener() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                // Mutates the returned list in place before handing it to the adapter.
                members.removeIf(m -> m.getRole() == 3 || invited.contains(m.getUserUid()));
                memberAdapter.setList(members);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showText(msg);
            }
        });
    }

    public void toggle(String uid, int position) {
        // remove returns true when uid was already picked, which makes the tap an unpick.
        // Otherwise the tap adds it, subject to the cap.
        if (!picked.remove(uid)) {
            // With 5 invited and 15 picked the total is 20, so a 21st pick is refused with a
            // toast.
            if (invited.size() + picked.size() >= MAX_CALL_MEMBERS) {
                ToastUtil.showRes(R.string.contact_group_call_num);
                return;
            }
            picked.add(uid);
        }
        memberAdapter.notifyItemChanged(position);
        // Confirm is enabled only while at least one new member is picked.
        mBinding.btConfirm.setEnabled(!picked.isEmpty());
    }

    public void startCall() {
        List<String> members = new ArrayList<>(invited);
        members.addAll(picked);
        // Invited ids come first, then picks. Video is used only when the "isGroupCallVideo" extra
        // is true.
        CallAbilityManager.getInstance().startGroupCall(chatId, members, getIntent().getBooleanExtra("isGroupCallVideo", false));
        finish();
    }
}
