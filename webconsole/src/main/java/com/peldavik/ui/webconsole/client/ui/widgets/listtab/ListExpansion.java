package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expansion state of a grouped list: the expanded items, the expanded groups per grouping type,
 * and the number of entries shown of each group that is not in its default state. The latter are
 * kept as "groupId:lines" texts, the form the list states store.
 */
public class ListExpansion {

    private static final String SEPARATOR = ":";

    private Set<String> groupIds = new HashSet<String>();
    private final Map<String, Integer> nonDefaultLinesByGroup = new LinkedHashMap<String, Integer>();
    private final Map<String, Set<String>> expandedGroupsByType = new HashMap<String, Set<String>>();
    private final Set<String> expandedItems = new HashSet<String>();

    /**
     * @param linesPerGroup entries shown per group that is not in its default state (may be null)
     */
    public void setData(Set<String> groupIds, Map<String, Integer> linesPerGroup) {
        this.groupIds = new HashSet<String>(groupIds);
        nonDefaultLinesByGroup.clear();
        if (linesPerGroup != null) {
            nonDefaultLinesByGroup.putAll(linesPerGroup);
        }
    }

    public void setExpandedItems(Set<String> itemIds) {
        expandedItems.clear();
        if (itemIds != null) {
            expandedItems.addAll(itemIds);
        }
    }

    public boolean isItemExpanded(String itemId) {
        return expandedItems.contains(itemId);
    }

    public void setExpandedGroup(String groupType, String groupId, boolean expanded) {
        Set<String> groups = expandedGroupsByType.get(groupType);
        if (groups == null) {
            groups = new HashSet<String>();
            expandedGroupsByType.put(groupType, groups);
        }
        if (expanded) {
            groups.add(groupId);
        } else {
            groups.remove(groupId);
        }
    }

    /**
     * Records the lines shown of a group; showing its default number puts it back in its default
     * state.
     */
    public void updateNonDefaultStateGroupMapEntry(String groupType, String groupId, int defaultLines, int lines) {
        if (lines == defaultLines) {
            nonDefaultLinesByGroup.remove(groupId);
        } else {
            nonDefaultLinesByGroup.put(groupId, lines);
        }
    }

    public List<String> getNonDefaultStateGroups() {
        List<String> groups = new ArrayList<String>();
        for (Map.Entry<String, Integer> entry : nonDefaultLinesByGroup.entrySet()) {
            groups.add(entry.getKey() + SEPARATOR + entry.getValue());
        }
        return groups;
    }

    /**
     * @return the entries to show of the group, or null when the group is in its default state
     */
    public Integer determineNumberOfEntriesToShowInGroup(String groupId) {
        return nonDefaultLinesByGroup.get(groupId);
    }

    public boolean isAnyGroupOrItemExpandedExpanded(String groupType) {
        Set<String> groups = expandedGroupsByType.get(groupType);
        return !expandedItems.isEmpty() || (groups != null && !groups.isEmpty());
    }

    /**
     * Collapses every group of the type and every item.
     *
     * @return the groups not in their default state afterwards (all groups, showing 0 entries)
     */
    public List<String> collapseGroupWithItems(String groupType) {
        expandedGroupsByType.remove(groupType);
        expandedItems.clear();
        for (String groupId : groupIds) {
            nonDefaultLinesByGroup.put(groupId, 0);
        }
        return getNonDefaultStateGroups();
    }

    public void collapseItems() {
        expandedItems.clear();
    }
}
