/*
 * Shows one sticker list in a 4-column grid and forwards a tap on an item to the listener's
 * onStickerClick. The adapter exists from construction and is filled in newInstance. Data given
 * before the view exists therefore appears once onCreateView attaches the adapter. updatePackage
 * replaces the list later.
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

import com.melvavel.im.chat.adapter.EmojiFragmentAdapter;
import com.melvavel.im.chat.adapter.MyLikeEmojiAdapter;
import com.melvavel.im.chat.bean.BigEmojiPackage;
import com.melvavel.im.chat.bean.StickersBean;

import java.util.List;

public class BigEmojiFragment extends Fragment {
    public final MyLikeEmojiAdapter adapter = new MyLikeEmojiAdapter();
    public EmojiFragmentAdapter.EmojiFragmentAdapterListener listener;

    public static BigEmojiFragment newInstance(int tag, List<StickersBean> stickers, EmojiFragmentAdapter.EmojiFragmentAdapterListener listener) {
        BigEmojiFragment fragment = new BigEmojiFragment();
        fragment.listener = listener;
        // Fills the adapter before any view exists; the grid picks the list up when setAdapter
        // runs.
        fragment.adapter.setList(stickers);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rv = new RecyclerView(inflater.getContext());
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // The sticker is looked up by position at tap time, so a list replaced by updatePackage is
        // what gets reported.
        adapter.setOnItemClickListener((a, v, position) -> {
            if (listener != null) listener.onStickerClick(adapter.getItem(position));
        });
        rv.setAdapter(adapter);
        return rv;
    }

    /**
     * Expects a non-null package; its stickers replace the adapter's list wholesale.
     */
    public void updatePackage(BigEmojiPackage bigEmojiPackage) {
        adapter.setList(bigEmojiPackage.getStickers());
    }
}
