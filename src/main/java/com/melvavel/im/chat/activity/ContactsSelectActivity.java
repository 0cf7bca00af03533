/*
 * Lets the user pick up to MAX_TARGETS recipients from recent chats, contacts and groups, then
 * forwards the chosen messages to them. initView reads the source chat and message fps from the
 * intent, fills lookup maps of contacts and groups, and builds three sections of SecondNode rows;
 * selection changes from the adapter drive the confirm button. On confirm, precheck asks the
 * server which targets refuse, and forward sends to the rest through OIM. Refused targets are
 * shown in an error panel whose OK button also calls finishForwarded, which reports success only
 * if forwardedCount is above zero.
 */
package com.melvavel.im.chat.activity;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.JsonObject;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ForwardErrorAdapter;
import com.melvavel.im.chat.adapter.ForwardNodeAdapter;
import com.melvavel.im.chat.api.MessageForwardPreCheckApi;
import com.melvavel.im.chat.databinding.ActivityContactsSelectBinding;
import com.melvavel.im.chat.utils.UserInfoUtil;
import com.melvavel.imsdk.contact.adapter.provider.RootNodeProvider;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.SendMessageCallback;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsSelectActivity extends BaseActivity<ActivityContactsSelectBinding> {
    /**
     * The cap covers the selection across all three sections together and is enforced by both
     * click handlers.
     */
    public static final int MAX_TARGETS = 9;
    /**
     * Message type given to the single merged-record message that forward builds in merge mode.
     */
    public static final int TYPE_RECORD = 11;

    public String chatId;
    public ArrayList<String> msgFps;
    public ForwardNodeAdapter adapter;
    /**
     * Counts targets, not messages: precheck adds one per accepted target, and finishForwarded
     * reads it.
     */
    public int forwardedCount;
    /**
     * Keyed by user id; node reads names and avatars from it, and its keys make up the contacts
     * section.
     */
    private final Map<String, ContactEntity> contacts = new HashMap<>();
    private final Map<String, GroupEntity> groups = new HashMap<>();

    /**
     * One callback is shared by every send: success is ignored and failures are only toasted, so a
     * failed send still counts in forwardedCount.
     */
    private final SendMessageCallback sendCallback = new SendMessageCallback() {
        @Override
        public void onSuccess(MsgBean msg) {
        }

        @Override
        public void onFail(int code, String msg) {
            ToastUtil.showText(msg);
        }
    };

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFps = getIntent().getStringArrayListExtra("msgFpList");
        // Without "msgFpList", the single "msgFp" extra becomes a one-item list, so forward always
        // has a list to walk.
        if (msgFps == null) msgFps = new ArrayList<>(Collections.singletonList(getIntent().getStringExtra("msgFp")));
        for (ContactEntity c : DbManager.getInstance().contactDao().queryAll()) contacts.put(c.getUserId(), c);
        for (GroupEntity g : OIM.getInstance().getGroupManager().getGroups()) groups.put(g.getGroupId(), g);

        List<BaseNode> recent = new ArrayList<>(), users = new ArrayList<>(), groupNodes = new ArrayList<>();
        // Recent chats go through the same node lookup, so a chat whose id is in neither map shows
        // its raw id.
        for (MsgBean m : OIM.getInstance().getMessageManager().getRecentChats()) recent.add(node(m.getChatId(), m.isGroup()));
        for (String id : contacts.keySet()) users.add(node(id, false));
        for (String id : groups.keySet()) groupNodes.add(node(id, true));
        List<FirstNode> firstNodes = new ArrayList<>();
        firstNodes.add(new FirstNode(getString(R.string.forward_recent), 0, recent));
        firstNodes.add(new FirstNode(getString(R.string.forward_contacts), 1, users));
        firstNodes.add(new FirstNode(getString(R.string.forward_groups), 2, groupNodes));

        adapter = new ForwardNodeAdapter();
        adapter.addFirstNodes(firstNodes);
        // When forwarding from the file helper chat, that chat is handed to the adapter as
        // excluded, built as a non-group node.
        if (getIntent().getBooleanExtra("isFileHelper", false)) {
            adapter.setExcludedNodes(Collections.singleton(node(chatId, false)));
        }
        adapter.setListener(new ForwardNodeAdapter.onClickListener() {
            @Override
            public void onSelectionUpdated(List<SecondNode> selectedNodes) {
                // The button is enabled only while something is selected, and its label carries
                // the count; three selected targets, for example, give forward_send_count
                // formatted with 3.
                mBinding.tvConfirm.setEnabled(!selectedNodes.isEmpty());
                mBinding.tvConfirm.setText(selectedNodes.isEmpty() ? getString(R.string.forward_send)
                        : getString(R.string.forward_send_count, selectedNodes.size()));
            }

            @Override
            public void onNodeClicked(BaseNode node) {
                SecondNode s = (SecondNode) node;
                // Disabled rows, such as a group not in STATUS_NORMAL or a contact marked
                // status-disabled, only show a toast.
                if (!s.isEnabled() || s.isStatusDisabled()) {
                    ToastUtil.showRes(R.string.forward_disabled);
                } else if (!s.isSelected() && adapter.getSecondNodes().size() >= MAX_TARGETS) {
                    ToastUtil.showText(getString(R.string.forward_max, MAX_TARGETS));
                } else {
                    adapter.onSelectChanged(s, !s.isSelected(), true);
                }
            }

            @Override
            public void onFirstNodeClicked(FirstNode node) {
                // The section header toggles: if every child is already selected it deselects
                // them, otherwise it selects them.
                boolean select = !RootNodeProvider.isAllSelected(node);
                // room is the number of free slots left under the cap across all sections.
                int room = MAX_TARGETS - adapter.getSecondNodes().size(), limit = 0;
                // Counts how many children, taken in order, can be selected. Disabled children are
                // skipped, and children already selected do not use room. Example: with 7 chosen
                // elsewhere, room is 2; new children A, B, C give A (2 to 1), B (1 to 0), then C
                // finds room 0 and the loop breaks, so limit is 2.
                for (BaseNode child : node.getChildNode()) {
                    SecondNode s = (SecondNode) child;
                    if (!s.isEnabled() || s.isStatusDisabled()) continue;
                    if (!s.isSelected() && !adapter.getSecondNodes().contains(s) && room-- <= 0) break;
                    limit++;
                }
                // The limit matters only when selecting; a deselect passes -1 instead.
                adapter.selectChildrenLimited(node, select, select ? limit : -1);
            }
        });
        mBinding.rvContacts.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvContacts.setAdapter(adapter);
        adapter.setList(firstNodes);
    }

    /**
     * Ids missing from the lookup maps fall back to the raw id as the title and a null avatar. For
     * a known group the enable flag comes from STATUS_NORMAL; for a known contact the last flag
     * comes from isStatusDisabled.
     */
    private SecondNode node(String id, boolean group) {
        if (group) {
            GroupEntity g = groups.get(id);
            return g == null ? new SecondNode(id, id, null, true, false, false)
                    : new SecondNode(id, g.getGroupName(), g.getGroupAvatar(), true, g.getGroupStatus() == GroupEntity.STATUS_NORMAL, false);
        }
        ContactEntity c = contacts.get(id);
        return c == null ? new SecondNode(id, id, null, false, true, false)
                : new SecondNode(id, c.getNickNameOrRemark(), c.getAvatar(), false, true, c.isStatusDisabled());
    }

    @Override
    public void onEvent() {
        click(mBinding.ivBack, v -> finish());
        // A copy of the selection is passed, so precheck works on a snapshot.
        click(mBinding.tvConfirm, v -> precheck(new ArrayList<>(adapter.getSecondNodes())));
        // OK on the error panel ends the activity with whatever was already forwarded.
        click(mBinding.tvErrorOk, v -> finishForwarded());
    }

    public void precheck(List<SecondNode> targets) {
        List<String> userIds = new ArrayList<>(), groupIds = new ArrayList<>();
        // Targets are split by isGroup into the two id lists the precheck request takes.
        for (SecondNode t : targets) (t.isGroup() ? groupIds : userIds).add(t.getPeerUid());
        MessageForwardPreCheckApi api = new MessageForwardPreCheckApi().setUid(UserInfoUtil.getUserId())
                .setUserIds(userIds).setGroupIds(groupIds);
        // Disabled while the request runs to block a second submit; only a failure enables it
        // again, because on success the activity either finishes or shows the error panel.
        mBinding.tvConfirm.setEnabled(false);
        HttpEngine.request(this, api, new SimpleHttpCallback<HttpData<List<MessageForwardPreCheckApi.Response>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<MessageForwardPreCheckApi.Response>> result) {
                // Null data is treated as no refusals, so every target is forwarded.
                List<MessageForwardPreCheckApi.Response> refused = result.getData() == null ? new ArrayList<>() : result.getData();
                List<String> refusedIds = new ArrayList<>();
                // Refusals are matched to targets by comparing the dialog id with the target's
                // peer uid.
                for (MessageForwardPreCheckApi.Response r : refused) refusedIds.add(r.getDialogInfo().getId());
                for (SecondNode t : targets) {
                    if (!refusedIds.contains(t.getPeerUid())) {
                        forward(t);
                        forwardedCount++;
                    }
                }
                // If nothing was refused, the activity finishes at once; otherwise finishing waits
                // for the panel's OK button.
                if (refused.isEmpty()) {
                    finishForwarded();
                } else {
                    showErrors(refused);
                }
            }

            @Override
            public void onFail(Exception e) {
                mBinding.tvConfirm.setEnabled(true);
                HttpExceptionHandler.handle(e);
            }
        });
    }

    private void showErrors(List<MessageForwardPreCheckApi.Response> refused) {
        // Only these three codes get a message here; the map and the refused list go to
        // ForwardErrorAdapter.
        SparseArray<String> errorMessages = new SparseArray<>();
        errorMessages.put(40004, getString(R.string.forward_error_40004));
        errorMessages.put(40005, getString(R.string.forward_error_40005));
        errorMessages.put(99999, getString(R.string.business_code_99999));
        mBinding.rvForwardError.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvForwardError.setAdapter(new ForwardErrorAdapter(refused, errorMessages));
        mBinding.llForwardError.setVisibility(View.VISIBLE);
    }

    private void forward(SecondNode target) {
        // Source messages are looked up again for each target, and any fp that is not found is
        // silently dropped.
        List<MsgBean> sources = new ArrayList<>();
        for (String fp : msgFps) {
            MsgBean m = OIM.getInstance().getMessageManager().getMessage(chatId, fp);
            if (m != null) sources.add(m);
        }
        // Merge mode sends one TYPE_RECORD message whose JSON holds a label, the group flag and
        // the Gson-serialized source beans. Otherwise each message is resent with its own type and
        // content, in msgFps order.
        if (getIntent().getBooleanExtra("isMergeMsg", false)) {
            JsonObject record = new JsonObject();
            record.addProperty("content", getString(R.string.forward_record));
            record.addProperty("group", getIntent().getBooleanExtra("isGroupMsg", false));
            record.add("records", GsonUtils.getGson().toJsonTree(sources));
            send(target, TYPE_RECORD, record.toString());
        } else {
            for (MsgBean m : sources) send(target, m.getMsgType(), m.getContent());
        }
    }

    private void send(SecondNode target, int type, String content) {
        MsgBean bean = new MsgBean();
        bean.setChatId(target.getPeerUid());
        bean.setGroup(target.isGroup());
        bean.setMsgType(type);
        bean.setContent(content);
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        // Sender nickname and avatar are filled only when login info and its user info exist.
        if (login != null && login.getUserInfo() != null) {
            bean.setSenderNickName(login.getUserInfo().getNickname());
            bean.setSenderAvatar(login.getUserInfo().getAvatar());
        }
        OIM.getInstance().getMessageManager().sendMessage(bean, sendCallback);
    }

    private void finishForwarded() {
        // The toast and RESULT_OK need at least one forwarded target, and RESULT_OK also needs the
        // "action" extra to equal 275.
        if (forwardedCount > 0) {
            ToastUtil.showRes(R.string.forward_done);
            if (getIntent().getIntExtra("action", 0) == 275) setResult(RESULT_OK);
        }
        finish();
    }
}
