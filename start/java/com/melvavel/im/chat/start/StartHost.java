/*
 * Opens one chat-module screen under Robolectric from arguments passed through the start.args
 * system property, one per line. run() checks the arguments, starts AppServer, signs in as "me"
 * and seeds the chat with three messages. It then calls the screen's static starter on a bare host
 * activity and builds the target activity from the intent that starter recorded. After idling the
 * main looper for about a second, it prints the activity name, every visible non-empty text and
 * the latest toast, and writes a PNG of the window to target/start-<screen>.png.
 */
package com.melvavel.im.chat.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvavel.base.http.api.UserInfoApi;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.activity.CommonFileDetailActivity;
import com.melvavel.im.chat.activity.FileDetailActivity;
import com.melvavel.im.chat.activity.FileHelperChatActivity;
import com.melvavel.im.chat.activity.GroupChatActivity;
import com.melvavel.im.chat.activity.SingleChatActivity;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.model.BootInfo;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Does the host's part: brings up the stand-ins with their data, logs the user "me" in, starts the
 * chosen screen through its own static starter, runs the main looper and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    /**
     * The six chat screens need a chat id and a name, with an optional avatar; file needs a chat
     * id, a message fp and optionally "group"; commonfile and collect need a file name, a path and
     * a size in bytes.
     */
    static final String USAGE = "usage: single|single-at|group|group-at|filehelper|filehelper-at CHAT_ID NAME [AVATAR]"
            + " | file CHAT_ID MSG_FP [group] | commonfile|collect NAME PATH SIZE";
    @Test
    public void run() throws Exception {
        // Arguments arrive joined by newlines; with no property the split yields one empty string,
        // which fails every check below and prints usage.
        String[] args = System.getProperty("start.args", "").split("\n");
        String screen = args[0];
        boolean chat = screen.matches("single(-at)?|group(-at)?|filehelper(-at)?");
        // Chat screens and file need at least 3 arguments, commonfile and collect at least 4; any
        // other screen name prints usage.
        if (!(chat && args.length >= 3 || screen.equals("file") && args.length >= 3
                || screen.matches("commonfile|collect") && args.length >= 4)) {
            System.out.println(USAGE);
            return;
        }
        AppServer.start();
        // Both the SDK login and the saved user info use uid "me", which the seeded messages and
        // group roles refer to.
        JIMSdk.getInstance().login(new LoginModel("me", "me", new LoginModel.UserInfo("Me", "")));
        SpManager.getInstance().saveUserInfo(GsonUtils.getGson().fromJson("{\"userUid\":\"me\"}", UserInfoApi.UserInfo.class));
        // The bare activity only serves as the caller for the static starters; the intent it is
        // asked to start is read back below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (chat) {
            startChat(host, screen, args[1], args[2], args.length > 3 ? args[3] : "");
        } else if (screen.equals("file")) {
            // The file screen reuses the chat id as the name and treats the chat as a group only
            // when the fourth argument is exactly "group".
            seed(args[1], args[1], "", args.length > 3 && args[3].equals("group"), false);
            host.startActivity(new Intent(host, FileDetailActivity.class).putExtra("chatId", args[1])
                    .putExtra("msgFp", args[2]).putExtra("isGroup", args.length > 3 && args[3].equals("group")));
        } else {
            // Puts a file of the given size, all zero bytes, under the name; a size that is not a
            // number throws here.
            AppServer.putFile(args[1], new byte[Integer.parseInt(args[3])]);
            if (screen.equals("collect")) {
                CommonFileDetailActivity.startForCollect(host, args[1], args[2], Long.parseLong(args[3]), true);
            } else {
                CommonFileDetailActivity.startSimple(host, args[1], args[2], Long.parseLong(args[3]));
            }
        }
        // Robolectric records the starter's intent instead of launching it, so the target activity
        // is built from that intent by hand.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity screenActivity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // About one second of wall time in 20 ms steps, idling the main looper after each step so
        // that results posted to it meanwhile are handled before anything is printed.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = screenActivity.getWindow().getDecorView();
        System.out.println("== " + screenActivity.getClass().getSimpleName() + (screenActivity.isFinishing() ? " (finished)" : ""));
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        shot(root, new File("target/start-" + screen + ".png"));
    }

    private static void startChat(Activity host, String screen, String chatId, String name, String avatar) {
        // The seeded first message is passed on only by the "-at" starters.
        MessageModel at = seed(chatId, name, avatar, screen.startsWith("group"), screen.startsWith("filehelper"));
        switch (screen) {
            case "single": SingleChatActivity.startChat(host, chatId, name, avatar); break;
            case "single-at": SingleChatActivity.startChatWithMessage(host, chatId, name, avatar, at); break;
            case "group": GroupChatActivity.startChat(host, chatId, name, avatar); break;
            case "group-at": GroupChatActivity.startChatAtMessage(host, chatId, name, avatar, at); break;
            case "filehelper": FileHelperChatActivity.startFileHelperChat(host, chatId, name, avatar); break;
            // Only "filehelper-at" reaches the default, since run() admits no other name here.
            default: FileHelperChatActivity.startFileHelperChatAtPosition(host, chatId, name, avatar, at);
        }
    }

    private static MessageModel seed(String chatId, String name, String avatar, boolean group, boolean fileHelper) {
        if (group) {
            // A group gets notice "n1", members "me" (role 2), Ann (0) and Ben (1) with the same
            // roles on AppServer, boot config with video source config "1" and calls set to 1, and
            // a call in "room1" between u1 and u2.
            GroupEntity entity = new GroupEntity(chatId, name, avatar);
            entity.setGroupNotice(new GroupEntity.GroupNoticeDTO("n1", "Welcome to " + name));
            OIM.getInstance().seedGroup(entity, Arrays.asList(new GroupMember("me", "Me", "", 2),
                    new GroupMember("u1", "Ann", "", 0), new GroupMember("u2", "Ben", "", 1)));
            AppServer.putGroup(chatId, name, avatar, false);
            AppServer.putGroupRole(chatId, "me", 2);
            AppServer.putGroupRole(chatId, "u2", 1);
            AppServer.putGroupNotice(chatId, "n1", "Welcome to " + name);
            BootInfo.ConfigInfo config = new BootInfo.ConfigInfo();
            config.setVideo_source_config("1");
            config.setEnableAudioAndVideoCalls(1);
            BootInfo boot = new BootInfo();
            boot.setConfigInfo(config);
            SpManager.getInstance().saveBootInfo(boot);
            AppServer.putUser("u1", "Ann", "", false);
            AppServer.putUser("u2", "Ben", "", false);
            AppServer.putGroupCall(chatId, true, "room1", "u1", "u2");
        } else {
            AppServer.putUser(chatId, name, avatar, false);
        }
        // The other side is u1 in a group and the chat id otherwise; in the file helper every
        // message comes from "me".
        String peer = group ? "u1" : chatId;
        String other = fileHelper ? "me" : peer;
        // "plain notes\n" is 12 bytes, the fileSize given in m3's content.
        String url = AppServer.putFile("notes.txt", "plain notes\n".getBytes());
        // Two text messages of type 1 and one file message of type 5 pointing at notes.txt, one
        // second apart.
        List<MsgBean> seed = Arrays.asList(
                message("m1", chatId, other, 1, 1000, "{\"content\":\"Hello from " + other + "\"}"),
                message("m2", chatId, "me", 1, 2000, "{\"content\":\"Hi!\"}"),
                message("m3", chatId, other, 5, 3000, "{\"fileName\":\"notes.txt\",\"fileSize\":12,\"url\":\"" + url + "\"}"));
        for (MsgBean m : seed) {
            m.setGroup(group);
            // Nicknames follow the sender: "Me" for me, Ann in a group, otherwise the chat's name.
            m.setSenderNickName(m.getSenderId().equals("me") ? "Me" : group ? "Ann" : name);
            m.setSendTotalCount(group ? 2 : 1);
            OIM.getInstance().getMessageManager().store(m);
        }
        // m1 is the message the "-at" starters open at.
        return OIMMsgBeanConverterUtils.toMessageModel(seed.get(0));
    }

    private static MsgBean message(String fp, String chatId, String sender, int type, long time, String content) {
        MsgBean m = new MsgBean();
        m.setFp(fp);
        m.setChatId(chatId);
        m.setSenderId(sender);
        m.setMsgType(type);
        // Times are offsets into the last minute: 1000 gives now minus 59 s and 3000 gives now
        // minus 57 s, so m1, m2 and m3 stay in order and recent.
        m.setMsgTime(System.currentTimeMillis() - 60_000 + time);
        m.setStatus(1);
        m.setContent(content);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Takes the component's class name from the recorded intent; the cast holds because the
        // intent came from startActivity.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(View view) {
        // A hidden view's whole subtree is skipped, so text inside gone or invisible containers is
        // not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView counts, edit fields included, and its text is printed as shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static void shot(View root, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates the target directory when it is missing, before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
