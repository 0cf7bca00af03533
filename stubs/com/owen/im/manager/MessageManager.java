// Stand-in for the OIM IM client SDK: the message store of all chats (in memory) and sending.
package com.owen.im.manager;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.SendMessageCallback;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.tool.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MessageManager {
    public static final int PAGE = 20;
    public static final int HISTORY_RESYNC = 9001;

    public interface OnHistoryReloadListener {
        void onHistoryReload();
    }

    public interface OnSenderMessagesRemovedListener {
        void onSenderMessagesRemoved(String[] senderIds);
    }

    private final Map<String, List<MsgBean>> chats = new HashMap<>();
    private final AtomicLong serverSeq = new AtomicLong();
    private final Map<String, Set<String>> readers = new HashMap<>();
    private OnHistoryReloadListener historyReloadListener;
    private OnSenderMessagesRemovedListener senderMessagesRemovedListener;

    public synchronized MsgBean getMessage(String chatId, String fp) {
        for (MsgBean m : chat(chatId)) {
            if (m.getFp().equals(fp)) {
                return m;
            }
        }
        return null;
    }

    public synchronized List<MsgBean> getRecentChats() {
        List<MsgBean> recent = new ArrayList<>();
        for (List<MsgBean> chat : chats.values()) {
            if (!chat.isEmpty()) recent.add(chat.get(chat.size() - 1));
        }
        recent.sort((a, b) -> Long.compare(b.getMsgTime(), a.getMsgTime()));
        return recent;
    }

    public void getChatHistory(String chatId, boolean isGroup, long time, GetChatHistoryCallback callback) {
        List<MsgBean> all = copy(chatId);
        int from = time == 0 ? Math.max(0, all.size() - PAGE) : indexAt(all, time);
        answer(all.subList(from, all.size()), from == 0, callback);
    }

    public void getHistoryBefore(String chatId, long time, GetChatHistoryCallback callback) {
        List<MsgBean> all = copy(chatId);
        int to = indexAt(all, time);
        int from = Math.max(0, to - PAGE);
        answer(all.subList(from, to), from == 0, callback);
    }

    private synchronized List<MsgBean> copy(String chatId) {
        return new ArrayList<>(chat(chatId));
    }

    private static int indexAt(List<MsgBean> all, long time) {
        int i = 0;
        while (i < all.size() && all.get(i).getMsgTime() < time) {
            i++;
        }
        return i;
    }

    private void answer(List<MsgBean> page, boolean isAll, GetChatHistoryCallback callback) {
        String self = OIM.getInstance().getLoginUid();
        boolean haveSelf = false;
        for (MsgBean m : page) {
            haveSelf |= m.getSenderId() != null && m.getSenderId().equals(self);
        }
        List<MsgBean> result = new ArrayList<>(page);
        boolean mine = haveSelf;
        OIM.post(() -> callback.onSuccess(result, mine, isAll));
    }

    public void sendMessage(MsgBean msg, SendMessageCallback callback) {
        if (msg.getFp() == null) {
            msg.setFp(UUID.randomUUID().toString());
        }
        if (OIM.getInstance().getLoginUid() == null) {
            OIM.post(() -> callback.onFail(-1, "not logged in"));
            return;
        }
        msg.setSenderId(OIM.getInstance().getLoginUid());
        msg.setMsgTime(TimeUtils.currentTime());
        msg.setStatus(0);
        msg.setSendTotalCount(msg.isGroup() ? OIM.getInstance().getGroupMemberManager().getMemberCount(msg.getChatId()) - 1 : 1);
        store(msg);
        OIM.post(() -> {
            msg.setsMsgId(String.valueOf(serverSeq.incrementAndGet()));
            msg.setStatus(1);
            callback.onSuccess(msg);
        });
    }

    public synchronized void store(MsgBean msg) {
        List<MsgBean> list = chat(msg.getChatId());
        list.removeIf(m -> m.getFp().equals(msg.getFp()));
        int i = list.size();
        while (i > 0 && list.get(i - 1).getMsgTime() > msg.getMsgTime()) {
            i--;
        }
        list.add(i, msg);
    }

    public synchronized MsgBean recallMessage(String chatId, String fp) {
        MsgBean msg = getMessage(chatId, fp);
        if (msg != null && msg.getMsgType() != 8) {
            msg.setBackMsgType(msg.getMsgType());
            msg.setMsgType(8);
        }
        return msg;
    }

    public synchronized void markRead(String chatId, String fp) {
        MsgBean msg = getMessage(chatId, fp);
        if (msg != null) {
            msg.setRead(true);
        }
    }

    public synchronized MsgBean readBy(String uid, String chatId, String fp) {
        MsgBean msg = getMessage(chatId, fp);
        boolean mayRead = msg != null && !uid.equals(msg.getSenderId())
                && (msg.isGroup() ? OIM.getInstance().getGroupMemberManager().getMember(chatId, uid) != null : uid.equals(chatId));
        if (!mayRead || !readers.computeIfAbsent(chatId + "/" + fp, k -> new HashSet<>()).add(uid)) {
            return null;
        }
        msg.setSendReadCount(msg.getSendReadCount() + 1);
        msg.setRead(true);
        return msg;
    }

    public synchronized void deleteMessages(String chatId, Collection<String> fps) {
        chat(chatId).removeIf(m -> fps.contains(m.getFp()));
    }

    public synchronized void deleteMessagesBySenders(String chatId, String[] senderIds) {
        List<String> ids = Arrays.asList(senderIds);
        chat(chatId).removeIf(m -> ids.contains(m.getSenderId()));
    }

    public synchronized void clearChat(String chatId) {
        chats.remove(chatId);
    }

    public String getFilePath(String chatId, String senderId, String fileName, boolean meSend) {
        File dir = new File(Utils.getApp().getFilesDir(), "oim/" + chatId + (meSend ? "/send/" : "/recv/") + senderId);
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    public synchronized void updateLocalPath(String chatId, String fp, String path) {
        MsgBean msg = getMessage(chatId, fp);
        if (msg != null) {
            JsonObject content = JsonParser.parseString(msg.getContent()).getAsJsonObject();
            content.addProperty("localPath", path);
            msg.setContent(content.toString());
        }
    }

    public void setOnHistoryReloadListener(OnHistoryReloadListener listener) {
        historyReloadListener = listener;
    }

    public void setOnSenderMessagesRemovedListener(OnSenderMessagesRemovedListener listener) {
        senderMessagesRemovedListener = listener;
    }

    public boolean onServerPush(MsgBean msg) {
        if (msg.getDisplayType() == HISTORY_RESYNC) {
            if (historyReloadListener != null) OIM.post(historyReloadListener::onHistoryReload);
            return true;
        }
        if (msg.getDisplayType() == 2044) {
            String[] senderIds = new Gson().fromJson(JsonParser.parseString(msg.getContent()).getAsJsonObject().get("userIds"), String[].class);
            deleteMessagesBySenders(msg.getChatId(), senderIds);
            OnSenderMessagesRemovedListener l = senderMessagesRemovedListener;
            if (l != null) OIM.post(() -> l.onSenderMessagesRemoved(senderIds));
        }
        return false;
    }

    private List<MsgBean> chat(String chatId) {
        return chats.computeIfAbsent(chatId, k -> new ArrayList<>());
    }
}
