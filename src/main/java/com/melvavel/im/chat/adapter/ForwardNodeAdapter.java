/*
 * Builds a two-level forward-target tree: FirstNode groups, where type 0 is treated apart from
 * other types, hold SecondNode contacts, and one contact can appear in several groups. Selection
 * is stored on the SecondNode objects. It is copied to equal nodes in other groups through
 * firstNodes, while the final selection is read from the adapter's data, so callers must put the
 * same groups in both. collectSelectedNodes keeps selected, non-excluded nodes and one per peer
 * uid, and notifySelectionChanged hands that list to the listener and then refreshes. Provider
 * click events are forwarded to the listener that is set.
 */
package com.melvavel.im.chat.adapter;

import android.text.TextUtils;

import com.melvavel.imsdk.contact.adapter.provider.RootNodeProvider;
import com.melvavel.imsdk.contact.adapter.provider.SecondNodeProvider;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;
import com.melvavel.jimsdk.language.MultiLanguageUtil;
import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.logan.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class ForwardNodeAdapter extends BaseNodeAdapter {

    public interface onClickListener {
        void onSelectionUpdated(List<SecondNode> selectedNodes);

        void onNodeClicked(BaseNode node);

        void onFirstNodeClicked(FirstNode node);
    }


    public onClickListener listener;
    public int language;
    /**
     * Used only to spread selection across groups; addFirstNodes does not add these groups to the
     * adapter's displayed data.
     */
    public List<FirstNode> firstNodes = new ArrayList<>();
    /**
     * Result list reused by collectSelectedNodes: it is cleared and refilled on each call, so a
     * list received by onSelectionUpdated changes on the next notification.
     */
    public List<SecondNode> secondNodes = new ArrayList<>();
    /**
     * Only filters the collected result; excluded nodes can still be marked selected.
     */
    public Set<SecondNode> excludedNodes = new HashSet<>();

    public ForwardNodeAdapter() {
        RootNodeProvider rootNodeProvider = new RootNodeProvider();
        rootNodeProvider.setListener(new RootNodeProvider.onClickListener() {
            @Override
            public void onFirstNodeClicked(FirstNode node) {
                if (listener != null) {
                    listener.onFirstNodeClicked(node);
                }
            }
        });
        addFullSpanNodeProvider(rootNodeProvider);
        // Must be read before the SecondNodeProvider is built, since that provider takes the
        // language value.
        this.language = MultiLanguageUtil.getInstance().getLanguageType();
        SecondNodeProvider secondNodeProvider = new SecondNodeProvider(language);
        secondNodeProvider.setListener(new SecondNodeProvider.onClickListener() {
            @Override
            public void onNodeClicked(BaseNode node) {
                if (listener != null) {
                    listener.onNodeClicked(node);
                }
            }
        });
        addNodeProvider(secondNodeProvider);
    }

    public void addFirstNodes(List<FirstNode> nodes) {
        firstNodes.addAll(nodes);
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }


    /**
     * 设置被排除的节点
     *
     * @param excludedNodes 被排除的节点
     */
    public void setExcludedNodes(Set<SecondNode> excludedNodes) {
        this.excludedNodes = excludedNodes;
    }

    /**
     * Marks the group's usable children (enabled and not status-disabled), up to maxSelectable of
     * them, with -1 meaning no limit. It then copies the state to equal nodes in other groups. For
     * example, with children [A disabled, B, C, D, E] and a limit of 3, B, C and D change. A
     * negative limit other than -1 makes Stream.limit throw.
     */
    public void selectChildrenLimited(FirstNode rootNode, boolean isSelected, int maxSelectable) {
        // A group with a null or empty child list changes nothing and sends no notification.
        if (rootNode.getChildNode() != null && !rootNode.getChildNode().isEmpty()) {
            Set<SecondNode> changedNodes = new HashSet<>();
            Stream<SecondNode> stream = rootNode.getChildNode().stream()
                    .filter(ForwardNodeAdapter::isSecondNode)
                    .map(ForwardNodeAdapter::toSecondNode)
                    .filter(ForwardNodeAdapter::isUsable);
            if (maxSelectable == -1) {
                stream.forEach(node -> setSecondSelectedAndAdd(isSelected, changedNodes, node));
            } else {
                stream.limit(maxSelectable).forEach(element -> setSecondSelectedAndAdd(isSelected, changedNodes, element));
            }
            // A type-0 group syncs only into type-0 groups that have children, including itself;
            // any other type syncs only into non-zero-type groups that have children.
            if (rootNode.getType() == 0) {
                firstNodes.stream()
                        .filter(ForwardNodeAdapter::isRootWithChildren)
                        .forEach(firstNode -> syncGroupChildren(changedNodes, isSelected, firstNode));
                notifySelectionChanged();
            } else {
                firstNodes.stream()
                        .filter(ForwardNodeAdapter::isExpandableGroup)
                        .forEach(firstNode -> syncGroupChildren(changedNodes, isSelected, firstNode));
                notifySelectionChanged();
            }
        }
    }

    /**
     * Without a listener nothing happens, not even a refresh. Otherwise the listener gets the
     * collected list first, then every row is rebound and the elapsed milliseconds are logged.
     */
    public void notifySelectionChanged() {
        if (listener != null) {
            long s = System.currentTimeMillis();
            List<SecondNode> selectedNodes = collectSelectedNodes();
            listener.onSelectionUpdated(selectedNodes);
            this.notifyDataSetChanged();
            Logger.log("选择耗时: reFresh onSuccess timeMillis = " + (System.currentTimeMillis() - s));
        }
    }

    public List<SecondNode> getSecondNodes() {
        return secondNodes;
    }

    /**
     * 收集所有选中的二级节点
     *
     * @return 选中的二级节点列表
     */
    private List<SecondNode> collectSelectedNodes() {
        secondNodes.clear();
        // Removes duplicates by peer uid: if a contact is selected in two groups, only the first
        // one in data order is kept.
        Set<String> processedPeerUids = new HashSet<>();
        getData().stream()
                .filter(ForwardNodeAdapter::hasBaseChildren)
                .flatMap(ForwardNodeAdapter::streamChildren)
                .filter(ForwardNodeAdapter::isSecondNode)
                .map(ForwardNodeAdapter::toSecondNode)
                .filter(node -> isSelectable(processedPeerUids, node))
                .forEach(node -> addSelectedNode(processedPeerUids, node));

        return secondNodes;
    }

    @Override
    public int getItemType(@NotNull List<? extends BaseNode> data, int position) {
        BaseNode baseNode = data.get(position);
        if (baseNode instanceof FirstNode) {
            return 0;
        } else if (baseNode instanceof SecondNode) {
            return 1;
        }
        // Any node that is neither a FirstNode nor a SecondNode yields -1.
        return -1;
    }


    /**
     * 选择或取消选择指定节点。
     *
     * @param secondNode 对应点击的item
     * @param isAdded    是否选中
     * @param isNotify   是否触发数据变更通知
     */
    public void onSelectChanged(SecondNode secondNode, boolean isAdded, boolean isNotify) {
        // A node with an empty peer uid is ignored and triggers no notification.
        if (TextUtils.isEmpty(secondNode.getPeerUid())) {
            return;
        }
        long s = System.currentTimeMillis();
        // Applies the state to the matching node in every group of firstNodes that has children,
        // not only the one that was clicked.
        firstNodes.stream()
                .filter(ForwardNodeAdapter::hasBaseChildren)
                .forEach(rootNode -> applySelectChange(secondNode, isAdded, rootNode));
        Logger.log("选择耗时: selectChange timeMillis = " + (System.currentTimeMillis() - s));
        if (isNotify) {
            notifySelectionChanged();
        }
    }

    // 在分组中找到同一节点并设置其选中状态
    private static void applySelectChange(SecondNode secondNode, boolean isSelected, FirstNode rootNode) {
        // indexOf uses equality, so only the first equal child in each group is updated.
        int index = rootNode.getChildNode().indexOf(secondNode);
        if (index >= 0) {
            ((SecondNode) rootNode.getChildNode().get(index)).setSelected(isSelected);
        }
    }

    // 将已变更的节点状态同步到其他分组中的同一节点
    private static void syncGroupChildren(Set<SecondNode> changedNodes, boolean isSelected, FirstNode firstNode) {
        // Only children found in changedNodes get the new state, so a node the limit skipped stays
        // as it was in every group.
        firstNode.getChildNode().stream()
                .filter(changedNodes::contains)
                .forEach(childNode -> setNodeSelected(isSelected, childNode));
    }

    private static boolean isSecondNode(BaseNode node) {
        return node instanceof SecondNode;
    }

    private boolean isSelectable(Set<String> processedPeerUids, SecondNode node) {
        // A node qualifies only when it is not excluded, is selected, and its peer uid has not
        // already been collected.
        return !excludedNodes.contains(node)
                && node.isSelected()
                && !processedPeerUids.contains(node.getPeerUid());
    }

    private void addSelectedNode(Set<String> uids, SecondNode node) {
        secondNodes.add(node);
        uids.add(node.getPeerUid());
    }

    private static SecondNode toSecondNode(BaseNode childNode) {
        return (SecondNode) childNode;
    }

    private static void setSecondSelected(boolean isSelected, SecondNode second) {
        second.setSelected(isSelected);
    }

    private static boolean isUsable(SecondNode selectableNode) {
        // Usable means enabled and not status-disabled.
        return !(!selectableNode.isEnabled() || selectableNode.isStatusDisabled());
    }

    private static Stream<BaseNode> streamChildren(BaseNode node) {
        // Callers filter with hasBaseChildren first, so the child list here is never null.
        return node.getChildNode().stream();
    }

    private static boolean isExpandableGroup(FirstNode firstNode) {
        // True only for a non-null group of non-zero type with at least one child.
        return !(firstNode == null || firstNode.getType() == 0 || firstNode.getChildNode() == null || firstNode.getChildNode().isEmpty());
    }

    private static boolean isRootWithChildren(FirstNode firstNode) {
        // True only for a non-null group of type 0 with at least one child.
        return !(firstNode == null || firstNode.getType() != 0 || firstNode.getChildNode() == null || firstNode.getChildNode().isEmpty());
    }

    private static boolean hasBaseChildren(BaseNode baseNode) {
        return !(baseNode == null || baseNode.getChildNode() == null || baseNode.getChildNode().isEmpty());
    }

    private static void setNodeSelected(boolean isSelected, BaseNode childNode) {
        toSecondNode(childNode).setSelected(isSelected);
    }

    private static void setSecondSelectedAndAdd(boolean isSelected, Set<SecondNode> changedNodes, SecondNode childNode) {
        setSecondSelected(isSelected, childNode);
        changedNodes.add(childNode);
    }
}
