/*
 * Checks list group expansion: the entry counts shown per group come from the data, groups that
 * leave their default state are kept as "group:count" texts, and collapsing clears every group and
 * item.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class ListExpansionTest {

  private static final String STATUS = "STATUS";

  /**
   * There are two groups; RUNNING gets an entry count of 1 and FAILED gets none.
   */
  private static ListExpansion create() {
    ListExpansion expansion = new ListExpansion();
    expansion.setData(new HashSet<>(Arrays.asList("RUNNING", "FAILED")),
        Collections.singletonMap("RUNNING", 1));
    return expansion;
  }

  @Test
  public void groupsOutOfTheirDefaultStateAreKeptForTheListState() {
    ListExpansion expansion = create();
    assertEquals(Integer.valueOf(1), expansion.determineNumberOfEntriesToShowInGroup("RUNNING"));
    // A group without a count gives null.
    assertNull(expansion.determineNumberOfEntriesToShowInGroup("FAILED"));

    // After both updates only FAILED:1 is kept, so the RUNNING update with 0 and 0 leaves no
    // entry.
    expansion.updateNonDefaultStateGroupMapEntry(STATUS, "FAILED", 0, 1);
    expansion.updateNonDefaultStateGroupMapEntry(STATUS, "RUNNING", 0, 0);
    assertEquals(Collections.singletonList("FAILED:1"), expansion.getNonDefaultStateGroups());
  }

  @Test
  public void collapseAllCollapsesEveryGroupAndItem() {
    ListExpansion expansion = create();
    expansion.setExpandedItems(Collections.singleton("task-1"));
    expansion.setExpandedGroup(STATUS, "RUNNING", true);
    assertTrue(expansion.isAnyGroupOrItemExpandedExpanded(STATUS));

    // Collapse returns every group with 0 entries. Order is not fixed, so the result is compared
    // as a set.
    assertEquals(new HashSet<>(Arrays.asList("RUNNING:0", "FAILED:0")),
        new HashSet<>(expansion.collapseGroupWithItems(STATUS)));
    assertFalse(expansion.isAnyGroupOrItemExpandedExpanded(STATUS));
    // Expanded items are cleared along with the groups.
    assertFalse(expansion.isItemExpanded("task-1"));
  }
}
