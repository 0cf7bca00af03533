/*
 * Reuses the attached action menu with items supplied after construction. It turns the base
 * per-position callback into one that also carries the item text.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GroupAvatarMenuPopupView extends MessageActionMenuPopup {

    public interface OnItemSelectListener {
        void onSelect(int position, String text);
    }

    public GroupAvatarMenuPopupView(@NonNull Context context) {
        // Starts with an empty mutable list so setMenuList can add to it. Items must be added
        // before onCreate builds the rows.
        super(context, new ArrayList<>(), null);
    }

    public GroupAvatarMenuPopupView setMenuList(List<String> menuList) {
        items.addAll(menuList);
        return this;
    }

    public GroupAvatarMenuPopupView setOnItemSelectListener(OnItemSelectListener listener) {
        // The listener must be non-null. The text is taken from items at tap time, using the same
        // position as the tapped row.
        this.listener = position -> listener.onSelect(position, items.get(position));
        return this;
    }
}
