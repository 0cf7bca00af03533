package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.utils.OnlineStatusHelper;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.FriendApplyConfirmPopup;
import com.melvavel.im.chat.pop.MessageActionMenuPopup;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.imsdk.contact.activity.ContactDetailActivity;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.standin.AppServer;
import com.melvavel.standin.CallEngine;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The one-to-one chat through its starters, the IM client stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {
    private ActivityController<SingleChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        JIMSdk.getInstance().login(new LoginModel("1", "me", new LoginModel.UserInfo("Me", "me.png")));
        AppServer.putUser("u2", "Bob", "bob.png", false);
        OnlineStatusHelper.getInstance().updateStatus("u2", false);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        CallEngine.get().end();
    }

    private static MsgBean text(String fp, String sender, long time, String content) {
        MsgBean m = new MsgBean();
        m.setFp(fp);
        m.setChatId("u2");
        m.setSenderId(sender);
        m.setMsgType(1);
        m.setMsgTime(time);
        m.setContent("{\"content\":\"" + content + "\"}");
        return m;
    }

    private SingleChatActivity open(String peer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class);
        return open(intent.putExtra("chatId", peer).putExtra("chatName", peer).putExtra("chatAvatar", ""));
    }

    private SingleChatActivity open(Intent intent) {
        controller = Robolectric.buildActivity(SingleChatActivity.class, intent).setup();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String content(MessageModel m) {
        return ((MsgTextContent) m.getMessageTypeBaseModel()).getContent();
    }

    @Test
    public void opensWithHistoryServerContactAndOnlineDot() throws Exception {
        OnlineStatusHelper.getInstance().updateStatus("u2", true);
        AppServer.putChatLink("u2", "l1", "Docs", "", "https://docs.example");
        OIM.getInstance().getMessageManager().store(text("a", "u2", 1000, "hello"));
        OIM.getInstance().getMessageManager().store(text("b", "me", 2000, "hi Bob"));
        SingleChatActivity chat = open("u2");
        assertEquals(View.VISIBLE, chat.mBinding.ivOnline.getVisibility());
        assertEquals(2, chat.messageAdapter.getItemCount());
        assertEquals("hi Bob", content(chat.messages.get(1)));
        await(() -> "Bob".contentEquals(chat.mBinding.tvNickname.getText()));
        assertEquals("bob.png", chat.chatAvatar);
        assertEquals(View.GONE, chat.mBinding.tvIp.getVisibility());
        assertEquals("Bob", DbManager.getInstance().contactDao().queryById("u2").getNickNameOrRemark());
        await(() -> chat.linkAdapter.getItemCount() == 1);
        assertEquals("Docs", chat.linkAdapter.getItem(0).getLink().getName());
    }

    @Test
    public void cachedContactStaysWhenTheServerFails() throws Exception {
        ContactEntity cached = new ContactEntity();
        cached.setUserId("u3");
        cached.setNickname("Cached Carl");
        DbManager.getInstance().contactDao().insertOrReplace(cached);
        SingleChatActivity chat = open("u3");
        assertEquals("Cached Carl", chat.mBinding.tvNickname.getText().toString());
        Thread.sleep(300);
        idle();
        assertEquals("Cached Carl", chat.messageAdapter.chatName);
    }

    @Test
    public void startChatWithMessageJumpsToItAndHighlights() throws Exception {
        for (int i = 0; i < 20; i++) OIM.getInstance().getMessageManager().store(text("m" + i, "u2", 1000 + i, "m" + i));
        MessageModel jump = OIMMsgBeanConverterUtils.toMessageModel(text("m0", "u2", 1000, "m0"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.startChatWithMessage(host, "u2", "Bob", "", jump);
        SingleChatActivity chat = open(shadowOf(host).getNextStartedActivity());
        RecyclerView rv = chat.mBinding.rvMsgData;
        await(() -> rv.findViewHolderForAdapterPosition(0) != null && chat.messageAdapter.scrollPosition == -1);
        assertNull(rv.findViewHolderForAdapterPosition(19));
        assertTrue(chat.isComeInWithPosition);
    }

    @Test
    public void startWithEmptyIdStartsNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SingleChatActivity.startChat(host, "", "Bob", "");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void sendingTextShowsItAtOnceThenSent() throws Exception {
        SingleChatActivity chat = open("u2");
        chat.mBinding.chatBottomBar.getInput().setText("hello there");
        chat.mBinding.chatBottomBar.sendIv.performClick();
        assertEquals(1, chat.messages.size());
        assertEquals("hello there", content(chat.messages.get(0)));
        assertEquals(0, chat.messages.get(0).getMsgStatus());
        await(() -> chat.messages.get(0).getMsgStatus() == 1);
        MsgBean stored = OIM.getInstance().getMessageManager().getMessage("u2", chat.messages.get(0).getClientSeq());
        assertEquals("me", stored.getSenderId());
    }

    @Test
    public void typedAtOffersMeAndPeerAndInsertsThePick() throws Exception {
        SingleChatActivity chat = open("u2");
        await(() -> "Bob".contentEquals(chat.mBinding.tvNickname.getText()));
        chat.mBinding.chatBottomBar.getInput().append("@");
        MessageAtPickerPopup popup = find(chat.getWindow().getDecorView(), MessageAtPickerPopup.class);
        assertNotNull(popup);
        RecyclerView list = popup.findViewById(R.id.rv_at_picker);
        list.measure(0, 0);
        list.layout(0, 0, 500, 1000);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("@Bob ", chat.mBinding.chatBottomBar.getInput().getText().toString());
    }

    @Test
    public void videoMenuStartsTheCall() throws Exception {
        SingleChatActivity chat = open("u2");
        await(() -> "Bob".contentEquals(chat.mBinding.tvNickname.getText()));
        chat.mBinding.chatBottomBar.getVideoCallMenuWidget().performClick();
        CallEngine.Call call = CallEngine.get().current();
        assertEquals("u2", call.chatId);
        assertTrue(call.video);
    }

    @Test
    public void disabledPeerCallIsRefused() throws Exception {
        AppServer.putUser("u2", "Bob", "bob.png", true);
        SingleChatActivity chat = open("u2");
        await(() -> chat.disabled);
        chat.mBinding.chatBottomBar.getVoiceCallMenuWidget().performClick();
        assertFalse(CallEngine.get().isCalling());
        assertEquals(chat.getString(R.string.member_user_disabled), ShadowToast.getTextOfLatestToast());
    }

    /** A message the peer's server refused offers the friend request on its row. */
    private SingleChatActivity openWithRefusedMessage() {
        MsgBean refused = text("f", "me", 1000, "hi");
        refused.setStatus(2);
        OIM.getInstance().getMessageManager().store(refused);
        return open("u2");
    }

    private void applyFromRow(SingleChatActivity chat) {
        chat.mBinding.rvMsgData.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_friend_apply).performClick();
        FriendApplyConfirmPopup popup = find(chat.getWindow().getDecorView(), FriendApplyConfirmPopup.class);
        popup.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void friendApplyConfirmedIsSent() throws Exception {
        SingleChatActivity chat = openWithRefusedMessage();
        applyFromRow(chat);
        await(() -> chat.getString(R.string.contact_apply_sent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void friendApplyAnsweredFalseToastsFailure() throws Exception {
        SingleChatActivity chat = openWithRefusedMessage();
        applyFromRow(chat);
        await(() -> ShadowToast.shownToastCount() == 1);
        applyFromRow(chat);
        await(() -> chat.getString(R.string.common_operate_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearHistoryFromManageEmptiesAndReloads() throws Exception {
        OIM.getInstance().getMessageManager().store(text("a", "u2", 1000, "hello"));
        SingleChatActivity chat = open("u2");
        assertEquals(1, chat.messages.size());
        chat.mBinding.ivSetting.performClick();
        Intent manageIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        SingleChatManageActivity manage = Robolectric.buildActivity(SingleChatManageActivity.class, manageIntent).setup().get();
        manage.mBinding.tvClearHistory.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(manage.isFinishing());
        shadowOf(chat).receiveResult(manageIntent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        idle();
        assertEquals(0, chat.messageAdapter.getItemCount());
    }

    /** Opens the detail screen from the avatar of the row at position and gives its result back. */
    private void detailFromAvatar(SingleChatActivity chat, int position) throws Exception {
        RecyclerView rv = chat.mBinding.rvMsgData;
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.msg_avatar).performClick();
        Intent detailIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, detailIntent).setup().get();
        await(() -> shadowOf(detail).getResultIntent() != null && shadowOf(detail).getResultIntent().getStringExtra("nickOrRemark") != null);
        shadowOf(chat).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
    }

    @Test
    public void contactDetailResultUpdatesHeader() throws Exception {
        OIM.getInstance().getMessageManager().store(text("a", "u2", 1000, "hello"));
        SingleChatActivity chat = open("u2");
        await(() -> "Bob".contentEquals(chat.mBinding.tvNickname.getText()));
        AppServer.putUser("u2", "Robert", "r.png", true);
        detailFromAvatar(chat, 0);
        assertEquals("Robert", chat.mBinding.tvNickname.getText().toString());
        assertEquals("Robert", chat.messageAdapter.chatName);
        assertTrue(chat.disabled);
    }

    @Test
    public void contactDetailResultOfAnotherUserIsIgnored() throws Exception {
        AppServer.putUser("me", "Me Myself", "m.png", false);
        OIM.getInstance().getMessageManager().store(text("b", "me", 2000, "mine"));
        SingleChatActivity chat = open("u2");
        await(() -> "Bob".contentEquals(chat.mBinding.tvNickname.getText()));
        detailFromAvatar(chat, 0);
        assertEquals("Bob", chat.mBinding.tvNickname.getText().toString());
        assertEquals("bob.png", chat.chatAvatar);
    }

    @Test
    public void onlineStatusCallbackUpdatesTheDot() throws Exception {
        SingleChatActivity chat = open("u2");
        assertEquals(View.GONE, chat.mBinding.ivOnline.getVisibility());
        OnlineStatusHelper.getInstance().updateStatus("u2", true);
        assertEquals(View.VISIBLE, chat.mBinding.ivOnline.getVisibility());
        OnlineStatusHelper.getInstance().updateStatus("u3", false);
        assertEquals(View.VISIBLE, chat.mBinding.ivOnline.getVisibility());
    }

    @Test
    public void longPressMenuDeletesAfterConfirm() throws Exception {
        OIM.getInstance().getMessageManager().store(text("a", "u2", 1000, "hello"));
        SingleChatActivity chat = open("u2");
        chat.mBinding.rvMsgData.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_bubble).performLongClick();
        ViewGroup menu = (ViewGroup) find(chat.getWindow().getDecorView(), MessageActionMenuPopup.class).getPopupImplView();
        assertEquals(4, menu.getChildCount());
        menu.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(chat.messages.isEmpty());
        assertNull(OIM.getInstance().getMessageManager().getMessage("u2", "a"));
    }

    @Test
    public void canMessageTimeIsShownOnceForEachNewValue() throws Exception {
        AppServer.putUser("u2", "Bob", "bob.png", false).addProperty("canMsgTime", 1800L);
        SingleChatActivity chat = open("u2");
        await(() -> chat.mBinding.tvCanMsgTime.getVisibility() == View.VISIBLE);
        assertEquals(1800L, SpManager.getInstance().getCanMsgTime("u2"));
        controller.pause().stop().destroy();
        SingleChatActivity again = open("u2");
        await(() -> "Bob".contentEquals(again.mBinding.tvNickname.getText()));
        assertEquals(View.GONE, again.mBinding.tvCanMsgTime.getVisibility());
    }
}
