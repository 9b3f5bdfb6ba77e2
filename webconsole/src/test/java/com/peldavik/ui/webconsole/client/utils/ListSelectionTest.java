/*
 * Checks that the checkbox states of groups and of the whole list follow from the selected items,
 * and that new data keeps the selection only of items still present.
 */
package com.peldavik.ui.webconsole.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ListSelectionTest {

    /**
     * Each map holds the named group plus a group "empty" with no items.
     */
    private static Map<String, Set<String>> data(String group, String... ids) {
        Map<String, Set<String>> data = new HashMap<>();
        data.put(group, new HashSet<>(Arrays.asList(ids)));
        data.put("empty", Collections.<String>emptySet());
        return data;
    }

    @Test
    public void groupAndAllStatesFollowItemSelection() {
        ListSelection selection = new ListSelection();
        selection.setData(data("RUNNING", "t1", "t2"));

        selection.selectItem("t1", true);
        // An id that is in no group is ignored.
        selection.selectItem("unselectable", true);
        assertEquals(Collections.singleton("t1"), selection.getSelection());
        // One of two items selected gives PARTIAL; a group with no items stays UNCHECKED.
        assertEquals(CheckboxState.PARTIAL, selection.getGroupState("RUNNING"));
        assertEquals(CheckboxState.UNCHECKED, selection.getGroupState("empty"));

        selection.selectGroup("RUNNING", true);
        // The group selection covers every selectable item, so the whole list is CHECKED even
        // though the empty group has nothing selected.
        assertEquals(CheckboxState.CHECKED, selection.getAllState());

        // A refresh keeps the selection of the items that are still there.
        selection.setData(data("RUNNING", "t2", "t3"));
        // t1 is gone and loses its selection, t2 stays selected, and the new t3 starts unselected.
        assertEquals(Collections.singleton("t2"), selection.getSelection());
        assertFalse(selection.isItemSelected("t1"));

        selection.selectAll(false);
        assertEquals(CheckboxState.UNCHECKED, selection.getAllState());
    }
}
