package com.peldavik.ui.webconsole.client.ui.tasks.group;

import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

/**
 * Group of the task list that holds the tasks of one task type.
 */
public class TaskListGroupByType extends TaskListGroup {

    public TaskListGroupByType(String groupId, TaskInfo firstItem, boolean defaultExpanded,
            UserPrivileges userPrivileges) {
        super(groupId, Tools.convertTaskTypeToName(firstItem.getTaskType()),
                defaultExpanded, userPrivileges);
    }
}
