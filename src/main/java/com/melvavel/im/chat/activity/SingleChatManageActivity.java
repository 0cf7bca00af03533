/*
 * Shows a one-to-one chat's name and avatar plus an optional disabled label, with back and
 * clear-history actions. bindClearHistory is shared with GroupChatSettingActivity. After the user
 * confirms in a ShowDialog, it clears the chat named by the host intent's "chatId" extra. It then
 * returns RESULT_OK with "isClearHistory" set to true and finishes.
 */
package com.melvavel.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.view.ShowDialog;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivitySingleChatManageBinding;
import com.melvavel.jimsdk.imageloader.ImageLoader;
import com.owen.im.OIM;

public class SingleChatManageActivity extends BaseActivity<ActivitySingleChatManageBinding> {

    public static Intent newIntent(Context context, String chatId, String name, String avatar, boolean disabled) {
        // Delegates with isFileHelper false, so the disabled flag passes through unchanged.
        return newIntent(context, chatId, name, avatar, disabled, false);
    }

    public static Intent newIntent(Context context, String chatId, String name, String avatar, boolean disabled, boolean isFileHelper) {
        return new Intent(context, SingleChatManageActivity.class).putExtra("chatId", chatId)
                .putExtra("chatName", name).putExtra("chatAvatar", avatar)
                .putExtra("disabled", disabled && !isFileHelper);
    }

    @Override
    public void initView() {
        mBinding.tvName.setText(getIntent().getStringExtra("chatName"));
        mBinding.tvDisabled.setVisibility(getIntent().getBooleanExtra("disabled", false) ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().load(getIntent().getStringExtra("chatAvatar")).into(mBinding.ivAvatar);
    }

    @Override
    public void onEvent() {
        bindClearHistory(this, mBinding.ivBack, mBinding.tvClearHistory);
    }

    /**
     * The host activity must have been started with a "chatId" extra; without it getStringExtra
     * yields null and that null goes to clearChat.
     */
    static void bindClearHistory(BaseActivity<?> activity, View back, View clear) {
        activity.click(back, v -> activity.finish());
        activity.click(clear, v -> new ShowDialog.Builder(activity)
                .setTitle(activity.getString(R.string.chat_base_clear_history_tips))
                .setConfirmText(activity.getString(R.string.chat_base_clear_history))
                .setListener(() -> {
                    // Clearing happens only inside the dialog listener, after confirmation, and
                    // comes before the result is set and the screen closes.
                    OIM.getInstance().getMessageManager().clearChat(activity.getIntent().getStringExtra("chatId"));
                    activity.setResult(RESULT_OK, new Intent().putExtra("isClearHistory", true));
                    activity.finish();
                }).create().show());
    }
}
