/*
 * Robolectric tests that drive SingleChatActivity against the peer "u2". Each test seeds server
 * users, online status, chat links and stored messages, then opens the chat from a bare host
 * activity, acts through its views and asserts on its public fields, the message store and toasts.
 * setUp runs before every test: it logs in and registers the peer as enabled and offline, so a
 * test needing another peer state re-registers it before opening. The helpers open, openNamed and
 * sent wait on the asynchronous loading and sending, which keeps that waiting out of the
 * assertions.
 */
package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.utils.OnlineStatusHelper;
import com.melvavel.base.utils.SpManager;
import com.google.gson.JsonParser;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.FriendApplyConfirmPopup;
import com.melvavel.im.chat.pop.MessageActionMenuPopup;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.view.ChatBottomBar;
import com.melvavel.imsdk.contact.activity.ContactDetailActivity;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgStickerContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {
    /**
     * Plain host activity that launches the chat, so that started(home, ...) can pick up the
     * activity it started.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        login();
        // The last argument is the disabled flag. Tests that need a disabled peer or extra server
        // properties call putUser again before opening the chat.
        AppServer.putUser("u2", "Bob", "bob.png", false);
        // Resetting the peer to offline before each test keeps ivOnline hidden unless a test turns
        // it on.
        OnlineStatusHelper.getInstance().updateStatus("u2", false);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        close();
    }

    private SingleChatActivity open() {
        SingleChatActivity.startChat(home, "u2", "u2", "");
        // The header nickname is loaded asynchronously, so it may still be empty here. Use
        // openNamed when a test depends on it.
        return started(home, SingleChatActivity.class);
    }

    private SingleChatActivity openNamed() throws Exception {
        SingleChatActivity chat = open();
        await(() -> "Bob".equals(name(chat)));
        return chat;
    }

    private static String name(SingleChatActivity chat) {
        return chat.mBinding.tvNickname.getText().toString();
    }

    private static int shape(ImageView view) {
        // The cast fails if the icon's drawable is not a GradientDrawable. Only the shape
        // constants are compared, never a particular shape.
        return ((GradientDrawable) view.getDrawable()).getShape();
    }

    private static String content(MessageModel m) {
        // Valid only for text messages. Any other content type fails the cast.
        return ((MsgTextContent) m.getMessageTypeBaseModel()).getContent();
    }

    @Test
    public void opensWithHistoryServerContactLinksAndOnlineDot() throws Exception {
        // Set before opening so the online dot is visible from the first bind.
        OnlineStatusHelper.getInstance().updateStatus("u2", true);
        AppServer.putChatLink("u2", "l1", "Docs", "", "https://docs.example");
        storeText("u2", "a", "u2", 1000, "hello").setsMsgId("1");
        MsgBean sent = storeText("u2", "b", "me", 2000, "hi Bob");
        sent.setsMsgId("2");
        // Status 1 on the user's own message is rendered as the unread label checked below.
        sent.setStatus(1);
        SingleChatActivity chat = open();
        assertEquals(View.VISIBLE, chat.mBinding.ivOnline.getVisibility());
        // The peer's message (time 1000) sorts before the user's own (time 2000), which puts the
        // user's own message at position 1.
        assertEquals(2, chat.messageAdapter.getItemCount());
        assertEquals("hi Bob", content(chat.messages.get(1)));
        View mine = row(chat.mBinding.rvMsgData, 1);
        assertEquals(chat.getString(R.string.msg_status_unread), ((TextView) mine.findViewById(R.id.msg_status)).getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, mine.findViewById(R.id.msg_row).getLayoutDirection());
        // Opening the chat marks the peer's incoming message read, but the user's own sent message
        // stays unread.
        assertTrue(OIM.getInstance().getMessageManager().getMessage("u2", "a").isRead());
        assertFalse(OIM.getInstance().getMessageManager().getMessage("u2", "b").isRead());
        assertNotEquals(shape(chat.mBinding.ivBack), shape(chat.mBinding.ivSetting));
        // The contact lookup and the link list both finish asynchronously, so the test waits for
        // both before checking the cached contact. The two link items are one entry ahead of the
        // single "Docs" link at position 1.
        await(() -> "Bob".equals(name(chat)) && chat.linkAdapter.getItemCount() == 2);
        assertEquals("Bob", DbManager.getInstance().contactDao().queryById("u2").getNickNameOrRemark());
        assertEquals("Docs", chat.linkAdapter.getItem(1).getLink().getName());
        OnlineStatusHelper.getInstance().updateStatus("u2", false);
        // A status change for a different user must not show the dot again. Only the peer's going
        // offline hides it.
        OnlineStatusHelper.getInstance().updateStatus("u3", true);
        assertEquals(View.GONE, chat.mBinding.ivOnline.getVisibility());
    }

    @Test
    public void cachedContactStaysWhenTheServerFails() throws Exception {
        // u3 exists only as a local contact and is never registered with AppServer, so the server
        // lookup for u3 has nothing to return.
        saveContact("u3", "Carl");
        SingleChatActivity.startChat(home, "u3", "u3", "");
        SingleChatActivity chat = started(home, SingleChatActivity.class);
        // A fixed sleep followed by idle gives the failed lookup time to finish. Asserting
        // afterwards shows that the failure left both the header and the adapter's chatName at the
        // cached name.
        Thread.sleep(300);
        idle();
        assertEquals("Carl", name(chat));
        assertEquals("Carl", chat.messageAdapter.chatName);
    }

    @Test
    public void startWithMessageJumpsToItButNotWithoutId() throws Exception {
        // storeThirty stores the history and returns the message to jump to. assertOpenedAtFifth
        // checks where the chat opens.
        MessageModel jump = storeThirty("u2", "u2");
        // With an empty chat id, startChatWithMessage starts no activity at all.
        SingleChatActivity.startChatWithMessage(home, "", "Bob", "", jump);
        assertNull(shadowOf(home).getNextStartedActivity());
        SingleChatActivity.startChatWithMessage(home, "u2", "Bob", "", jump);
        SingleChatActivity chat = started(home, SingleChatActivity.class);
        assertOpenedAtFifth(chat);
        // A down event at y=50 and a move to y=300 drag the list downward. After that, more
        // history loads until all thirty stored messages are in the list.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE}) {
            chat.mBinding.rvMsgData.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 50 : 300, 0));
        }
        await(() -> chat.messages.size() == 30);
    }

    @Test
    public void sendingTextShowsItAtOnceThenSent() throws Exception {
        SingleChatActivity chat = open();
        chat.mBinding.chatBottomBar.getInput().setText("hello there");
        chat.mBinding.chatBottomBar.sendIv.performClick();
        // The typed text is inserted at position 0 with status 0 before the send finishes, then
        // moves to status 1.
        assertEquals("hello there", content(chat.messages.get(0)));
        assertEquals(0, chat.messages.get(0).getMsgStatus());
        await(() -> chat.messages.get(0).getMsgStatus() == 1);
        // The stored record is found by the message's clientSeq, and its sender is the logged-in
        // user.
        assertEquals("me", OIM.getInstance().getMessageManager().getMessage("u2", chat.messages.get(0).getClientSeq()).getSenderId());
        // A read receipt from the peer for the same clientSeq turns the row's label from unread to
        // read after the looper idles.
        OIM.getInstance().readMessage("u2", "u2", chat.messages.get(0).getClientSeq());
        idle();
        assertEquals(chat.getString(R.string.msg_status_read), ((TextView) row(chat.mBinding.rvMsgData, 0).findViewById(R.id.msg_status)).getText().toString());
    }

    private static MsgBean sent(SingleChatActivity chat, int position) throws Exception {
        // Waits both for the position to exist and for its status to reach 1, then returns the
        // stored bean looked up by clientSeq.
        await(() -> chat.messages.size() > position && chat.messages.get(position).getMsgStatus() == 1);
        return OIM.getInstance().getMessageManager().getMessage("u2", chat.messages.get(position).getClientSeq());
    }

    @Test
    public void likedStickerAndGameTileAreSentAndDrawn() throws Exception {
        // The liked-sticker URL only has to survive the round trip into the message content and
        // the image loader's tag. Nothing checks that it loads.
        AppServer.putSticker("me", "http://127.0.0.1:9/cat.png");
        SingleChatActivity chat = open();
        ChatBottomBar bar = chat.mBinding.chatBottomBar;
        bar.emojiIv.performClick();
        // Tab 1 of the emoji navigation opens the liked-emoji fragment. Its view holder only
        // exists after the bar is laid out, hence the wait.
        await(() -> bar.emojiNavRv.findViewHolderForAdapterPosition(1) != null);
        bar.emojiNavRv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Four tiles appear. In this test, tile 1 is the liked sticker and tile 2 is the game
        // tile.
        await(() -> bar.emojiFragmentAdapter.likeEmojiFragment != null && bar.emojiFragmentAdapter.likeEmojiFragment.adapter.getItemCount() == 4);
        RecyclerView tiles = bar.emojiFragmentAdapter.likeEmojiFragment.binding.rv;
        row(tiles, 1).performClick();
        row(tiles, 2).performClick();
        // Two sends in a row: the sticker is expected at position 0 and the game result at
        // position 1.
        MsgBean sticker = sent(chat, 0);
        MsgStickerContent game = (MsgStickerContent) OIMMsgBeanConverterUtils.toMessageModel(sent(chat, 1)).getMessageTypeBaseModel();
        // The sticker is stored as message type 12, and its JSON content carries the tapped tile's
        // id.
        assertEquals(12, sticker.getMsgType());
        assertTrue(sticker.getContent().contains("\"id\":\"" + bar.emojiFragmentAdapter.likeEmojiFragment.adapter.getItem(1).getId() + "\""));
        assertEquals("http://127.0.0.1:9/cat.png", OIMMsgBeanConverterUtils.toMessageModel(sticker).getMessageTypeBaseModel().getUrl());
        assertEquals("http://127.0.0.1:9/cat.png", row(chat.mBinding.rvMsgData, 0).findViewById(R.id.msg_icon).getTag(R.id.image_loader_source));
        // The game tile produces game type 1 with a single digit from 1 to 6, and the row shows
        // that digit as its text.
        assertTrue(game.getGameType() == 1 && game.getGameValue().matches("[1-6]"));
        assertEquals(game.getGameValue(), text(row(chat.mBinding.rvMsgData, 1)));
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.msg_content)).getText().toString();
    }

    @Test
    public void recordingIsUploadedSentAndPlayedButAnUnreadableOneOnlyToasts() throws Exception {
        SingleChatActivity chat = open();
        File voice = new File(chat.getCacheDir(), "v.wav");
        // A small file with no duration metadata registered for its path yet.
        Files.write(voice.toPath(), "RIFF\0\0\0\0WAVE".getBytes());
        // The first recording cannot be read, so it only raises the error toast. The later size
        // check of 1 shows that nothing was sent for it.
        chat.mBinding.chatBottomBar.callback.onVoiceRecorded(voice.getPath());
        assertEquals(chat.getString(R.string.audio_toast_error), ShadowToast.getTextOfLatestToast());
        // A duration of 2400 ms is stored as 2 seconds and displayed as 2".
        ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        chat.mBinding.chatBottomBar.callback.onVoiceRecorded(voice.getPath());
        MsgBean stored = sent(chat, 0);
        assertEquals(1, chat.messages.size());
        assertEquals(3, stored.getMsgType());
        MsgVoiceContent content = (MsgVoiceContent) OIMMsgBeanConverterUtils.toMessageModel(stored).getMessageTypeBaseModel();
        String url = content.getUrl();
        // The uploaded URL keeps the local file name as its suffix after an underscore.
        assertTrue(content.getDuration() == 2 && url.endsWith("_v.wav"));
        View row = row(chat.mBinding.rvMsgData, 0);
        assertEquals("2\"", text(row));
        // Playback needs media info registered for the uploaded URL. The create listener captures
        // the shadow of the player that the bubble tap creates.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2400, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        row.findViewById(R.id.msg_bubble).performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }

    @Test
    public void typedAtOffersMeAndPeerAndInsertsThePick() throws Exception {
        // openNamed waits for the peer's nickname, which the picker then inserts.
        SingleChatActivity chat = openNamed();
        chat.mBinding.chatBottomBar.getInput().append("@");
        RecyclerView list = find(chat.getWindow().getDecorView(), MessageAtPickerPopup.class).findViewById(R.id.rv_at_picker);
        // Typing "@" opens a picker with two entries, and row 1 inserts the peer's name followed
        // by a trailing space.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1).performClick();
        assertEquals("@Bob ", chat.mBinding.chatBottomBar.getInput().getText().toString());
    }

    @Test
    public void callIsRefusedWhilePeerDisabledElseStarted() throws Exception {
        // The peer is registered as disabled. The test waits until the chat picks this up from the
        // server.
        AppServer.putUser("u2", "Bob", "bob.png", true);
        SingleChatActivity chat = open();
        await(() -> chat.disabled);
        chat.mBinding.chatBottomBar.getVoiceCallMenuWidget().performClick();
        // While the peer is disabled, a voice call is refused with a toast and no call starts.
        assertFalse(CallEngine.get().isCalling());
        assertEquals(chat.getString(R.string.member_user_disabled), ShadowToast.getTextOfLatestToast());
        // Clearing the flag directly, without another server round trip, is enough to let the
        // video call start with chatId "u2".
        chat.disabled = false;
        chat.mBinding.chatBottomBar.getVideoCallMenuWidget().performClick();
        assertEquals("u2", CallEngine.get().current().chatId);
        assertTrue(CallEngine.get().current().video);
    }

    private static void applyFromRow(SingleChatActivity chat) {
        // Taps the friend-apply button on row 0, then confirms in the popup that opens.
        row(chat.mBinding.rvMsgData, 0).findViewById(R.id.msg_friend_apply).performClick();
        find(chat.getWindow().getDecorView(), FriendApplyConfirmPopup.class).findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void friendApplyFromARefusedMessageIsSentThenAnsweredFalse() throws Exception {
        // Status 2 on the user's own message is the refused state that shows the friend-apply
        // button on that row.
        storeText("u2", "f", "me", 1000, "hi").setStatus(2);
        SingleChatActivity chat = open();
        applyFromRow(chat);
        await(() -> chat.getString(R.string.contact_apply_sent).equals(ShadowToast.getTextOfLatestToast()));
        // Sending the same application a second time gets the failure toast instead of the sent
        // toast.
        applyFromRow(chat);
        await(() -> chat.getString(R.string.common_operate_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearHistoryFromManageEmptiesAndReloads() throws Exception {
        storeText("u2", "a", "u2", 1000, "hello");
        SingleChatActivity chat = open();
        assertEquals(1, chat.messages.size());
        chat.mBinding.ivSetting.performClick();
        // The settings icon opens the manage screen. Clearing there takes effect in the chat only
        // after the dialog is confirmed and the manage result is handed back.
        SingleChatManageActivity manage = started(chat, SingleChatManageActivity.class);
        manage.mBinding.tvClearHistory.performClick();
        confirmDialog();
        giveResult(chat, manage);
        assertEquals(0, chat.messageAdapter.getItemCount());
    }

    private static void detailFromAvatar(SingleChatActivity chat, int position, String name) throws Exception {
        // Taps the avatar at a position, waits until the detail screen shows the expected name
        // loaded from the server, then delivers that screen's result back to the chat.
        row(chat.mBinding.rvMsgData, position).findViewById(R.id.msg_avatar).performClick();
        ContactDetailActivity detail = started(chat, ContactDetailActivity.class);
        await(() -> name.contentEquals(detail.mBinding.tvName.getText()));
        giveResult(chat, detail);
    }

    @Test
    public void contactDetailResultUpdatesHeaderOnlyForThePeer() throws Exception {
        AppServer.putUser("me", "Me Myself", "m.png", false);
        storeText("u2", "a", "u2", 1000, "hello");
        storeText("u2", "b", "me", 2000, "mine");
        SingleChatActivity chat = openNamed();
        // The peer is renamed and disabled on the server after the chat has opened, so only the
        // detail result can carry the change into the chat.
        AppServer.putUser("u2", "Robert", "r.png", true);
        // Position 1 is the user's own message. The user's own detail result must leave the header
        // name and chatAvatar unchanged.
        detailFromAvatar(chat, 1, "Me Myself");
        assertEquals("Bob", name(chat));
        assertEquals("bob.png", chat.chatAvatar);
        // The peer's detail result updates the header, the adapter's chatName and the disabled
        // flag.
        detailFromAvatar(chat, 0, "Robert");
        assertEquals("Robert", name(chat));
        assertEquals("Robert", chat.messageAdapter.chatName);
        assertTrue(chat.disabled);
    }

    private static void pickMenu(SingleChatActivity chat, int position, int item) {
        // A long press on the bubble opens the action menu. The item index picks a child of the
        // popup's layout, and index 1 recalls the user's own row and deletes the peer's row in the
        // test below.
        row(chat.mBinding.rvMsgData, position).findViewById(R.id.msg_bubble).performLongClick();
        ((ViewGroup) find(chat.getWindow().getDecorView(), MessageActionMenuPopup.class).getPopupImplView()).getChildAt(item).performClick();
    }

    private static String rowText(SingleChatActivity chat, int position) {
        return ((TextView) row(chat.mBinding.rvMsgData, position).findViewById(R.id.msg_content)).getText().toString();
    }

    @Test
    public void longPressMenuRecallsAsATipAndDeletesAfterConfirm() throws Exception {
        storeText("u2", "a", "u2", 1000, "hello");
        // A peer message recalled in the store shows as a tip built from msg_recalled and the
        // sender name displayed on that row.
        OIM.getInstance().getMessageManager().recallMessage("u2", storeText("u2", "r", "u2", 1500, "gone").getFp());
        // The current time sorts the user's own message last, at position 2.
        storeText("u2", "b", "me", System.currentTimeMillis(), "oops").setsMsgId("2");
        SingleChatActivity chat = open();
        assertEquals(chat.getString(R.string.msg_recalled, ((TextView) row(chat.mBinding.rvMsgData, 1).findViewById(R.id.msg_name)).getText()), rowText(chat, 1));
        pickMenu(chat, 2, 1);
        assertEquals(chat.getString(R.string.msg_recalled_self), rowText(chat, 2));
        // Deleting the peer's row needs the confirm dialog. Afterwards, two rows remain and the
        // store no longer has message "a".
        pickMenu(chat, 0, 1);
        confirmDialog();
        assertEquals(2, chat.messages.size());
        assertNull(OIM.getInstance().getMessageManager().getMessage("u2", "a"));
    }

    @Test
    public void mergeForwardSendsTheSelectedAsOneRecord() throws Exception {
        // u1 is registered on the server and saved as a contact, so it appears in the forward
        // picker.
        AppServer.putUser("u1", "Ann", "", false);
        saveContact("u1", "Ann");
        for (int i = 0; i < 3; i++) storeText("u2", "m" + i, "u2", 1000 + i, "m" + i);
        SingleChatActivity chat = open();
        // Select mode starts with the message at position 0. Tapping the bubbles at 1 and 2 adds
        // them, so three messages are selected.
        chat.enterSelectMode(chat.messages.get(0));
        row(chat.mBinding.rvMsgData, 1).findViewById(R.id.msg_bubble).performClick();
        row(chat.mBinding.rvMsgData, 2).findViewById(R.id.msg_bubble).performClick();
        chat.mBinding.tvSelectMergeForward.performClick();
        ContactsSelectActivity picker = started(chat, ContactsSelectActivity.class);
        // The row is located with indexOf, so it depends on SecondNode equality matching the
        // picker's node for u1.
        row(picker.mBinding.rvContacts, picker.adapter.getData().indexOf(new SecondNode("u1", "", "", false, true, false))).performClick();
        picker.mBinding.tvConfirm.performClick();
        await(picker::isFinishing);
        // The forward reaches u1 as one message whose JSON records array holds all three selected
        // messages.
        assertEquals(3, JsonParser.parseString(latest("u1").getContent()).getAsJsonObject().getAsJsonArray("records").size());
    }

    @Test
    public void canMessageTimeIsShownOnceForEachNewValue() throws Exception {
        // canMsgTime is added to the peer's server record and shown once, and the value is saved
        // per chat in SpManager.
        AppServer.putUser("u2", "Bob", "bob.png", false).addProperty("canMsgTime", 1800L);
        SingleChatActivity chat = open();
        await(() -> chat.mBinding.tvCanMsgTime.getVisibility() == View.VISIBLE);
        assertEquals(1800L, SpManager.getInstance().getCanMsgTime("u2"));
        close();
        // After close and reopen, the server value matches the saved one, so the notice stays
        // hidden.
        assertEquals(View.GONE, openNamed().mBinding.tvCanMsgTime.getVisibility());
    }
}
