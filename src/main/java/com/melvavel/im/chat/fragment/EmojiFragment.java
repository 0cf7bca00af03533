/*
 * Builds the emoji panel as a title item followed by one item per entry of
 * EmojiInputFilter.emojiResIds. The items sit in an 8-column grid where items of type 2 fill a
 * whole row. Taps pass the view and item to the listener's onEmojiClick. The iv_emoji_delete view
 * calls the listener's onClose.
 */
package com.melvavel.im.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.adapter.EmojiAdapter;
import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.bean.EmojiBean;
import com.melvavel.im.chat.view.emoji.EmojiInputFilter;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragment extends Fragment {
    public EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;

    public static EmojiFragment newInstance(int tag, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        EmojiFragment fragment = new EmojiFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);
        // The list is rebuilt on every onCreateView, so the panel always reflects the current
        // resource array.
        List<EmojiBean> list = new ArrayList<>();
        list.add(new EmojiBean(getString(R.string.emoji_title_all)));
        for (int i = 0; i < EmojiInputFilter.emojiResIds.length; i++) {
            // The third argument is the index in emojiResIds. Because of the title item, list
            // position is that index plus one.
            list.add(new EmojiBean(EmojiInputFilter.emojiResIds[i], 1, i));
        }
        EmojiAdapter adapter = new EmojiAdapter(list);
        adapter.setOnItemClickListener((a, v, position) -> {
            if (listener != null) listener.onEmojiClick(v, adapter.getItem(position));
        });
        RecyclerView rv = view.findViewById(R.id.rv_emoji);
        // 8 columns: with the span lookup below, 16 single-span emoji fill exactly two rows under
        // a full-width item.
        GridLayoutManager grid = new GridLayoutManager(getContext(), 8);
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the same list the adapter was built from, so positions line up. Type 2
                // takes all 8 columns; every other type takes one.
                return list.get(position).getItemType() == 2 ? 8 : 1;
            }
        });
        rv.setLayoutManager(grid);
        rv.setAdapter(adapter);
        view.findViewById(R.id.iv_emoji_delete).setOnClickListener(v -> {
            if (listener != null) listener.onClose();
        });
        return view;
    }
}
