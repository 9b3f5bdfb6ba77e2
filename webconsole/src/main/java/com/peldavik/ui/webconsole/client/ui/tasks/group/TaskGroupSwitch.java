/*
 * A list box offering three ways to group the task list. Each item's value is the name of a
 * TaskGroupType constant, so the selected value maps straight back to the enum.
 */
package com.peldavik.ui.webconsole.client.ui.tasks.group;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskGroupType;

/**
 * Chooses how the task list is grouped; the item values are TaskGroupType names.
 */
public class TaskGroupSwitch extends ListBoxExtended {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Group by state")
        String groupByStatus();

        @DefaultMessage("Group by owner")
        String groupByOwner();

        @DefaultMessage("Group by type")
        String groupByType();
    }

    /**
     * Items are added in this order, so status grouping comes first. getSelectedGroupType relies
     * on each value being an exact enum constant name.
     */
    public TaskGroupSwitch() {
        addItem(MESSAGES.groupByStatus(), TaskGroupType.STATUS.name());
        addItem(MESSAGES.groupByOwner(), TaskGroupType.OWNER.name());
        addItem(MESSAGES.groupByType(), TaskGroupType.TYPE.name());
    }

    public TaskGroupType getSelectedGroupType() {
        // Enum.valueOf throws IllegalArgumentException for a value that is not a TaskGroupType
        // name, and NullPointerException for null, so callers can check isGrouped first.
        return TaskGroupType.valueOf(getSelectedValueAsString());
    }

    /**
     * Every choice is a grouping.
     */
    public boolean isGrouped() {
        // True whenever some item value is selected; since every item is a grouping, a missing
        // value is the only ungrouped case.
        return getSelectedValueAsString() != null;
    }
}
