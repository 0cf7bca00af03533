/*
 * Runs the group-chat screen on top of BaseChatActivity. It fetches group info by chatId through
 * OIM's group manager and keeps it in groupEntity, which then drives the title, the notice bar,
 * the mute banner, the call buttons and every role check. System messages reach
 * handleSystemMessage and are sorted by message type and display type: they update that cached
 * state, reload group info or history, or show error dialogs. A call panel follows the group call
 * held in callContent, with its member list in callPanelAdapter. Admin actions from the sender
 * menu go through confirmation dialogs and HTTP posts. A mute countdown Timer must be cancelled
 * before a new one starts and on destroy.
 */
package com.melvavel.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.ability.CallAbilityManager;
import com.melvavel.base.http.HttpExceptionHandler;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.base.view.ShowDialog;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.ChatLinkRvAdapter;
import com.melvavel.im.chat.adapter.GroupChatCallPanelAdapter;
import com.melvavel.im.chat.api.GroupDeleteGroupMemberHistoryApi;
import com.melvavel.im.chat.api.GroupNoticeCheckApi;
import com.melvavel.im.chat.api.GroupNoticeReadApi;
import com.melvavel.im.chat.bean.GroupRemoveUserBean;
import com.melvavel.im.chat.pop.GroupAvatarMenuPopupView;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.utils.ChatBusinessTaskUtils;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.im.chat.utils.TranslateLanguageHelper;
import com.melvavel.im.chat.utils.UserInfoUtil;
import com.melvavel.imsdk.contact.activity.ContactRemoveActivity;
import com.melvavel.imsdk.contact.api.GroupSaveMemberForbidApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetChatCallListener;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetForbidListener;
import com.melvavel.jimsdk.jetim.callback.simple.SimpleGroupGetInfoListener;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.jimsdk.utils.BusinessCodeManager;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.owen.im.OIM;
import com.owen.im.callback.interfaces.GetChatHistoryCallback;
import com.owen.im.callback.interfaces.GroupGetMemberListener;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.model.message.call.CallMemberDTO;
import com.owen.im.internal.tool.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("SetTextI18n")
public class GroupChatActivity extends BaseChatActivity {

    /**
     * Holds the group from the latest loadGroupInfo callback and is null until then. Most methods
     * below return early while it is null, and getGroupRole falls back to role 0.
     */
    public GroupEntity groupEntity;

    public GroupChatCallPanelAdapter callPanelAdapter;
    public BasePopupView menuPopup;
    public MessageAtPickerPopup atPickerPopup;
    /**
     * Non-null only after applyCallContent accepts a call for this chat that the user has not
     * joined. onCallClick refuses to start a call while it is set, and clearCallState resets
     * it.
     */
    public MsgBizCallContent callContent;
    /**
     * At most one countdown runs, because applyForbidState cancels any previous timer before
     * scheduleEstoppelCountdown can create a new one.
     */
    public Timer estoppelTimer;
    /**
     * Recomputed by every updateNetCallState call. It gates onCallClick and decides whether
     * updateCallPanelVisibility may show the panel.
     */
    public boolean callEnabled = true;
    /**
     * Starts true, so call content is ignored unless initView reads a boot config whose video
     * source value differs from "0".
     */
    public boolean videoSourceBlocked = true;

    /**
     * 联系人详情 Activity 结果处理
     */
    public final ActivityResultLauncher<Intent> contactDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only a RESULT_OK from the contact detail screen reloads history; a cancelled
                    // result leaves the list as it is.
                    if (result.getResultCode() == RESULT_OK) {
                        loadChatHistory();
                    }
                }
            });

    /**
     * 群设置 Activity 结果处理
     */
    public final ActivityResultLauncher<Intent> groupSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                handleClearHistoryResult(result);
            });

    /**
     * Reacts only when the settings screen returns RESULT_OK with isClearHistory set. The adapter
     * data is emptied before loadMessages(true, null) runs, so rows from before the clear do not
     * stay on screen.
     */
    private void handleClearHistoryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("isClearHistory", false)) {
                messageAdapter.getData().clear();
                loadMessages(true, null);
            }
        }
    }

    @Override
    public void initView() {
        // Set before super.initView so that any use of the flag during base setup already sees
        // group mode.
        isGroupChat = true;
        super.initView();
        mBinding.tvNickname.setText("" + chatName);
        mBinding.tvIp.setVisibility(View.GONE);
        initCallPanel();
        mBinding.ivChatSchedule.setVisibility(View.GONE);
        // If any level of the boot config chain is missing, the exception is swallowed and
        // videoSourceBlocked keeps its default of true.
        try {
            videoSourceBlocked = SpManager.getInstance().getBootInfo().getConfigInfo().getVideo_source_config().equals("0");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onEvent() {
        super.onEvent();
        click(mBinding.btGroupNoticeClose, this::markNoticeRead);
        click(mBinding.areaGroupNotice, this::onGroupNoticeClick);
        //加载群信息
        loadGroupInfo(true, true, false);
        //监听相关事件
        OIM.getInstance().getMessageManager().setOnHistoryReloadListener(() -> loadChatHistory());
        OIM.getInstance().getMessageManager().setOnSenderMessagesRemovedListener(this::removeMessagesFromSenders);
    }

    /**
     * Drops every message whose sender matches any id in the array, then redraws the whole
     * adapter. For example, ids {"a"} against messages from a, b, a removes two and keeps b. A
     * null array does nothing, and an empty array removes nothing but still triggers the refresh.
     */
    public final void removeMessagesFromSenders(String[] senderIds) {
        if (senderIds != null) {
            //清除消息
            for (MessageModel msg : messages) {
                for (String s : senderIds) {
                    if (msg.getSenderId().equals(s)) {
                        messages.remove(msg);
                    }
                }
            }
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callbacks set in onEvent and stops any running mute countdown.
        OIM.getInstance().getMessageManager().setOnHistoryReloadListener(null);
        OIM.getInstance().getMessageManager().setOnSenderMessagesRemovedListener(null);
        cancelEstoppelTimer();
    }

    /**
     * Exceptions are swallowed. Once the field is null, further calls do nothing.
     */
    public final void cancelEstoppelTimer() {
        try {
            if (estoppelTimer != null) {
                estoppelTimer.cancel();
                estoppelTimer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Refreshes only when the base class has flagged needRefresh and the screen has just
        // become visible; refreshKey is passed through unchanged.
        if (needRefresh && isVisibleToUser) {
            refreshChatData(refreshKey);
        }
    }

    /**
     * 刷新禁言状态
     */
    public final void refreshForbidStatus() {
        // A failed request is ignored, so the banner keeps whatever state it last had.
        ChatBusinessTaskUtils.getInstance().getGroupForbid(chatId, new GroupGetForbidListener() {
            @Override
            public void onSuccess(boolean groupEstoppel, boolean userEstoppel, long time, long estoppelTime) {
                applyForbidState(groupEstoppel, userEstoppel, time, estoppelTime);
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @Override
    public boolean handleSystemMessage(MessageModel messageVO) {
        // Messages of type 8 with a backMsgType of zero or less return true straight away, before
        // any call or display-type handling.
        if (messageVO.getMessageType() == 8 && messageVO.getBackMsgType() <= 0) {
            return true;
        }
        // Type 20 carries a MsgBizCallContent. Call type 1 replaces the whole call, types 3, 4, 5,
        // 7 and 12 remove changed members, 9 and 10 add them, and 11 clears the panel. Only types
        // 1 and 11 return false; every other call type, including unknown ones, returns true.
        if (messageVO.getMessageType() == 20) {
            MsgBizCallContent callContent = (MsgBizCallContent) messageVO.getMessageTypeBaseModel();
            switch (callContent.getCallType()) {
                case 1:
                    applyCallContent(callContent);
                    return false;
                case 3:
                case 4:
                case 5:
                case 7:
                case 12:
                    updateCallMembers(callContent, false);
                    return true;
                case 9:
                case 10:
                    updateCallMembers(callContent, true);
                    return true;
                case 11:
                    clearCallState();
                    return false;
                default:
                    return true;
            }
        }

        // Other messages are handled by display type. An unlisted type hits the final else and
        // returns false. A listed branch that does not return early falls through to the return
        // true at the end. Many branches return false only while the group's inform status is on.
        int type = messageVO.getDisplayType();
        if (type == 2031) {
            showErrorDialog(StringUtils.getString(R.string.chat_msg_group_quit_by_me), false);
            return false;
        } else if (type == 2041) {
            // While inform status is on, a blocking error dialog is shown. Otherwise local history
            // is cleared quietly and the message returns true. Display type 205 below follows the
            // same pattern.
            if (isGroupInformEnabled()) {
                showErrorDialog(StringUtils.getString(R.string.chat_msg_group_quite_already), false);
                return false;
            } else {
                clearLocalHistory();
                return true;
            }
        } else if (type == 2071 || type == 207 || type == 2212 || type == 2213) {
            // These display types only refresh the mute banner from the server.
            refreshForbidStatus();
            if (isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 2111 || type == 206 || type == 211) {
            // reloadGroupInfoWithCall(true) also refreshes the mute state, and history is reloaded
            // from the oldest loaded message.
            reloadGroupInfoWithCall(true);
            loadChatHistory();
            if (messageVO.isNeedShow() && isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 2061) {
            reloadGroupInfoWithCall(true);
            loadChatHistory();
        } else if (type == 2151 || type == 2152 || type == 2153 || type == 2154 || type == 2155
                || type == 215 || type == 203 || type == 204 || type == 2032 || type == 2042) {
            // Group info is reloaded without a mute refresh. The message returns false only if it
            // is marked to be shown and inform status is on.
            reloadGroupInfoWithCall(false);
            if (messageVO.isNeedShow() && isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 219 || type == 2131 || type == 208 || type == 213) {
            // Same request as reloadGroupInfoWithCall(false): no mute refresh and no call fetch.
            loadGroupInfo(false, false, false);
            if (isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 2091) {
            clearUnread();
        } else if (type == 2121) {
            setPrivateChat(false);
        } else if (type == 212) {
            setPrivateChat(true);
        } else if (type == 238) {
            setGroupInformStatus(true);
        } else if (type == 2381) {
            setGroupInformStatus(false);
        } else if (type == 236) {
            setMessageInform(true);
        } else if (type == 2361) {
            setMessageInform(false);
        } else if (type == 234) {
            updateNetCallState(true);
        } else if (type == 2341) {
            updateNetCallState(false);
        } else if (type == 2044) {
            // Converted to a MsgBean so removeUsersFromMessage can parse the JSON content for the
            // user ids whose messages should disappear.
            MsgBean msg = OIMMsgBeanConverterUtils.toMsgBean(messageVO);
            removeUsersFromMessage(msg);
            reloadGroupInfoWithCall(false);
            if (messageVO.isNeedShow() && isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 210) {
            // The system content text is the new group name; it updates chatName, the cached
            // entity and the title.
            MsgSystemContent msgSystemContent = (MsgSystemContent) messageVO.getMessageTypeBaseModel();
            setGroupName(msgSystemContent.getContent());
            if (isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 231) {
            MsgSystemContent msgSystemContent = (MsgSystemContent) messageVO.getMessageTypeBaseModel();
            setGroupAvatar(msgSystemContent.getContent());
            if (isGroupInformEnabled()) {
                return false;
            }
        } else if (type == 205) {
            if (isGroupInformEnabled()) {
                showErrorDialog(StringUtils.getString(R.string.chat_msg_group_del_already), false);
                return false;
            } else {
                clearLocalHistory();
                return true;
            }
        } else if (type == 209) {
            showErrorToast(StringUtils.getString(R.string.chat_group_error_interdiction));
        } else if (type == 200) {
            // Returns true exactly when the message is not marked to be shown.
            return !messageVO.isNeedShow();
        } else if (type == 220 || type == 232 || type == 2201) {
            if (isGroupInformEnabled()) {
                return false;
            }
        } else {
            return false;
        }
        // Reached by listed branches that did not return earlier.
        return true;
    }

    /**
     * 设置群通知状态
     *
     * @param status 通知状态
     */
    public final void setGroupInformStatus(boolean status) {
        // Changes only the cached entity. Nothing is stored here, and the change is lost if no
        // group has loaded yet.
        if (groupEntity != null) {
            groupEntity.setIsGroupInformStatus(status);
        }
    }

    /**
     * 是否开启群通知
     */
    public final boolean isGroupInformEnabled() {
        // Reports false while no group is loaded, so the inform-dependent branches in
        // handleSystemMessage fall through to true.
        if (groupEntity != null) {
            return groupEntity.isGroupInformStatus();
        }
        return false;
    }

    /**
     * Builds the title as name plus a member count suffix. The suffix is shown when the show-count
     * setting is on. Otherwise it is shown if the boot config exists with
     * OnlyAllowAdminViewGroupPersonCount not equal to 1, or if the user has role 1 or 2. For
     * example, "Team" with 12 members gives "Team(12)".
     */
    public final void setGroupName(String name) {
        chatName = name;
        if (groupEntity != null) {
            groupEntity.setGroupName(name);
            String memberStr;
            if (SpManager.getInstance().isShowGroupMemberCount()) {
                memberStr = "(" + groupEntity.getMemberCount() + ")";
            } else {
                BootInfo bootInfo = SpManager.getInstance().getBootInfo();
                // When bootInfo or its config is null, only users with role 1 or 2 see the count.
                memberStr = ((bootInfo != null &&
                        null != bootInfo.getConfigInfo() &&
                        bootInfo.getConfigInfo().getOnlyAllowAdminViewGroupPersonCount() != 1) ||
                        getGroupRole() == 2 ||
                        getGroupRole() == 1) ? "(" + groupEntity.getMemberCount() + ")" : "";
            }
            mBinding.tvNickname.setText(name + memberStr);
            if (!TextUtils.isEmpty(memberStr)) {
                // The ellipsis pass is posted to a later UI-thread turn, with name and suffix
                // passed separately, and only when a suffix exists.
                mBinding.tvNickname.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageExtUtils.setEllipsizedFileName(mBinding.tvNickname, name, memberStr, 0);
                    }
                });
            }
        } else {
            // With no group loaded, the bare name is shown.
            mBinding.tvNickname.setText(name);
        }
    }

    public final void setGroupAvatar(String avatar) {
        chatAvatar = avatar;
        if (groupEntity != null) {
            groupEntity.setGroupAvatar(avatar);
        }
    }

    public final void updateNetCallState(boolean netCall) {
        // With no boot config, or with EnableAudioAndVideoCalls equal to 1, the group's netCall
        // flag is kept. Role 1 and role 2 users can always call, and others only when netCall is
        // false; for example, role 0 with netCall true gives callEnabled false. Any other config
        // value forces calls off and clears netCall on the entity.
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        if (bootInfo == null ||
                null == bootInfo.getConfigInfo() ||
                bootInfo.getConfigInfo().getEnableAudioAndVideoCalls() == 1) {
            if (groupEntity != null) {
                groupEntity.setNetCall(netCall);
            }
            callEnabled = getGroupRole() == 2 || getGroupRole() == 1 || !netCall;
        } else {
            if (groupEntity != null) {
                groupEntity.setNetCall(false);
            }
            callEnabled = false;
        }


        // Bottom-bar menu entries 1001 and 1002 both follow callEnabled. The panel is then
        // re-evaluated, so turning calls off also hides a visible call panel.
        mBinding.chatBottomBar.setMenuVisibility(1001, callEnabled);
        mBinding.chatBottomBar.setMenuVisibility(1002, callEnabled);
        updateCallPanelVisibility();
    }

    public final void setPrivateChat(boolean privateChat) {
        if (groupEntity != null) {
            groupEntity.setPrivateChat(privateChat);
        }
    }

    public final void updateNoticeBar() {
        // The bar appears only for a notice with a non-empty id. setNoticeVisible(true) runs even
        // in multi-select mode, where the bar itself stays hidden.
        if (groupEntity != null && groupEntity.getGroupNotice() != null
                && !TextUtils.isEmpty(groupEntity.getGroupNotice().getNoticeId())) {
            GroupEntity.GroupNoticeDTO groupNotice = groupEntity.getGroupNotice();
            setNoticeVisible(true);
            if (messageAdapter != null && messageAdapter.isInSelectMode()) {
                mBinding.areaGroupNotice.setVisibility(View.GONE);
                return;
            }
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
            mBinding.tvGroupNotice.setText(TranslateLanguageHelper.getNoticeContent(groupNotice));
        } else {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            setNoticeVisible(false);
        }
    }

    @Override
    public void updateNoticeVisibility(boolean expand) {
        // When expanded, the bar is hidden and its text cleared. When collapsed, it comes back
        // only if the cached group still has a notice with an id.
        if (expand) {
            mBinding.areaGroupNotice.setVisibility(View.GONE);
            mBinding.tvGroupNotice.setText("");
        } else {
            if (groupEntity == null) return;
            GroupEntity.GroupNoticeDTO notice = groupEntity.getGroupNotice();
            if (notice == null || TextUtils.isEmpty(notice.getNoticeId())) return;
            mBinding.areaGroupNotice.setVisibility(View.VISIBLE);
            mBinding.tvGroupNotice.setText(TranslateLanguageHelper.getNoticeContent(notice));
        }
    }

    /**
     * The keyboard is hidden and any old countdown cancelled first. Then exactly one banner state
     * is chosen in order: a group-wide mute applies only to role 0 users. A personal mute is
     * ignored for role 2 users; estoppelTime -1 means permanent, and more than 1000 ms left means
     * timed. For example, time 10000 with estoppelTime 70000 gives 60000 ms left, which selects
     * the timed banner and starts a countdown.
     */
    public final void applyForbidState(boolean mute, boolean forbidden, long time, long estoppelTime) {
        KeyboardUtils.hideSoftInput(mBinding.chatBottomBar.getInput());
        cancelEstoppelTimer();
        if (groupEntity == null) return;
        boolean isNormalMember = groupEntity.getUserGroupRole() == 0;
        if (mute && isNormalMember) {
            mBinding.chatBottomBar.showPrivateChatHint(getString(R.string.chat_group_estoppel));
        } else if (groupEntity.getUserGroupRole() != 2 &&
                forbidden && estoppelTime == -1L) {
            mBinding.chatBottomBar.showPrivateChatHint(getString(R.string.chat_group_estoppel_single_forever));
        } else if (groupEntity.getUserGroupRole() != 2 &&
                forbidden && estoppelTime - time > 1000) {
            mBinding.chatBottomBar.showPrivateChatHint(getString(R.string.chat_group_estoppel_singling));
            scheduleEstoppelCountdown(estoppelTime);
        } else {
            mBinding.chatBottomBar.showChatArea();
        }
    }

    /**
     * Ticks immediately, then every 1000 ms on the Timer's own thread, posting UI work through
     * ThreadUtils.runOnUiThread. Remaining time uses TimeUtils.currentTime, not the time argument.
     * For example, 2500 ms left shows a countdown, 1500 ms shows another, and 500 ms triggers
     * finishCountdown.
     */
    public final void scheduleEstoppelCountdown(long estoppelTime) {
        try {
            estoppelTimer = new Timer();
            estoppelTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long value = estoppelTime - TimeUtils.currentTime();
                    if (value > 1000L) {
                        ThreadUtils.runOnUiThread(() -> showCountdown(value));
                    } else {
                        ThreadUtils.runOnUiThread(this::finishCountdown);
                    }
                }

                public final void showCountdown(long value) {
                    mBinding.chatBottomBar.setPrivateChatText(getString(R.string.chat_group_estoppel_singling) + " " + TimeFormatUtil.formatCountdown(value));
                }

                public final void finishCountdown() {
                    // Clearing both flags hides the banner, and the cancelEstoppelTimer call
                    // inside applyForbidState stops this timer.
                    applyForbidState(false, false, 0, 0);
                }
            }, 0, 1000L);
        } catch (Exception e) {
        }
    }

    /**
     * 刷新群信息
     */
    @Override
    public void refreshGroupState() {
        // Reloads everything, including mute and call state. The error dialogs get
        // remindSystemDelete set only while inform status is off.
        loadGroupInfo(true, true, !isGroupInformEnabled());
    }

    /**
     * 刷新群信息
     */
    public final void reloadGroupInfoWithCall(boolean forceRefresh) {
        // applyCallState is always false here, so call state is never fetched; only the mute
        // refresh depends on the argument.
        loadGroupInfo(forceRefresh, false, false);
    }

    /**
     * 加载群信息
     *
     * @param forceRefresh       为 true 时刷新禁言状态
     * @param applyCallState     为 true 时获取群通话状态
     * @param remindSystemDelete 传给错误弹窗
     */
    public final void loadGroupInfo(boolean forceRefresh, boolean applyCallState, boolean remindSystemDelete) {
        // The fresh entity replaces the cache before anything else, because setGroupName,
        // updateNetCallState, updateNoticeBar and getGroupRole all read it. The order of UI
        // updates follows from that.
        OIM.getInstance().getGroupManager().getGroupInfo(chatId, new SimpleGroupGetInfoListener() {
            @Override
            public void onSuccess(GroupEntity groupEntity) {
                GroupChatActivity.this.groupEntity = groupEntity;
                messageAdapter.setShowTime(GroupChatActivity.this.groupEntity.isActiveEnabled());
                messageAdapter.notifyDataSetChanged();
                long canMsgTime = groupEntity.getCanMsgTime();
                // A canMsgTime of 0 is ignored. A non-zero value is applied and saved only when it
                // differs from the stored one, so repeat loads do not call showCanMsgTime again.
                if (canMsgTime != 0 && SpManager.getInstance().getCanMsgTime(chatId) != canMsgTime) {
                    showCanMsgTime(canMsgTime, 0);
                    SpManager.getInstance().saveCanMsgTime(chatId, canMsgTime);
                }
                refreshTitle();
                setGroupName(groupEntity.getGroupName());
                setGroupAvatar(groupEntity.getGroupAvatar());
                updateNetCallState(groupEntity.isNetCall());
                updateNoticeBar();
                if (forceRefresh) {
                    refreshForbidStatus();
                }
                if (applyCallState) {
                    loadCallInfo();
                }
                // The schedule icon stays hidden for role 0 users and appears for every other
                // role.
                mBinding.ivChatSchedule.setVisibility(groupEntity.getUserGroupRole() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onGroupError(GroupEntity groupEntity, int code) {
                // The error entity may be null, in which case the title is left as is. Codes -1,
                // -2 and -4 show dialogs, -3 shows a toast, and any other code only hides the
                // schedule icon.
                GroupChatActivity.this.groupEntity = groupEntity;
                if (GroupChatActivity.this.groupEntity != null) {
                    refreshTitle();
                    setGroupName(groupEntity.getGroupName());
                    updateNetCallState(groupEntity.isNetCall());
                }
                mBinding.ivChatSchedule.setVisibility(View.GONE);
                switch (code) {
                    case -1:
                        showErrorDialog(StringUtils.getString(R.string.business_code_41002), remindSystemDelete);
                        break;
                    case -2:
                        showErrorDialog(StringUtils.getString(R.string.chat_msg_group_del_already), remindSystemDelete);
                        break;
                    case -3:
                        showErrorToast(StringUtils.getString(R.string.chat_group_error_interdiction));
                        break;
                    case -4:
                        showErrorDialog(StringUtils.getString(R.string.chat_group_error_not_in), remindSystemDelete);
                        break;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // On a plain request failure, the title is rebuilt from the current chatName and
                // the cached entity.
                setGroupName(chatName);
                refreshTitle();
            }
        });
    }

    @Override
    public void onAtClick() {
        // Nothing is fetched before group info has loaded, or for role 0 users in a private-chat
        // group. A successful list is cached on the entity and then opens the mention picker.
        if (groupEntity == null) return;
        if (groupEntity.isPrivateChat() && getGroupRole() == 0) {
            return;
        }
        OIM.getInstance().getGroupMemberManager().getMemberList(chatId, new GroupGetMemberListener() {

            @Override
            public void onSuccess(List<GroupMember> oimGroupMembers) {
                groupEntity.setGroupMemberList(oimGroupMembers);
                showAtPicker(oimGroupMembers);
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.showText(BusinessCodeManager.getInstance().getMessage(code, msg));
            }
        });
    }

    /**
     * 所有管理员
     */
    @Override
    public boolean isAdminRole() {
        // Role 1 and role 2 count as admin roles; canOperateMember and canRecallMessage still give
        // role 2 wider rights.
        return getGroupRole() == 1 || getGroupRole() == 2;
    }

    /**
     * The first entry, with id "-1", is the mention-everyone option, and role 3 members are
     * skipped. The popup is created once and then reused by swapping its data. A null list shows a
     * failure toast instead.
     */
    public final void showAtPicker(List<GroupMember> oimGroupMembers) {
        if (oimGroupMembers == null) {
            ToastUtil.showRes(R.string.chat_message_toast_get_group_member_fail);
            return;
        }
        List<MessageAtPickerPopup.AtPickerVO> atMembers = new CopyOnWriteArrayList<>();
        atMembers.add(new MessageAtPickerPopup.AtPickerVO("-1", null, getString(R.string.chat_group_at_all)));
        for (GroupMember member : oimGroupMembers) {
            if (member.getRole() == 3) {
                continue;
            }
            atMembers.add(new MessageAtPickerPopup.AtPickerVO(member.getUserUid(), member.getUserAvatar(), member.getUserNickname(),
                    member.getRealSendName(), member.getNicknameInGroup(), member.getRoleName(),
                    member.getRoleNameEn(), member.getHeadWearUrl()));
        }
        if (atPickerPopup == null) {
            atPickerPopup = new MessageAtPickerPopup(this, atMembers, chatId,
                    getNavigationBarHeightApi15(), new MessageAtPickerPopup.OnPickerListener() {
                @Override
                public void onPicked(MessageAtPickerPopup.AtPickerVO vo) {
                    onAtPicked(vo);
                }
            });
        } else {
            atPickerPopup.setData(atMembers);
        }
        KeyboardUtils.hideSoftInput(getWindow());
        new XPopup.Builder(this).g(false)
                .m(true).asCustom(atPickerPopup).show();
    }

    @Override
    public void onCallClick(boolean isVideo) {
        if (!callEnabled) {
            ToastUtil.showRes(R.string.chat_call_close);
            return;
        }
        if (callContent != null) {
            ToastUtil.showRes(R.string.chat_call_group_already_have_call);
            return;
        }
        if (CallAbilityManager.getInstance().isCalling()) {
            ToastUtil.showRes(R.string.chat_call_on_calling);
            return;
        }
        Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactRemoveActivity");
        intent.putExtra("mChatId", chatId);
        intent.putExtra("isGroupCall", true);
        intent.putExtra("isGroupCallVideo", isVideo);
        intent.putExtra("invitedContactIds", CollectionUtils.newArrayListNotNull(this.userInfo == null ? "" : this.userInfo.getUserUid()));
        startActivity(intent);
    }

    /**
     * Sets up a six-column member grid with 5 dp spacing. The header background follows the
     * panel's expand state, and the join button is wired to joinGroupCall.
     */
    public final void initCallPanel() {
        mBinding.areaCallPanel.setStatusChangeListener(this::updateCallHeaderBackground);
        click(mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join), this::onCallJoinClick);
        callPanelAdapter = new GroupChatCallPanelAdapter(R.layout.item_chat_call_panel);
        RecyclerView rv = mBinding.areaCallPanel.getContentLayout().findViewById(R.id.rv_call_content);
        rv.setLayoutManager(new GridLayoutManager(this, 6));
        rv.addItemDecoration(new GridSpacingItemDecoration(6,
                SizeUtils.dp2px(5), false));
        rv.setAdapter(callPanelAdapter);
    }

    public final void updateCallHeaderBackground(boolean show) {
        View header = mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.area_call_header);
        header.setBackgroundResource(show ? R.drawable.bg_chat_call_panel_top : R.drawable.bg_chat_call_panel_normal);
    }

    /**
     * Blocked or null content clears callContent. Content for another chat is ignored. If the
     * user's own id is already among the members, the call is not stored, so the panel stays as it
     * was. In multi-select mode the call is stored but the panel is kept hidden.
     */
    public final void applyCallContent(MsgBizCallContent bizCallContent) {
        if (videoSourceBlocked || bizCallContent == null) {
            callContent = null;
            return;
        }
        if (!chatId.equals(bizCallContent.getChatId())) {
            return;
        }
        CallMemberDTO user = new CallMemberDTO();
        user.setId(this.userInfo == null ? "" : this.userInfo.getUserUid());
        // A probe member carrying only the user's id is matched against the list, so the match
        // depends on CallMemberDTO equality.
        if (bizCallContent.getMembers().contains(user)) {
            return;
        }
        callContent = bizCallContent;
        if (messageAdapter != null && messageAdapter.isInSelectMode()) {
            mBinding.areaCallPanel.setVisibility(View.GONE);
            return;
        }
        mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.iv_call_header_mode).setBackgroundResource(bizCallContent.isVideo() ? R.drawable.ic_call_video : R.drawable.ic_call_audio);
        callPanelAdapter.setList(bizCallContent.getMembers());
        updateCallPanelVisibility();
        updateCallHeader(bizCallContent.isVideo());
    }

    public final void clearCallState() {
        // Collapses and hides the panel and empties the member list, so updateCallPanelVisibility
        // will keep it hidden until new content arrives.
        callContent = null;
        mBinding.areaCallPanel.hide(true);
        mBinding.areaCallPanel.setVisibility(View.GONE);
        callPanelAdapter.getData().clear();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateCallMembers(MsgBizCallContent bizCallContent, boolean add) {
        if (videoSourceBlocked) {
            return;
        }
        if (!chatId.equals(bizCallContent.getChatId())) {
            return;
        }
        if (callContent == null || mBinding.areaCallPanel.getVisibility() != View.VISIBLE) {
            loadCallInfo();
            return;
        }

        // A missing changed-member list returns before any redraw or header update.
        if (bizCallContent.getChangedMembers() == null) return;
        for (CallMemberDTO member : bizCallContent.getChangedMembers()) {
            if (add) {
                if (!callPanelAdapter.getData().contains(member)) {
                    callPanelAdapter.getData().add(member);
                }
            } else {
                callPanelAdapter.getData().remove(member);
            }
        }
        callPanelAdapter.notifyDataSetChanged();
        updateCallHeader(bizCallContent.isVideo());
    }

    /**
     * An emptied member list clears the call state, and the header then shows the current count
     * formatted into the video or voice string.
     */
    public final void updateCallHeader(boolean video) {
        if (callPanelAdapter.getData().isEmpty()) {
            clearCallState();
        }
        ((TextView) mBinding.areaCallPanel.getHeaderLayout().findViewById(R.id.tv_call_header_content))
                .setText(StringUtils.getString(video ? R.string.chat_call_on_video_call : R.string.chat_call_on_voice_call, callPanelAdapter.getData().size()));
    }

    /**
     * The panel is visible only while calls are enabled and at least one member is listed.
     */
    public final void updateCallPanelVisibility() {
        if (callEnabled && !callPanelAdapter.getData().isEmpty()) {
            mBinding.areaCallPanel.setVisibility(View.VISIBLE);
        } else {
            mBinding.areaCallPanel.setVisibility(View.GONE);
        }
    }

    public final void onCallJoinClick(View view) {
        joinGroupCall();
    }

    /**
     * Joining requires a visible panel. It is refused when the listed members already number 20 or
     * more. The call's chat id and room id are passed to CallAbilityManager along with its video
     * flag.
     */
    public final void joinGroupCall() {
        if (mBinding.areaCallPanel.getVisibility() != View.VISIBLE) return;
        if (callPanelAdapter == null) return;
        if (!videoSourceBlocked && callContent == null) {
            ToastUtil.showRes(R.string.chat_call_get_info_failed);
            return;
        }
        if (callPanelAdapter.getData().size() >= ContactRemoveActivity.MAX_CALL_MEMBERS) {
            ToastUtil.showText(StringUtils.getString(com.melvavel.imsdk.contact.R.string.contact_group_call_num));
            return;
        }
        CallAbilityManager.getInstance().joinGroupCall(callContent.isVideo(), callContent.getChatId(), callContent.getRoomId());
    }

    /**
     * The fetch flag is the inverse of videoSourceBlocked. Success passes the content to
     * applyCallContent, video or not, and failures are ignored.
     */
    public final void loadCallInfo() {
        // 获取当前群通话状态
        ChatBusinessTaskUtils.getInstance().getGroupCall(chatId, !videoSourceBlocked, new GroupGetChatCallListener() {

            @Override
            public void onSuccess(boolean isVideo, MsgBizCallContent bizCallContent) {
                applyCallContent(bizCallContent);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public final void applyHistoryMessages(List<MessageModel> history) {
        messageAdapter.setMessages(history);
    }

    /**
     * Requests history relative to the first message in the adapter, or from 0 when the list is
     * empty. For example, a first message with time 1000 asks from 1000. The result replaces the
     * adapter's messages.
     */
    public final void loadChatHistory() {
        // 获取聊天记录
        long loadTime = messageAdapter.getItemCount() == 0 ? 0 : messageAdapter.getMessage(0).getMsgTime();
        OIM.getInstance().getMessageManager().getChatHistory(chatId, isGroupChat, loadTime, new GetChatHistoryCallback() {
            @Override
            public void onSuccess(List<MsgBean> msgBeans, boolean haveSelfMsg, boolean isAll) {
                applyHistoryMessages(OIMMsgBeanConverterUtils.toMessageModels(msgBeans));
            }
        });
    }

    /**
     * 打开群设置
     */
    @Override
    public void onSettingClick() {
        // The settings result comes back through groupSettingLauncher, which may clear and reload
        // the history.
        groupSettingLauncher.launch(GroupChatSettingActivity.createIntent(this, chatId, chatName, chatAvatar));
    }

    /**
     * 打开群公告列表
     */
    private void onGroupNoticeClick(View view) {
        // Does nothing until group info has loaded.
        if(groupEntity == null || chatId == null) return;
        GroupNoticeListActivity.start(this, chatId, getGroupRole());
    }

    @Override
    public int getGroupRole() {
        // Users are treated as role 0 until group info arrives.
        return groupEntity != null ? groupEntity.getUserGroupRole() : 0;
    }

    @Override
    public boolean checkSendPermission() {
        // Role 1 and role 2 users skip the rate check from canSendMessage. Every granted send
        // records the same timestamp in SpManager, the cached entity and the group manager.
        if (getGroupRole() == 1 || getGroupRole() == 2 || SpManager.getInstance().canSendMessage(chatId)) {
            long now = TimeUtils.currentTime();
            SpManager.getInstance().saveLastSendTime(chatId, now);
            if (groupEntity != null) {
                groupEntity.setLocalSendTime(now);
            }
            OIM.getInstance().getGroupManager().setLocalSendTime(chatId, now);
            return true;
        } else {
            ToastUtil.showRes(R.string.chat_send_msg_too_fast);
            return false;
        }
    }

    @Override
    public void showMessageMenu(View view, MessageModel messageVO) {
        // The sender of the user's own messages is resolved through UserInfoUtil. Mentioning is
        // offered only for other users' messages from senders found in the group who are not role
        // 3.
        String senderId = messageVO.isMeSend() ? UserInfoUtil.getUserId() : messageVO.getSenderId();
        GroupMember senderMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, senderId);
        boolean canOperate = canOperateMember(messageVO, senderMember);
        boolean enableAt = senderMember != null && !messageVO.isMeSend() && messageVO.getGroupMemberRole() != 3;
        showMemberMenu(view, enableAt, canOperate, messageVO, senderMember);
    }

    @Override
    public void onLinkItemClick(int index, ChatLinkRvAdapter.ChatLinkVO vo) {
        // Link type 2 opens the notice list with the user's role; every other type goes to the
        // base handler.
        if (vo.getType() == 2) {
            GroupNoticeListActivity.start(this, chatId, getGroupRole());
            return;
        }
        super.onLinkItemClick(index, vo);
    }

    @Override
    public void openSenderContactDetail(MessageModel messageVO) {
        // Role 3 senders and members with roleId 0 never open a detail screen. Otherwise the
        // screen opens when the viewing setting allows it, when the group is not private, or when
        // the user's role is not 0.
        if (groupEntity == null) return;
        String senderId = messageVO.isMeSend() ? UserInfoUtil.getUserId() : messageVO.getSenderId();
        GroupMember senderMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, senderId);

        if (3 == messageVO.getGroupMemberRole()) return;
        if (senderMember == null || senderMember.getRoleId() == 0) return;

        if (SpManager.getInstance().isAllowViewMemberDetail() || (!groupEntity.isPrivateChat() || getGroupRole() != 0)) {
            Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
            intent.putExtra("userId", senderId);
            intent.putExtra("groupId", chatId);
            contactDetailLauncher.launch(intent);
        }
    }

    /**
     * Role 2 may act on any sender except role 3 senders. Role 1 may act only on role 0 senders,
     * since the return parses as role 2, or role 1 and sender role 0. For example, role 1 against
     * a role 1 sender returns false.
     */
    public final boolean canOperateMember(MessageModel messageVO, GroupMember senderMember) {
        if (messageVO == null) return false;
        if (messageVO.isMeSend()) return false;
        if (messageVO.getGroupMemberRole() == 3) return false;
        if (getGroupRole() != 2 && getGroupRole() != 1) return false;
        if (senderMember == null) return false;
        return getGroupRole() == 2 || getGroupRole() == 1 && senderMember.getRole() == 0;
    }

    /**
     * Builds menu labels from string resources, and onMenuItemSelected tells the choices apart by
     * comparing the text against the same resources. Nothing is shown if the sender is unknown.
     */
    public final void showMemberMenu(View view, boolean enableAt, boolean canOperate, final MessageModel messageVO, final GroupMember senderMember) {
        if (senderMember == null) return;
        List<String> menuList = new ArrayList<>();
        if (enableAt) {
            menuList.add("@" + senderMember.getRealSendName());
        }
        if (canOperate) {
            menuList.add(StringUtils.getString(R.string.contact_forbidden_forever));
            menuList.add(StringUtils.getString(R.string.contact_clear_user_messages));
        }
        menuPopup = new XPopup.Builder(this)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .n(false)
                .p(true)
                .atView(view)
                .asCustom(new GroupAvatarMenuPopupView(this)
                        .setMenuList(menuList)
                        .setOnItemSelectListener((position, s) -> onMenuItemSelected(messageVO, senderMember, position, s)));
        menuPopup.show();
    }

    /**
     * Opens the screen with id, name and avatar as extras; an empty id is ignored.
     */
    public static void startChat(Context context, String cid, String cname, String avatar) {
        if (TextUtils.isEmpty(cid)) return;
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", cid);
        intent.putExtra("chatName", cname);
        intent.putExtra("chatAvatar", avatar);
        context.startActivity(intent);
    }

    /**
     * 转到群聊页面并定位到指定消息
     */
    public static void startChatAtMessage(Context context, String cid, String cname, String avatar, MessageModel messageModel) {
        if (TextUtils.isEmpty(cid)) return;
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatId", cid);
        intent.putExtra("chatName", cname);
        intent.putExtra("chatAvatar", avatar);
        intent.putExtra("isComeInWithPosition", true);
        Bundle data = new Bundle();
        data.putSerializable("jumpMessageModel", messageModel);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    public void replayCallNotification() {
        if (callContent == null) return;
        applyCallContent(callContent);
    }

    /**
     * Repeats the permission rules from canOperateMember, because it is reached through menu text
     * matching. The sender is looked up afresh from the message's sender id before the
     * confirmation dialog appears.
     */
    public final void promptClearUserMessages(MessageModel messageVO) {
        if (messageVO == null) return;
        if (messageVO.isMeSend()) return;
        if (messageVO.getGroupMemberRole() == 3) return;
        if (getGroupRole() != 2 && getGroupRole() != 1) return;
        GroupMember senderMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, messageVO.getSenderId());
        if (senderMember == null) return;
        if (getGroupRole() != 2 && !(getGroupRole() == 1 && senderMember.getRole() == 0)) return;
        String title = getString(R.string.contact_clear_user_messages);
        String message = getString(R.string.contact_clear_user_messages_tips, senderMember.getRealShowName());
        Dialog dialog = new ShowDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setConfirmText(getString(R.string.sure))
                .setListener(new ShowDialog.OnListener() {
                    @Override
                    public void onConfirm() {
                        deleteMemberHistory(senderMember);
                    }

                    @Override
                    public void cancel() {
                    }
                }).create();
        // The dialog is shown only while the activity is not finishing.
        if (!dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same checks as promptClearUserMessages. This dialog cannot be dismissed by tapping outside
     * it, so the user has to confirm or cancel.
     */
    public final void promptForbidForever(MessageModel messageVO) {
        if (messageVO == null) return;
        if (messageVO.isMeSend()) return;
        if (messageVO.getGroupMemberRole() == 3) return;
        if (getGroupRole() != 2 && getGroupRole() != 1) return;
        GroupMember senderMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, messageVO.getSenderId());
        if (senderMember == null) return;
        if (getGroupRole() != 2 && !(getGroupRole() == 1 && senderMember.getRole() == 0)) return;
        String message = getString(R.string.contact_forbidden_forever_tips);
        Dialog dialog = new ShowDialog.Builder(this)
                .setTitle(message)
                .setCancelable(false)
                .setConfirmText(getString(R.string.sure))
                .setListener(new ShowDialog.OnListener() {
                    @Override
                    public void onConfirm() {
                        forbidMember(senderMember);
                    }

                    @Override
                    public void cancel() {
                    }
                }).create();
        if (!dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Deletes on the server first. Only on success are the sender's messages removed from the
     * local store through deleteMessagesBySenders and from the in-memory list.
     */
    public final void deleteMemberHistory(GroupMember senderMember) {
        String userUid = senderMember.getUserUid();
        HttpEngine.post(this, new GroupDeleteGroupMemberHistoryApi()
                        .setUid(JIMSdk.getInstance().getLoginInfo().getUid())
                        .setGroupId(chatId)
                        .setUserIds(CollectionUtils.newArrayList(senderMember.getUserUid())),
                new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {

                    @Override
                    public void onSucceed(HttpData<Object> data) {
                        String[] ids = new String[]{userUid};
                        OIM.getInstance().getMessageManager().deleteMessagesBySenders(chatId, ids);
                        removeMessagesFromSenders(ids);
                        ToastUtil.showRes(R.string.business_code_10000);
                    }
                });
    }

    /**
     * Sends forbid 1 with forbidTime -1, the same -1 that applyForbidState shows as a permanent
     * personal mute.
     */
    public final void forbidMember(GroupMember senderMember) {
        HttpEngine.post(this, new GroupSaveMemberForbidApi()
                        .setUid(JIMSdk.getInstance().getLoginInfo().getUid())
                        .setGroupId(chatId)
                        .setForbid(1)
                        .setForbidTime(-1)
                        .setUserIds(CollectionUtils.newArrayList(senderMember.getUserUid())),
                new SimpleHttpCallback<HttpData<GroupSaveMemberForbidApi.Response>>(new HttpListener<>()) {
                    @Override
                    public void onSucceed(HttpData<GroupSaveMemberForbidApi.Response> data) {
                        ToastUtil.showRes(R.string.business_code_10000);
                    }
                });
    }

    /**
     * Any label that matches neither admin action is treated as the mention entry and inserts an @
     * for the sender.
     */
    public final void onMenuItemSelected(MessageModel messageVO, GroupMember senderMember, int position, String text) {
        if (text.equals(StringUtils.getString(R.string.contact_clear_user_messages))) {
            promptClearUserMessages(messageVO);
        } else if (text.equals(StringUtils.getString(R.string.contact_forbidden_forever))) {
            promptForbidForever(messageVO);
        } else {
            mBinding.chatBottomBar.onMentionRequest(senderMember.getUserUid(), senderMember.getRealSendName());
        }
    }

    public final void setMessageInform(boolean messageInform) {
        if (groupEntity != null) {
            groupEntity.setMessageInform(messageInform);
        }
    }

    @Override
    public Pair<Boolean, Pair<Long, Long>> getActivityScores() {
        if (groupEntity == null) {
            return super.getActivityScores();
        }
        boolean activeEnabled = groupEntity.isActiveEnabled();
        GroupMember selfMember = OIM.getInstance().getGroupMemberManager().getMember(chatId, selfUid);
        if (selfMember == null) {
            return super.getActivityScores();
        }
        long activityScore = selfMember.getActivityScore();
        long dailyScore = selfMember.getDailyScore();
        return new Pair<>(activeEnabled, new Pair<>(activityScore, dailyScore));
    }

    @Override
    public boolean canRecallMessage(MessageModel messageVO, boolean recallEnabled) {
        if (!recallEnabled) return false;
        BootInfo bootInfo = SpManager.getInstance().getBootInfo();
        boolean groupMangerMessageRecallTime = bootInfo != null && bootInfo.getConfigInfo() != null
                && bootInfo.getConfigInfo().getGroupMangerMessageRecallTime() == 1;
        switch (getGroupRole()) {
            case 2:
                return messageVO.isMeSend() || groupMangerMessageRecallTime;
            case 1:
                return messageVO.isMeSend() || (groupMangerMessageRecallTime
                        && messageVO.getGroupMemberRole() != 2
                        && messageVO.getGroupMemberRole() != 1);
        }
        return messageVO.isMeSend() && canRecallByTime(messageVO, bootInfo);
    }

    /**
     * 查看群通告
     *
     * @param messageVO 查看的群告消息
     */
    @Override
    public void openGroupNotice(MessageModel messageVO) {
        // Messages without notice content leave the id empty, which shows the notice-deleted
        // toast.
        String noticeId = "";
        if (messageVO != null && messageVO.getMessageTypeBaseModel() instanceof MsgGroupNoticeContent) {
            noticeId = ((MsgGroupNoticeContent) messageVO.getMessageTypeBaseModel()).getNoticeId();
        }
        if (TextUtils.isEmpty(noticeId)) {
            ToastUtil.showRes(R.string.group_notice_deleted);
        } else {
            checkNoticeAndOpen(noticeId);
        }
    }

    @Override
    public void openContactDetailFromMessage(MessageModel messageVO) {
        Intent intent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        intent.putExtra("userId", MessageExtUtils.getCardInfo(messageVO, true).second);
        contactDetailLauncher.launch(intent);
    }

    /**
     * The loading dialog is hidden on both paths. Error code 41034 and a false result both mean
     * the notice was deleted, and other errors go to HttpExceptionHandler.
     */
    public final void checkNoticeAndOpen(String noticeId) {
        showLoadingDialog("");
        HttpEngine.get(this, new GroupNoticeCheckApi().setNoticeId(noticeId), new SimpleHttpCallback<HttpData<Boolean>>(new HttpListener<>()) {

            @Override
            public void onFail(Exception e) {
                GroupChatActivity.this.hideDialog();
                if (e instanceof ResultException &&
                        ((ResultException) e).getHttpData().getCode() == 41034) {
                    //群公告已被删除
                    ToastUtil.showRes(R.string.group_notice_deleted);
                    return;
                }
                HttpExceptionHandler.handle(e);
            }

            @Override
            public void onSucceed(HttpData<Boolean> data) {
                GroupChatActivity.this.hideDialog();
                if (data.getData()) {
                    GroupNoticeDetailsActivity.start(GroupChatActivity.this, chatId, GroupChatActivity.this.getGroupRole(), noticeId);

                } else {
                    //群公告已被删除
                    ToastUtil.showRes(R.string.group_notice_deleted);
                }
            }
        });
    }

    /**
     * The bar is hidden right after the read request is sent, without waiting for a response, and
     * the response is ignored.
     */
    private void markNoticeRead(View view) {
        if (groupEntity == null) return;
        if (groupEntity.getGroupNotice() == null) return;
        HttpEngine.post(this,
                new GroupNoticeReadApi()
                        .setUid(JIMSdk.getInstance().getLoginInfo().getUid())
                        .setGroupId(groupEntity.getGroupId())
                        .setNoticeId(groupEntity.getGroupNotice().getNoticeId()), new SimpleHttpCallback<HttpData<Object>>(new HttpListener<>()) {

            @Override
            public void onSucceed(HttpData<Object> data) {
            }
        });
        mBinding.areaGroupNotice.setVisibility(View.GONE);
    }

    /**
     * Parses the message content as JSON into GroupRemoveUserBean. Each id is turned into a string
     * with String.valueOf, so ["u1","u2"] becomes {"u1","u2"} before their messages are removed. A
     * null id list does nothing.
     */
    public final void removeUsersFromMessage(MsgBean msgBean) {
        if (msgBean == null) return;
        String content = msgBean.getContent();
        GroupRemoveUserBean bean = GsonUtils.getGson().fromJson(content, GroupRemoveUserBean.class);
        List<?> ids = bean.getUserIds();
        if (ids == null) return;
        String[] idArray = ids.stream().map(id -> String.valueOf(id)).toArray(String[]::new);
        removeMessagesFromSenders(idArray);
    }
}
