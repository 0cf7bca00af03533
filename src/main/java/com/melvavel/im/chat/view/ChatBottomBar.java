package com.melvavel.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.SpManager;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.adapter.EmojiPackageAdapter;
import com.melvavel.im.chat.adapter.QuickEmojiAdapter;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.bean.EmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.im.chat.utils.KeyBoardUtils;
import com.melvavel.im.chat.view.audio.AudioRecorderButton;
import com.melvavel.im.chat.view.emoji.EmojiInputFilter;
import com.melvavel.im.chat.view.emoji.EmojiLargeInputFilter;
import com.melvavel.im.chat.view.listener.KeyboardChangeListener;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.owen.im.internal.model.message.TextMsgContent;
import com.owen.im.internal.model.message.at.AtUser;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatBottomBar extends LinearLayout {
    public String softInputHeightKey = "softInputHeight";// SharedPreferences 的文件名
    public int softInputHeight;

    public AppCompatActivity activity;
    public View rootView;
    public LinearLayout chatLayout;
    public LinearLayout quoteLayout;
    public TextView quoteNameTv;
    public TextView quoteContentTv;
    public ImageView quoteDeleteIv;
    public ChatInputEditText inputEdt;
    public TextView privateChatTv;
    public ImageView leftMenuIv;
    public View chatPopAnchor;
    public boolean isQuoting = false;
    public View chatArea;

    public LinearLayout emojiPanel;
    public ImageView emojiIv, emojiSearchIv;
    public RecyclerView emojiNavRv;
    public ViewPager2 emojiViewPager;
    public EmojiPackageAdapter emojiPackageAdapter;
    public EmojiFragmentAdapter emojiFragmentAdapter;
    public List<EmojiPackage> emojiPackages;

    public ImageView sendAudioIv;
    public ConstraintLayout audioPanel;
    public AudioRecorderButton recordButton;
    public TextView voiceLengthTv;
    public TextView tipsTv;
    public ImageView cancelIv;

    public ImageView sendIv;

    public ImageView imageMenuIv;
    public ImageView fileMenuIv;
    public ImageView videoMenuIv;
    public ImageView voiceMenuIv;
    public ImageView collectMenuIv;
    public ImageView geoMenuIv;
    public ImageView translateMenuIv;

    public OnChatBottomMenuClickListener menuClickListener;
    public ChatBottomBarCallback callback;

    public int maxLength;

    public RecyclerView quickEmojiRv;

    public List<Integer> emojiCodes;

    public View contentView;
    public RecyclerView msgRecyclerView;

    public InputMethodManager inputMethodManager;
    public KeyboardChangeListener keyboardListener;
    public boolean showFullEmojiPanel = true;
    public boolean keyboardChangeEnabled = true;
    public boolean recyclerTouchEnabled = true;

    public EmojiFragmentAdapter.EmojiFragmentAdapterListener emojiFragmentListener = new EmojiFragmentAdapter.EmojiFragmentAdapterListener() {
        @Override
        public void onEmojiClick(View v, EmojiBean e) {
            if (e.itemType == 2) {
                return;
            }
            String emoji = EmojiInputFilter.emojiTexts[e.index];

            if (inputEdt.getText().length() + emoji.length() > 512) {
                return;
            }
            int end = Selection.getSelectionEnd(getInput().getText());

            if (inputEdt.getText() == null) {
                inputEdt.append(emoji);
            } else if (end == -1) {
                inputEdt.append(emoji);
            } else {
                inputEdt.getText().insert(end, emoji);
            }
        }

        @Override
        public void onStickerClick(StickersBean s) {
            if (callback != null) {
                callback.onStickerSelected(s);
            }
        }

        @Override
        public void onClose() {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputEdt.dispatchKeyEvent(event);
        }
    };
    public EmojiManage.OnEmojiModifyListener emojiModifyListener = new EmojiManage.OnEmojiModifyListener() {
        @Override
        public void onPackageListChanged() {
            refreshEmojiPackages();
        }

        @Override
        public void onEmojiChanged() {
            notifyEmojiPageSelected();
        }
    };
    public SharedPreferences preferences;

    public String mentionText;

    public ChatBottomBar(Context context) {
        super(context);
        init(context, null);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        UserInfoApi.UserInfo userInfo = SpManager.getInstance().getUserInfo();
        EmojiManage.getInstance().init(context, userInfo == null ? "" : userInfo.getUserUid());
    }

    /**
     * 一定要绑定activity才能正常使用软键盘
     */
    public void bindActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences(softInputHeightKey, Context.MODE_PRIVATE);
    }

    public EditText getInput() {
        if (rootView != null) {
            if (inputEdt == null) {
                inputEdt = rootView.findViewById(R.id.bottom_input_edt);
            }
            return inputEdt;
        }
        return null;
    }

    /**
     * 设置内容区域View 输入区域呈现动画是要根据区域View高度变化更新RecyclerView.LayoutManager.scrollToPosition()配合使用
     */
    public void setContentView(View view) {
        this.contentView = view;
        keyboardListener = new KeyboardChangeListener(activity, view);
        keyboardListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public int getOffsetHeight() {
                return 0;
            }

            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (!keyboardChangeEnabled) {

                    return;
                }
                if (isShow) {
                    Objects.requireNonNull(getRecyclerView().getLayoutManager()).scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
                }

                if (preferences.getInt("soft_input_height", 0) <= 0) {
                    preferences.edit().putInt("soft_input_height", keyboardHeight).apply();
                    softInputHeight = keyboardHeight;
                }
            }
        });

        getRecyclerView().setOnTouchListener((View v, MotionEvent event) -> {
            if (!recyclerTouchEnabled) return false;
            hideEmojiPanel(false);
            hideKeyboard();
            hideAudioPanel();
            if (getInput() != null) {
                if (getInput().getText().length() == 0 && !isQuoting) {
                    setSendButtonVisible(false);
                } else {
                    setSendButtonVisible(true);
                }
            }
            return false;
        });

    }


    /**
     * 初始化表情面板
     */
    public final void setupEmojiPanel(AppCompatActivity activity, ImageView emojiSearchIv, RecyclerView emojiNavRv) {
        if (showFullEmojiPanel) {
            emojiPackages = EmojiManage.getEmojiPackages();
        } else {
            emojiPackages = EmojiManage.getSimpleEmojiPackages();
            emojiSearchIv.setVisibility(GONE);
            emojiNavRv.setVisibility(GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(GONE);
        }
        List<BigEmojiPackage> bigEmojiPackages = EmojiManage.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojiPackages);

        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiFragmentListener, emojiPackages);
        emojiViewPager.setOffscreenPageLimit(20);
        emojiViewPager.setAdapter(emojiFragmentAdapter);
        emojiViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    // 这里设置false，否则选中两个主题效果都会显示
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;

                        if (emojiNavRv != null) {
                            emojiNavRv.smoothScrollToPosition(position);
                        }
                    }
                }
                if (emojiPackageAdapter != null) {
                    emojiPackageAdapter.notifyDataSetChanged();
                }

            }
        });

        emojiSearchIv.setOnClickListener((View view) -> onPanelClick(view));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        emojiNavRv.setLayoutManager(layoutManager);
        emojiNavRv.setHasFixedSize(true);
        int current = emojiViewPager.getCurrentItem();
        if (current < emojiPackages.size()) {
            emojiPackages.get(current).isSelect = true;
        }
        emojiPackageAdapter = new EmojiPackageAdapter(emojiPackages);
        emojiPackageAdapter.setOnItemClickListener((BaseQuickAdapter<?, ?> adapter, View view, int position) -> onEmojiPackageClick(adapter, view, position));
        emojiNavRv.setAdapter(emojiPackageAdapter);
    }

    /**
     * 点击表情包导航
     */
    public final void onEmojiPackageClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (emojiViewPager != null) {
            emojiViewPager.setCurrentItem(position);
        }
    }

    public final void showEmojiPanel() {
        int keyboardHeight = softInputHeight;
        if (keyboardHeight <= 0) {
            // 默认高度
            keyboardHeight = dpToPx(300);
        }
        hideKeyboard();
        keyboardHeight = Math.max(keyboardHeight, dpToPx(300));
        emojiPanel.getLayoutParams().height = keyboardHeight;
        emojiIv.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(VISIBLE);
        emojiPanel.requestLayout();
        Objects.requireNonNull(getRecyclerView().getLayoutManager())
                .scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void hideEmojiPanel(boolean scrollBottom) {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(LinearLayout.GONE);
            emojiIv.setImageResource(R.drawable.ic_chat_emoji);
            if (scrollBottom) {
                focusInputAndScroll();
            }
        }
    }

    public final void ensureAudioPanel() {
        if (audioPanel == null) {
            PermissionsUtils.requestAudioPermission(new PermissionsUtils.PermissionsCallback() {
                @Override
                public void onGranted(@NonNull List<String> permissions) {
                }

                @Override
                public void onDenied() {
                    ToastUtil.showText(getResources().getString(R.string.audio_toast_permission_denied));
                }
            });
            ViewStub stub = rootView.findViewById(R.id.bottom_audio_stub);
            View view = stub.inflate();
            audioPanel = view.findViewById(R.id.audio_panel_ll);
            recordButton = view.findViewById(R.id.record_button);
            voiceLengthTv = view.findViewById(R.id.tv_voice_length);
            cancelIv = view.findViewById(R.id.iv_cancel);
            recordButton.setVoiceLength(voiceLengthTv);
            tipsTv = view.findViewById(R.id.tv_tips);
            recordButton.setVoiceImage(null);
            voiceLengthTv.setText("\u2022 00:00");
        }
    }

    public final void showAudioPanel() {
        audioPanel.setVisibility(VISIBLE);
        audioPanel.requestLayout();
        Objects.requireNonNull(getRecyclerView().getLayoutManager())
                .scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(GONE);
        }
    }

    public final void initAudioRecorder() {
        ensureAudioPanel();
        showAudioPanel();
        if (recordButton != null) {
            recordButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioRecorderListener() {
                @Override
                public void onError() {
                    ToastUtil.showText(getResources().getString(R.string.audio_toast_error));
                }

                @Override
                public void onFinish(String path) {
                    if (callback != null) {
                        callback.onVoiceRecorded(path);
                    }
                }

                @Override
                public void onRecordFailed(boolean isTooShort) {
                    if (isTooShort) {
                        ToastUtil.showText(getResources().getString(R.string.audio_toast_too_short));
                    } else {
                        ToastUtil.showText(getResources().getString(R.string.audio_toast_cancel));
                    }
                }

                @Override
                public void onStart() {
                }

            });

            recordButton.setChangeStateListener((int state) -> {
                if (state == 5) {
                    recordButton.setBackgroundResource(R.drawable.ic_audio_normal);
                    tipsTv.setText(getResources().getString(R.string.audio_press_tips));
                    cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                    voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.color_2E3033_C2C5CC));
                    voiceLengthTv.setText("\u2022 00:00");
                } else if (state == 2) {
                    recordButton.setBackgroundResource(R.drawable.ic_audio_normal);
                    tipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send_right));
                    cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                    voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));

                } else if (state == 3) {
                    recordButton.setBackgroundResource(R.drawable.ic_audio_normal);
                    tipsTv.setText(getResources().getString(R.string.audio_slide_cancel_send_right));
                    cancelIv.setImageResource(R.drawable.iv_record_cancel_nor);
                    voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                } else if (state == 4) {
                    recordButton.setBackgroundResource(R.drawable.ic_audio_normal);
                    tipsTv.setText(getResources().getString(R.string.audio_up_cancel_send));
                    cancelIv.setImageResource(R.drawable.iv_record_cancel_press);
                    voiceLengthTv.setTextColor(ColorUtils.getColor(R.color.colorPrimary));
                }
            });
        }
    }

    /**
     * 获取内容组件 anchor_view
     */
    public View getAnchorView() {
        return chatPopAnchor;
    }

    /**
     * 显示引用
     */
    public void showQuote(String name, String content) {
        if (chatArea.getVisibility() == GONE) {
            resetQuote();
            return;
        }
        isQuoting = true;
        quoteLayout.setVisibility(VISIBLE);
        quoteNameTv.setText(name);
        quoteContentTv.setText(":" + content);
        if (emojiPanel != null && emojiPanel.isShown()) {
            freezeContentHeight();
            hideEmojiPanel(true);
            postResetContentWeight();
        } else {
            focusInputAndScroll();
        }
    }

    /**
     * 重置引用
     */
    public void resetQuote() {
        quoteLayout.setVisibility(GONE);
        quoteNameTv.setText("");
        quoteContentTv.setText("");
        if (callback != null) {
            callback.onQuoteCleared();
        }
        isQuoting = false;
    }


    /**
     * 显示私聊提示
     */
    public void showPrivateChatHint(String hintText) {
        chatArea.setVisibility(GONE);
        privateChatTv.setVisibility(VISIBLE);//显示私聊文案
        quickEmojiRv.setVisibility(GONE);
        resetQuote();
        clearInput();
        setPrivateChatText(hintText);
    }

    /**
     * 显示正式聊天区域
     */
    public void showChatArea() {
        setPrivateChatText("");
        privateChatTv.setVisibility(GONE);
        chatArea.setVisibility(VISIBLE);
    }

    /**
     * 私聊提示可见时更新其文案
     */
    public void setPrivateChatText(String hintText) {
        if (privateChatTv.getVisibility() == VISIBLE) {
            privateChatTv.setText(hintText);
        }
    }

    /**
     * 清空输入框
     */
    public void clearInput() {
        inputEdt.setText("");
    }

    /**
     * 刷新菜单栏
     */
    public void refreshMenuVisibility() {
        if (SpManager.getInstance().isFileMenuEnabled()) {
            fileMenuIv.setVisibility(VISIBLE);
        } else {
            fileMenuIv.setVisibility(GONE);
        }
        if (SpManager.getInstance().isImageMenuEnabled()) {
            imageMenuIv.setVisibility(VISIBLE);
        } else {
            imageMenuIv.setVisibility(GONE);
        }
    }

    /**
     * 添加左侧菜单点击事件
     */
    public void addLeftMenuClick(OnClickListener listener) {
        leftMenuIv.setOnClickListener(listener);
    }

    /**
     * 插入艾特某人文本到编辑框
     *
     * @param userUid    用户uid
     * @param showResult true 时弹出软键盘
     */
    public final void insertMention(String userUid, String userName, boolean showResult) {
        if (chatArea.getVisibility() == GONE) return;
        if (inputEdt == null) return;
        if (userUid == null || userUid.isEmpty()) return;
        if (inputEdt.getText().length() + userName.length() + 1 + 1 > 512) {
            return;
        }
        buildMentionText(new ArrayList<String>() {{
            add(userName);
        }}, new ArrayList<String>() {{
            add(userUid);
        }});

        Map<String, String> map = new HashMap<>();
        map.put("@" + mentionText, userUid);
        inputEdt.setMentionMap(map);
        int selectionEnd = inputEdt.getSelectionEnd();

        if (selectionEnd != -1) {
            String mentionContent = "@" + mentionText;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(mentionContent);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary));
            spannableStringBuilder.setSpan(colorSpan, 0, mentionContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEdt.getText().insert(selectionEnd, spannableStringBuilder);
            inputEdt.setSelection(selectionEnd + mentionContent.length());
        }
        if (showResult) {
            if (!KeyBoardUtils.isSoftInputShowing(activity)) {
                boolean changeWeight = (emojiPanel != null && emojiPanel.isShown()) || (audioPanel != null && audioPanel.isShown());
                if (changeWeight) {
                    freezeContentHeight();
                }
                hideAudioPanel();
                setSendButtonVisible(true);
                hideEmojiPanel(false);
                if (changeWeight) {
                    postResetContentWeight();
                }
                recyclerTouchEnabled = false;

                inputEdt.requestFocus();
                inputMethodManager.showSoftInput(inputEdt, 0);

                inputEdt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerTouchEnabled = true;
                    }
                }, 1000);//一秒后自动恢复聊天窗口点击事件
            }
        }
    }

    /**
     * 拼接@的显示文本，用户名为空时使用uid
     */
    public final void buildMentionText(ArrayList<String> userNames, ArrayList<String> userUids) {
        mentionText = "";
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < userUids.size(); i++) {
            if (TextUtils.isEmpty(userNames.get(i))) {
                builder.append(userUids.get(i));
                builder.append(" ");
                builder.append("@");
            } else {
                builder.append(userNames.get(i));
                builder.append(" ");
                builder.append("@");
            }
        }
        mentionText = builder.toString();
        if (!mentionText.isEmpty()) {
            // 去掉末尾多余的@
            mentionText = mentionText.substring(0, mentionText.length() - 1);
        }
    }

    public void onMentionRequest(String uid, String userName) {
        if (chatArea.getVisibility() == GONE) return;
        if (inputEdt == null) return;
        insertMention(uid, userName, true);
    }

    public void handleMention(String userUid, String userName, boolean createNew) {
        if (chatArea.getVisibility() == GONE) return;
        if (!createNew) {
            int end = inputEdt.getSelectionEnd();
            // 光标向前删除一个
            if (end > 0) {
                inputEdt.getText().delete(end - 1, end);
            }
        }
        insertMention(userUid, userName, false);
    }

    public static int compareMentionStart(HashMap<String, Object> m1, HashMap<String, Object> m2) {
        return (Integer) m1.get("start") < (Integer) m2.get("start") ? -1 : 1;
    }

    /**
     * 获取聊天输入框中@字段集合
     */
    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (inputEdt != null) {
            ArrayList<HashMap<String, Object>> atInfo = inputEdt.getMentionList();
            Collections.sort(atInfo, (m1, m2) -> compareMentionStart(m1, m2));
            return atInfo;
        }
        return null;
    }

    /**
     * 将输入框的内容替换为指定内容 并拼接@
     *
     * @param content 要显示的内容信息
     */
    public void fillInputWithContent(TextMsgContent content) {
        // 取出@的数据
        List<AtUser> users = content.getAtUsers();
        // 获取内容
        String contentStr = content.getContent();
        String[] atStrArr = contentStr.split("\\u000b");
        if (atStrArr.length > 1) {
            for (int i = 0; i < atStrArr.length; i++) {
                String userName = atStrArr[i];
                int atIndex = users.indexOf(new AtUser(userName));
                if (atIndex >= 0) {
                    handleMention(userName, users.get(atIndex).getName(), true);
                } else {
                    String text = userName;
                    if (i != 0 && userName.length() > 1) text = userName.substring(1);
                    inputEdt.append(text);
                }
            }
        } else {
            inputEdt.setText(contentStr);
        }
    }

    /**
     * 输入框失去焦点
     */
    public void onInputBlur() {
        if (!(emojiPanel != null && emojiPanel.isShown())) {
            if (getInput() == null || getInput().getText().length() <= 0) {
                if (!isQuoting) {
                    inputEdt.clearFocus();
                    setSendButtonVisible(false);
                }
            }
        }
    }

    public ChatBottomBar setMsgRecyclerView(RecyclerView msgRecyclerView) {
        this.msgRecyclerView = msgRecyclerView;
        return this;
    }

    private RecyclerView getRecyclerView() {
        if (msgRecyclerView == null) {
            return contentView.findViewById(R.id.rv_msg_data);
        }
        return msgRecyclerView;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManage.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardListener != null) {
            keyboardListener.release();
        }
    }

    /**
     * 200ms 后重置contentView的权重
     */
    public final void postResetContentWeight() {
        inputEdt.postDelayed(() -> {
            resetContentWeight();
        }, 200);
    }

    /**
     * 重置contentView的权重，将weight修改成1.0
     * emojiPanel显示时重新请求布局
     */
    public final void resetContentWeight() {

        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.weight = 1.0f;
    }

    /**
     * 冻结contentView高度，将权重修改成0，用于弹出和隐藏面板
     */
    public final void freezeContentHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.height = contentView.getHeight();
        params.weight = 0.0f;
    }

    /**
     * 隐藏键盘
     */
    public final void hideKeyboard() {
        if (inputEdt == null) {
            return;
        }
        inputEdt.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEdt.getWindowToken(), 0);

    }

    /**
     * 聚焦输入框，并滚动到底部
     */
    public final void focusInputAndScroll() {
        if (inputEdt == null) {
            return;
        }
        inputEdt.requestFocus();
        inputEdt.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEdt, 0);
                Objects.requireNonNull(getRecyclerView().getLayoutManager())
                        .scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        });
    }

    /**
     * 设置发送按钮的状态
     */
    public final void setSendButtonVisible(boolean visible) {
        if (visible) {
            sendAudioIv.setVisibility(GONE);
            sendIv.setVisibility(VISIBLE);
        } else {
            sendAudioIv.setVisibility(VISIBLE);
            sendIv.setVisibility(GONE);
        }
    }

    /**
     * 点击快捷表情
     */
    public final void onQuickEmojiClick(List<EmojiBean> messageList, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        EmojiBean emojiBean = messageList.get(position);
        if (emojiBean.getItemType() == 2) {
            return;
        }
        setSendButtonVisible(true);
        if (emojiFragmentListener != null) {
            emojiFragmentListener.onEmojiClick(view, emojiBean);
        }
    }

    /**
     * 刷新表情列表
     */
    public void refreshEmojiPackages() {
        EmojiManage.getInstance().loadBigEmojiPackages(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int currentItem = emojiViewPager.getCurrentItem();
                            boolean addDefaultPackage = false;
                            String id = emojiPackages.get(currentItem).id;
                            List<EmojiPackage> normalEmojiPackages = EmojiManage.getEmojiPackages();
                            List<BigEmojiPackage> bigEmojiPackages = EmojiManage.getInstance().getBigEmojiPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(normalEmojiPackages);
                            emojiPackages.addAll(bigEmojiPackages);
                            if (currentItem < emojiPackages.size() && emojiPackages.get(currentItem).id.equals(id)) {
                                EmojiPackage emojiPackage = emojiPackages.get(currentItem);
                                emojiPackage.isSelect = true;
                                addDefaultPackage = true;
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            emojiPackageAdapter.notifyDataSetChanged();
                            if (!addDefaultPackage && emojiViewPager != null) {
                                emojiViewPager.setCurrentItem(0);
                            }
                            emojiFragmentAdapter.updateBigEmojiPackages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void notifyEmojiPageSelected() {
        try {
            if (emojiViewPager != null) {
                int currentItem = emojiViewPager.getCurrentItem();
                emojiFragmentAdapter.refreshLikeFragment(currentItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnChatBottomMenuClickListener(OnChatBottomMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    /**
     * 设置菜单项的显示隐藏
     * 菜单 id 为 1000-1006
     */
    public void setMenuVisibility(int menuId, boolean visible) {
        switch (menuId) {
            case 1000:
                imageMenuIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1001:
                videoMenuIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1002:
                voiceMenuIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1003:
                fileMenuIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1004:
                collectMenuIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1005:
                geoMenuIv.setVisibility(visible ? VISIBLE : GONE);
                break;
            case 1006:
                translateMenuIv.setVisibility(visible ? VISIBLE : GONE);
            default:
                break;
        }
    }

    /**
     * 设置输入框支持的最大文本长度
     *
     * @param newMaxLength 字符数
     */
    public void setMaxLength(int newMaxLength) {
        this.maxLength = newMaxLength;

        inputEdt.setFilters(new InputFilter[]{new EmojiLargeInputFilter(getContext(), 16, maxLength > 0 ? maxLength : 512),
                new InputFilter.LengthFilter(maxLength > 0 ? maxLength : 512)});
    }


    /**
     * 点击表情搜索
     */
    public final void onPanelClick(View v) {
        if (callback != null) {
            callback.onInputClicked();
        }
    }

    public final void onImageMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1000);
        }
    }

    public final void onFileMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1003);
        }
    }

    public final void onVideoMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1001);
        }
    }

    public final void onVoiceMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1002);
        }
    }

    public final void onCollectMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1004);
        }
    }

    public final void onGeoMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1005);
        }
    }

    public final void onTranslateMenuClick(View v) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1006);
        }
    }

    /**
     * 初始化View
     */
    public final void init(Context context, AttributeSet attrs) {
        bindActivity((AppCompatActivity) context);
        softInputHeight = preferences.getInt("soft_input_height", 0);

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameTv = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentTv = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIv = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatTv = rootView.findViewById(R.id.tv_private_chat);
        inputEdt = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIv = rootView.findViewById(R.id.bottom_left_menu_iv);
        chatPopAnchor = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);
        emojiIv = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIv = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIv = rootView.findViewById(R.id.bottom_send_audio);
        imageMenuIv = rootView.findViewById(R.id.bottom_menu_image_iv);
        fileMenuIv = rootView.findViewById(R.id.bottom_menu_file_iv);
        videoMenuIv = rootView.findViewById(R.id.bottom_menu_video_iv);
        voiceMenuIv = rootView.findViewById(R.id.bottom_menu_voice_iv);
        collectMenuIv = rootView.findViewById(R.id.bottom_menu_collect_iv);
        geoMenuIv = rootView.findViewById(R.id.bottom_menu_geo_iv);
        translateMenuIv = rootView.findViewById(R.id.bottom_menu_translate_iv);
        quoteContentTv.setFilters(new InputFilter[]{new EmojiInputFilter(getContext(), 18)});

        setMaxLength(512);

        emojiCodes = new ArrayList<>();
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            emojiCodes.add(EmojiInputFilter.emojiResIds[i]);
        }

        setupClickListeners();
        setupInputListeners();

        quickEmojiRv = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager manager = new GridLayoutManager(activity, 7);
        quickEmojiRv.setLayoutManager(manager);

        List<EmojiBean> mEmojis = new ArrayList<>();
        mEmojis.add(new EmojiBean(R.drawable.e_02_joy, 1, emojiCodes.indexOf(R.drawable.e_02_joy)));
        mEmojis.add(new EmojiBean(R.drawable.e_04_sweat_smile, 1, emojiCodes.indexOf(R.drawable.e_04_sweat_smile)));
        mEmojis.add(new EmojiBean(R.drawable.e_23_sob, 1, emojiCodes.indexOf(R.drawable.e_23_sob)));
        mEmojis.add(new EmojiBean(R.drawable.e_03_heart_eyes, 1, emojiCodes.indexOf(R.drawable.e_03_heart_eyes)));
        mEmojis.add(new EmojiBean(R.drawable.e_07_yum, 1, emojiCodes.indexOf(R.drawable.e_07_yum)));
        mEmojis.add(new EmojiBean(R.drawable.e_12_scream, 1, emojiCodes.indexOf(R.drawable.e_12_scream)));
        mEmojis.add(new EmojiBean(R.drawable.e_14_smirk, 1, emojiCodes.indexOf(R.drawable.e_14_smirk)));

        BaseQuickAdapter quickEmojiAdapter = new QuickEmojiAdapter(mEmojis);
        quickEmojiRv.setAdapter(quickEmojiAdapter);
        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> onQuickEmojiClick(mEmojis, adapter, view, position));

        EmojiManage.getInstance().addOnEmojiModifyListener(emojiModifyListener);
        refreshMenuVisibility();
    }

    public final void setupClickListeners() {
        quoteDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetQuote();
            }
        });

        emojiIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateEmojiPanel(softInputHeight);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    freezeContentHeight();
                    hideEmojiPanel(true);
                    postResetContentWeight();
                } else {
                    if (KeyBoardUtils.isSoftInputShowing(activity)) {
                        freezeContentHeight();
                        showEmojiPanel();
                        postResetContentWeight();
                    } else {
                        showEmojiPanel();
                    }
                    refreshEmojiPackages();
                    notifyEmojiPageSelected();
                    hideAudioPanel();
                    setSendButtonVisible(true);
                }
            }
        });

        sendIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = inputEdt.getText().toString();
                if (callback != null && !TextUtils.isEmpty(message)) {
                    callback.onSendMessage(message, getAtInfo());
                    inputEdt.setText("");
                }

            }
        });

        sendAudioIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                hideEmojiPanel(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initAudioRecorder();
                    }
                }, 200);
            }
        });

        ClickUtils.applySingleDebouncing(imageMenuIv, this::onImageMenuClick);
        ClickUtils.applySingleDebouncing(collectMenuIv, this::onCollectMenuClick);
        ClickUtils.applySingleDebouncing(fileMenuIv, this::onFileMenuClick);
        ClickUtils.applySingleDebouncing(videoMenuIv, this::onVideoMenuClick);
        ClickUtils.applySingleDebouncing(voiceMenuIv, this::onVoiceMenuClick);
        ClickUtils.applySingleDebouncing(geoMenuIv, this::onGeoMenuClick);
        ClickUtils.applySingleDebouncing(translateMenuIv, this::onTranslateMenuClick);
    }

    public final void setupInputListeners() {
        inputEdt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && emojiPanel != null && (emojiPanel.isShown())) {
                    freezeContentHeight();
                    hideEmojiPanel(true);
                    hideAudioPanel();
                    postResetContentWeight();
                }
                return false;
            }
        });

        inputEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        inputEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    setSendButtonVisible(true);
                }
            }
        });

        inputEdt.setOnMentionInputListener(new ChatInputEditText.OnMentionInputListener() {
            @Override
            public void onInput(String content) {
                if (content.equals("@") || content.equals("＠")) {
                    // 输入框输入@
                    if (callback != null) {
                        callback.onMentionKeyTyped();
                    }
                }
            }
        });
    }

    public void setKeyboardChangeEnabled(boolean keyboardChangeEnabled) {
        this.keyboardChangeEnabled = keyboardChangeEnabled;
    }

    public void setRecyclerTouchEnabled(boolean recyclerTouchEnabled) {
        this.recyclerTouchEnabled = recyclerTouchEnabled;
    }

    public void setCallback(ChatBottomBarCallback callback) {
        this.callback = callback;
    }

    public ImageView getImageMenuWidget() {
        return imageMenuIv;
    }

    public ImageView getFileMenuWidget() {
        return fileMenuIv;
    }

    public ImageView getVideoCallMenuWidget() {
        return videoMenuIv;
    }

    public ImageView getVoiceCallMenuWidget() {
        return voiceMenuIv;
    }

    public ImageView getGeoMenuWidget() {
        return geoMenuIv;
    }

    public ImageView getCollectMenuWidget() {
        return collectMenuIv;
    }

    public ImageView getTranslateMenuWidget() {
        return translateMenuIv;
    }

    public void setTranslateImg(int resId) {
        translateMenuIv.setImageResource(resId);
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContentTv;
        }
        return null;
    }

    /**
     * 将dp转换为像素px
     */
    public final int dpToPx(int dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) (dm.density * dp + 0.5f);
    }

    /**
     * 初始化表情面板
     */
    public final void inflateEmojiPanel(int softInputHeight) {
        if (emojiPanel == null) {
            ViewStub stub = rootView.findViewById(R.id.bottom_emoji_stub);
            View view = stub.inflate();
            emojiPanel = view.findViewById(R.id.emoji_panel_ll);
            emojiSearchIv = view.findViewById(R.id.emoji_search_iv);
            emojiNavRv = view.findViewById(R.id.rv_emoji_nav);
            ViewGroup.LayoutParams params = emojiPanel.getLayoutParams();
            params.height = Math.max(softInputHeight, dpToPx(300));
            emojiPanel.setLayoutParams(params);

            emojiViewPager = view.findViewById(R.id.vp);
            setupEmojiPanel(activity, emojiSearchIv, emojiNavRv);

        }
    }

    public interface ChatBottomBarCallback {
        /**
         * 用户发送文本消息
         */
        void onSendMessage(String content, ArrayList<HashMap<String, Object>> atInfo);

        /**
         * 用户选择了一张表情
         */
        void onStickerSelected(StickersBean sticker);

        /**
         * 点击了表情搜索
         */
        void onInputClicked();

        /**
         * 引用被清除
         */
        void onQuoteCleared();

        /**
         * 当录音完成时，回调音频文件路径
         */
        void onVoiceRecorded(String audioFilePath);

        /**
         * 输入框内输入@
         */
        void onMentionKeyTyped();

    }

    public interface OnChatBottomMenuClickListener {
        /**
         * 当点击了某个菜单按钮时，回调这个事件
         */
        void onMenuClick(int menuId);
    }
}
