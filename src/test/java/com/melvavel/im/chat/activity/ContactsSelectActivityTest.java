/*
 * Robolectric tests of the forwarding picker. One test selects three targets for a stored message
 * and checks the copies each reachable target received and the panel that lists refused targets;
 * the other checks that selecting whole sections never raises the confirm count above
 * ContactsSelectActivity.MAX_TARGETS. Each test logs in as me, seeds contacts, groups and
 * messages, opens the picker for message a in chat fh, and clicks rows after they are laid out.
 */
package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.im.chat.R;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.GroupEntity;
import com.owen.im.internal.connect.db.model.GroupMember;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsSelectActivityTest {

    @After
    public void tearDown() {
        // Destroys opened screens and ends any call, so no state carries over to the next test.
        close();
    }

    @Test
    public void forwardsOneMessageAndListsRefusedTargets() throws Exception {
        login();
        // u1 and g1 exist on AppServer, while u3 is only a local contact, so forwarding to u3 is
        // the one expected to fail.
        AppServer.putUser("u1", "Ann", "", false);
        AppServer.putGroup("g1", "Team", "", false);
        saveContact("u1", "Ann");
        saveContact("u3", "Gone");
        OIM.getInstance().seedGroup(new GroupEntity("g1", "Team", ""), List.of(new GroupMember("me", "Me", "", 0)));
        // The message to forward: fp a in chat fh, sent by me.
        storeText("fh", "a", "me", 1000, "note one");
        ContactsSelectActivity picker = open(ContactsSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra("chatId", "fh").putExtra("msgFp", "a").putExtra("isGroupMsg", false));
        for (String peer : new String[]{"u1", "u3", "g1"}) {
            // Each row is found through SecondNode equality with a node built for that peer, then
            // clicked to select it.
            row(picker.mBinding.rvContacts, picker.adapter.getData().indexOf(new SecondNode(peer, "", "", false, true, false))).performClick();
        }
        // Three selections put a count of 3 on the confirm button.
        assertEquals(picker.getString(R.string.forward_send_count, 3), picker.mBinding.tvConfirm.getText().toString());
        picker.mBinding.tvConfirm.performClick();
        await(() -> picker.mBinding.llForwardError.getVisibility() == View.VISIBLE);

        // Only u3 appears in the error list, with the text for error 40004.
        assertEquals(1, picker.mBinding.rvForwardError.getAdapter().getItemCount());
        View error = row(picker.mBinding.rvForwardError, 0);
        assertEquals("u3", ((TextView) error.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(picker.getString(R.string.forward_error_40004), ((TextView) error.findViewById(R.id.tv_des)).getText().toString());
        // u1 and g1 each hold a copy sent by me with the original JSON, marked as a group message
        // only for g1.
        for (String target : new String[]{"u1", "g1"}) {
            MsgBean copy = latest(target);
            assertEquals("me", copy.getSenderId());
            assertEquals(target.equals("g1"), copy.isGroup());
            assertEquals("{\"content\":\"note one\"}", copy.getContent());
        }
        // Dismissing the error panel finishes the picker and shows the done toast.
        picker.mBinding.tvErrorOk.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(picker.getString(R.string.forward_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sectionHeadersTakeOnlyWhatIsLeftOfTheLimit() throws Exception {
        login();
        // Seeds contacts u0 to u2 and groups g0 to g5, each group with me as its only member.
        for (int i = 0; i < 6; i++) {
            if (i < 3) saveContact("u" + i, "U" + i);
            OIM.getInstance().seedGroup(new GroupEntity("g" + i, "G" + i, ""), List.of(new GroupMember("me", "Me", "", 0)));
        }
        storeText("u0", "b", "u0", 1000, "hi");
        storeText("u1", "c", "u1", 2000, "hi");
        ContactsSelectActivity picker = open(ContactsSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactsSelectActivity.class)
                .putExtra("chatId", "fh").putExtra("msgFp", "a"));
        // Selects whole sections in the order 2, 0, 1; afterwards the count equals MAX_TARGETS.
        for (int section : new int[]{2, 0, 1}) {
            row(picker.mBinding.rvContacts, picker.adapter.getData().indexOf(picker.adapter.firstNodes.get(section))).performClick();
        }
        assertEquals(picker.getString(R.string.forward_send_count, ContactsSelectActivity.MAX_TARGETS), picker.mBinding.tvConfirm.getText().toString());
        List<BaseNode> contacts = picker.adapter.firstNodes.get(1).getChildNode();
        // Clicks two children of section 1 and then its header after the cap is reached; the count
        // must still read MAX_TARGETS.
        for (BaseNode node : List.of(contacts.get(1), contacts.get(2), picker.adapter.firstNodes.get(1))) {
            row(picker.mBinding.rvContacts, picker.adapter.getData().indexOf(node)).performClick();
        }
        assertEquals(picker.getString(R.string.forward_send_count, ContactsSelectActivity.MAX_TARGETS), picker.mBinding.tvConfirm.getText().toString());
    }
}
