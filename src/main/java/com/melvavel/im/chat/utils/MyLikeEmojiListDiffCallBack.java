/*
 * DiffUtil callback that compares two snapshots of sticker lists so a RecyclerView can animate
 * only the rows that changed. Rows match by id, and a matched row rebinds only when its cover URL
 * differs.
 */
package com.melvavel.im.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import com.melvavel.im.chat.bean.StickersBean;

import java.util.List;
import java.util.Objects;

public class MyLikeEmojiListDiffCallBack extends DiffUtil.Callback {
    private final List<StickersBean> oldList;
    private final List<StickersBean> newList;

    public MyLikeEmojiListDiffCallBack(List<StickersBean> oldList, List<StickersBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Objects.equals makes two null ids count as the same item.
        return Objects.equals(oldList.get(oldPosition).getId(), newList.get(newPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Only the cover URL decides whether a matched row redraws, so a change to any other field
        // is not shown until the row is rebound for another reason.
        return Objects.equals(oldList.get(oldPosition).getCoverUrl(), newList.get(newPosition).getCoverUrl());
    }
}
