/*
 * Tests ChatListExtAdapter directly inside a RecyclerView, without an activity. The test owns the
 * messages list that the adapter shares, so adding to it before the first row() call fills the
 * adapter. setUp records every unread-counter callback in read and every action as an
 * "action:data" string. The row helper creates the list lazily and scrolls to the position so the
 * row is bound, and frames advances the main looper so that animations can progress.
 */
package com.melvavel.im.chat.adapter;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.TestSupport;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.owen.im.internal.model.message.at.AtUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListExtAdapterTest {
    private final List<MessageModel> messages = new ArrayList<>();
    private final List<MessageModel> read = new ArrayList<>();
    private final List<Object> actions = new ArrayList<>();
    /**
     * The adapter holds this same list, which is why the tests can fill it by adding to messages
     * directly.
     */
    private final ChatListExtAdapter adapter = new ChatListExtAdapter(messages, "u2", false);
    private RecyclerView rv;

    @Before
    public void setUp() {
        adapter.setUnReadCounter(read::add);
        adapter.setActionCallback((type, position, action, me, data) -> actions.add(action + ":" + data));
    }

    static MessageModel text(String seq, String text) {
        // Incoming text (type 1) with one at-user entry for u1. A text starting with "@Ann" gets
        // that mention coloured.
        return message(seq, 1, false, new MsgTextContent(text, List.of(new AtUser("u1", "Ann"))));
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private BaseMessageHolder row(int position) throws Exception {
        // The list is built on the first call, so every message a test needs must be added before
        // then.
        if (rv == null) rv = list(adapter);
        rv.scrollToPosition(position);
        return (BaseMessageHolder) rv.getChildViewHolder(TestSupport.row(rv, position));
    }

    private static void frames(long ms) {
        // Advances the main looper in 20 ms steps, so 200 ms makes ten steps and a paused
        // Choreographer still receives frames.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void rowsByTypeAndTheirTaps() throws Exception {
        messages.add(text("1", "@Ann see https://a.example/x"));
        messages.add(message("2", 5, false, new MsgFileContent("report.pdf", 2048, "f/1")));
        messages.add(message("3", 7, false, new MsgCardContent("u3", "Cara", null)));
        messages.add(message("4", 6, false, new MsgSystemContent("Bob joined", null)));
        messages.add(message("5", 20, false, new MsgBizCallContent(11, "g1", "r1", true, null, null)));
        MessageModel image = message("6", 4, false, null);
        // An image row with an empty sMsgId and null content is shown as unsupported and is never
        // reported as read.
        image.setsMsgId("");
        messages.add(image);

        Spanned text = (Spanned) row(0).tvContent.getText();
        // The first foreground span inside characters 0 to 4 covers exactly "@Ann".
        assertEquals("@Ann", text.subSequence(text.getSpanStart(text.getSpans(0, 4, ForegroundColorSpan.class)[0]), 4).toString());
        // Tapping the link span reports action 6 with the URL as its data.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row(0).tvContent);
        assertEquals("report.pdf", row(1).tvContent.getText().toString());
        // A stored bean with fp "2" lets the file tap find the message and open FileDetailActivity
        // with msgFp "2".
        storeText("u2", "2", "u2", 0, "");
        row(1).bubble.performClick();
        Intent started = shadowOf((Activity) rv.getContext()).getNextStartedActivity();
        assertEquals("com.melvavel.im.chat.activity.FileDetailActivity", started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("msgFp"));
        // Tapping the card reports ACTION_CARD with the card message as its data.
        row(2).bubble.performClick();
        // System tip rows hide the avatar and show the tip text as their content.
        assertEquals(View.GONE, row(3).ivAvatar.getVisibility());
        assertEquals("Bob joined", row(3).tvContent.getText().toString());
        assertEquals(str(R.string.msg_call_ended), row(4).tvSub.getText().toString());
        assertEquals(str(R.string.msg_unsupported), row(5).tvContent.getText().toString());
        assertEquals(List.of("6:https://a.example/x", BaseMessageHolder.ACTION_CARD + ":" + messages.get(2)), actions);
        // Binding the first five rows reported each of them to the unread counter.
        assertTrue(read.containsAll(messages.subList(0, 5)));
        assertFalse(read.contains(image));
    }

    @Test
    public void selectAllFromSkipsTypesAndStopsAt100() throws Exception {
        // The tip (type 6) and the call (type 20) at positions 0 and 1 are skipped by select-all,
        // which leaves 103 text rows at positions 2 to 104.
        messages.add(message("tip", 6, false, new MsgSystemContent("tip", null)));
        messages.add(message("call", 20, false, new MsgBizCallContent(1, "g1", "r1", false, null, null)));
        for (int i = 0; i < 103; i++) messages.add(text("t" + i, "hi"));
        int[] count = {-1};
        adapter.setOnMultiSelectCountChangeListener(c -> count[0] = c);
        adapter.selectMessage(2);
        // Position 2 was already selected and is counted once. Selection stops at 100 messages,
        // positions 2 to 101, and a toast reports the limit.
        adapter.selectAllFrom(0);
        assertEquals(100, count[0]);
        assertEquals(messages.subList(2, 102), adapter.getSelectedMessages());
        assertEquals(str(R.string.chat_select_max_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(0).cbSelect.getVisibility());
        // Past the limit, tapping the checkbox on row 104 leaves it unchecked and the count stays
        // at 100.
        row(104).cbSelect.performClick();
        assertFalse(row(104).cbSelect.isChecked());
        assertEquals(100, adapter.getSelectedMessages().size());
    }

    @Test
    public void statusContentAndFriendApplyFollowUpdatesByClientSeq() throws Exception {
        MessageModel mine = message("1", 1, true, new MsgTextContent("yo", null));
        mine.setMsgStatus(0);
        mine.setsMsgId("");
        messages.add(mine);
        assertEquals(str(R.string.msg_status_sending), row(0).tvStatus.getText().toString());
        // The update is matched to the row by clientSeq "1". It moves the label to unread and
        // copies the server id "s1" into the listed model.
        adapter.updateMessageStatus(message("1", 1, true, new MsgTextContent("yo", null)), 1, 0);
        assertEquals(str(R.string.msg_status_unread), row(0).tvStatus.getText().toString());
        assertEquals("s1", mine.getsMsgId());
        adapter.updateSendStatus("1", 0, 0);
        assertEquals(str(R.string.msg_status_read), row(0).tvStatus.getText().toString());

        // Status 2 shows the friend-apply button, which calls the send callback. setDisabled(true)
        // hides it on the next bind.
        mine.setMsgStatus(2);
        adapter.notifyDataSetChanged();
        int[] applies = {0};
        adapter.setSendFriendApplyCallback(() -> applies[0]++);
        row(0).tvFriendApply.performClick();
        assertEquals(1, applies[0]);
        adapter.setDisabled(true);
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, row(0).tvFriendApply.getVisibility());

        // An existing clientSeq replaces the row's content and returns false. A new clientSeq is
        // inserted at the end and returns true.
        assertFalse(adapter.addOrUpdateMessage(text("1", "new")));
        assertEquals("new", row(0).tvContent.getText().toString());
        int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        assertTrue(adapter.addOrUpdateMessage(text("2", "more")));
        assertEquals(1, inserted[0]);
        assertEquals("more", row(1).tvContent.getText().toString());
        // appendMessage also inserts at the end, here at position 2.
        adapter.appendMessage(text("3", "end"));
        assertEquals(2, inserted[0]);
    }

    @Test
    public void highlightPlaysOnceAtTheScrollPosition() throws Exception {
        // With the Choreographer paused, the highlight animation advances only through frames().
        ShadowChoreographer.setPaused(true);
        messages.add(text("1", "a"));
        messages.add(text("2", "b"));
        adapter.setScrollPosition(1);
        // Binding the scroll position starts the highlight and resets scrollPosition to -1, so a
        // later rebind does not replay it.
        View highlight = row(1).getHighlightView();
        assertEquals(-1, adapter.scrollPosition);
        frames(200);
        // After 200 ms the highlight is still partly visible, and by 2000 ms it has faded to an
        // alpha of 0.
        assertTrue(highlight.getAlpha() > 0.2f);
        frames(2000);
        assertEquals(0f, highlight.getAlpha(), 0f);
        adapter.notifyDataSetChanged();
        frames(300);
        // After the data change and 300 ms of frames, the rebound row stays at an alpha of 0.
        assertEquals(0f, row(1).getHighlightView().getAlpha(), 0f);
    }
}
