package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.utils.TimeFormatUtil;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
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

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private Activity home;

    @Before
    public void setUp() throws Exception {
        login();
        AppServer.putUser("u2", "Bob", "", false);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        close();
    }

    private SingleChatActivity chat() {
        SingleChatActivity.startChat(home, "u2", "Bob", "");
        return started(home, SingleChatActivity.class);
    }

    /**
     * Stores a text bean through storeText, then sets the type and content on the returned bean.
     * The nickname is "Me" when the sender is "me" and "Bob" otherwise.
     */
    private static MsgBean store(String fp, int type, String sender, long time, String content) {
        MsgBean m = storeText("u2", fp, sender, time, "");
        m.setMsgType(type);
        m.setContent(content);
        m.setSenderNickName(sender.equals("me") ? "Me" : "Bob");
        return m;
    }

    /**
     * Builds a type-5 file message from Bob at a fixed time, with a 2048-byte MsgFileContent.
     */
    private static MsgBean file(String fp, String name, String url) {
        return store(fp, 5, "u2", 1_700_000_000_000L, GsonUtils.getGson().toJson(new MsgFileContent(name, 2048, url)));
    }

    /**
     * Idles first so the adapter has bound. An id of 0 returns the whole row and any other id
     * finds a child view.
     */
    private static <T extends View> T view(RecyclerView rv, int position, int id) {
        idle();
        View item = row(rv, position);
        return id == 0 ? (T) item : item.findViewById(id);
    }

    private static String text(RecyclerView rv, int position, int id) {
        return ListScreensTest.<TextView>view(rv, position, id).getText().toString();
    }

    /**
     * Uses an ImageView's drawable when it has one, otherwise the background, and returns the
     * resource id it came from.
     */
    private static int res(View v) {
        return shadowOf(v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void historyEntryListsTheChatsFilesFilteredByName() throws Exception {
        // The text message between the two files must not appear in the list. f2 has no name, yet
        // its row shows "plan.zip", the last part of its URL, and it is listed first.
        file("f1", "budget.xlsx", "http://h/f/x.bin");
        storeText("u2", "t", "u2", 1_700_000_000_001L, "hi");
        file("f2", "", "http://h/f/plan.zip");
        SingleChatActivity chat = chat();
        row(chat.mBinding.rvLink, 0).performClick();
        ChatHistoryActivity history = started(chat, ChatHistoryActivity.class);
        RecyclerView rv = history.mBinding.rvFile;
        assertEquals(2, history.adapter.getItemCount());
        assertEquals("plan.zip", text(rv, 0, R.id.item_file_name_tv));

        // The search is case-insensitive: "BUD" keeps only budget.xlsx, and the highlight span
        // starts at index 0.
        history.mBinding.etSearch.setText("BUD");
        assertEquals(1, history.adapter.getItemCount());
        Spanned name = (Spanned) this.<TextView>view(rv, 0, R.id.item_file_name_tv).getText();
        assertEquals("budget.xlsx", name.toString());
        assertEquals(0, name.getSpanStart(name.getSpans(0, name.length(), ForegroundColorSpan.class)[0]));
        assertEquals("XLSX", text(rv, 0, R.id.item_file_type_text));
        assertEquals(R.drawable.ic_file_excel, res(view(rv, 0, R.id.item_file_history_type_icon)));
        // 2048 bytes are shown as "2.00KB", followed by the sender and the formatted time, with
        // two spaces between the parts.
        assertEquals("2.00KB  Bob  " + TimeFormatUtil.formatDateTime(1_700_000_000_000L), text(rv, 0, R.id.file_content_tv));
        view(rv, 0, 0).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(FileDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("f1", detail.getStringExtra("msgFp"));
    }

    @Test
    public void fileMenuSendsTheSelectedFilesAsFileMessages() throws Exception {
        Context app = home.getApplication();
        // A non-numeric size setting must not lift the limit for a file of (200 << 20) + 1 =
        // 209,715,201 bytes.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("max_file_size_mb", "lots").commit();
        try (RandomAccessFile big = new RandomAccessFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "big.zip"), "rw")) {
            big.setLength((200L << 20) + 1);
        }
        Files.write(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "a.pdf").toPath(), "pdf!".getBytes());
        SingleChatActivity chat = chat();
        chat.mBinding.chatBottomBar.fileMenuIv.performClick();
        FileSelectorActivity selector = started(chat, FileSelectorActivity.class);
        RecyclerView rv = selector.mBinding.rvFile;
        // The list starts with two rows. Expanding row 0, and then the row that moved to index 2,
        // gives four rows. This leaves big.zip at row 1 and a.pdf at row 3.
        assertEquals(2, selector.adapter.getItemCount());
        assertEquals(View.VISIBLE, view(rv, 0, R.id.iv_arrow_fold).getVisibility());
        view(rv, 0, 0).performClick();
        view(rv, 2, 0).performClick();
        assertEquals(4, selector.adapter.getItemCount());
        assertEquals(View.GONE, view(rv, 0, R.id.iv_arrow_fold).getVisibility());
        assertEquals(View.VISIBLE, view(rv, 1, R.id.divider_bottom).getVisibility());
        assertEquals(View.GONE, view(rv, 3, R.id.divider_bottom).getVisibility());
        assertEquals("PDF", text(rv, 3, R.id.tv_file_extension));
        assertEquals(R.drawable.ic_file_pdf, res(view(rv, 3, R.id.iv_thumb_file)));

        // big.zip is refused with a toast and send stays disabled. a.pdf is checked, unchecked
        // (send disabled again) and checked once more before sending.
        view(rv, 1, 0).performClick();
        assertEquals("The file is larger than the allowed size", ShadowToast.getTextOfLatestToast());
        assertFalse(selector.mBinding.tvSend.isEnabled());
        view(rv, 3, 0).performClick();
        assertEquals(R.drawable.ic_check_box_checked, res(view(rv, 3, R.id.checkBox)));
        view(rv, 3, 0).performClick();
        assertFalse(selector.mBinding.tvSend.isEnabled());
        view(rv, 3, 0).performClick();
        selector.mBinding.tvSend.performClick();
        await(selector::isFinishing);
        giveResult(chat, selector);
        await(() -> chat.messages.size() == 1);
        MsgFileContent sent = (MsgFileContent) chat.messages.get(0).getMessageTypeBaseModel();
        assertEquals("a.pdf", sent.getFileName());
        // The sent content has the real 4-byte size, and the stored message's content contains the
        // uploaded URL.
        assertEquals(4, sent.getFileSize());
        assertTrue(latest("u2").getContent().contains(sent.getUrl()));
        assertEquals(5, latest("u2").getMsgType());
        row(chat.mBinding.rvMsgData, 0).findViewById(R.id.msg_bubble).performClick();
        assertEquals(FileDetailActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordRowOpensTheForwardedMessages() throws Exception {
        List<MsgBean> records = List.of(store("r1", 1, "me", 1000, "{\"content\":\"see https://b.example/y\"}"),
                file("r2", "a.zip", "f/3"));
        // The two source messages are cleared from the chat, so the record message "rec" is the
        // only row on screen.
        OIM.getInstance().getMessageManager().clearChat("u2");
        JsonObject record = new JsonObject();
        record.addProperty("content", "[Chat history]");
        record.add("records", GsonUtils.getGson().toJsonTree(records));
        store("rec", 11, "u2", 2000, record.toString());
        SingleChatActivity chat = chat();
        BaseMessageHolder card = (BaseMessageHolder) chat.mBinding.rvMsgData.getChildViewHolder(row(chat.mBinding.rvMsgData, 0));
        assertEquals("[Chat history]", card.tvContent.getText().toString());
        // The card's sub-text lists each record as "name: content", with a file shown by its name
        // and one record per line.
        assertEquals("Me: see https://b.example/y\nBob: a.zip", card.tvSub.getText().toString());
        card.bubble.performClick();

        ChatRecordActivity screen = started(chat, ChatRecordActivity.class);
        RecyclerView rv = screen.mBinding.rvRecord;
        assertEquals(2, screen.adapter.getItemCount());
        BaseMessageHolder first = (BaseMessageHolder) rv.getChildViewHolder(row(rv, 0));
        // In the record screen, your own message is laid out left-to-right with its name shown and
        // no status. Its long click is not consumed.
        assertEquals(View.LAYOUT_DIRECTION_LTR, first.row.getLayoutDirection());
        assertEquals("Me", first.tvName.getText().toString());
        assertEquals(View.GONE, first.tvStatus.getVisibility());
        assertFalse(first.bubble.performLongClick());
        ClickableSpan link = ((Spanned) first.tvContent.getText()).getSpans(0, 23, ClickableSpan.class)[0];
        link.onClick(first.tvContent);
        assertEquals("https://b.example/y", shadowOf(screen).getNextStartedActivity().getDataString());
        view(rv, 1, R.id.msg_bubble).performClick();
        Intent file = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonFileDetailActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("f/3", file.getStringExtra("path"));
        // After clearCallbacks, the same link click starts nothing.
        screen.adapter.clearCallbacks();
        link.onClick(first.tvContent);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private GroupChatSettingActivity settings() {
        return open(GroupChatSettingActivity.class, GroupChatSettingActivity.createIntent(home, "g1", "Team", ""));
    }

    /**
     * Clicks the cancel icon on the first admin row and confirms the popup.
     */
    private static void removeFirst(GroupChatSettingActivity settings) {
        view(settings.mBinding.rvAdmin, 0, R.id.item_contact_cancel).performClick();
        settings.findViewById(R.id.tv_popup_confirm).performClick();
    }

    @Test
    public void ownerRemovesAnAdminOnTheServerAndInOim() throws Exception {
        AppServer.putGroup("g1", "Team", "", false);
        // On the server, only me (owner) and u2 (admin) have roles. Locally, Cy (u3) is also an
        // admin, which makes the second removal fail.
        AppServer.putGroupRole("g1", "me", 2);
        AppServer.putGroupRole("g1", "u2", 1);
        GroupMember me = new GroupMember("me", "Me", "", 2), ben = new GroupMember("u2", "Ben", "", 1), cy = new GroupMember("u3", "Cy", "", 1);
        ben.setNicknameInGroup("Benny");
        OIM.getInstance().seedGroup(new GroupEntity("g1", "Team", ""), List.of(me, new GroupMember("u1", "Ann", "", 0), ben, cy));
        GroupChatSettingActivity settings = settings();
        RecyclerView rv = settings.mBinding.rvAdmin;
        assertTrue(settings.mBinding.areaAdmin.isShown());
        assertEquals(2, settings.adminAdapter.getItemCount());
        // Ben's row shows his in-group nickname "Benny", and the empty avatar URL falls back to
        // the default avatar.
        assertEquals("Benny", text(rv, 0, R.id.item_contact_name));
        assertEquals(R.drawable.default_avatar, res(view(rv, 0, R.id.item_contact_avatar)));

        view(rv, 0, R.id.item_contact_cancel).performClick();
        assertEquals("Remove Benny from the group admins?", ((TextView) settings.findViewById(R.id.tv_popup_message)).getText().toString());
        // Cancelling the popup keeps both admins.
        settings.findViewById(R.id.tv_popup_cancel).performClick();
        assertEquals(2, settings.adminAdapter.getItemCount());
        removeFirst(settings);
        assertEquals("Cy", settings.adminAdapter.getItem(0).getRealShowName());
        // After Ben is removed, his local role drops to 0 asynchronously, and the server's role
        // for him is 0.
        await(() -> ben.getRole() == 0);
        assertEquals(0, AppServer.groupRole("g1", "u2"));

        removeFirst(settings);
        // The server refuses Cy with "not an admin". Cy stays in the list and keeps role 1.
        await(() -> settings.adminAdapter.getItemCount() == 1 && "not an admin".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cy.getRole());
        // Once "me" is only an admin, a freshly opened settings screen hides the admin area.
        me.setRole(1);
        assertFalse(settings().mBinding.areaAdmin.isShown());
    }
}
