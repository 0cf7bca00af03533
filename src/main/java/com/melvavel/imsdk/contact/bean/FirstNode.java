/*
 * Expandable top-level node for the BaseNode tree adapter: a titled, typed group whose children
 * are the list passed in at construction.
 */
package com.melvavel.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

public class FirstNode extends BaseExpandNode {
    private final String title;
    private final int type;
    private final List<BaseNode> childNode;

    public FirstNode(String title, int type, List<BaseNode> childNode) {
        this.title = title;
        this.type = type;
        // The list is stored as given, not copied, so later changes by the caller show up as this
        // node's children.
        this.childNode = childNode;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
