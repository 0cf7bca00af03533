/*
 * Base screen for a single chat: it reads the chat identity from the launching intent, fills
 * messageAdapter through the OIM message manager, appends live messages delivered through
 * oimListener, and sends text, image, file, voice and sticker messages. Media takes two steps:
 * uploadAndSend stores the type and content under a fresh key in uploads, UploadManager posts the
 * file, and uploadListener sets the returned URL and calls sendMessage. Listeners are registered
 * in onEvent and removed in onDestroy. Much chat-specific behaviour sits in hooks that do nothing
 * or return defaults here, for subclasses to override.
 */
package com.melvavel.im.chat.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.oss.UploadListener;
import com.melvavel.base.oss.UploadManager;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.ShowDialog;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatLinkRvAdapter;
import com.melvavel.im.chat.adapter.ChatListExtAdapter;
import com.melvavel.im.chat.api.ChatLinkGetListApi;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.databinding.ActivityBaseChatBinding;
import com.melvavel.im.chat.pop.MessageActionMenuPopup;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.utils.UserInfoUtil;
import com.melvavel.im.chat.view.ChatBottomBar;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgStickerContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.mediapick.PictureSelectorUtil;
import com.blankj.utilcode.util.TimeUtils;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.OIMListener;
import com.owen.im.callback.interfaces.SendMessageCallback;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.at.AtUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

public abstract class BaseChatActivity extends BaseActivity<ActivityBaseChatBinding> {
    /**
     * Recall window of 120000 ms, used by canRecallByTime: a message 119 seconds old can still be
     * recalled, and one 121 seconds old cannot.
     */
    public static final long RECALL_TIME = 2 * 60 * 1000L;

    public String chatId;
    public String chatName;
    public String chatAvatar;
    public boolean isComeInWithPosition;
    public MessageModel jumpMessageModel;
    public boolean isGroupChat;
    public boolean isSystemChat;
    /**
     * Backing list handed to messageAdapter; older pages are prepended to it directly, and the
     * copy-on-write type lets loops like clearUnread iterate while it changes.
     */
    public final List<MessageModel> messages = new CopyOnWriteArrayList<>();
    public ChatListExtAdapter messageAdapter;
    public ChatLinkRvAdapter linkAdapter;
    public String selfUid;
    public UserInfoApi.UserInfo userInfo;
    public int friendDetailSource = 1;
    /**
     * Set, together with refreshKey, when a message arrives while the screen is not resumed;
     * refreshChatData clears it.
     */
    public boolean needRefresh;
    public String refreshKey;
    /**
     * Message being quoted; set by quote, cleared when the bottom bar reports the quote removed,
     * and attached only to text messages.
     */
    public MessageModel quoteMessage;
    /**
     * historyAll stops further older-page requests once the store reports everything loaded;
     * loadingHistory keeps a second request from starting while one is pending.
     */
    public boolean historyAll, loadingHistory;

    /**
     * Launchers are registered during field initialisation, because registerForActivityResult must
     * be called before the activity reaches STARTED.
     */
    public final ActivityResultLauncher<Intent> forwardLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) exitSelectMode();
            });

    public final ActivityResultLauncher<Intent> fileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() != RESULT_OK || !checkSendPermission()) return;
                // Each picked path is uploaded on its own as type 5, with a file content whose URL
                // stays null until its upload succeeds.
                for (String path : result.getData().getStringArrayListExtra("paths")) {
                    File file = new File(path);
                    uploadAndSend(5, file, new MsgFileContent(file.getName(), file.length(), null));
                }
            });

    /**
     * Pending uploads started here, keyed by the key passed to UploadManager; each entry holds the
     * message type and content to send once the URL is known.
     */
    public final HashMap<String, Pair<Integer, MessageTypeBaseModel>> uploads = new HashMap<>();

    public final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onSuccess(String key, UploadResult result) {
            // UploadManager reports every upload to every listener, so a key missing from the map
            // belongs to someone else and is ignored.
            Pair<Integer, MessageTypeBaseModel> upload = uploads.remove(key);
            if (upload == null) return;
            upload.second.setUrl(result.getUrl());
            sendMessage(upload.first, upload.second);
        }

        @Override
        public void onFail(String key, Exception exception) {
            // Only failures of this screen's own uploads produce a toast.
            if (uploads.remove(key) != null) ToastUtil.showRes(R.string.business_code_99999);
        }
    };

    /**
     * Receives live messages and read receipts for every chat and passes on only those whose id
     * matches chatId.
     */
    public final OIMListener oimListener = new OIMListener() {
        @Override
        public void onMessage(MsgBean msg) {
            if (chatId.equals(msg.getChatId())) onMessageReceived(OIMMsgBeanConverterUtils.toMessageModel(msg));
        }

        @Override
        public void onReadReceipt(String id, String fp, long readCount, long totalCount) {
            if (chatId.equals(id)) messageAdapter.updateSendStatus(fp, readCount, totalCount);
        }
    };

    @Override
    public void initView() {
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chatId");
        chatName = intent.getStringExtra("chatName");
        chatAvatar = intent.getStringExtra("chatAvatar");
        isComeInWithPosition = intent.getBooleanExtra("isComeInWithPosition", false);
        // jumpMessageModel is used only when isComeInWithPosition is true, as the message to
        // scroll to after the first load.
        jumpMessageModel = (MessageModel) intent.getSerializableExtra("jumpMessageModel");
        selfUid = UserInfoUtil.getUserId();
        userInfo = SpManager.getInstance().getUserInfo();
        mBinding.tvNickname.setText(chatName);

        // isGroupChat is read here to configure the adapter, so it must already hold its final
        // value when initView runs; a one-to-one chat passes the chat id as user id, a group chat
        // as group id.
        messageAdapter = new ChatListExtAdapter(messages, chatId, isGroupChat);
        messageAdapter.setSessionId(chatId);
        messageAdapter.setSelfUid(selfUid);
        messageAdapter.setUserId(isGroupChat ? null : chatId);
        messageAdapter.setGroupId(isGroupChat ? chatId : null);
        messageAdapter.setShowNickname(isGroupChat);
        messageAdapter.setChatAvatar(chatAvatar);
        messageAdapter.setChatName(chatName);
        bindAdapterCallbacks();
        // Both forward buttons are enabled only while at least one message is selected.
        messageAdapter.setOnMultiSelectCountChangeListener(count -> {
            mBinding.tvSelectForward.setEnabled(count > 0);
            mBinding.tvSelectMergeForward.setEnabled(count > 0);
        });
        mBinding.rvMsgData.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvMsgData.setAdapter(messageAdapter);
        // Both callbacks request the older page once the list cannot scroll further up;
        // loadMessages ignores repeats while a request is pending or all history is loaded.
        mBinding.rvMsgData.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy < 0 && !rv.canScrollVertically(-1)) loadMessages(false, messageAdapter.getFirstMessage());
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING && !rv.canScrollVertically(-1)) loadMessages(false, messageAdapter.getFirstMessage());
            }
        });

        linkAdapter = new ChatLinkRvAdapter(new ArrayList<>());
        linkAdapter.setOnItemClickListener((adapter, view, position) -> onLinkItemClick(position, linkAdapter.getItem(position)));
        mBinding.rvLink.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mBinding.rvLink.setAdapter(linkAdapter);

        ChatBottomBar bar = mBinding.chatBottomBar;
        bar.setMsgRecyclerView(mBinding.rvMsgData).setContentView(mBinding.rvMsgData);
        bar.setCallback(bottomBarCallback);
        // Menu ids: 1001 and 1002 start a call, video only for 1001; 1000 picks an image and sends
        // only the first item; 1003 opens the file selector, whose result arrives in fileLauncher.
        bar.setOnChatBottomMenuClickListener(menuId -> {
            if (menuId == 1001 || menuId == 1002) onCallClick(menuId == 1001);
            else if (menuId == 1000) PictureSelectorUtil.selectImage(this, media -> sendImage(PictureSelectorUtil.getFile(this, media.get(0))));
            else if (menuId == 1003) fileLauncher.launch(new Intent(this, FileSelectorActivity.class));
        });
        click(mBinding.ivBack, v -> finish());
        click(mBinding.ivSetting, v -> onSettingClick());
        click(mBinding.tvCanMsgTime, v -> v.setVisibility(View.GONE));
        click(mBinding.tvSelectCancel, v -> exitSelectMode());
        // The selection is copied into a new list at click time and passed to the confirm dialog.
        click(mBinding.tvSelectDelete, v -> showDeleteConfirm(true, null, new ArrayList<>(messageAdapter.getSelectedMessages())));
        click(mBinding.tvSelectForward, v -> forwardSelectedMessages(fps(messageAdapter.getSelectedMessages()), false));
        click(mBinding.tvSelectMergeForward, v -> forwardSelectedMessages(fps(messageAdapter.getSelectedMessages()), true));
    }

    @Override
    public void onEvent() {
        // Listeners added here are removed in onDestroy; the first load jumps to jumpMessageModel
        // when the intent asked for a position, otherwise to the newest message.
        OIM.getInstance().addListener(oimListener);
        UploadManager.getInstance().addListener(uploadListener);
        loadMessages(true, isComeInWithPosition ? jumpMessageModel : null);
        // The link strip is loaded unless a subclass makes getPageType return 0.
        if (getPageType() != 0) loadLinks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onVisibilityChanged(true);
        replayCallNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onVisibilityChanged(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshGroupState();
    }

    @Override
    public void onDestroy() {
        OIM.getInstance().removeListener(oimListener);
        UploadManager.getInstance().removeListener(uploadListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves the mode instead of closing the screen.
        if (messageAdapter.isInSelectMode()) exitSelectMode();
        else super.onBackPressed();
    }

    /**
     * Works in two modes. With isLoadHistory the whole list is replaced by a query from the from
     * message's time, 0 when from is null, and then scrolled to the bottom or to that message.
     * Otherwise an older page before from is fetched and prepended, only when from exists, history
     * is not complete and no request is pending. In the callback hidden messages are dropped
     * first: a page of 20 with 3 hidden inserts 17 rows at position 0.
     */
    public void loadMessages(boolean isLoadHistory, MessageModel from) {
        GetChatHistoryCallback callback = (beans, haveSelfMsg, isAll) -> {
            // Cleared on every reply, although only the older-page path sets it.
            loadingHistory = false;
            List<MessageModel> page = OIMMsgBeanConverterUtils.toMessageModels(beans);
            page.removeIf(m -> !m.isNeedShow());
            historyAll = isAll;
            if (isLoadHistory) {
                messageAdapter.setMessages(page);
                if (from == null) scrollToBottom();
                else scrollToMessage(from);
            } else {
                messages.addAll(0, page);
                messageAdapter.notifyItemRangeInserted(0, page.size());
            }
            onListChanged();
            onMessagesLoaded(isLoadHistory);
        };
        if (isLoadHistory) {
            OIM.getInstance().getMessageManager().getChatHistory(chatId, isGroupChat, from == null ? 0 : from.getMsgTime(), callback);
        } else if (from != null && !historyAll && !loadingHistory) {
            loadingHistory = true;
            OIM.getInstance().getMessageManager().getHistoryBefore(chatId, from.getMsgTime(), callback);
        }
    }

    public void onMessageReceived(MessageModel message) {
        // A message consumed by handleSystemMessage or marked not to show never reaches the list.
        if (handleSystemMessage(message) || !message.isNeedShow()) return;
        messageAdapter.addOrUpdateMessage(message);
        onListChanged();
        scrollToBottom();
        // The message is still added while paused; the flags let a later refreshChatData reload
        // this chat.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            needRefresh = true;
            refreshKey = chatId;
        }
    }

    public void sendTextMessage(String content, ArrayList<HashMap<String, Object>> atInfo) {
        if (!checkSendPermission()) return;
        List<AtUser> atUsers = new ArrayList<>();
        if (atInfo != null) {
            for (HashMap<String, Object> at : atInfo) {
                // Each entry must carry uid and name; String.valueOf turns a missing value into
                // the text null.
                atUsers.add(new AtUser(String.valueOf(at.get("uid")), String.valueOf(at.get("name"))));
            }
        }
        sendMessage(1, new MsgTextContent(content, atUsers));
    }

    public void uploadAndSend(int type, File file, MessageTypeBaseModel content) {
        // Random key so concurrent uploads stay apart in uploads.
        String key = "chat_" + UUID.randomUUID();
        uploads.put(key, new Pair<>(type, content));
        UploadManager.getInstance().upload(file.getPath(), type, key);
    }

    public void sendImage(File file) {
        if (file == null) {
            ToastUtil.showRes(R.string.business_code_99999);
            return;
        }
        if (!checkSendPermission()) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the dimensions are read and no pixels are allocated; an
        // unreadable file leaves both at -1.
        BitmapFactory.decodeFile(file.getPath(), options);
        uploadAndSend(2, file, new MsgImageContent(options.outWidth, options.outHeight));
    }

    /**
     * Builds the outgoing model with a random clientSeq, hands it to the message manager, and
     * inserts the local copy at once so it shows before the server answers; the callback then
     * updates that row from the sent bean, or marks the local model with status 2 and toasts the
     * error.
     */
    public void sendMessage(int type, MessageTypeBaseModel content) {
        MessageModel model = new MessageModel();
        model.setClientSeq(UUID.randomUUID().toString());
        model.setChatId(chatId);
        model.setGroup(isGroupChat);
        LoginModel login = JIMSdk.getInstance().getLoginInfo();
        // Sender name and avatar are filled in only when login info with a user is available.
        if (login != null && login.getUserInfo() != null) {
            model.setSenderNickName(login.getUserInfo().getNickname());
            model.setSenderAvatar(login.getUserInfo().getAvatar());
        }
        model.setMessageType(type);
        model.setNeedShow(true);
        model.setMessageTypeBaseModel(content);
        // Only text messages carry the quote, and the bottom bar's quote is reset on every text
        // send, quoted or not.
        if (type == 1) {
            if (quoteMessage != null) model.setQuoteID(quoteMessage.getClientSeq());
            mBinding.chatBottomBar.resetQuote();
        }
        MsgBean bean = OIMMsgBeanConverterUtils.toMsgBean(model);
        OIM.getInstance().getMessageManager().sendMessage(bean, new SendMessageCallback() {
            @Override
            public void onSuccess(MsgBean msg) {
                MessageModel sent = OIMMsgBeanConverterUtils.toMessageModel(msg);
                messageAdapter.updateMessageStatus(sent, sent.getMsgStatus(), 0);
            }

            @Override
            public void onFail(int code, String msg) {
                messageAdapter.updateMessageStatus(model, 2, 0);
                ToastUtil.showText(msg);
            }
        });
        messageAdapter.addOrUpdateMessage(OIMMsgBeanConverterUtils.toMessageModel(bean));
        onListChanged();
        scrollToBottom();
    }

    public void scrollToBottom() {
        // Guarded so an empty list does not scroll to position -1.
        if (messageAdapter.getItemCount() > 0) mBinding.rvMsgData.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    public void scrollToMessage(MessageModel message) {
        if (message == null) return;
        // Matches by clientSeq with a linear scan; a message not in the list leaves the position
        // unchanged.
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getClientSeq(), message.getClientSeq())) {
                messageAdapter.setScrollPosition(i);
                mBinding.rvMsgData.scrollToPosition(i);
                // Rebinds that row so the adapter can apply the scroll position just set.
                messageAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    public void loadLinks() {
        // The type 1 entry is added before the request, so it stays even if the request fails or
        // returns no data.
        linkAdapter.addData(Collections.singletonList(new ChatLinkRvAdapter.ChatLinkVO(1)));
        HttpEngine.request(this, new ChatLinkGetListApi().setChatId(chatId), new SimpleHttpCallback<HttpData<List<ChatLinkGetListApi.ChatLinkDTO>>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<ChatLinkGetListApi.ChatLinkDTO>> result) {
                if (result.getData() == null) return;
                List<ChatLinkRvAdapter.ChatLinkVO> links = new ArrayList<>();
                for (ChatLinkGetListApi.ChatLinkDTO link : result.getData()) {
                    links.add(new ChatLinkRvAdapter.ChatLinkVO(link));
                }
                linkAdapter.addData(links);
            }
        });
    }

    /**
     * Called after every list change so subclasses can update the blank state and any dependent
     * views.
     */
    private void onListChanged() {
        onBlankStateChanged(messages.isEmpty());
        onMessageListRefresh();
    }

    public void showMessageActionMenu(View view, MessageModel message) {
        if (messageAdapter.isInSelectMode()) return;
        // items and actions are parallel lists: the popup position indexes both, so each label
        // must be added together with its action.
        List<String> items = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        items.add(getString(R.string.chat_base_quote));
        actions.add(() -> quote(message));
        // Recall needs a server message id and either own authorship or the admin role; the
        // default canRecallMessage also requires isMeSend, so the admin role alone is not enough
        // unless a subclass overrides it.
        boolean recallEnabled = !TextUtils.isEmpty(message.getsMsgId()) && (message.isMeSend() || isAdminRole());
        if (canRecallMessage(message, recallEnabled)) {
            items.add(getString(R.string.chat_base_recall));
            actions.add(() -> recallMessage(message));
        }
        items.add(getString(R.string.chat_base_delete));
        actions.add(() -> showDeleteConfirm(false, message, null));
        items.add(getString(R.string.chat_base_forward));
        actions.add(() -> forwardSelectedMessages(fps(Collections.singletonList(message)), false));
        if (canSelectMessage(message)) {
            items.add(getString(R.string.chat_base_select));
            actions.add(() -> enterSelectMode(message));
        }
        new XPopup.Builder(this).atView(view)
                .asCustom(new MessageActionMenuPopup(this, items, position -> actions.get(position).run())).show();
    }

    public void quote(MessageModel message) {
        quoteMessage = message;
        // Non-text messages are quoted with empty preview text.
        String text = message.getMessageTypeBaseModel() instanceof MsgTextContent
                ? ((MsgTextContent) message.getMessageTypeBaseModel()).getContent() : "";
        mBinding.chatBottomBar.showQuote(message.getSenderNickName(), text);
    }

    public void recallMessage(MessageModel message) {
        MsgBean bean = OIM.getInstance().getMessageManager().recallMessage(chatId, message.getClientSeq());
        if (bean != null) messageAdapter.updateMessageByClientSeq(OIMMsgBeanConverterUtils.toMessageModel(bean));
    }

    public void enterSelectMode(MessageModel message) {
        // Selection starts with the long-pressed message, and the bottom bar is swapped for the
        // selection bar.
        messageAdapter.selectMessage(messages.indexOf(message));
        mBinding.areaSelect.setVisibility(View.VISIBLE);
        mBinding.chatBottomBar.setVisibility(View.GONE);
        updateNoticeVisibility(true);
    }

    public void exitSelectMode() {
        messageAdapter.clearSelectedMessages();
        messageAdapter.exitSelectMode();
        mBinding.areaSelect.setVisibility(View.GONE);
        mBinding.chatBottomBar.setVisibility(View.VISIBLE);
        updateNoticeVisibility(false);
    }

    /**
     * Collects the clientSeq of each message in list order; forwarding and deletion pass these ids
     * on.
     */
    private static ArrayList<String> fps(List<MessageModel> list) {
        ArrayList<String> fps = new ArrayList<>();
        for (MessageModel m : list) fps.add(m.getClientSeq());
        return fps;
    }

    public void forwardSelectedMessages(ArrayList<String> messageFps, boolean isMergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // The extras carry the chat, the clientSeq list and the merge flag; an OK result ends
        // selection mode through forwardLauncher.
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", messageFps);
        intent.putExtra("isGroupMsg", isGroupChat);
        intent.putExtra("isMergeMsg", isMergeMsg);
        forwardLauncher.launch(intent);
    }

    public void showDeleteConfirm(boolean isMultiSelect, MessageModel single, List<MessageModel> selected) {
        // Multi-select deletes the given list, otherwise only the single message; both paths also
        // delete from the local store.
        new ShowDialog.Builder(this).setTitle(getString(R.string.chat_base_delete_tips))
                .setConfirmText(getString(R.string.chat_base_delete))
                .setListener(() -> removeMessages(isMultiSelect ? selected : Collections.singletonList(single), true))
                .create().show();
    }

    public void removeMessages(List<MessageModel> list, boolean deleteLocal) {
        // Store entries are deleted by clientSeq, while removal from the in-memory list relies on
        // MessageModel equality.
        if (deleteLocal) OIM.getInstance().getMessageManager().deleteMessages(chatId, fps(list));
        messages.removeAll(list);
        if (messageAdapter.isInSelectMode()) exitSelectMode();
        // A full refresh, since the removed rows may be scattered.
        messageAdapter.notifyDataSetChanged();
        onListChanged();
    }

    public void showCanMsgTime(long canMsgTime, int type) {
        // canMsgTime is formatted as a date-time string by TimeUtils.millis2String.
        mBinding.tvCanMsgTime.setText(getString(R.string.chat_base_can_msg_time, TimeUtils.millis2String(canMsgTime)));
        mBinding.tvCanMsgTime.setVisibility(View.VISIBLE);
    }

    public void refreshTitle() {
        // The default getActivityScores returns false with 0 and 0, which hides the tip.
        Pair<Boolean, Pair<Long, Long>> scores = getActivityScores();
        mBinding.tvTips.setVisibility(scores.first ? View.VISIBLE : View.GONE);
        mBinding.tvTips.setText(getString(R.string.chat_base_activity_score, scores.second.first, scores.second.second));
    }

    public void setNoticeVisible(boolean visible) {
        ChatLinkRvAdapter.ChatLinkVO notice = new ChatLinkRvAdapter.ChatLinkVO(2);
        // contains and remove match a freshly built type 2 entry, so they rely on ChatLinkVO
        // equality; when shown, the notice sits at index 0, ahead of the history entry.
        boolean shown = linkAdapter.getData().contains(notice);
        if (visible && !shown) {
            linkAdapter.getData().add(0, notice);
            linkAdapter.notifyItemInserted(0);
        } else if (!visible && shown) {
            linkAdapter.remove(notice);
        }
    }

    public void showErrorDialog(String message, boolean remindSystemDelete) {
        if (isFinishing()) return;
        // Not cancelable by back; the confirm button optionally clears local history and then
        // always closes the screen, while the cancel button that ShowDialog adds only closes the
        // dialog.
        new ShowDialog.Builder(this).setTitle(message).setCancelable(false)
                .setConfirmText(getString(android.R.string.ok))
                .setListener(() -> {
                    if (remindSystemDelete) clearLocalHistory();
                    finish();
                }).create().show();
    }

    public void showErrorToast(String message) {
        ToastUtil.showText(message);
    }

    public void clearLocalHistory() {
        // Clears the stored chat as well as the adapter.
        OIM.getInstance().getMessageManager().clearChat(chatId);
        messageAdapter.clear();
        onListChanged();
    }

    public void clearUnread() {
        for (MessageModel m : messages) markRead(m);
    }

    public void markRead(MessageModel message) {
        // Only unread incoming messages are reported; the flag is set locally first, so repeat
        // calls skip them.
        if (!message.isRead() && !message.isMeSend()) {
            message.setRead(true);
            OIM.getInstance().getMessageManager().markRead(chatId, message.getClientSeq());
        }
    }

    public int getNavigationBarHeightApi15() {
        // Looks up the system navigation_bar_height dimension by name and returns 0 when the
        // platform lacks it.
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void insertAtMember(MessageAtPickerPopup.AtPickerVO vo) {
        mBinding.chatBottomBar.handleMention(vo.getId(), vo.getShowName(), false);
    }

    public void onAtPicked(MessageAtPickerPopup.AtPickerVO vo) {
        insertAtMember(vo);
    }

    public void refreshChatData(String key) {
        // The flag is cleared even when key names another chat, in which case nothing reloads.
        needRefresh = false;
        if (chatId.equals(key)) loadMessages(true, null);
    }

    public void refreshFileHelper() {
        loadMessages(true, null);
    }

    public abstract void onSettingClick();

    public abstract void openSenderContactDetail(MessageModel messageModel);

    public abstract void showMessageMenu(View view, MessageModel messageModel);

    public void openSelfContactDetail(MessageModel messageModel) {
        openSenderContactDetail(messageModel);
    }

    public void openContactDetailFromMessage(MessageModel messageModel) {
    }

    public void onMessageItemClick(View view, MessageModel messageModel) {
    }

    public void onMessageDetailClick(MessageModel messageModel) {
    }

    public void openGroupNotice(MessageModel messageModel) {
    }

    public void onAtClick() {
    }

    public void onCallClick(boolean isVideo) {
    }

    public void onMessagesLoaded(boolean isLoadHistory) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onBlankStateChanged(boolean isBlank) {
    }

    public void onMessageListRefresh() {
    }

    public void onStart(Call call) {
    }

    public void replayCallNotification() {
    }

    public void refreshGroupState() {
    }

    public void updateNoticeVisibility(boolean expand) {
    }

    public boolean handleSystemMessage(MessageModel messageModel) {
        return false;
    }

    /**
     * Each send path checks this before starting; an upload already under way still sends when it
     * finishes, since the upload listener does not check again.
     */
    public boolean checkSendPermission() {
        return true;
    }

    public boolean canSelectMessage(MessageModel messageModel) {
        return true;
    }

    public boolean canRecallMessage(MessageModel messageModel, boolean recallEnabled) {
        // Needs own authorship in addition to recallEnabled; the boot info is passed on, but the
        // default time check ignores it.
        return recallEnabled && messageModel.isMeSend() && canRecallByTime(messageModel, SpManager.getInstance().getBootInfo());
    }

    public boolean canRecallByTime(MessageModel messageModel, BootInfo bootInfo) {
        // Allowed while the age of the message, the current time minus the message time, is at
        // most RECALL_TIME.
        return com.owen.im.internal.tool.TimeUtils.currentTime() - messageModel.getMsgTime() <= RECALL_TIME;
    }

    public void onLinkItemClick(int index, ChatLinkRvAdapter.ChatLinkVO vo) {
        // Type 1 opens the chat history screen; any other entry opens its URL in a viewer if it
        // has one.
        if (vo.getType() == 1) {
            startActivity(new Intent(this, ChatHistoryActivity.class).putExtra("chatId", chatId).putExtra("isGroup", isGroupChat));
        } else if (vo.getLink() != null && !TextUtils.isEmpty(vo.getLink().getUrl())) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vo.getLink().getUrl())));
        }
    }

    public int getChatType() {
        // 1 for group chats, 0 otherwise.
        return isGroupChat ? 1 : 0;
    }

    public boolean isSingleChat() {
        return false;
    }

    public boolean isFileHelperChat() {
        return false;
    }

    public int getPageType() {
        return 1;
    }

    public int getGroupRole() {
        return 0;
    }

    public boolean isAdminRole() {
        return false;
    }

    public Pair<Boolean, Pair<Long, Long>> getActivityScores() {
        return new Pair<>(false, new Pair<>(0L, 0L));
    }

    /**
     * Field initialisers run at construction, before onCreate calls initView, so the bar gets a
     * non-null callback even though this field is declared after initView.
     */
    public final ChatBottomBar.ChatBottomBarCallback bottomBarCallback = new ChatBottomBar.ChatBottomBarCallback() {
        @Override
        public void onSendMessage(String content, ArrayList<HashMap<String, Object>> atInfo) {
            sendTextMessage(content, atInfo);
        }

        @Override
        public void onStickerSelected(StickersBean sticker) {
            // Stickers go out directly as type 12, without an upload.
            if (checkSendPermission()) sendMessage(12, new MsgStickerContent(sticker.getId(), sticker.getUrl(), sticker.getCoverUrl(),
                    sticker.getWidth(), sticker.getHeight(), sticker.getGameType(), sticker.getGameValue()));
        }

        @Override
        public void onInputClicked() {
        }

        @Override
        public void onQuoteCleared() {
            quoteMessage = null;
        }

        @Override
        public void onVoiceRecorded(String audioFilePath) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(audioFilePath);
                // A file without a duration makes parseLong throw, which lands in the catch and
                // shows the audio error toast.
                long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                retriever.release();
                // The duration is rounded to whole seconds: 2499 ms gives 2, and 2500 ms gives 3.
                if (checkSendPermission()) uploadAndSend(3, new File(audioFilePath), new MsgVoiceContent((int) ((millis + 500) / 1000)));
            } catch (Exception e) {
                ToastUtil.showRes(R.string.audio_toast_error);
            }
        }

        @Override
        public void onMentionKeyTyped() {
            onAtClick();
        }
    };

    /**
     * Wires adapter events to this screen: rows mark themselves read through markRead, long
     * presses open the action menu, and item actions are dispatched by type.
     */
    public void bindAdapterCallbacks() {
        messageAdapter.setUnReadCounter(this::markRead);
        messageAdapter.setLongClickCallback((view, position, message) -> showMessageActionMenu(view, message));
        messageAdapter.setActionCallback((msgType, position, action, isMeSend, data) -> {
            // For URL actions data is the link itself, so this returns before data is cast to
            // MessageModel.
            if (action == BaseMessageHolder.ACTION_URL) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(data))));
                return;
            }
            MessageModel m = (MessageModel) data;
            RecyclerView.ViewHolder holder = mBinding.rvMsgData.findViewHolderForAdapterPosition(position);
            // Falls back to the list view when the row is not laid out, so popups still have an
            // anchor.
            View view = holder == null ? mBinding.rvMsgData : holder.itemView;
            switch (action) {
                case BaseMessageHolder.ACTION_AVATAR:
                    if (isMeSend) openSelfContactDetail(m);
                    else openSenderContactDetail(m);
                    break;
                case BaseMessageHolder.ACTION_AVATAR_LONG:
                    showMessageMenu(view, m);
                    break;
                case BaseMessageHolder.ACTION_CARD:
                    openContactDetailFromMessage(m);
                    break;
                case BaseMessageHolder.ACTION_GROUP_NOTICE:
                    openGroupNotice(m);
                    break;
                case BaseMessageHolder.ACTION_CALL:
                    // In a group the call card replays the call notification; in a one-to-one chat
                    // it starts a call with the card's video flag.
                    if (isGroupChat) replayCallNotification();
                    else onCallClick(((MsgBizCallContent) m.getMessageTypeBaseModel()).isVideo());
                    break;
                default:
                    onMessageItemClick(view, m);
            }
        });
    }
}
