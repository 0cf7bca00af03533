package com.melvavel.im.chat.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.AttachPopupView;
import com.melvavel.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a long-pressed group member avatar, next to it; a tap closes it and gives the
 * item's position and text.
 */
public class GroupAvatarMenuPopupView extends AttachPopupView {

    public interface OnItemSelectListener {
        void onSelect(int position, String text);
    }

    private List<String> menuList = new ArrayList<>();
    private OnItemSelectListener listener;

    public GroupAvatarMenuPopupView(@NonNull Context context) {
        super(context);
    }

    public GroupAvatarMenuPopupView setMenuList(List<String> menuList) {
        this.menuList = menuList;
        return this;
    }

    public GroupAvatarMenuPopupView setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_action_menu;
    }

    @Override
    protected void onCreate() {
        LinearLayout box = (LinearLayout) getPopupImplView();
        for (int i = 0; i < menuList.size(); i++) {
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_message_action_menu, box, false);
            String text = menuList.get(i);
            item.setText(text);
            final int position = i;
            item.setOnClickListener(v -> dismissWith(() -> {
                if (listener != null) listener.onSelect(position, text);
            }));
            box.addView(item);
        }
    }
}
