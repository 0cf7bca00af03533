/*
 * Leaf entry in the contact tree for one user or group, holding display data fixed at construction
 * plus a mutable selected flag. Equality and hashing use peerUid alone, so two nodes for the same
 * peer match in sets and list lookups even when their names or flags differ.
 */
package com.melvavel.imsdk.contact.bean;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;
import java.util.Objects;

public class SecondNode extends BaseNode {
    private final String peerUid;
    private final String name;
    private final String avatar;
    private final boolean group;
    private final boolean enabled;
    private final boolean statusDisabled;
    /**
     * The only non-final field; it is left out of equals and hashCode, so toggling it keeps a node
     * findable in hashed collections.
     */
    private boolean selected;

    public SecondNode(String peerUid, String name, String avatar, boolean group, boolean enabled, boolean statusDisabled) {
        this.peerUid = peerUid;
        this.name = name;
        this.avatar = avatar;
        this.group = group;
        this.enabled = enabled;
        this.statusDisabled = statusDisabled;
    }

    public String getPeerUid() {
        return peerUid;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isStatusDisabled() {
        return statusDisabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null because a leaf has no child list.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }

    /**
     * Two nodes whose peerUid values are both null also compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SecondNode && Objects.equals(peerUid, ((SecondNode) o).peerUid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(peerUid);
    }
}
