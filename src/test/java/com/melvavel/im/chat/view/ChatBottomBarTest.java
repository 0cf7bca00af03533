/*
 * Tests ChatBottomBar inside a vertical layout whose message RecyclerView fills the space above
 * the bar, with this class as the bar's callback and a menu listener that adds each click code to
 * events. Every callback appends something recognisable to the shared events list, so each test
 * checks both what the bar shows and which calls it made, in order. setUp waits until the
 * quick-emoji row has bound its 7 items, and AppServer supplies one big-emoji package, p1, so the
 * emoji pager starts with 3 pages. The tests cover sending with mentions, length caps, the emoji
 * panel, voice recording, quoting, the private-chat hint and the menu row.
 */
package com.melvavel.im.chat.view;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.QuickEmojiAdapter;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.view.emoji.EmojiInputFilter;
import com.melvavel.standin.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest implements ChatBottomBar.ChatBottomBarCallback {
    private ChatBottomBar bar;
    /**
     * Shared log of callbacks: sent content followed by one "uid@start" entry per mention,
     * stickers, recorded paths, marker strings and menu click codes.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppCompatActivity activity = host();
        AppServer.putBigEmojiPackage("p1", "Cats", "http://127.0.0.1:9/cat.png");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new QuickEmojiAdapter(new ArrayList<>()));
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT: the list takes the leftover height through
        // its weight of 1 while the bar keeps its own height.
        root.addView(rv, new LinearLayout.LayoutParams(-1, 0, 1f));
        bar = new ChatBottomBar(activity, null);
        root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
        activity.setContentView(root);
        bar.setMsgRecyclerView(rv);
        bar.setContentView(rv);
        bar.setOnChatBottomMenuClickListener(events::add);
        bar.setCallback(this);
        await(() -> bar.quickEmojiRv.getChildCount() == 7);
    }

    public void onSendMessage(String content, ArrayList<HashMap<String, Object>> atInfo) {
        events.add(content);
        // Mentions are flattened as uid@start, so u3 inserted at offset 0 becomes "u3@0" and order
        // checks can compare plain strings.
        for (HashMap<String, Object> at : atInfo) events.add(at.get("uid") + "@" + at.get("start"));
    }

    public void onStickerSelected(StickersBean sticker) {
        events.add(sticker);
    }

    public void onInputClicked() {
    }

    public void onQuoteCleared() {
        events.add("cleared");
    }

    public void onVoiceRecorded(String path) {
        events.add(path);
    }

    public void onMentionKeyTyped() {
        events.add("@typed");
    }

    private String input() {
        return bar.inputEdt.getText().toString();
    }

    @Test
    public void sendsTextWithMentionsSortedByStart() {
        // With nothing typed, send makes no callback.
        bar.sendIv.performClick();
        assertTrue(events.isEmpty());
        bar.inputEdt.requestFocus();
        assertEquals(View.VISIBLE, bar.sendIv.getVisibility());
        bar.inputEdt.getText().append("@");
        assertEquals("@typed", events.remove(0));
        // The assertion below shows handleMention turning the typed "@" into "@Bob "; after "hi"
        // is appended and the cursor moved to 0, the next mention goes in front, giving "@Cy @Bob
        // hi".
        bar.handleMention("u2", "Bob", false);
        bar.inputEdt.getText().append("hi");
        bar.inputEdt.setSelection(0);
        bar.onMentionRequest("u3", "Cy");
        assertEquals("@Cy @Bob hi", input());
        // Only one colour span lies in the first 4 characters, the one for "@Cy ".
        assertEquals(1, bar.inputEdt.getText().getSpans(0, 4, ForegroundColorSpan.class).length);
        bar.sendIv.performClick();
        // Mentions follow the content sorted by start, Cy at 0 before Bob at 4, even though Bob
        // was added first; the input is then cleared.
        assertEquals(List.of("@Cy @Bob hi", "u3@0", "u2@4"), events);
        assertEquals("", input());
        events.clear();
        // Text that merely looks like a mention carries no mention data, so only the content is
        // sent.
        bar.inputEdt.setText("@Bob again");
        bar.sendIv.performClick();
        assertEquals(List.of("@Bob again"), events);
    }

    @Test
    public void maxLengthCapsInputWithoutSplittingAnEmoji() {
        bar.inputEdt.setText("x".repeat(600));
        // Default cap: 600 characters are cut to 512.
        assertEquals(512, input().length());
        bar.setMaxLength(3);
        bar.inputEdt.setText("ab" + EmojiInputFilter.emojiTexts[1]);
        // With a cap of 3, an emoji that would cross the limit is dropped whole rather than split,
        // leaving "ab".
        assertEquals("ab", input());
    }

    @Test
    public void emojiPanelInsertsDeletesAndSwitchesPages() throws Exception {
        // The quick row's position 0 inserts emojiTexts[1], while the grid opened below maps its
        // position 1 to emojiTexts[0].
        bar.quickEmojiRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(EmojiInputFilter.emojiTexts[1], input());
        bar.emojiIv.performClick();
        await(() -> bar.emojiFragmentAdapter.getItemCount() == 3 && bar.emojiFragmentAdapter.emojiFragment.getView() != null);
        // Once open, the panel is at least 300 dp tall.
        assertTrue(bar.emojiPanel.getLayoutParams().height >= bar.dpToPx(300));
        View emoji = bar.emojiFragmentAdapter.emojiFragment.getView();
        RecyclerView grid = emoji.findViewById(R.id.rv_emoji);
        assertEquals(2, grid.getAdapter().getItemViewType(0));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(EmojiInputFilter.emojiTexts[1] + EmojiInputFilter.emojiTexts[0], input());
        // Delete removes the last emoji as a whole, leaving only the one from the quick row.
        emoji.findViewById(R.id.iv_emoji_delete).performClick();
        assertEquals(EmojiInputFilter.emojiTexts[1], input());
        // Tapping the second nav entry opens page 1, the like-emoji page, and marks that package
        // as selected.
        bar.emojiNavRv.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> bar.emojiFragmentAdapter.likeEmojiFragment != null);
        assertTrue(bar.emojiPackages.get(1).isSelect);
        bar.emojiViewPager.setCurrentItem(2, false);
        // Page 2 is the big-emoji package p1; its first item reaches onStickerSelected with id
        // "p1_0".
        await(() -> bar.emojiFragmentAdapter.bigEmojiFragments.get(2).getView() != null);
        RecyclerView big = (RecyclerView) bar.emojiFragmentAdapter.bigEmojiFragments.get(2).getView();
        await(() -> big.findViewHolderForAdapterPosition(0) != null);
        big.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("p1_0", ((StickersBean) events.get(0)).getId());
        // Changing the page directly, not through the nav row, still moves the selected flag in
        // the nav list.
        bar.emojiViewPager.setCurrentItem(0);
        assertTrue(bar.emojiPackages.get(0).isSelect && !bar.emojiPackages.get(2).isSelect);
        AppServer.putBigEmojiPackage("p2", "Dogs", "http://127.0.0.1:9/dog.png");
        // A second package in AppServer plus a refresh adds a fourth page.
        bar.refreshEmojiPackages();
        await(() -> bar.emojiFragmentAdapter.getItemCount() == 4);
    }

    @Test
    public void voiceRecordingHandsPathToCallback() {
        // Recording needs RECORD_AUDIO granted up front; the 300 ms idle lets the audio panel
        // finish showing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        bar.sendAudioIv.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, bar.audioPanel.getVisibility());
        bar.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(bar.getResources().getString(R.string.audio_slide_cancel_send_right), bar.tipsTv.getText().toString());
        // Holding for 2 seconds before release yields a recording, delivered as a path ending in
        // .aac, after which the tips text returns to its resting prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bar.recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(((String) events.get(0)).endsWith(".aac"));
        assertEquals(bar.getResources().getString(R.string.audio_press_tips), bar.tipsTv.getText().toString());
    }

    @Test
    public void quoteAndPrivateChatHintAndMenus() {
        bar.showQuote("Ann", "hello");
        // Name and content are read together, so the check doesn't depend on which view holds the
        // colon.
        assertEquals("Ann:hello", bar.quoteNameTv.getText() + "" + bar.quoteContentTv.getText());
        bar.quoteDeleteIv.performClick();
        assertEquals(View.GONE, bar.quoteLayout.getVisibility());
        assertEquals(List.of("cleared"), events);

        bar.inputEdt.setText("draft");
        bar.showPrivateChatHint("Muted");
        // The hint replaces the input area while shown; a mention request in this state leaves the
        // input empty, with the earlier draft gone.
        assertEquals(View.GONE, bar.chatArea.getVisibility());
        assertEquals("Muted", bar.privateChatTv.getText().toString());
        bar.onMentionRequest("u2", "Bob");
        assertEquals("", input());
        bar.showChatArea();
        assertEquals(View.GONE, bar.privateChatTv.getVisibility());

        events.clear();
        for (View v : new View[]{bar.imageMenuIv, bar.videoMenuIv, bar.voiceMenuIv, bar.fileMenuIv, bar.collectMenuIv, bar.geoMenuIv, bar.translateMenuIv}) {
            v.performClick();
        }
        // Each menu view sends its own code to the menu listener, 1000 to 1006 in view order.
        assertEquals(List.of(1000, 1001, 1002, 1003, 1004, 1005, 1006), events);
        // Writing false to "file_menu" in the "settings" preferences and refreshing hides only the
        // file menu; the image menu stays visible.
        bar.getContext().getSharedPreferences("settings", 0).edit().putBoolean("file_menu", false).commit();
        bar.refreshMenuVisibility();
        assertEquals(View.GONE, bar.fileMenuIv.getVisibility());
        assertEquals(View.VISIBLE, bar.imageMenuIv.getVisibility());
    }
}
