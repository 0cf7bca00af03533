package com.melvavel.im.chat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** ForwardNodeAdapter's selection rules and ForwardErrorAdapter's fallback text. */
@RunWith(RobolectricTestRunner.class)
public class ForwardAdaptersTest {
    private final ForwardNodeAdapter adapter = new ForwardNodeAdapter();
    private List<SecondNode> collected;
    private int updates;

    @Before
    public void setUp() {
        adapter.setListener(new ForwardNodeAdapter.onClickListener() {
            @Override
            public void onSelectionUpdated(List<SecondNode> selectedNodes) {
                collected = new ArrayList<>(selectedNodes);
                updates++;
            }

            @Override
            public void onNodeClicked(BaseNode node) {
            }

            @Override
            public void onFirstNodeClicked(FirstNode node) {
            }
        });
    }

    private static SecondNode user(String id) {
        return new SecondNode(id, id, null, false, true, false);
    }

    private FirstNode group(int type, SecondNode... nodes) {
        FirstNode node = new FirstNode("t" + type, type, new ArrayList<>(Arrays.asList(nodes)));
        adapter.addFirstNodes(Collections.singletonList(node));
        adapter.getData().add(node);
        return node;
    }

    @Test
    public void limitCountsOnlyUsableChildrenInOrder() {
        SecondNode disabled = new SecondNode("x", "x", null, false, true, true);
        SecondNode a = user("a"), b = user("b"), c = user("c");
        FirstNode g = group(1, disabled, a, b, c);
        adapter.selectChildrenLimited(g, true, 2);
        assertFalse(disabled.isSelected());
        assertTrue(a.isSelected() && b.isSelected());
        assertFalse(c.isSelected());
        assertEquals(Arrays.asList(a, b), collected);
    }

    @Test
    public void minusOneSelectsAllUsableChildren() {
        SecondNode closed = new SecondNode("g", "g", null, true, false, false);
        SecondNode a = user("a"), b = user("b");
        adapter.selectChildrenLimited(group(2, a, closed, b), true, -1);
        assertTrue(a.isSelected() && b.isSelected());
        assertFalse(closed.isSelected());
    }

    @Test
    public void groupSelectionSyncsOnlyGroupsOfTheSameKind() {
        SecondNode recent = user("p"), recent2 = user("p"), contact = user("p"), grouped = user("p");
        FirstNode r = group(0, recent);
        group(0, recent2);
        FirstNode contacts = group(1, contact);
        group(2, grouped);
        adapter.selectChildrenLimited(r, true, -1);
        assertTrue(recent2.isSelected());
        assertFalse(contact.isSelected() || grouped.isSelected());
        adapter.selectChildrenLimited(contacts, true, -1);
        assertTrue(grouped.isSelected());
        adapter.selectChildrenLimited(r, false, -1);
        assertFalse(recent2.isSelected());
        assertTrue(contact.isSelected());
    }

    @Test
    public void tapSyncsEveryGroupAndCollectsEachPeerOnceWithoutExcluded() {
        SecondNode p1 = user("p"), p2 = user("p"), self = user("self");
        group(0, p1, self);
        group(1, p2);
        adapter.setExcludedNodes(Collections.singleton(user("self")));
        adapter.onSelectChanged(user("self"), true, false);
        adapter.onSelectChanged(p2, true, true);
        assertTrue(p1.isSelected() && self.isSelected());
        assertEquals(1, collected.size());
        assertTrue(collected.get(0) == p1);
    }

    @Test
    public void emptyPeerUidIsIgnored() {
        SecondNode blank = new SecondNode("", "", null, false, true, false);
        group(1, blank);
        adapter.onSelectChanged(blank, true, true);
        assertFalse(blank.isSelected());
        assertEquals(0, updates);
    }

    @Test
    public void unknownErrorCodeFallsBackTo99999() {
        SparseArray<String> texts = new SparseArray<>();
        texts.put(40004, "missing");
        texts.put(99999, "failed");
        ForwardErrorAdapter errors = new ForwardErrorAdapter(new ArrayList<>(), texts);
        assertEquals("missing", errors.getErrorMessage(40004));
        assertEquals("failed", errors.getErrorMessage(12345));
    }
}
