/*
 * Exercises ForwardNodeAdapter's selection rules by building groups of SecondNode children under
 * FirstNode headers and reading back what the adapter reports through onSelectionUpdated, which
 * this test class implements itself. Groups reach the adapter one at a time through group(), so
 * creation order is the order the adapter sees. A last test checks how ForwardErrorAdapter looks
 * up error texts by code.
 */
package com.melvavel.im.chat.adapter;

import static org.junit.Assert.*;

import android.util.SparseArray;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.melvavel.imsdk.contact.bean.FirstNode;
import com.melvavel.imsdk.contact.bean.SecondNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ForwardAdaptersTest implements ForwardNodeAdapter.onClickListener {
    private final ForwardNodeAdapter adapter = new ForwardNodeAdapter();
    private List<SecondNode> collected;

    @Before
    public void setUp() {
        adapter.setListener(this);
    }

    public void onSelectionUpdated(List<SecondNode> selectedNodes) {
        // Copies the list so that later adapter changes can't alter what a test asserts; collected
        // stays null until the adapter first reports, which the blank-id case relies on.
        collected = new ArrayList<>(selectedNodes);
    }

    public void onNodeClicked(BaseNode node) {
    }

    public void onFirstNodeClicked(FirstNode node) {
    }

    private static SecondNode user(String id) {
        return new SecondNode(id, id, null, false, true, false);
    }

    private FirstNode group(int type, SecondNode... nodes) {
        // Each group is both registered with addFirstNodes and appended to getData(), so the
        // adapter sees it through both paths.
        FirstNode node = new FirstNode("t" + type, type, new ArrayList<>(List.of(nodes)));
        adapter.addFirstNodes(List.of(node));
        adapter.getData().add(node);
        return node;
    }

    @Test
    public void limitCountsOnlyUsableChildrenInOrderAndMinusOneTakesAll() {
        // Each differs from user()'s flags in one or two positions, and the test expects the
        // adapter to skip both when picking children.
        SecondNode disabled = new SecondNode("x", "x", null, false, true, true), closed = new SecondNode("g", "g", null, true, false, false);
        SecondNode a = user("a"), b = user("b"), c = user("c");
        FirstNode g = group(1, disabled, a, closed, b, c);
        // With a limit of 2 over [disabled, a, closed, b, c], the two skipped nodes don't use up
        // the limit, so a and b are chosen in list order and c is left out; -1 then removes the
        // limit.
        adapter.selectChildrenLimited(g, true, 2);
        assertEquals(List.of(a, b), collected);
        assertFalse(c.isSelected());
        adapter.selectChildrenLimited(g, true, -1);
        assertTrue(c.isSelected());
        assertFalse(disabled.isSelected() || closed.isSelected());
    }

    @Test
    public void groupSelectionSyncsOnlyGroupsOfTheSameKind() {
        // All four share the id "p", yet the assertions show that selecting a whole group reaches
        // only groups of the same kind, with types 1 and 2 counted as one kind here.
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
    public void tapSyncsEveryGroupAndCollectsEachPeerOnceWithoutExcludedOrBlank() {
        SecondNode p1 = user("p"), p2 = user("p"), self = user("self"), blank = user("");
        group(0, p1, self, blank);
        group(1, p2);
        // A fresh node with id "self" is excluded, so the later assertions show that exclusion
        // goes by id rather than by the object itself.
        adapter.setExcludedNodes(Set.of(user("self")));
        // A blank id is refused outright: the node stays unselected and no listener call happens,
        // so collected is still null.
        adapter.onSelectChanged(blank, true, true);
        assertFalse(blank.isSelected());
        assertEquals(null, collected);
        adapter.onSelectChanged(user("self"), true, false);
        // Tapping p2 in the type-1 group also selects p1 in the type-0 group; the reported list
        // holds id "p" once, as p1, and leaves out both the excluded and the blank node.
        adapter.onSelectChanged(p2, true, true);
        assertTrue(p1.isSelected() && self.isSelected());
        assertEquals(1, collected.size());
        assertSame(p1, collected.get(0));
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
