/*
 * Runs the file-helper conversation on top of the shared chat activity. It marks the chat as
 * neither group nor system, hides the schedule, IP, tips and call controls, and turns off message
 * selection, item clicks and menus. It can be opened plainly or with a message to jump to.
 * Settings, contact detail and forwarding each open another screen through a result launcher. An
 * OK result from settings reloads the messages, an OK result from contact detail updates the name
 * and avatar shown, and deletion removes messages after the user confirms.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.melvavel.base.utils.IntentUtil;
import com.melvavel.base.utils.LiveDataBus;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.databinding.ActivityBaseChatBinding;
import com.melvavel.im.chat.pop.MessageDeleteConfirmPopup;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.UserInfoUtil;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.blankj.utilcode.util.ArrayUtils;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

public class FileHelperChatActivity extends BaseChatActivity {
    /**
     * Receives the result of the settings screen opened by onSettingClick.
     */
    public ActivityResultLauncher<Intent> manageLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onManageResult);

    public ActivityResultLauncher contactDetailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only an OK result that carries data holds the edited avatar and display
                    // name. They are copied into the activity, the adapter and the title, and the
                    // whole list is redrawn.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null) {
                            String avatar = data.getStringExtra("avatar");
                            FileHelperChatActivity.this.chatAvatar = avatar;
                            messageAdapter.setChatAvatar(avatar);
                            String nickname = data.getStringExtra("nickOrRemark");
                            chatName = nickname;
                            messageAdapter.setChatName(nickname);
                            mBinding.tvNickname.setText(nickname);
                            messageAdapter.notifyDataSetChanged();
                        }

                    }
                }
            });

    public static void startFileHelperChat(Context context, String chatId, String chatName, String chatAvatar) {
        // An empty chat id launches nothing.
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        context.startActivity(intent);
    }

    /**
     * The jump target travels as a Serializable extra, and onVisibilityChanged scrolls to it.
     */
    public static void startFileHelperChatAtPosition(Context context, String chatId, String chatName, String chatAvatar, MessageModel jumpMessage) {
        if (TextUtils.isEmpty(chatId)) return;
        Intent intent = new Intent(context, FileHelperChatActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        // Marks the launch as one that expects a jump; the target message goes into the bundle
        // below.
        intent.putExtra("isComeInWithPosition", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("jumpMessageModel", jumpMessage);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        // 设置文件助手特定属性
        isGroupChat = false; // 非群聊
        // Both flags are set before super.initView so the base setup already sees a one-to-one,
        // non-system chat.
        isSystemChat = false;
        
        super.initView();

        // 设置会话名称
        mBinding.tvNickname.setText(chatName);

        // 隐藏一些不需要的功能
        mBinding.tvTips.setVisibility(View.GONE);

        mBinding.ivChatSchedule.setVisibility(View.GONE);
        mBinding.tvIp.setVisibility(View.GONE);
        messageAdapter.setFileHelper(true);
        mBinding.chatBottomBar.getVideoCallMenuWidget().setVisibility(View.GONE);
        mBinding.chatBottomBar.getVoiceCallMenuWidget().setVisibility(View.GONE);
        // Each showFileHelper event refreshes the chat while this activity's lifecycle is active,
        // unless SpManager.skipFileHelperRefresh is set.
        LiveDataBus.get().with("showFileHelper").observe(this, this::onFileHelperShown);
    }

    private void onFileHelperShown(Object any) {
        if (SpManager.skipFileHelperRefresh) return;
        refreshFileHelper();
    }

    @Override
    public boolean isFileHelperChat() {
        return true;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public void onMessageItemClick(View view, MessageModel messageModel) {

    }

    @Override
    public boolean canSelectMessage(MessageModel messageModel) {
        return false;
    }

    @Override
    public void onBlankStateChanged(boolean blankStateChanged) {

    }

    @Override
    public void onMessageListRefresh() {

    }

    @Override
    public void forwardSelectedMessages(ArrayList<String> messageFps, boolean isMergeMsg) {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        // The action code 275 and the isFileHelper flag are passed to the selector. The result
        // comes back through the inherited forwardLauncher.
        intent.putExtra("action", 275);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFpList", messageFps);
        intent.putExtra("isGroupMsg", isGroupChat);
        intent.putExtra("isMergeMsg", isMergeMsg);
        intent.putExtra("isFileHelper", true);

        forwardLauncher.launch(intent);
    }

    @Override
    public void showMessageMenu(View view, MessageModel messageModel) {

    }

    @Override
    public void onSettingClick() {
        // An OK result from the settings screen reloads the messages in onManageResult.
        Intent intent = SingleChatManageActivity.newIntent(this, chatId, chatName, chatAvatar, false, true);
        manageLauncher.launch(intent);
    }

    private void onManageResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // Reloads the messages from scratch after settings report a change.
            loadMessages(true, null);
        }
    }

    @Override
    public void showDeleteConfirm(boolean isMultiSelect, MessageModel single, List<MessageModel> selected) {
        MessageDeleteConfirmPopup confirmPopup = new MessageDeleteConfirmPopup(this, true);
        new XPopup.Builder(this).m(false).asCustom(confirmPopup).show();

        // The listener is attached after show and runs only when the user confirms.
        confirmPopup.setOnConfirmClickListener(deleteChat -> {
            deleteMessages(isMultiSelect, selected, single, deleteChat);
        });
    }

    private void deleteMessages(boolean isMultiSelect, List<MessageModel> selected, MessageModel single, boolean deleteChat) {
        // Both branches call removeMessages with true; a single message is wrapped in a one-item
        // list.
        if (isMultiSelect) {
            removeMessages(selected, true);
        } else {
            removeMessages(ArrayUtils.asArrayList(single), true);
        }
    }

    @Override
    public void openSenderContactDetail(MessageModel messageModel) {
        // The second element of the sender pair is the user id passed to the contact detail page.
        Pair<String, String> userInfo = MessageExtUtils.getSenderInfo(messageModel, true);
        Intent detailIntent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        detailIntent.putExtra("userId", userInfo.second);
        contactDetailLauncher.launch(detailIntent);
    }

    @Override
    public void openSelfContactDetail(MessageModel messageModel) {
        // Only messages sent by the current user open the user's own profile; other messages
        // return without launching anything.
        if (!messageModel.isMeSend()) {
            return;
        }
        String userId = UserInfoUtil.getUserId();
        Intent detailIntent = IntentUtil.createIntent("com.melvavel.imsdk.contact.activity.ContactDetailActivity");
        detailIntent.putExtra("userId", userId);
        contactDetailLauncher.launch(detailIntent);
    }

    @Override
    public void onVisibilityChanged(boolean resume) {
        // The scroll runs on the first resume only, so a later return keeps the user's place.
        if (isComeInWithPosition && resume) {
            isComeInWithPosition = false;
            scrollToMessage(jumpMessageModel);
        }
    }
}
