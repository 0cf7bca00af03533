// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served): a tree of nodes shown as a flat list.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Nodes are flattened into the data list: each node is followed by its children, those of an
 * expand node only while it is expanded. Each row type is drawn by its provider.
 */
public abstract class BaseNodeAdapter extends BaseQuickAdapter<BaseNode, BaseViewHolder> {
    private final SparseArray<BaseNodeProvider> providers = new SparseArray<>();
    private final Set<Integer> fullSpanTypes = new HashSet<>();

    public BaseNodeAdapter() {
        super(0);
    }

    protected abstract int getItemType(List<? extends BaseNode> data, int position);

    public void addNodeProvider(BaseNodeProvider provider) {
        provider.setAdapter(this);
        providers.put(provider.getItemViewType(), provider);
    }

    public void addFullSpanNodeProvider(BaseNodeProvider provider) {
        fullSpanTypes.add(provider.getItemViewType());
        addNodeProvider(provider);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItemType(getData(), position);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return providers.get(viewType).getLayoutId();
    }

    @Override
    protected boolean isFullSpan(int viewType) {
        return fullSpanTypes.contains(viewType) || super.isFullSpan(viewType);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseNode item) {
        providers.get(holder.getItemViewType()).convert(holder, item);
    }

    @Override
    protected void setOnItemClick(BaseViewHolder holder, View v, int position) {
        if (onItemClickListener != null) {
            super.setOnItemClick(holder, v, position);
        } else {
            providers.get(holder.getItemViewType()).onClick(holder, v, getItem(position), position);
        }
    }

    @Override
    public void setList(Collection<? extends BaseNode> list) {
        super.setList(flatData(list));
    }

    /**
     * Footer nodes are never appended after a node's children here, whereas the library's flatData
     * also adds the footer node of any node implementing NodeFooterImp.
     */
    private static List<BaseNode> flatData(Collection<? extends BaseNode> list) {
        List<BaseNode> flat = new ArrayList<>();
        if (list == null) return flat;
        for (BaseNode node : list) {
            flat.add(node);
            boolean open = !(node instanceof BaseExpandNode) || ((BaseExpandNode) node).isExpanded();
            if (open && node.getChildNode() != null) flat.addAll(flatData(node.getChildNode()));
        }
        return flat;
    }

    /**
     * The animate argument is ignored, so row changes are always sent item by item, whereas the
     * library calls notifyDataSetChanged for expand or collapse when animate is false.
     */
    public int expandOrCollapse(int position, boolean animate) {
        BaseNode node = getData().get(position);
        if (!(node instanceof BaseExpandNode)) return 0;
        return ((BaseExpandNode) node).isExpanded() ? collapse(position) : expand(position);
    }

    public int expand(int position) {
        BaseExpandNode node = (BaseExpandNode) getData().get(position);
        if (node.isExpanded()) return 0;
        List<BaseNode> rows = flatData(node.getChildNode());
        node.setExpanded(true);
        getData().addAll(position + 1, rows);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, rows.size());
        return rows.size();
    }

    public int collapse(int position) {
        BaseExpandNode node = (BaseExpandNode) getData().get(position);
        if (!node.isExpanded()) return 0;
        int count = flatData(node.getChildNode()).size();
        node.setExpanded(false);
        getData().subList(position + 1, position + 1 + count).clear();
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
