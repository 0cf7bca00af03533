/*
 * Drives LikeEmojiFragment inside a host activity against stickers and authorities put into
 * AppServer for the logged-in user, and checks the grid through both the adapter's data and the
 * tiles' views. open() must run first in each test: it initialises EmojiManage for the user, seeds
 * stickers, attaches the fragment with this class as its listener and waits for the first page.
 * The tests then cover paging, taps and long taps on the fixed tiles, the add flow through the
 * system picker, and delete confirmed in StickersConfirmPopup.
 */
package com.melvavel.im.chat.fragment;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.bean.StickersBean;
import com.melvavel.im.chat.pop.StickersConfirmPopup;
import com.melvavel.im.chat.utils.EmojiManage;
import com.melvavel.standin.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LikeEmojiFragmentTest implements EmojiFragmentAdapter.EmojiFragmentAdapterListener {
    private AppCompatActivity activity;
    private String uid;
    private LikeEmojiFragment fragment;
    /**
     * Collects every sticker the fragment hands to onStickerClick, in tap order.
     */
    private final List<StickersBean> picked = new ArrayList<>();

    private void open(int stickers) throws Exception {
        activity = host();
        uid = SpManager.getInstance().getUserInfo().getUserUid();
        EmojiManage.getInstance().init(activity, uid);
        for (int i = 0; i < stickers; i++) AppServer.putSticker(uid, "http://127.0.0.1:9/" + i + ".png");
        fragment = LikeEmojiFragment.newInstance(1, this);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The first page holds at most 20 stickers plus 3 fixed tiles, so 25 stickers give 23
        // tiles and 0 stickers give 3.
        await(() -> ids().size() == Math.min(stickers, 20) + 3);
    }

    public void onStickerClick(StickersBean bean) {
        picked.add(bean);
    }

    public void onEmojiClick(View view, EmojiBean bean) {
    }

    public void onClose() {
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (StickersBean s : fragment.adapter.getData()) ids.add(s.getId());
        return ids;
    }

    private View tile(int position) throws Exception {
        // Scrolls first so that the RecyclerView binds a holder for the position; an off-screen
        // position has none until then.
        fragment.binding.rv.scrollToPosition(position);
        await(() -> fragment.binding.rv.findViewHolderForAdapterPosition(position) != null);
        return fragment.binding.rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private StickersConfirmPopup popup() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The popup is expected as the newest child of the content view; anything else there
        // yields null, which the long-tap checks use to show that no popup opened.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof StickersConfirmPopup ? (StickersConfirmPopup) last : null;
    }

    @Test
    public void tilesFrameTheStickersThroughRefreshAndLoadMoreAndTapsReachTheListener() throws Exception {
        open(25);
        // Layout around the stickers: "-99" first, then the stickers, then "-10001" and "-10002"
        // last, here at positions 21 and 22 after 20 stickers.
        assertEquals("-99", ids().get(0));
        assertEquals(List.of("-10001", "-10002"), ids().subList(21, 23));
        fragment.binding.srl.autoLoadMore();
        // Loading more brings in the other 5 stickers, 25 in all, and moves the two trailing tiles
        // to 26 and 27.
        await(() -> ids().size() == 28);
        assertEquals(List.of("-10001", "-10002"), ids().subList(26, 28));
        fragment.binding.srl.autoLoadMore();
        // With all 25 loaded, the test expects a further load-more to be refused.
        assertFalse(fragment.binding.srl.autoLoadMore());
        fragment.binding.srl.autoRefresh();
        // Refresh goes back to the first page of 23 tiles.
        await(() -> ids().size() == 23);
        tile(0).performLongClick();
        tile(22).performLongClick();
        // Long taps on the first and last fixed tiles open no delete popup.
        assertNull(popup());
        tile(1).performClick();
        tile(21).performClick();
        assertEquals(ids().get(1), picked.get(0).getId());
        // Tile 21 is a fixed tile, and the test expects the bean it hands over to carry gameType 1
        // and a gameValue from "1" to "6".
        assertTrue(GsonUtils.getGson().toJson(picked.get(1)).matches(".*\"gameType\":1,\"gameValue\":\"[1-6]\".*"));
    }

    @Test
    public void addIsRefusedWithoutUploadAuthorityElseUploadsThePickedImage() throws Exception {
        open(0);
        // With no stickers the grid holds only the 3 fixed tiles, and tapping tile 0, "-99",
        // starts the add flow.
        tile(0).performClick();
        await(() -> "You may not upload files".equals(ShadowToast.getTextOfLatestToast()));
        // Without the UPFILE authority, the tap only shows a toast and launches no picker.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        AppServer.putAuthority(uid, "UPFILE");
        tile(0).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(activity.getCacheDir(), "cat.png");
        Files.write(png.toPath(), new byte[]{1, 2, 3});
        // Hands the picker's result back as a file URI; the upload then adds a sticker at position
        // 1, just after the add tile, with an id starting with "s".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> ids().size() == 4);
        assertTrue(ids().get(1).startsWith("s"));
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        tile(0).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // A URI to a file that doesn't exist makes the add fail with the generic error toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(png.getParent(), "gone.png"))));
        await(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deleteRemovesOnlyAfterServerSuccess() throws Exception {
        open(1);
        String base = SpManager.getInstance().getBaseUrl();
        // The first attempt runs with the base URL switched to another address, and the test
        // expects that delete to fail and leave all 4 tiles; the saved URL is restored before the
        // second attempt.
        SpManager.getInstance().putBaseUrl("http://127.0.0.1:9/");
        for (int attempt = 0; attempt < 2; attempt++) {
            tile(1).performLongClick();
            popup().getPopupImplView().performClick();
            popup().getPopupImplView().performClick();
            if (attempt == 0) {
                await(() -> ShadowToast.shownToastCount() > 0);
                assertEquals(4, ids().size());
                SpManager.getInstance().putBaseUrl(base);
            }
        }
        // Only the delete that succeeds removes the sticker, leaving the 3 fixed tiles.
        await(() -> ids().size() == 3);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // Once the fragment is removed, a like-emoji added through EmojiManage must not reach its
        // adapter, which stays at 3 items.
        EmojiManage.getInstance().addLikeEmoji(new StickersBean());
        assertEquals(3, ids().size());
    }
}
