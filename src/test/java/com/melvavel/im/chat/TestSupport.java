/*
 * Shared helpers for Robolectric tests of the chat screens. They start AppServer and sign a user
 * in, build activities and lists and lay them out so rows can be clicked, drive the main looper
 * and wait on conditions, and seed contacts and stored messages. Screens opened through open or
 * started stay in OPEN until close destroys them, so tests call close after each case.
 */
package com.melvavel.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.activity.BaseChatActivity;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.standin.AppServer;
import com.melvavel.standin.CallEngine;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class TestSupport {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();
    /**
     * Counts host calls, so each call signs in a new uid: u1, then u2.
     */
    private static int users;

    public static void idle() {
        // Runs all tasks already queued on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, each time sleeping 10 ms so background threads can work and advancing
     * the main looper 10 ms so posted callbacks run; if the condition is still false after about
     * five seconds, assertTrue fails the test.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Logs the SDK in as me and saves matching user info, so screens that read the saved uid also
     * see me.
     */
    public static void login() throws Exception {
        AppServer.start();
        JIMSdk.getInstance().login(new LoginModel("me", "me", new LoginModel.UserInfo("Me", "me.png")));
        signIn("me");
    }

    private static void signIn(String uid) {
        // The uid goes into the JSON unescaped, so it must not contain quotes or backslashes.
        SpManager.getInstance().saveUserInfo(GsonUtils.getGson().fromJson("{\"userUid\":\"" + uid + "\"}", UserInfoApi.UserInfo.class));
    }

    /**
     * Returns a set-up plain activity under a fresh uid, not tracked by close; the theme is set
     * before setup because AppCompatActivity needs an AppCompat theme to build its views.
     */
    public static AppCompatActivity host() throws Exception {
        AppServer.start();
        signIn("u" + ++users);
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.Theme_AppCompat);
        return c.setup().get();
    }

    public static RecyclerView list(RecyclerView.Adapter<?> adapter) throws Exception {
        AppCompatActivity activity = host();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        rv.setAdapter(adapter);
        idle();
        return rv;
    }

    public static View row(RecyclerView rv, int position) {
        // Unspecified measuring and a 1080 by 5000 px layout bind only the rows that fit, so a row
        // further down, or position -1 from a failed indexOf, has no holder and throws
        // NullPointerException.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Creates, starts and resumes the screen, tracks it for close, then flushes queued work.
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(c);
        idle();
        return c.get();
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // Fails unless the next intent started from the given activity targets the given class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    public static void giveResult(Activity from, Activity to) {
        // Hands the result the second screen set back to the first, with the second screen's
        // intent as the request.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    public static void close() {
        // Tears screens down in the order they opened, then ends any running call.
        for (ActivityController<?> c : OPEN) c.pause().stop().destroy();
        OPEN.clear();
        CallEngine.get().end();
    }

    public static void confirmDialog() {
        // Flushing first lets the dialog appear before its positive button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search: returns the root itself if it matches, else the first match among
     * children in order, or null.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    public static void saveContact(String id, String nickname) {
        ContactEntity c = new ContactEntity();
        c.setUserId(id);
        c.setNickname(nickname);
        DbManager.getInstance().contactDao().insertOrReplace(c);
    }

    /**
     * Returns the first recent-chat entry for the chat, or null when there is none.
     */
    public static MsgBean latest(String chatId) {
        for (MsgBean m : OIM.getInstance().getMessageManager().getRecentChats()) {
            if (m.getChatId().equals(chatId)) return m;
        }
        return null;
    }

    /**
     * Builds an unsaved model in chat u2; seq 7 gives server id s7, and the sender name is Me or
     * Bob.
     */
    public static MessageModel message(String seq, int type, boolean me, MessageTypeBaseModel content) {
        MessageModel m = new MessageModel();
        m.setClientSeq(seq);
        m.setsMsgId("s" + seq);
        m.setChatId("u2");
        m.setMeSend(me);
        m.setSenderNickName(me ? "Me" : "Bob");
        m.setMessageType(type);
        m.setMessageTypeBaseModel(content);
        m.setMsgStatus(1);
        return m;
    }

    /**
     * Stores a type 1 message with content {"content": text}; text is unescaped, so it must not
     * contain quotes.
     */
    public static MsgBean storeText(String chatId, String fp, String sender, long time, String text) {
        MsgBean m = new MsgBean();
        m.setFp(fp);
        m.setChatId(chatId);
        m.setSenderId(sender);
        m.setMsgType(1);
        m.setMsgTime(time);
        m.setContent("{\"content\":\"" + text + "\"}");
        OIM.getInstance().getMessageManager().store(m);
        return m;
    }

    public static MessageModel storeThirty(String chatId, String sender) {
        // Stores m0 to m29 at times 1000 to 1029, so m4 is the fifth oldest, and returns m4 read
        // back through the converter.
        for (int i = 0; i < 30; i++) storeText(chatId, "m" + i, sender, 1000 + i, "m" + i);
        return OIMMsgBeanConverterUtils.toMessageModel(OIM.getInstance().getMessageManager().getMessage(chatId, "m4"));
    }

    /**
     * Waits until the first row is bound and scrollPosition is -1, then checks that the loaded
     * list starts at m4 and that its last item is not laid out.
     */
    public static void assertOpenedAtFifth(BaseChatActivity chat) throws InterruptedException {
        RecyclerView rv = chat.mBinding.rvMsgData;
        await(() -> rv.findViewHolderForAdapterPosition(0) != null && chat.messageAdapter.scrollPosition == -1);
        assertEquals("m4", chat.messages.get(0).getClientSeq());
        assertNull(rv.findViewHolderForAdapterPosition(chat.messages.size() - 1));
    }
}
