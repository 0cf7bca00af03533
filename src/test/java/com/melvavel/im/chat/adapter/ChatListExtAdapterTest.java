package com.melvavel.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.owen.im.internal.model.message.at.AtUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatListExtAdapterTest {
    private final List<MessageModel> messages = new ArrayList<>();
    private final List<MessageModel> read = new ArrayList<>();
    private final List<Object> actions = new ArrayList<>();
    private AppCompatActivity activity;
    private RecyclerView rv;
    private ChatListExtAdapter adapter;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        adapter = new ChatListExtAdapter(messages, "u2", false);
        adapter.setUnReadCounter(read::add);
        adapter.setActionCallback((type, position, action, me, data) -> actions.add(action + ":" + data));
    }

    static MessageModel msg(String seq, int type, boolean me, MessageTypeBaseModel content) {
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

    static MessageModel text(String seq, String text) {
        return msg(seq, 1, false, new MsgTextContent(text, Collections.singletonList(new AtUser("u1", "Ann"))));
    }

    private BaseMessageHolder row(int position) {
        if (rv.getAdapter() == null) rv.setAdapter(adapter);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseMessageHolder) rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void rowsByTypeAndTheirTaps() {
        messages.add(text("1", "@Ann see https://a.example/x"));
        messages.add(msg("2", 5, false, new MsgFileContent("report.pdf", 2048, "f/1")));
        messages.add(msg("3", 7, false, new MsgCardContent("u3", "Cara", null)));
        messages.add(msg("4", 6, false, new MsgSystemContent("Bob joined", null)));
        messages.add(msg("5", 20, false, new MsgBizCallContent(11, "g1", "r1", true, null, null)));
        MessageModel image = msg("6", 2, false, null);
        image.setsMsgId("");
        messages.add(image);

        Spanned text = (Spanned) row(0).tvContent.getText();
        assertEquals("@Ann", text.subSequence(text.getSpanStart(text.getSpans(0, 4, ForegroundColorSpan.class)[0]), 4).toString());
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(row(0).tvContent);
        assertEquals("report.pdf", row(1).tvContent.getText().toString());
        row(1).bubble.performClick();
        var started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melvavel.im.chat.activity.FileDetailActivity", started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra("msgFp"));
        row(2).bubble.performClick();
        assertEquals(View.GONE, row(3).ivAvatar.getVisibility());
        assertEquals("Bob joined", row(3).tvContent.getText().toString());
        assertEquals(activity.getString(R.string.msg_call_ended), row(4).tvSub.getText().toString());
        assertEquals(activity.getString(R.string.msg_unsupported), row(5).tvContent.getText().toString());
        assertEquals("6:https://a.example/x", actions.get(0));
        assertEquals(BaseMessageHolder.ACTION_CARD + ":" + messages.get(2), actions.get(1));
        assertTrue(read.containsAll(messages.subList(0, 5)));
        assertFalse(read.contains(image));
    }

    @Test
    public void selectAllFromSkipsTypesAndStopsAt100() {
        messages.add(msg("tip", 6, false, new MsgSystemContent("tip", null)));
        messages.add(msg("call", 20, false, new MsgBizCallContent(1, "g1", "r1", false, null, null)));
        for (int i = 0; i < 103; i++) messages.add(text("t" + i, "hi"));
        int[] count = {-1};
        adapter.setOnMultiSelectCountChangeListener(c -> count[0] = c);
        adapter.selectMessage(2);
        adapter.selectAllFrom(0);

        assertEquals(100, count[0]);
        assertEquals(messages.subList(2, 102), adapter.getSelectedMessages());
        assertEquals(activity.getString(R.string.chat_select_max_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(0).cbSelect.getVisibility());
        BaseMessageHolder last = row(104);
        last.cbSelect.performClick();
        assertFalse(last.cbSelect.isChecked());
        assertEquals(100, adapter.getSelectedMessages().size());
    }

    @Test
    public void statusFollowsUpdatesByClientSeq() {
        MessageModel mine = msg("1", 1, true, new MsgTextContent("yo", null));
        mine.setMsgStatus(0);
        mine.setsMsgId("");
        messages.add(mine);
        assertEquals(activity.getString(R.string.msg_status_sending), row(0).tvStatus.getText().toString());

        MessageModel acked = msg("1", 1, true, new MsgTextContent("yo", null));
        adapter.updateMessageStatus(acked, 1, 0);
        assertEquals(activity.getString(R.string.msg_status_unread), row(0).tvStatus.getText().toString());
        assertEquals("s1", mine.getsMsgId());
        adapter.updateSendStatus("1", 0, 0);
        assertEquals(activity.getString(R.string.msg_status_read), row(0).tvStatus.getText().toString());
    }

    @Test
    public void addOrUpdateReplacesBySeqElseAppends() {
        messages.add(text("1", "old"));
        row(0);
        assertFalse(adapter.addOrUpdateMessage(text("1", "new")));
        assertEquals("new", row(0).tvContent.getText().toString());
        assertTrue(adapter.addOrUpdateMessage(text("2", "more")));
        assertEquals(2, messages.size());
        assertEquals("more", row(1).tvContent.getText().toString());
    }

    @Test
    public void refusedMessageOffersFriendApplyUnlessPeerDisabled() {
        MessageModel refused = msg("1", 1, true, new MsgTextContent("hello", null));
        refused.setMsgStatus(2);
        messages.add(refused);
        int[] applies = {0};
        adapter.setSendFriendApplyCallback(() -> applies[0]++);
        row(0).tvFriendApply.performClick();
        assertEquals(1, applies[0]);

        adapter.setDisabled(true);
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, row(0).tvFriendApply.getVisibility());
    }

    @Test
    public void highlightPlaysOnceAtTheScrollPosition() {
        ShadowChoreographer.setPaused(true);
        messages.add(text("1", "a"));
        messages.add(text("2", "b"));
        adapter.setScrollPosition(1);
        View highlight = row(1).getHighlightView();
        assertEquals(-1, adapter.scrollPosition);
        idle(200);
        assertTrue(highlight.getAlpha() > 0.2f);
        idle(2000);
        assertEquals(0f, highlight.getAlpha(), 0f);
        adapter.notifyDataSetChanged();
        idle(300);
        assertEquals(0f, row(1).getHighlightView().getAlpha(), 0f);
    }

    /** Lets ms of frames pass (one idleFor moves the clock first, then runs a single frame). */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
