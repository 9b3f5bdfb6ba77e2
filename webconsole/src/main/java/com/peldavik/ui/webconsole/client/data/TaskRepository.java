package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.Collection;
import java.util.Map;

/**
 * The tasks last loaded, grouped as the task list groups them.
 */
public interface TaskRepository {

    /**
     * @return all tasks by task id, in the order of the groups of the given grouping
     */
    Map<String, TaskInfo> getCompleteDataMap(TaskInfo.TaskGroupType groupType);

    /**
     * @return the ids of the groups that hold tasks, in the order of their enum constants
     */
    Collection<String> getGroupIds(TaskInfo.TaskGroupType groupType);

    /**
     * @return the ids of the group's tasks, null if the group holds none
     */
    Collection<String> getTaskIdsForGroup(TaskInfo.TaskGroupType groupType, String groupId);

    /**
     * @return the number of the group's tasks in each status group, empty if the group holds none
     */
    Map<TaskInfo.TaskStatusGroup, Integer> getGroupSummaryById(TaskInfo.TaskGroupType groupType,
            String groupId);
}
