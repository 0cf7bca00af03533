/*
 * Attached popup that inflates one text row per string into the root LinearLayout. Tapping row i
 * dismisses the popup and then passes i to the listener if one is set.
 */
package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melvavel.im.chat.R;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.List;

public class MessageActionMenuPopup extends AttachPopupView {

    public interface OnItemSelectListener {
        void onSelect(int position);
    }

    /**
     * Kept by reference, so subclasses can fill it after construction. Rows are built only in
     * onCreate, so later changes do not show.
     */
    protected final List<String> items;
    protected OnItemSelectListener listener;

    public MessageActionMenuPopup(@NonNull Context context, List<String> items, OnItemSelectListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_action_menu;
    }

    @Override
    protected void onCreate() {
        // Assumes the root of pop_message_action_menu is a LinearLayout; rows are appended to it
        // in list order.
        LinearLayout box = (LinearLayout) getPopupImplView();
        for (int i = 0; i < items.size(); i++) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_message_action_menu, box, false);
            item.setText(items.get(i));
            // A per-iteration final copy, so each row's click reports its own index rather than
            // the loop's final value.
            final int position = i;
            item.setOnClickListener(v -> dismissWith(() -> {
                if (listener != null) listener.onSelect(position);
            }));
            box.addView(item);
        }
    }
}
