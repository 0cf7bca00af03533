package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The file helper chat through its starter and the IM client stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FileHelperChatActivityTest {

    static MsgBean note(String chatId, String fp, long time, String text) {
        MsgBean m = new MsgBean();
        m.setFp(fp);
        m.setChatId(chatId);
        m.setSenderId("me");
        m.setMsgType(1);
        m.setMsgTime(time);
        m.setContent("{\"content\":\"" + text + "\"}");
        return m;
    }

    @Test
    public void opensForwardsSelectedAndDeletesConfirmed() throws Exception {
        AppServer.start();
        JIMSdk.getInstance().login(new LoginModel("1", "me", new LoginModel.UserInfo("Me", "")));
        OIM.getInstance().getMessageManager().store(note("fh", "a", 1000, "note one"));
        OIM.getInstance().getMessageManager().store(note("fh", "b", 2000, "note two"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startFileHelperChat(home, "fh", "File Helper", "");
        Intent intent = shadowOf(home).getNextStartedActivity();
        FileHelperChatActivity chat = Robolectric.buildActivity(FileHelperChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, chat.messages.size());
        assertEquals(View.GONE, chat.mBinding.tvTips.getVisibility());
        assertEquals(View.GONE, chat.mBinding.chatBottomBar.getVideoCallMenuWidget().getVisibility());
        assertFalse(chat.canSelectMessage(chat.messages.get(0)));

        chat.forwardSelectedMessages(new ArrayList<>(Arrays.asList("a", "b")), true);
        Intent forward = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ContactsSelectActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(275, forward.getIntExtra("action", 0));
        assertEquals(Arrays.asList("a", "b"), forward.getStringArrayListExtra("msgFpList"));
        assertTrue(forward.getBooleanExtra("isMergeMsg", false));
        assertTrue(forward.getBooleanExtra("isFileHelper", false));

        chat.showDeleteConfirm(false, chat.messages.get(0), null);
        chat.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, chat.messages.size());
        assertEquals("b", chat.messages.get(0).getClientSeq());
        assertNull(OIM.getInstance().getMessageManager().getMessage("fh", "a"));
    }
}
