package com.melvavel.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavel.im.chat.R;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.db.DbManager;
import com.melvavel.jimsdk.db.entity.ContactEntity;
import com.melvavel.jimsdk.http.model.LoginModel;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The forward picker against the server and IM client stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSelectActivityTest {

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        JIMSdk.getInstance().login(new LoginModel("1", "me", new LoginModel.UserInfo("Me", "")));
        AppServer.putUser("u1", "Ann", "", false);
        AppServer.putGroup("g1", "Team", "", false);
        for (String id : new String[]{"u1", "u3"}) {
            ContactEntity c = new ContactEntity();
            c.setUserId(id);
            c.setNickname(id.equals("u1") ? "Ann" : "Gone");
            DbManager.getInstance().contactDao().insertOrReplace(c);
        }
        OIM.getInstance().seedGroup(new GroupEntity("g1", "Team", ""), Collections.singletonList(new GroupMember("me", "Me", "", 0)));
        OIM.getInstance().getMessageManager().store(FileHelperChatActivityTest.note("fh", "a", 1000, "note one"));
        OIM.getInstance().getMessageManager().store(FileHelperChatActivityTest.note("fh", "b", 2000, "note two"));
    }

    private static ContactsSelectActivity open(Intent intent) {
        return Robolectric.buildActivity(ContactsSelectActivity.class, intent).setup().get();
    }

    /** Taps the first row of the peer. */
    private static void tap(ContactsSelectActivity picker, String peerUid) {
        RecyclerView rv = picker.mBinding.rvContacts;
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        int position = picker.adapter.getData().indexOf(new SecondNode(peerUid, "", "", false, true, false));
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static MsgBean latest(String chatId) {
        for (MsgBean m : OIM.getInstance().getMessageManager().getRecentChats()) {
            if (m.getChatId().equals(chatId)) return m;
        }
        return null;
    }

    @Test
    public void forwardsOneFileMessageAndListsRefusedTargets() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra("chatId", "fh").putExtra("msgFp", "a").putExtra("isGroupMsg", false);
        ContactsSelectActivity picker = open(intent);
        tap(picker, "u1");
        tap(picker, "u3");
        tap(picker, "g1");
        assertEquals(picker.getString(R.string.forward_send_count, 3), picker.mBinding.tvConfirm.getText().toString());
        picker.mBinding.tvConfirm.performClick();
        await(() -> picker.mBinding.llForwardError.getVisibility() == View.VISIBLE);

        RecyclerView errors = picker.mBinding.rvForwardError;
        errors.measure(0, 0);
        errors.layout(0, 0, 1080, 1000);
        assertEquals(1, errors.getAdapter().getItemCount());
        View row = errors.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("u3", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(picker.getString(R.string.forward_error_40004), ((TextView) row.findViewById(R.id.tv_des)).getText().toString());
        for (String target : new String[]{"u1", "g1"}) {
            MsgBean copy = latest(target);
            assertEquals("me", copy.getSenderId());
            assertEquals(target.equals("g1"), copy.isGroup());
            assertEquals("{\"content\":\"note one\"}", copy.getContent());
        }

        picker.mBinding.tvErrorOk.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(picker.getString(R.string.forward_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mergedForwardSendsOneRecordAndReturnsOk() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra("action", 275).putExtra("chatId", "fh").putExtra("isMergeMsg", true)
                .putExtra("msgFpList", new ArrayList<>(Arrays.asList("a", "b")));
        ContactsSelectActivity picker = open(intent);
        tap(picker, "u1");
        picker.mBinding.tvConfirm.performClick();
        await(picker::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MsgBean record = latest("u1");
        assertEquals(ContactsSelectActivity.TYPE_RECORD, record.getMsgType());
        JsonObject content = JsonParser.parseString(record.getContent()).getAsJsonObject();
        assertEquals(2, content.getAsJsonArray("records").size());
        assertEquals("b", content.getAsJsonArray("records").get(1).getAsJsonObject().get("fp").getAsString());
    }
}
