package com.melvavel.im.chat.utils;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melvavel.im.chat.R;
import com.melvavel.im.chat.viewholder.BaseMessageHolder;

/**
 * Makes the message rows' holders. Every type shares one row layout, which its handler shapes; the
 * view type only keeps the holders of different types apart when they are recycled.
 */
public class MessageTypeExtUtils {

    public static BaseMessageHolder createViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType, false);
    }

    /** compact: a forward preview row, drawn on the left whoever sent it. */
    public static BaseMessageHolder createViewHolder(ViewGroup parent, int viewType, boolean compact) {
        return new BaseMessageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message, parent, false), compact);
    }
}
