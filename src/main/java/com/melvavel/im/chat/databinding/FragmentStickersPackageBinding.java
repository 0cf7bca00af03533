/*
 * Wraps a view that has already been inflated, rather than inflating one, and looks up its title,
 * delete text, refresh layout and list by id. Because the root is not stored, the caller keeps its
 * own reference to the view it passed to bind.
 */
package com.melvavel.im.chat.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvavel.im.chat.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public final class FragmentStickersPackageBinding {
    public final TextView tvTitle;
    public final TextView btDelete;
    public final SmartRefreshLayout srl;
    public final RecyclerView rv;

    private FragmentStickersPackageBinding(LinearLayout root) {
        tvTitle = root.findViewById(R.id.tv_title);
        btDelete = root.findViewById(R.id.bt_delete);
        srl = root.findViewById(R.id.srl);
        rv = root.findViewById(R.id.rv);
    }

    /**
     * The view passed in must be a LinearLayout, or the cast throws. It is normally a fragment's
     * already inflated root view.
     */
    public static FragmentStickersPackageBinding bind(View view) {
        return new FragmentStickersPackageBinding((LinearLayout) view);
    }
}
