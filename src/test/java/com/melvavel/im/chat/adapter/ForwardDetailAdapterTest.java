package com.melvavel.im.chat.adapter;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.viewholder.BaseMessageHolder;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForwardDetailAdapterTest {

    @Test
    public void previewRowsAndLinkTapsUntilCallbacksCleared() throws Exception {
        MessageModel mine = message("1", 1, true, new MsgTextContent("see https://b.example/y", null));
        mine.setMsgStatus(2);
        MessageModel next = message("2", 1, false, new MsgTextContent("ok", null));
        next.setMsgTime(60_000);
        MessageModel file = message("3", 5, false, new MsgFileContent("a.zip", 10, "f/3"));
        file.setMsgTime(10 * 60_000);
        ForwardDetailAdapter adapter = new ForwardDetailAdapter(false, true);
        List<String> actions = new ArrayList<>();
        adapter.setCallback((type, position, action, me, data) -> actions.add(action + ":" + data));
        adapter.replaceMessages(List.of(mine, next, file));
        RecyclerView rv = list(adapter);

        BaseMessageHolder first = (BaseMessageHolder) rv.findViewHolderForAdapterPosition(0);
        assertEquals(View.LAYOUT_DIRECTION_LTR, first.row.getLayoutDirection());
        assertEquals(View.GONE, first.ivAvatar.getVisibility());
        assertEquals(View.GONE, first.tvStatus.getVisibility());
        assertEquals(View.VISIBLE, first.tvName.getVisibility());
        assertFalse(first.bubble.performLongClick());
        int[] times = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            assertEquals(times[i], ((BaseMessageHolder) rv.findViewHolderForAdapterPosition(i)).tvTime.getVisibility());
        }
        ClickableSpan link = ((Spanned) first.tvContent.getText()).getSpans(0, 23, ClickableSpan.class)[0];
        link.onClick(first.tvContent);
        assertEquals(List.of("6:https://b.example/y"), actions);
        adapter.clearCallbacks();
        link.onClick(first.tvContent);
        assertEquals(1, actions.size());
    }
}
