package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.MessageAtPickerPopup;
import com.melvavel.im.chat.view.ChatBottomBar;
import com.melvavel.imsdk.contact.activity.ContactRemoveActivity;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.standin.AppServer;
import com.melvavel.standin.CallEngine;
import com.owen.im.OIM;
import com.owen.im.manager.MessageManager;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    /**
     * Tests change this config in place, but a change takes effect only after saveConfig writes it
     * into SpManager's boot info.
     */
    private final BootInfo.ConfigInfo config = new BootInfo.ConfigInfo();
    private GroupEntity group;
    private GroupChatActivity chat;
    /**
     * Shared counter for msg. JUnit builds a fresh instance per test, so each test's first message
     * is "f1".
     */
    private int seq;

    @Before
    public void setUp() throws Exception {
        login();
        config.setVideo_source_config("1");
        config.setEnableAudioAndVideoCalls(1);
        config.setOnlyAllowAdminViewGroupPersonCount(1);
        saveConfig();
        AppServer.putGroup("g1", "Team", "", false);
        AppServer.putGroupNotice("g1", "n1", "Welcome");
        group = new GroupEntity("g1", "Team", "");
        group.setGroupNotice(new GroupEntity.GroupNoticeDTO("n1", "Welcome"));
    }

    @After
    public void tearDown() {
        close();
    }

    private void saveConfig() {
        BootInfo boot = new BootInfo();
        boot.setConfigInfo(config);
        SpManager.getInstance().saveBootInfo(boot);
    }

    private void open(int myRole) {
        open(myRole, null);
    }

    /**
     * Seeds me with the given role, Ann with role 0, Ben with role 1 and Bot with role 3, all with
     * role id 1. The group is seeded before the start call so the activity reads these members. A
     * second call replaces the chat field but leaves the earlier activity running.
     */
    private void open(int myRole, MessageModel jump) {
        List<GroupMember> members = List.of(new GroupMember("me", "Me", "", myRole), new GroupMember("u1", "Ann", "", 0),
                new GroupMember("u2", "Ben", "", 1), new GroupMember("u3", "Bot", "", 3));
        for (GroupMember m : members) m.setRoleId(1);
        OIM.getInstance().seedGroup(group, members);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        if (jump == null) GroupChatActivity.startChat(home, "g1", "Team", "");
        else GroupChatActivity.startChatAtMessage(home, "g1", "Team", "", jump);
        chat = started(home, GroupChatActivity.class);
    }

    private MsgBean msg(String sender, int role, int type, int display, String content) {
        MsgBean m = new MsgBean();
        // The pre-increment makes the first bean "f1" with time 1001, the second "f2" with time
        // 1002, and so on. All times fall far in the past, which matters for recall checks.
        m.setFp("f" + ++seq);
        m.setMsgTime(1000 + seq);
        m.setChatId("g1");
        m.setGroup(true);
        m.setSenderId(sender);
        m.setGroupMemberRole(role);
        m.setMsgType(type);
        m.setDisplayType(display);
        m.setContent(content);
        return m;
    }

    /**
     * Builds a type-20 message from u1 in room r1 with video on. For example, call(1, "u1", "u1",
     * "u2") lists members u1 and u2, each named by its id, and one changed member, u1.
     */
    private MsgBean call(int callType, String changed, String... members) {
        StringBuilder list = new StringBuilder();
        // A comma goes in front of every entry except the first, because the builder is still
        // empty when the first id is appended.
        for (String id : members) list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"name\":\"").append(id).append("\"}");
        return msg("u1", 0, 20, 0, "{\"callType\":" + callType + ",\"chatId\":\"g1\",\"roomId\":\"r1\",\"video\":true,\"members\":[" + list
                + "],\"changedMembers\":[{\"id\":\"" + changed + "\"}]}");
    }

    private static void store(MsgBean m) {
        OIM.getInstance().getMessageManager().store(m);
    }

    private static void receive(MsgBean m) {
        OIM.getInstance().receiveMessage(m);
    }

    private static MessageModel model(MsgBean bean) {
        return OIMMsgBeanConverterUtils.toMessageModel(bean);
    }

    /**
     * Unlike receive, this calls handleSystemMessage directly, so the test sees its boolean result
     * without OIM dispatch.
     */
    private boolean handle(MsgBean m) {
        return chat.handleSystemMessage(model(m));
    }

    /**
     * Shortcut for a type-9 message from u1 with the given display type.
     */
    private boolean sys(int display, String content) {
        return handle(msg("u1", 0, 9, display, content));
    }

    private ChatBottomBar bar() {
        return chat.mBinding.chatBottomBar;
    }

    private String hint() {
        return bar().privateChatTv.getText().toString();
    }

    /**
     * Idles the main looper first so that pending title updates are applied before the text is
     * read.
     */
    private String title() {
        idle();
        return chat.mBinding.tvNickname.getText().toString();
    }

    /**
     * commit writes synchronously, so the next setGroupName already sees the new setting.
     */
    private void showCount(boolean show) {
        chat.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("show_group_member_count", show).commit();
    }

    private String setGroupName() {
        chat.setGroupName("Team");
        return title();
    }

    private void assertToast(int res) {
        assertEquals(chat.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls because the toast can come from background work that has not finished yet.
     */
    private void awaitToast(int res) throws InterruptedException {
        await(() -> chat.getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a type-15 message from admin u2 that points at the given notice id, and opens it.
     */
    private void openNotice(String noticeId) {
        chat.openGroupNotice(model(msg("u2", 1, 15, 0, "{\"noticeId\":\"" + noticeId + "\"}")));
    }

    @Test
    public void pickedImageIsUploadedSentAndDrawnButCancelSendsNothing() throws Exception {
        open(0);
        // Discards the result launch that the activity made on start, so the next one read is the
        // image picker.
        shadowOf(chat).getNextStartedActivityForResult(); // the starter's own
        bar().imageMenuIv.performClick();
        // The first pick is cancelled, and the test expects no message to be sent.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Advances the clock one second past the menu's debounce; otherwise the second tap would
        // be swallowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu's debounce
        bar().imageMenuIv.performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(chat.getCacheDir(), "pic.png");
        // A real 30x20 PNG is written so the upload can read its size. The sent content must
        // report width 30 and height 20.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Status 1 is awaited because the message is added to the list before the upload and send
        // finish.
        await(() -> chat.messages.size() == 1 && chat.messages.get(0).getMsgStatus() == 1);
        MsgBean sent = OIM.getInstance().getMessageManager().getMessage("g1", chat.messages.get(0).getClientSeq());
        MsgImageContent image = (MsgImageContent) model(sent).getMessageTypeBaseModel();
        assertEquals(2, sent.getMsgType());
        assertTrue(image.getUrl().endsWith("_pic.png") && image.getWidth() == 30 && image.getHeight() == 20);
        // The row's image view is tagged with the URL it was loaded from, which must equal the
        // uploaded URL.
        assertEquals(image.getUrl(), row(chat.mBinding.rvMsgData, 0).findViewById(R.id.msg_icon).getTag(R.id.image_loader_source));
    }

    @Test
    public void opensAtAMessageWithTitleNoticeScheduleCallMenusAndCanMsgTime() throws Exception {
        // canMsgTime and the English notice text are set on the entity before open, so the
        // activity reads them at start.
        group.setCanMsgTime(5000);
        group.getGroupNotice().setContentEn("Welcome all");
        open(1, storeThirty("g1", "u1"));
        assertOpenedAtFifth(chat);
        // With role 1 the title shows the seeded member count of four, even though the count
        // setting was never turned on.
        assertEquals("Team(4)", title());
        assertEquals("Welcome all", chat.mBinding.tvGroupNotice.getText().toString());
        assertTrue(chat.mBinding.ivChatSchedule.isShown());
        assertTrue(bar().videoMenuIv.isShown());
        assertTrue(chat.mBinding.tvCanMsgTime.isShown());
        // The group's canMsgTime of 5000 must also be saved to SpManager under the group id.
        assertEquals(5000, SpManager.getInstance().getCanMsgTime("g1"));
    }

    @Test
    public void deletedGroupShowsDialogAndBannedGroupToasts() {
        // Deleted status hides the schedule icon and shows a dialog, and confirming it finishes
        // the activity.
        group.setGroupStatus(GroupEntity.STATUS_DELETED);
        open(0);
        assertFalse(chat.mBinding.ivChatSchedule.isShown());
        confirmDialog();
        assertTrue(chat.isFinishing());
        // Reopening the same entity with banned status only toasts the interdiction string.
        group.setGroupStatus(GroupEntity.STATUS_BANNED);
        open(0);
        assertToast(R.string.chat_group_error_interdiction);
    }

    @Test
    public void titleCountAndCallMenusByRoleSettingAndConfig() {
        // As a plain member with the admin-only config, the title is just "Team".
        open(0);
        assertEquals("Team", title());
        // Each step below changes a single input and reapplies it through setGroupName. The count
        // shows when the local setting is on, or when the config no longer restricts it to admins.
        // An empty BootInfo hides it again.
        showCount(true);
        assertEquals("Team(4)", setGroupName());
        showCount(false);
        config.setOnlyAllowAdminViewGroupPersonCount(0);
        saveConfig();
        assertEquals("Team(4)", setGroupName());
        SpManager.getInstance().saveBootInfo(new BootInfo());
        assertEquals("Team", setGroupName());

        // For role 0, updateNetCallState(true) turns calls off and hides the video menu, while
        // false turns them back on.
        chat.updateNetCallState(true);
        assertFalse(chat.callEnabled);
        assertFalse(bar().videoMenuIv.isShown());
        chat.updateNetCallState(false);
        assertTrue(chat.callEnabled);
        // Role 1 keeps calls enabled under the same true flag, until the config turns audio and
        // video calls off.
        chat.groupEntity.setUserGroupRole(1);
        chat.updateNetCallState(true);
        assertTrue(chat.callEnabled);
        config.setEnableAudioAndVideoCalls(0);
        saveConfig();
        chat.updateNetCallState(true);
        assertFalse(chat.callEnabled);
        chat.onCallClick(true);
        assertToast(R.string.chat_call_close);
    }

    @Test
    public void systemMessagesChangeTheStateTheirTypeSaysAndReturnByType() {
        // f1 from Ann and f2 from Ben are stored before open, so both load as history.
        store(msg("u1", 0, 1, 0, "{\"content\":\"a\"}"));
        store(msg("u2", 1, 1, 0, "{\"content\":\"b\"}"));
        open(2);
        // f3 to f5 arrive through OIM. Display 210 renames the group to "Crew", 212 makes it
        // private, and 2044 with userIds [u1] removes Ann's message. Only Ben's f2 is left.
        receive(msg("u2", 1, 9, 210, "{\"content\":\"Crew\"}"));
        receive(msg("u2", 1, 9, 212, "{\"content\":\"\"}"));
        receive(msg("u2", 1, 9, 2044, "{\"content\":\"\",\"userIds\":[\"u1\"]}"));
        assertEquals("Crew(4)", title());
        assertTrue(chat.groupEntity.isPrivateChat());
        assertEquals(1, chat.messages.size());
        assertEquals("u2", chat.messages.get(0).getSenderId());
        // f6 is stored directly, so it reaches the list only through the resync message that
        // follows. After the resync, f6 is last and f1 is gone from the store.
        store(msg("u2", 1, 1, 0, "{\"content\":\"c\"}"));
        receive(msg("u2", 1, 9, MessageManager.HISTORY_RESYNC, "{}"));
        idle();
        assertEquals("f6", chat.messages.get(chat.messages.size() - 1).getClientSeq());
        assertNull(OIM.getInstance().getMessageManager().getMessage("g1", "f1"));

        // The return values below are pinned by message type: type 8 gives true, and a shown
        // type-9 message with display 200 gives false until needShow is cleared. The unknown
        // display 999 gives false.
        assertTrue(handle(msg("u1", 0, 8, 0, "{}")));
        MsgBean shown = msg("u1", 0, 9, 200, "{}");
        assertFalse(handle(shown));
        shown.setNeedShow(false);
        assertTrue(handle(shown));
        assertFalse(sys(999, "{}"));
        // Display 231 updates chatAvatar and returns true. After a 238 message, the same 231
        // message is refused and returns false.
        assertTrue(sys(231, "{\"content\":\"b.png\"}"));
        assertEquals("b.png", chat.chatAvatar);
        sys(238, "{}");
        assertFalse(sys(231, "{\"content\":\"c.png\"}"));
        // Call message type 4 is handled (true), while type 11 returns false.
        assertTrue(handle(call(4, "u1")));
        assertFalse(handle(call(11, "u1")));
    }

    @Test
    public void noticeBarClosesAndOpensListAndNoticeMessageIsChecked() throws Exception {
        // n2 is added and then withdrawn on the server, so the list shows only n1, still unread.
        AppServer.putGroupNotice("g1", "n2", "Old");
        AppServer.withdrawGroupNotice("n2");
        open(0);
        chat.mBinding.areaGroupNotice.performClick();
        GroupNoticeListActivity list = started(chat, GroupNoticeListActivity.class);
        await(() -> list.noticeAdapter.getItemCount() == 1);
        assertFalse(list.noticeAdapter.getItem(0).isRead());
        row(list.mBinding.rvNotice, 0).performClick();
        GroupNoticeDetailsActivity details = started(list, GroupNoticeDetailsActivity.class);
        await(() -> "Welcome".contentEquals(details.mBinding.tvNoticeContent.getText()));

        // Closing the bar hides it and sends a read mark. The fixed sleep gives that request time
        // before the list is fetched again.
        chat.mBinding.btGroupNoticeClose.performClick();
        assertFalse(chat.mBinding.areaGroupNotice.isShown());
        Thread.sleep(300); // the read mark is on its way to the server
        chat.onLinkItemClick(0, chat.linkAdapter.getItem(0));
        GroupNoticeListActivity reread = started(chat, GroupNoticeListActivity.class);
        await(() -> reread.noticeAdapter.getItemCount() == 1 && reread.noticeAdapter.getItem(0).isRead());

        // A withdrawn notice and an unknown id both toast "deleted", and neither starts an
        // activity.
        openNotice("n2");
        awaitToast(R.string.group_notice_deleted);
        ShadowToast.reset();
        openNotice("gone");
        awaitToast(R.string.group_notice_deleted);
        assertNull(shadowOf(chat).getNextStartedActivity());
        // A live notice starts the details screen, with the id passed as the "noticeId" extra.
        openNotice("n1");
        await(() -> shadowOf(chat).peekNextStartedActivity() != null);
        assertEquals("n1", shadowOf(chat).getNextStartedActivity().getStringExtra("noticeId"));
    }

    @Test
    public void muteBannerByStateAndCountdownUntilItEnds() throws Exception {
        open(0);
        // Each call pairs a role with a set of arguments and pins the input-bar result. Role 0
        // with (true, false, 0, 0) gets the group-muted hint, and role 1 with (true, true, 0, -1)
        // gets the forever hint. Roles 1 and 2 keep the chat area with the other arguments shown.
        chat.applyForbidState(true, false, 0, 0);
        assertEquals(chat.getString(R.string.chat_group_estoppel), hint());
        chat.groupEntity.setUserGroupRole(1);
        chat.applyForbidState(true, true, 0, -1);
        assertEquals(chat.getString(R.string.chat_group_estoppel_single_forever), hint());
        chat.applyForbidState(false, true, 1000, 1800);
        assertTrue(bar().chatArea.isShown());
        chat.groupEntity.setUserGroupRole(2);
        chat.applyForbidState(false, true, 0, -1);
        assertTrue(bar().chatArea.isShown());

        chat.groupEntity.setUserGroupRole(0);
        // The server mutes "me" for 2.5 seconds. Display 2071 makes the screen fetch this and
        // start a countdown whose hint begins "00:00:0".
        AppServer.putMemberForbid("g1", "me", System.currentTimeMillis() + 2500);
        receive(msg("u2", 1, 9, 2071, "{}"));
        await(() -> hint().startsWith(chat.getString(R.string.chat_group_estoppel_singling) + " 00:00:0"));
        assertFalse(bar().chatArea.isShown());
        // When the countdown reaches zero the chat area comes back and the timer field is cleared.
        await(() -> bar().chatArea.isShown());
        assertNull(chat.estoppelTimer);
    }

    /**
     * Opens the long-press menu for m and clicks its child at the given index in the popup's root
     * view group.
     */
    private void pickMenu(MessageModel m, int item) {
        chat.showMessageMenu(chat.mBinding.rvMsgData, m);
        ((ViewGroup) chat.menuPopup.getPopupImplView()).getChildAt(item).performClick();
    }

    @Test
    public void memberMenuMentionsForbidsAndClearsMessages() throws Exception {
        MsgBean fromAnn = msg("u1", 0, 1, 0, "{\"content\":\"spam\"}");
        store(fromAnn);
        open(2);
        // As owner (role 2), item 0 adds "@Ann" to the input, and items 1 and 2 each need a dialog
        // confirm. Item 2 clears Ann's message from both the list and the store.
        pickMenu(model(fromAnn), 0);
        assertTrue(bar().getInput().getText().toString().contains("@Ann"));
        pickMenu(model(fromAnn), 1);
        confirmDialog();
        awaitToast(R.string.business_code_10000);
        // The toast is reset so the second await cannot pass on the first action's toast.
        ShadowToast.reset();
        pickMenu(model(fromAnn), 2);
        confirmDialog();
        awaitToast(R.string.business_code_10000);
        assertTrue(chat.messages.isEmpty());
        assertNull(OIM.getInstance().getMessageManager().getMessage("g1", fromAnn.getFp()));
    }

    @Test
    public void typedAtOpensOnePickerWithEveryoneButNotRole3() {
        group.setPrivateChat(true);
        open(0);
        // In a private group, typing "@" opens no picker.
        bar().getInput().append("@");
        idle();
        assertNull(chat.atPickerPopup);
        chat.groupEntity.setPrivateChat(false);
        bar().getInput().append("@");
        idle();
        // Four rows are expected, although role-3 member Bot is among the four seeded members.
        MessageAtPickerPopup picker = chat.atPickerPopup;
        assertEquals(4, ((RecyclerView) picker.findViewById(R.id.rv_at_picker)).getAdapter().getItemCount());
        bar().getInput().append("@");
        idle();
        // A further "@" reuses the existing popup instead of creating a second one.
        assertSame(picker, chat.atPickerPopup);
    }

    @Test
    public void groupCallStartsPanelFollowsMessagesAndJoinsBelowTwenty() throws Exception {
        open(0);
        // Starting a video call opens a member picker with two rows. Picking row 0 starts a call
        // with members me and u1.
        chat.onCallClick(true);
        ContactRemoveActivity pick = started(chat, ContactRemoveActivity.class);
        assertEquals(2, pick.memberAdapter.getItemCount());
        row(pick.mBinding.rvContact, 0).performClick();
        pick.mBinding.btConfirm.performClick();
        assertEquals(List.of("me", "u1"), CallEngine.get().current().members);
        assertTrue(CallEngine.get().current().video);
        GroupChatActivity mine = chat;
        // Switching the saved user to u2 and reopening shows how another member sees the call that
        // is running. After the call ends, refreshGroupState clears callContent. The first
        // activity is then restored as chat.
        SpManager.getInstance().saveUserInfo(GsonUtils.getGson().fromJson("{\"userUid\":\"u2\"}", UserInfoApi.UserInfo.class));
        open(0);
        await(() -> chat.mBinding.areaCallPanel.isShown());
        CallEngine.get().end();
        chat.refreshGroupState();
        await(() -> chat.callContent == null);
        chat = mine;

        // Messages of types 1, 9 and 3 leave the panel open with two entries. While that call
        // runs, starting another one toasts "already have call".
        receive(call(1, "u1", "u1", "u2"));
        receive(call(9, "u3"));
        receive(call(3, "u1"));
        idle();
        assertTrue(chat.mBinding.areaCallPanel.isShown());
        assertEquals(2, chat.callPanelAdapter.getItemCount());
        chat.onCallClick(false);
        assertToast(R.string.chat_call_group_already_have_call);
        chat.mBinding.areaCallPanel.getContentLayout().findViewById(R.id.bt_call_content_join).performClick();
        assertEquals("r1", CallEngine.get().current().roomId);
        CallEngine.get().end();
        // Type 11 closes the panel once the joined call has ended.
        receive(call(11, "u2"));
        idle();
        assertFalse(chat.mBinding.areaCallPanel.isShown());

        // Builds ids c0 to c18, which is nineteen members, so the panel holds nineteen entries.
        String[] ids = new String[19];
        for (int i = 0; i < ids.length; i++) ids[i] = "c" + i;
        handle(call(1, "c0", ids));
        // A type-10 message for c0, who is already listed, leaves the count at 19.
        handle(call(10, "c0"));
        assertEquals(19, chat.callPanelAdapter.getItemCount());
        // After a type-10 message for c19, joining is refused with the member-limit toast. A
        // type-12 message for c19 lets the join go through.
        handle(call(10, "c19"));
        chat.joinGroupCall();
        assertToast(R.string.contact_group_call_num);
        assertFalse(CallEngine.get().isCalling());
        handle(call(12, "c19"));
        chat.joinGroupCall();
        assertTrue(CallEngine.get().isCalling());
    }

    @Test
    public void sendRateRecallAndMemberRightsByRole() throws Exception {
        open(0);
        File a = new File(chat.getCacheDir(), "a.txt"), b = new File(chat.getCacheDir(), "b.txt");
        Files.write(a.toPath(), "a".getBytes());
        Files.write(b.toPath(), "b".getBytes());
        // Each round picks two files. The second round, made at once, is refused with the too-fast
        // toast, so only two messages are sent.
        for (int i = 0; i < 2; i++) {
            chat.fileLauncher.launch(new Intent(chat, FileSelectorActivity.class));
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("paths", new ArrayList<>(List.of(a.getPath(), b.getPath()))));
        }
        assertToast(R.string.chat_send_msg_too_fast);
        // uploads must drain as well, so no upload is left pending.
        await(() -> chat.messages.size() == 2 && chat.uploads.isEmpty());
        chat.groupEntity.setUserGroupRole(1);
        assertTrue(chat.checkSendPermission());

        GroupMember ann = OIM.getInstance().getGroupMemberManager().getMember("g1", "u1"), ben = OIM.getInstance().getGroupMemberManager().getMember("g1", "u2");
        MessageModel fromAnn = model(msg("u1", 0, 1, 0, "{}")), fromBen = model(msg("u2", 1, 1, 0, "{}")), mine = model(msg("me", 1, 1, 0, "{}"));
        // As admin (role 1) you can act on ordinary member Ann, but not on fellow admin Ben or on
        // your own message.
        assertTrue(chat.canOperateMember(fromAnn, ann));
        assertFalse(chat.canOperateMember(fromBen, ben));
        assertFalse(chat.canOperateMember(mine, ann));
        // With a recall window set, an admin can recall Ann's message, but not Ben's. The recall
        // is also refused when the second argument is false.
        config.setGroupMangerMessageRecallTime(1);
        saveConfig();
        assertTrue(chat.canRecallMessage(fromAnn, true));
        assertFalse(chat.canRecallMessage(fromBen, true));
        assertFalse(chat.canRecallMessage(fromAnn, false));
        // The owner (role 2) may also act on and recall admin Ben's message.
        chat.groupEntity.setUserGroupRole(2);
        assertTrue(chat.canOperateMember(fromBen, ben));
        assertTrue(chat.canRecallMessage(fromBen, true));
        chat.groupEntity.setUserGroupRole(0);
        assertFalse(chat.canOperateMember(fromAnn, ann));
        assertFalse(chat.canRecallMessage(fromAnn, true));
        // A plain member cannot recall others' messages, or their own message with its old
        // 1000+seq time. Their own message becomes recallable once stamped with the current time.
        assertFalse(chat.canRecallMessage(mine, true));
        mine.setMsgTime(System.currentTimeMillis());
        assertTrue(chat.canRecallMessage(mine, true));
    }

    @Test
    public void readReceiptsCountEachMemberOnceAndStay() throws Exception {
        open(0);
        chat.sendTextMessage("hi", null);
        await(() -> chat.messages.get(0).getMsgStatus() == 1);
        // The three other members are the denominator, so a new message reads "0/3 read".
        assertEquals("0/3 read", status());
        // u1 reads twice and the sender reads its own message, yet the count reaches only 2/3, so
        // repeats and the sender are not counted.
        for (String uid : new String[]{"u1", "u2", "u1", "me"}) OIM.getInstance().readMessage(uid, "g1", chat.messages.get(0).getClientSeq());
        idle();
        assertEquals("2/3 read", status());
        // Closing and reopening shows that the counts persist, not only the in-memory state.
        close();
        open(0);
        assertEquals("2/3 read", status());
    }

    private String status() {
        return ((TextView) row(chat.mBinding.rvMsgData, 0).findViewById(R.id.msg_status)).getText().toString();
    }

    @Test
    public void settingsClearHistoryEmptiesTheList() {
        store(msg("u1", 0, 1, 0, "{\"content\":\"a\"}"));
        open(0);
        chat.mBinding.ivSetting.performClick();
        GroupChatSettingActivity setting = started(chat, GroupChatSettingActivity.class);
        setting.mBinding.tvClearHistory.performClick();
        confirmDialog();
        // Hands the settings screen's result back to chat, which then empties its list.
        giveResult(chat, setting);
        assertTrue(chat.messages.isEmpty());
    }
}
