package com.peldavik.ui.webconsole.client.ui.tasks.group;

import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

/**
 * Group of the task list that holds the tasks in one state group.
 */
public class TaskListGroupByStatus extends TaskListGroup {

    public TaskListGroupByStatus(String groupId, TaskInfo firstItem, boolean defaultExpanded,
            UserPrivileges userPrivileges) {
        super(groupId, Tools.capitalizeFirstLetter(
                Tools.replaceUnderscoresBySpace(firstItem.getTaskStatusGroup().name().toLowerCase())),
                defaultExpanded, userPrivileges);
    }
}
