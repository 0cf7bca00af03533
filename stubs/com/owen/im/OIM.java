// Stand-in for the OIM IM client SDK and the IM server behind it: one in-memory client per app;
// the start driver and tests push groups, members and messages in as the server would.
package com.owen.im;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.owen.im.callback.interfaces.OIMListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.manager.GroupManager;
import com.owen.im.manager.GroupMemberManager;
import com.owen.im.manager.MessageManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OIM {
    private static OIM instance;

    private final Object app = Utils.getApp();
    private final MessageManager messageManager = new MessageManager();
    private final GroupMemberManager groupMemberManager = new GroupMemberManager();
    private final GroupManager groupManager = new GroupManager(groupMemberManager);
    private final List<OIMListener> listeners = new CopyOnWriteArrayList<>();
    private String loginUid;

    public static synchronized OIM getInstance() {
        if (instance == null || instance.app != Utils.getApp()) {
            instance = new OIM();
        }
        return instance;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void login(String uid) {
        loginUid = uid;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public GroupMemberManager getGroupMemberManager() {
        return groupMemberManager;
    }

    public void addListener(OIMListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OIMListener listener) {
        listeners.remove(listener);
    }

    public void seedGroup(GroupEntity group, List<GroupMember> members) {
        group.setMemberCount(members.size());
        groupManager.put(group);
        groupMemberManager.put(group.getGroupId(), members);
    }

    public void receiveMessage(MsgBean msg) {
        if (messageManager.onServerPush(msg)) return;
        messageManager.store(msg);
        post(() -> {
            for (OIMListener l : listeners) {
                l.onMessage(msg);
            }
        });
    }

    public void readMessage(String uid, String chatId, String fp) {
        MsgBean msg = messageManager.readBy(uid, chatId, fp);
        if (msg == null || !msg.getSenderId().equals(loginUid)) return;
        post(() -> {
            for (OIMListener l : listeners) {
                l.onReadReceipt(chatId, fp, msg.getSendReadCount(), msg.getSendTotalCount());
            }
        });
    }
}
