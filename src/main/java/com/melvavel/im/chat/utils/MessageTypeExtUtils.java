/*
 * Builds chat message view holders. Every holder inflates the same row layout, whatever the view
 * type; only the compact flag differs.
 */
package com.melvavel.im.chat.utils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;

public class MessageTypeExtUtils {

    public static BaseMessageHolder createViewHolder(ViewGroup parent, int viewType) {
        // Same as the three-argument form with compact set to false.
        return createViewHolder(parent, viewType, false);
    }

    public static BaseMessageHolder createViewHolder(ViewGroup parent, int viewType, boolean compact) {
        // Passes parent so layout params resolve, with attachToRoot false because RecyclerView
        // attaches the item view itself.
        return new BaseMessageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false), compact);
    }
}
