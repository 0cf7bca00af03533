package com.melvavel.im.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melvavel.im.chat.R;

/**
 * Vertical panel with a clickable header that shows or hides a content area below it. It reports
 * each shown or hidden change to an optional listener.
 */
public class CallPanelView extends LinearLayout {

    public interface OnStatusChangeListener {
        void onStatusChange(boolean show);
    }

    private final View headerLayout;
    private final View contentLayout;
    private OnStatusChangeListener statusChangeListener;

    public CallPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Both children are inflated with attachToRoot false and then added in order, so the
        // header always sits above the content.
        headerLayout = LayoutInflater.from(context).inflate(R.layout.layout_call_panel_header, this, false);
        contentLayout = LayoutInflater.from(context).inflate(R.layout.layout_call_panel_content, this, false);
        addView(headerLayout);
        addView(contentLayout);
        // The panel starts collapsed.
        contentLayout.setVisibility(GONE);
        // A header tap flips the current visibility and always notifies the listener.
        headerLayout.setOnClickListener(v -> setExpanded(contentLayout.getVisibility() != VISIBLE));
    }

    public void setStatusChangeListener(OnStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public View getContentLayout() {
        return contentLayout;
    }

    /**
     * Collapses without checking the current state. When notify is true the listener gets false
     * even if the panel was already hidden, and when it is false the collapse is silent.
     */
    public void hide(boolean notify) {
        contentLayout.setVisibility(GONE);
        if (notify && statusChangeListener != null) statusChangeListener.onStatusChange(false);
    }

    /**
     * Shared by header taps. Unlike hide, it always notifies.
     */
    private void setExpanded(boolean show) {
        contentLayout.setVisibility(show ? VISIBLE : GONE);
        if (statusChangeListener != null) statusChangeListener.onStatusChange(show);
    }
}
