/*
 * Group header for the tasks of one owner kind. The title comes from the first task's owner type:
 * HEALTH_MANAGER is shown as "Health manager" and any other type as "User".
 */
package com.peldavik.ui.webconsole.client.ui.tasks.group;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

/**
 * Group of the task list that holds the tasks of one owner.
 */
public class TaskListGroupByOwner extends TaskListGroup {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("User")
        String user();

        @DefaultMessage("Health manager")
        String healthManager();
    }

    public TaskListGroupByOwner(String groupId, TaskInfo firstItem, boolean defaultExpanded,
            UserPrivileges userPrivileges) {
        // Only the first task is read, so every task in the group is expected to share its owner
        // type.
        super(groupId, firstItem.getOwnerTypeOrDefault() == TaskInfo.OwnerType.HEALTH_MANAGER
                ? MESSAGES.healthManager() : MESSAGES.user(),
                defaultExpanded, userPrivileges);
    }
}
