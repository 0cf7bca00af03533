/*
 * Checks how ChatLinkRvAdapter binds its rows: two fixed entries built from the ints 1 and 2,
 * followed by link rows built from ChatLinkDTO JSON. For each row the test checks the title, the
 * title colour and the icon. It then rebinds a fixed row's holder to a link position to show that
 * binding sets the icon's visibility again for each item.
 */
package com.melvavel.im.chat.adapter;

import static com.melvavel.im.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.ChatLinkGetListApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatLinkRvAdapterTest {

    private static ChatLinkRvAdapter.ChatLinkVO link(String json) {
        // Parses the JSON with Gson into a ChatLinkDTO. A link without a name, such as "l2", is
        // expected to show an empty title.
        return new ChatLinkRvAdapter.ChatLinkVO(new Gson().fromJson(json, ChatLinkGetListApi.ChatLinkDTO.class));
    }

    @Test
    public void fixedEntriesThenLinkRows() throws Exception {
        RecyclerView rv = list(new ChatLinkRvAdapter(new ArrayList<>(List.of(new ChatLinkRvAdapter.ChatLinkVO(1),
                new ChatLinkRvAdapter.ChatLinkVO(2), link("{\"id\":\"l1\",\"name\":\"Docs\"}"), link("{\"id\":\"l2\"}")))));
        // The fixed entries at positions 0 and 1 each have their own colour. Every link row shares
        // a third colour.
        int[] colors = {R.color.colorPrimary, R.color.color_FF9327, R.color.color_2E3033_C2C5CC, R.color.color_2E3033_C2C5CC};
        String[] titles = {rv.getContext().getString(R.string.chat_history_text_message), rv.getContext().getString(R.string.chat_group_notice), "Docs", ""};
        for (int i = 0; i < 4; i++) {
            View item = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(R.id.tv_name);
            ImageView icon = item.findViewById(R.id.iv);
            assertEquals(titles[i], name.getText().toString());
            assertEquals(ColorUtils.getColor(colors[i]), name.getCurrentTextColor());
            // Fixed entries hide the icon, and link rows show the quick-link drawable.
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, icon.getVisibility());
            if (i >= 2) assertEquals(R.drawable.ic_pop_quick, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        BaseViewHolder fixed = (BaseViewHolder) rv.findViewHolderForAdapterPosition(0);
        ((ChatLinkRvAdapter) rv.getAdapter()).onBindViewHolder(fixed, 2);
        assertEquals(View.VISIBLE, fixed.getView(R.id.iv).getVisibility());
    }
}
