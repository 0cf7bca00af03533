/*
 * Binds the group-header rows of a two-level selection list. Its check icon shows checked only
 * when every usable child beneath it is selected, and header clicks go to a listener.
 */
package com.melvavel.imsdk.contact.adapter.provider;

import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melvavel.imsdk.contact.R;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;

public class RootNodeProvider extends BaseNodeProvider {

    public interface onClickListener {
        void onFirstNodeClicked(FirstNode node);
    }

    private onClickListener listener;

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType() {
        // Type 0 marks header rows; SecondNodeProvider uses 1 for child rows.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_forward_first_node;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode item) {
        FirstNode node = (FirstNode) item;
        helper.setText(R.id.tv_title, node.getTitle());
        helper.setImageResource(R.id.iv_check, isAllSelected(node) ? R.drawable.ic_forward_checked : R.drawable.ic_forward_check);
    }

    /**
     * Children that are not enabled or are status-disabled are skipped. The result is false if any
     * usable child is unselected or if there is no usable child at all: [disabled, selected,
     * selected] gives true, and [disabled] gives false.
     */
    public static boolean isAllSelected(FirstNode node) {
        boolean any = false;
        for (BaseNode child : node.getChildNode()) {
            SecondNode s = (SecondNode) child;
            if (!s.isEnabled() || s.isStatusDisabled()) continue;
            if (!s.isSelected()) return false;
            any = true;
        }
        return any;
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Only forwards the header. Selecting or clearing its children is left to the listener.
        if (listener != null) listener.onFirstNodeClicked((FirstNode) data);
    }
}
