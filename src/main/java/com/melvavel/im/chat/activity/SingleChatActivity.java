/*
 * Runs a one-to-one conversation screen on top of BaseChatActivity. Several paths overwrite the
 * peer's name, avatar, disabled flag and session status: the local contact cache, a
 * FriendDetailApi request, the result of the contact detail screen, and online-status callbacks.
 * onEvent wires the friend-apply callback, refreshes contact info and registers
 * onlineStatusCallback, which onDestroy unregisters. The manage and contact-detail screens open
 * through activity result launchers; their results either reload messages or update the header and
 * adapter. Static starters put chatId, chatName, chatAvatar and an optional jump message into the
 * intent.
 */
package com.melvavel.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.base.http.api.SendApplyApi;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.OnlineStatusHelper;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.FriendApplyConfirmPopup;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.UserInfoUtil;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.imsdk.contact.api.FriendDetailApi;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.callback.interfaces.OnlineStatusCallback;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.XPopup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * 单聊会话页面，设置入口跳转 SingleChatManageActivity。
 */
public class SingleChatActivity extends BaseChatActivity {

    /**
     * Taken from the contact's user session status, first from the cached contact and then from
     * the server reply; reset to 0 when no cached contact exists.
     */
    public int sessionStatus = 0;

    /**
     * When true, calls are refused with a toast and online-status changes are ignored; the adapter
     * gets the same value through setDisabled.
     */
    public boolean disabled;

    /**
     * 清空聊天记录结果回调
     */
    public ActivityResultLauncher<Intent> manageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onClearHistoryResult
            );

    /**
     * Acts only on RESULT_OK with an isClearHistory extra set to true. A missing Intent or a false
     * flag leaves the screen untouched. The adapter's list is emptied in place before
     * loadMessages(true, null), so the old rows are gone before messages load again.
     */
    private void onClearHistoryResult(ActivityResult result) {
        // 处理清空聊天记录的结果
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }
            boolean isClearHistory = data.getBooleanExtra("isClearHistory", false);
            if (isClearHistory) {
                // 清空聊天记录的结果处理
                messageAdapter.getData().clear();
                loadMessages(true, null);
            }
        }
    }


    /**
     * Jump to ContactDetailActivity
     */
    public ActivityResultLauncher contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Updates only when the returned userId equals chatId. The detail screen is also
                // opened for the logged-in user's own avatar and for any card message, and those
                // results must not overwrite this conversation's header. Avatar, name and disabled
                // flag are pushed to the adapter before one full notifyDataSetChanged redraw.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String userId = data.getStringExtra("userId");
                            if (!TextUtils.isEmpty(userId) && chatId.equals(userId)) {
                                chatAvatar = data.getStringExtra("avatar");
                                messageAdapter.setChatAvatar(chatAvatar);
                                chatName = data.getStringExtra("nickOrRemark");
                                messageAdapter.setChatName(chatName);
                                mBinding.tvNickname.setText(chatName);
                                disabled = data.getBooleanExtra("isDisabled", false);
                                messageAdapter.setDisabled(disabled);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
    );
    @Override
    public void onAtClick() {
        // 显示@人选择框
        showAtPicker();
    }

    /**
     * Builds exactly two choices: the logged-in user first, then the peer. The peer's role names
     * and head wear come from the local contact cache and fall back to empty strings when the
     * contact is not cached. The soft keyboard is hidden before the popup opens, and a pick is
     * handed to insertAtMember.
     */
    public final void showAtPicker() {
        List<MessageAtPickerPopup.AtPickerVO> users = new CopyOnWriteArrayList<>();
        // 添加自己
        LoginModel loginModel = SpManager.getInstance().getLoginModel();
        users.add(new MessageAtPickerPopup.AtPickerVO(JIMSdk.getInstance().getLoginInfo().getUserId(), JIMSdk.getInstance().getLoginInfo().getUserInfo().getAvatar(), JIMSdk.getInstance().getLoginInfo().getUserInfo().getNickname(), loginModel.getRoleName(), loginModel.getRoleNameEn(), loginModel.getHeadWearUrl()));
        // 添加联系人
        ContactEntity contactEntity = DbManager.getInstance().contactDao().queryById(chatId);
        String roleName = contactEntity == null ? "" : contactEntity.getRoleName();
        String roleNameEn = contactEntity == null ? "" : contactEntity.getRoleNameEn();
        String headWearUrl = contactEntity == null ? "" : contactEntity.getHeadWearUrl();
        users.add(new MessageAtPickerPopup.AtPickerVO(chatId, chatAvatar, chatName, roleName, roleNameEn, headWearUrl));
        KeyboardUtils.hideSoftInput(getWindow());
        new XPopup.Builder(this)
                .g(false)
                .m(true)
                .asCustom(new MessageAtPickerPopup(this, users, "", getNavigationBarHeightApi15(), new MessageAtPickerPopup.OnPickerListener() {
                            @Override
                            public void onPicked(MessageAtPickerPopup.AtPickerVO atPickerVO) {
                                // 选择@人后的回调
                                insertAtMember(atPickerVO);
                            }
                        })
                ).show();
    }

    @Override
    public int getChatType() {
        // Returns 0 as the chat type for this single-chat screen; isSingleChat returns true to
        // match.
        return 0;
    }

    /**
     * Registered in onEvent and removed in onDestroy; events for any user other than chatId are
     * ignored. While the peer is disabled, the online dot keeps whatever state it last had.
     */
    public final OnlineStatusCallback onlineStatusCallback = new OnlineStatusCallback() {

        @Override
        public void onOnlineStatusChanged(boolean isOnline, String userId) {
            if (chatId.equals(userId)) {
                // 账号停用时不更新在线状态
                if (!disabled) {
                    mBinding.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
                    ContactEntity entity = DbManager.getInstance().contactDao().queryById(chatId);
                    refreshContactUi(entity);
                }
            }

        }
    };

    @Override
    public void onStart(Call callId) {
    }

    /**
     * 刷新联系人信息（昵称、停用状态）
     */
    public final void refreshContactInfo() {
        //获取本地缓存
        ContactEntity cachedContact = DbManager.getInstance().contactDao().queryById(chatId);
        // Cached values are applied at once so the header is filled before the network answers.
        // The cached name comes from getNickNameOrUserName, while the server reply uses
        // getNickNameOrRemark.
        if (cachedContact != null) {
            chatName = cachedContact.getNickNameOrUserName();
            messageAdapter.setChatName(chatName);
            mBinding.tvNickname.setText(chatName);
        }


        // Without a cached contact, disabled resets to false and sessionStatus to 0 until the
        // server replies.
        disabled = (cachedContact != null && cachedContact.isStatusDisabled());
        sessionStatus = (cachedContact != null ? cachedContact.getUserSessionStatus() : 0);
        //刷新UI
        refreshContactUi(cachedContact);
        messageAdapter.setDisabled(disabled);

        // 从服务器获取最新数据
        HttpEngine.request(this, new FriendDetailApi().setUserId(chatId).setSource(friendDetailSource), new SimpleHttpCallback<HttpData<ContactEntity>>(new HttpListener<>()) {
            // On failure nothing is changed beyond the base callback, so the cached values stay on
            // screen.
            @Override
            public void onFail(Exception e) {
                super.onFail(e);
            }

            @Override
            public void onSucceed(HttpData<ContactEntity> result) {
                ContactEntity contact = result.getData();
                if (contact != null) {
                    chatAvatar = contact.getAvatar();
                    messageAdapter.setChatAvatar(chatAvatar);
                    chatName = contact.getNickNameOrRemark();
                    messageAdapter.setChatName(chatName);
                    mBinding.tvNickname.setText(chatName);
                    disabled = contact.isStatusDisabled();
                    sessionStatus = contact.getUserSessionStatus();
                    messageAdapter.setDisabled(disabled);
                    long newCanMsgTime = result.getData().getCanMsgTime();
                    // The can-message time is shown and stored only when it is non-zero and
                    // differs from the value saved for this chatId. For example, a saved 1700 and
                    // a reply of 1700 shows nothing, while a reply of 1800 shows it once and saves
                    // 1800, so the next identical reply is silent.
                    if ((newCanMsgTime != 0) && (SpManager.getInstance().getCanMsgTime(chatId) != newCanMsgTime)) {
                        showCanMsgTime(newCanMsgTime, 0);
                        SpManager.getInstance().saveCanMsgTime(chatId, newCanMsgTime);
                    }
                    // The contact is saved with user type 0, and a file-helper contact gets the
                    // localized file helper name before insertOrReplace overwrites the cached row.
                    contact.setUserType(0);
                    if (contact.isUserFileHelper()) {
                        contact.setNickname(StringUtils.getString(R.string.contact_file_helper));
                    }
                    DbManager.getInstance().contactDao().insertOrReplace(contact);

                    //刷新UI
                    refreshContactUi(cachedContact);
                }
            }
        });
    }

    /**
     * Whatever entity is passed, the only effect is hiding tvIp, posted through runOnUiThread so
     * that network and status callbacks can call it; synchronized serializes those callers.
     */
    @SuppressLint("SetTextI18n")
    public final synchronized void refreshContactUi(ContactEntity entity) {
        runOnUiThread(() -> hideIpView());
    }

    public final void hideIpView() {
        mBinding.tvIp.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        // Set before super.initView so the base setup already sees a single chat.
        isGroupChat = false;
        super.initView();
        mBinding.tvNickname.setText(chatName);

        // The schedule icon follows the upload-files setting here and again whenever
        // updateChatUpFile is posted on LiveDataBus.
        boolean canUpFiles = SpManager.getInstance().isChatUpFileEnabled();

        if (!canUpFiles) {
            mBinding.ivChatSchedule.setVisibility(View.GONE);
        } else {
            mBinding.ivChatSchedule.setVisibility(View.VISIBLE);
        }
        // tvIp starts visible and empty; refreshContactUi later hides it.
        mBinding.tvIp.setVisibility(View.VISIBLE);
        mBinding.tvIp.setText("");
        // Only the starting state of the online dot; later changes arrive through
        // onlineStatusCallback.
        boolean isOnline = OnlineStatusHelper.getInstance().isOnline(chatId);
        mBinding.ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
        // The observer is bound to this activity's lifecycle, so no manual removal is done in
        // onDestroy.
        LiveDataBus.get().with("updateChatUpFile").observe(this, result -> {
            updateScheduleIcon(result);
        });
    }

    /**
     * The posted value is ignored; the setting is read again from SpManager each time.
     */
    private void updateScheduleIcon(Object result) {
        boolean canUpFiles = SpManager.getInstance().isChatUpFileEnabled();
        if (!canUpFiles) {
            mBinding.ivChatSchedule.setVisibility(View.GONE);
        } else {
            mBinding.ivChatSchedule.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSingleChat() {
        return true;
    }

    @Override
    public void onCallClick(boolean isVideoCall) {
        // 发起音视频通话，账号停用时提示
        if (disabled){
            ToastUtil.showText(StringUtils.getString(R.string.member_user_disabled));
            return;
        }
        // Reached only for a peer that is not disabled; the current name and avatar fields are
        // passed, which may already hold server or detail-screen values.
        CallAbilityManager.getInstance().startCall(chatId,  chatName , chatAvatar, isVideoCall);
    }

    @Override
    public void showMessageMenu(View view, MessageModel messageModel) {
        // Long presses on avatars are left unhandled here.
    }


    /**
     * Does nothing for a null or empty userId; otherwise starts the screen with the id, name and
     * avatar under the keys chatId, chatName and chatAvatar.
     */
    public static void startChat(Context context, String userId, String userName, String userAvatar) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        //进入聊天窗口
        Intent i = new Intent(context, SingleChatActivity.class);
        i.putExtra("chatId", userId);
        i.putExtra("chatName", userName);
        i.putExtra("chatAvatar", userAvatar);
        context.startActivity(i);
    }

    /**
     * Same extras as startChat, plus isComeInWithPosition and the serializable jumpMessageModel,
     * which onMessagesLoaded passes to scrollToMessage.
     */
    public static void startChatWithMessage(Context context, String userId, String userName, String userAvatar, MessageModel jumpMessageModel) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        //进入聊天窗口
        Intent i = new Intent(context, SingleChatActivity.class);
        i.putExtra("chatId", userId);
        i.putExtra("chatName", userName);
        i.putExtra("chatAvatar", userAvatar);
        i.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", jumpMessageModel);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Sends a friend request from the logged-in user to chatId. A null or false data field shows
     * the generic failure toast; only true counts as sent.
     */
    public final void sendFriendApply() {
        HttpEngine.request(this, new SendApplyApi().setUserUid(UserInfoUtil.getUserId()).setFriendUserUid(chatId), new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<Boolean> result) {
                if (result.getData() != null && result.getData()) {
                    ToastUtil.showRes(R.string.contact_apply_sent);
                } else {
                    ToastUtil.showText(getString(R.string.common_operate_fail));
                }
            }
        });
    }

    /**
     * Only confirming the popup calls sendFriendApply; dismissing it sends nothing.
     */
    public final void showFriendApplyPopup() {
        new XPopup.Builder(this)
                .m(false)
                .asCustom(new FriendApplyConfirmPopup(this)
                        .setOnConfirmListener(this::sendFriendApply))
                .show();
    }

    @Override
    public void onMessagesLoaded(boolean isLoadHistory) {
        // The jump happens only on history loads, and only when the screen was opened with
        // isComeInWithPosition.
        if (isComeInWithPosition && isLoadHistory) {
            scrollToMessage(jumpMessageModel);
        }
    }

    @Override
    public void onSettingClick() {
        // 会话管理入口
        Intent intent = SingleChatManageActivity.newIntent(this, chatId, chatName, chatAvatar, disabled);
        // disabled is passed to the manage screen; its result comes back through
        // onClearHistoryResult.
        manageLauncher.launch(intent);
    }

    @Override
    public void openContactDetailFromMessage(MessageModel messageModel) {
        // 进入联系人详情
        // The second element of getCardInfo's pair is the card's user id.
        String userId = MessageExtUtils.getCardInfo(messageModel, true).second;
        Intent i = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        i.putExtra("userId", userId);
        contactDetailLauncher.launch(i);
    }

    @Override
    public void onMessageDetailClick(MessageModel messageModel) {
    }

    @Override
    public void openSenderContactDetail(MessageModel messageModel) {
        // 点击头像进入联系人详情
        String userId = messageModel.isMeSend() ? UserInfoUtil.getUserId() : messageModel.getSenderId();
        Intent i = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        i.putExtra("userId", userId);
        contactDetailLauncher.launch(i);
    }

    @Override
    public void onEvent() {
        super.onEvent();
        messageAdapter.setSendFriendApplyCallback(new BaseMessageHolder.OnSendFriendApplyCallback() {
            @Override
            public void onSendFriendApply() {
                showFriendApplyPopup();
            }
        });
        // Contact info is refreshed after the adapter callback is set, and the online listener is
        // added afterwards; onDestroy removes that same listener instance.
        refreshContactInfo();
        // 监听对方在线状态变化
        OnlineStatusHelper.getInstance().addCallback(onlineStatusCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除监听，防止内存泄漏
        OnlineStatusHelper.getInstance().removeCallback(onlineStatusCallback);
    }

    @Override
    public void onMessageItemClick(View view, MessageModel data) {
    }
}
