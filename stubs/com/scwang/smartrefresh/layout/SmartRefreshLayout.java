// Stand-in for SmartRefreshLayout 1 (not served): pull-to-refresh and load-more around one child view.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pulling the child down at its top starts a refresh, pulling it up at its end a load-more;
 * with auto load-more, scrolling to the end starts one. Each runs until finishRefresh() or finishLoadMore() ends it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private final int slop;
    private final int trigger;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 0) return;
        getChildAt(0).setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (enableAutoLoadMore && y > oldY && !v.canScrollVertically(1)) autoLoadMore();
        });
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /**
     * Only clears the flag in this stub, unlike the library, whose finishRefresh also animates the
     * refresh header closed.
     */
    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    /**
     * This stub calls onRefresh at once, while the library first animates the header open and only
     * then calls onRefresh.
     */
    @Override
    public boolean autoRefresh() {
        if (refreshing) return false;
        refreshing = true;
        if (listener != null) listener.onRefresh(this);
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || loading || refreshing) return false;
        loading = true;
        if (listener != null) listener.onLoadMore(this);
        return true;
    }

    private int pull(float dy, int min) {
        View child = getChildAt(0);
        if (child == null || Math.abs(dy) < min) return 0;
        if (dy > 0 && !child.canScrollVertically(-1)) return 1;
        return dy < 0 && enableLoadMore && !child.canScrollVertically(1) ? -1 : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e.getY() - downY, slop) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dy = e.getY() - downY;
        View child = getChildAt(0);
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE && child != null) {
            // No header or footer view is drawn here; the stub only shifts the child by half the
            // drag.
            child.setTranslationY(pull(dy, slop) != 0 ? dy / 2 : 0);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (child != null) child.setTranslationY(0);
            int dir = e.getActionMasked() == MotionEvent.ACTION_UP ? pull(dy, trigger) : 0;
            if (dir > 0) autoRefresh();
            if (dir < 0) autoLoadMore();
        }
        return true;
    }
}
