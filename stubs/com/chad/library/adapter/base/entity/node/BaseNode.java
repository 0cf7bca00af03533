// Stand-in for BaseRecyclerViewAdapterHelper 3 (not served): a tree node of BaseNodeAdapter.
package com.chad.library.adapter.base.entity.node;

import java.util.List;

/** A node; its children (null for a leaf) are shown below it. */
public abstract class BaseNode {
    public abstract List<BaseNode> getChildNode();
}
