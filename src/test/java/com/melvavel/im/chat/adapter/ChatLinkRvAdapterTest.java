package com.melvavel.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.google.gson.Gson;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.api.ChatLinkGetListApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatLinkRvAdapterTest {

    private static ChatLinkRvAdapter.ChatLinkVO link(String json) {
        return new ChatLinkRvAdapter.ChatLinkVO(new Gson().fromJson(json, ChatLinkGetListApi.ChatLinkDTO.class));
    }

    @Test
    public void fixedEntriesThenLinkRows() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv);
        rv.setAdapter(new ChatLinkRvAdapter(new ArrayList<>(Arrays.asList(new ChatLinkRvAdapter.ChatLinkVO(1),
                new ChatLinkRvAdapter.ChatLinkVO(2), link("{\"id\":\"l1\",\"name\":\"Docs\"}"), link("{\"id\":\"l2\"}")))));
        shadowOf(Looper.getMainLooper()).idle();

        int[] colors = {R.color.colorPrimary, R.color.color_FF9327, R.color.color_2E3033_C2C5CC, R.color.color_2E3033_C2C5CC};
        String[] titles = {activity.getString(R.string.chat_history_text_message), activity.getString(R.string.chat_group_notice), "Docs", ""};
        for (int i = 0; i < 4; i++) {
            View item = rv.findViewHolderForAdapterPosition(i).itemView;
            TextView name = item.findViewById(R.id.tv_name);
            ImageView icon = item.findViewById(R.id.iv);
            assertEquals(titles[i], name.getText().toString());
            assertEquals(ColorUtils.getColor(colors[i]), name.getCurrentTextColor());
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, icon.getVisibility());
            if (i >= 2) assertEquals(R.drawable.ic_pop_quick, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void linkRowsAreEqualByLinkId() {
        assertEquals(link("{\"id\":\"l1\",\"name\":\"A\"}"), link("{\"id\":\"l1\",\"name\":\"B\"}"));
        assertNotEquals(link("{\"id\":\"l1\"}"), link("{\"id\":\"l2\"}"));
        assertNotEquals(new ChatLinkRvAdapter.ChatLinkVO(1), new ChatLinkRvAdapter.ChatLinkVO(2));
    }
}
