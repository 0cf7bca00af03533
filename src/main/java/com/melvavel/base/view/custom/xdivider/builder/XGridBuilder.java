/*
 * Builds a RecyclerView decoration that spaces grid items by a dp value, delegating each offset
 * calculation to the picture library's GridSpacingItemDecoration.
 */
package com.melvavel.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.decoration.GridSpacingItemDecoration;

public class XGridBuilder {
    private final Context context;
    private int spacingDp;

    public XGridBuilder(Context context) {
        this.context = context;
    }

    public XGridBuilder setSpacing(int spacingDp) {
        this.spacingDp = spacingDp;
        return this;
    }

    public RecyclerView.ItemDecoration build() {
        // Converts dp to pixels once at build time: 8 dp at density 2.75 gives 22 px.
        int spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Other layout managers, and views without an adapter position, which returns -1,
                // keep their offsets unchanged.
                if (!(parent.getLayoutManager() instanceof GridLayoutManager) || parent.getChildAdapterPosition(view) < 0) return;
                // The span count is read on each call, so a later change to the grid's span count
                // is honoured.
                int spans = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                new GridSpacingItemDecoration(spans, spacing, false).getItemOffsets(outRect, view, parent, state);
            }
        };
    }
}
