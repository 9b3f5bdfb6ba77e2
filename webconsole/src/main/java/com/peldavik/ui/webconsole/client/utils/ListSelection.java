package com.peldavik.ui.webconsole.client.utils;

import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Selection of a grouped list. Only the items of the data set last given can be selected, so a
 * selection survives a refresh for the items that are still there.
 */
public class ListSelection {

    private Map<String, Set<String>> itemIdsByGroupId = Collections.emptyMap();
    private final Set<String> itemIds = new HashSet<>();
    private final Set<String> selection = new LinkedHashSet<>();

    /**
     * @param itemIdsByGroupId the selectable item ids of each group
     */
    public void setData(Map<String, Set<String>> itemIdsByGroupId) {
        this.itemIdsByGroupId = itemIdsByGroupId;
        itemIds.clear();
        for (Set<String> ids : itemIdsByGroupId.values()) {
            itemIds.addAll(ids);
        }
        selection.retainAll(itemIds);
    }

    public Set<String> getSelection() {
        return new LinkedHashSet<>(selection);
    }

    public void selectAll(boolean selected) {
        select(itemIds, selected);
    }

    public void selectGroup(String groupId, boolean selected) {
        Set<String> ids = itemIdsByGroupId.get(groupId);
        if (ids != null) {
            select(ids, selected);
        }
    }

    public void selectItem(String id, boolean selected) {
        select(Collections.singleton(id), selected);
    }

    public boolean isItemSelected(String id) {
        return selection.contains(id);
    }

    /**
     * PARTIAL when only some items of the group are selected; UNCHECKED for a group without items.
     */
    public CheckboxState getGroupState(String groupId) {
        return getState(itemIdsByGroupId.get(groupId));
    }

    public CheckboxState getAllState() {
        return getState(itemIds);
    }

    private void select(Collection<String> ids, boolean selected) {
        for (String id : ids) {
            if (!selected) {
                selection.remove(id);
            } else if (itemIds.contains(id)) {
                selection.add(id);
            }
        }
    }

    private CheckboxState getState(Collection<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return CheckboxState.UNCHECKED;
        }
        int selectedCount = 0;
        for (String id : ids) {
            if (selection.contains(id)) {
                selectedCount++;
            }
        }
        if (selectedCount == 0) {
            return CheckboxState.UNCHECKED;
        }
        return selectedCount == ids.size() ? CheckboxState.CHECKED : CheckboxState.PARTIAL;
    }
}
