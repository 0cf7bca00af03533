/*
 * Robolectric test of the file-helper chat screen, run against the in-process server and OIM
 * store. It stores two notes in chat "fh" and opens the screen from a blank host activity. It then
 * checks which widgets the screen hides and forwards both notes to contact u1 as one record
 * message. Finally it deletes the first note through the confirm dialog. A second test checks that
 * the screen opens positioned at a chosen message among thirty stored ones.
 */
package com.melvavel.im.chat.activity;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.melvavel.im.chat.R;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.standin.AppServer;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileHelperChatActivityTest {

    @After
    public void tearDown() {
        close();
    }

    @Test
    public void opensForwardsSelectedAsOneRecordAndDeletesConfirmed() throws Exception {
        // Ann is registered on the server and saved as a local contact, so the picker can list her
        // as a forward target.
        login();
        AppServer.putUser("u1", "Ann", "", false);
        saveContact("u1", "Ann");
        // The notes get times 1000 and 2000 and client ids "a" and "b", so their load order is
        // known: "a" comes first.
        storeText("fh", "a", "me", 1000, "note one");
        storeText("fh", "b", "me", 2000, "note two");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startFileHelperChat(home, "fh", "File Helper", "");
        FileHelperChatActivity chat = started(home, FileHelperChatActivity.class);
        // Only the two stored notes are loaded, and the file-helper screen hides the tips bar and
        // the video-call menu.
        assertEquals(2, chat.messages.size());
        assertEquals(View.GONE, chat.mBinding.tvTips.getVisibility());
        assertEquals(View.GONE, chat.mBinding.chatBottomBar.getVideoCallMenuWidget().getVisibility());
        // The test checks that the first loaded note cannot be selected through canSelectMessage.
        assertFalse(chat.canSelectMessage(chat.messages.get(0)));

        // The boolean argument asks for a merged forward: the two ids should travel together as a
        // single record, not as two messages.
        chat.forwardSelectedMessages(new java.util.ArrayList<>(List.of("a", "b")), true);
        Intent forward = shadowOf(chat).peekNextStartedActivity();
        // The forward intent carries action 275 and the isFileHelper flag, which the contact
        // picker receives.
        assertEquals(275, forward.getIntExtra("action", 0));
        assertTrue(forward.getBooleanExtra("isFileHelper", false));
        ContactsSelectActivity picker = started(chat, ContactsSelectActivity.class);
        // Ann's row is found by its position in the picker data, using a SecondNode that equals
        // the one built for u1.
        row(picker.mBinding.rvContacts, picker.adapter.getData().indexOf(new SecondNode("u1", "", "", false, true, false))).performClick();
        picker.mBinding.tvConfirm.performClick();
        // The picker finishes asynchronously after confirm, so the test polls until it is
        // finishing before it reads the result code.
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        MsgBean record = latest("u1");
        assertEquals(ContactsSelectActivity.TYPE_RECORD, record.getMsgType());
        // The record's JSON holds a "records" array in send order, so index 1 is the second note,
        // with fp "b".
        JsonArray records = JsonParser.parseString(record.getContent()).getAsJsonObject().getAsJsonArray("records");
        assertEquals("b", records.get(1).getAsJsonObject().get("fp").getAsString());

        // A non-batch delete of the first note opens a confirm view, and its tv_confirm button
        // does the deletion.
        chat.showDeleteConfirm(false, chat.messages.get(0), null);
        chat.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, chat.messages.size());
        assertEquals("b", chat.messages.get(0).getClientSeq());
        // The deletion removes the note from the local message store as well as from the on-screen
        // list.
        assertNull(OIM.getInstance().getMessageManager().getMessage("fh", "a"));
    }

    @Test
    public void opensAtTheJumpMessage() throws Exception {
        login();
        // storeThirty returns the message to jump to, and assertOpenedAtFifth checks that the list
        // landed on it.
        MessageModel jump = storeThirty("fh", "me");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FileHelperChatActivity.startFileHelperChatAtPosition(home, "fh", "Files", "", jump);
        assertOpenedAtFifth(started(home, FileHelperChatActivity.class));
    }
}
