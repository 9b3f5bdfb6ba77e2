/*
 * Loads the task list for a GetTaskListRequest through the RPC service and derives groupings from
 * it on demand. For each grouping type, the first lookup splits the cached list into groups named
 * after enum constants, and that result is kept until the next data update clears it. The
 * repository queries and getDataState all use the same grouping routine. As a result, the state
 * handed to the base model compares group membership by task id rather than by task contents.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.tasks.GetTaskListRequest;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the task list. Its data state for a grouping is which tasks are in which group.
 */
@Singleton
public class TaskDataCache extends AbstractDataModel<GetTaskListRequest, List<TaskInfo>>
        implements TaskRepository {

    private final XssuiServiceAsync rpcService;
    /** Per grouping: group id to the group's tasks by task id, filled on first use. */
    private final Map<TaskInfo.TaskGroupType, Map<String, Map<String, TaskInfo>>> groupsByType =
            new HashMap<>();

    @Inject
    public TaskDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(GetTaskListRequest request, AsyncCallback<List<TaskInfo>> callback) {
        rpcService.getTaskList(request, callback);
    }

    @Override
    protected void onDataUpdated(List<TaskInfo> data) {
        // Dropping every cached grouping forces getGroups to rebuild from the new list; without
        // this step, lookups would keep answering from the old tasks.
        groupsByType.clear();
    }

    @Override
    protected Object getDataState(List<TaskInfo> tasks, String group) {
        // The group string must be the exact name of a TaskGroupType constant, otherwise valueOf
        // throws IllegalArgumentException. Task ids are copied into HashSets, detaching them from
        // the grouping maps, so equal membership compares equal whatever the task order.
        Map<String, Collection<String>> state = new HashMap<>();
        for (Map.Entry<String, Map<String, TaskInfo>> entry :
                groupTasks(tasks, TaskInfo.TaskGroupType.valueOf(group)).entrySet()) {
            state.put(entry.getKey(), new HashSet<>(entry.getValue().keySet()));
        }
        return state;
    }

    @Override
    public Map<String, TaskInfo> getCompleteDataMap(TaskInfo.TaskGroupType groupType) {
        Map<String, TaskInfo> tasks = new LinkedHashMap<>();
        // Groups come in enum-constant order and putAll keeps each group's list order, so the
        // result lists tasks group by group.
        for (Map<String, TaskInfo> group : getGroups(groupType).values()) {
            tasks.putAll(group);
        }
        return tasks;
    }

    @Override
    public Collection<String> getGroupIds(TaskInfo.TaskGroupType groupType) {
        // Returns the key view of the cached grouping, which holds only non-empty groups.
        return getGroups(groupType).keySet();
    }

    @Override
    public Collection<String> getTaskIdsForGroup(TaskInfo.TaskGroupType groupType, String groupId) {
        Map<String, TaskInfo> group = getGroups(groupType).get(groupId);
        // Returns null, not an empty collection, for any group id absent from the grouping, and
        // that includes every group that had no tasks.
        return group == null ? null : group.keySet();
    }

    @Override
    public Map<TaskInfo.TaskStatusGroup, Integer> getGroupSummaryById(TaskInfo.TaskGroupType groupType,
            String groupId) {
        Map<TaskInfo.TaskStatusGroup, Integer> summary = new LinkedHashMap<>();
        Map<String, TaskInfo> group = getGroups(groupType).get(groupId);
        if (group != null) {
            for (TaskInfo task : group.values()) {
                // Counts tasks per status group in first-seen order; for example, tasks with
                // status groups X, Y, X give {X=2, Y=1}.
                Integer count = summary.get(task.getTaskStatusGroup());
                summary.put(task.getTaskStatusGroup(), count == null ? 1 : count + 1);
            }
        }
        return summary;
    }

    private Map<String, Map<String, TaskInfo>> getGroups(TaskInfo.TaskGroupType groupType) {
        // Lazy cache per grouping type. groupTasks never returns null, so a stored grouping is
        // reused until onDataUpdated clears the map.
        Map<String, Map<String, TaskInfo>> groups = groupsByType.get(groupType);
        if (groups == null) {
            // If nothing is cached yet, groupTasks receives null and yields an empty grouping,
            // which is then kept until the next update.
            groups = groupTasks(getCachedData(), groupType);
            groupsByType.put(groupType, groups);
        }
        return groups;
    }

    /**
     * The groups come in the order of the enum constants they are named after, tasks in the
     * order of the list; groups without tasks are left out.
     */
    private static Map<String, Map<String, TaskInfo>> groupTasks(List<TaskInfo> tasks,
            TaskInfo.TaskGroupType groupType) {
        Enum<?>[] groupConstants;
        // STATUS and OWNER map to their own enums, and every other grouping type falls through to
        // TaskType.
        switch (groupType) {
            case STATUS:
                groupConstants = TaskInfo.TaskStatusGroup.values();
                break;
            case OWNER:
                groupConstants = TaskInfo.OwnerType.values();
                break;
            default:
                groupConstants = TaskInfo.TaskType.values();
        }
        Map<String, Map<String, TaskInfo>> groups = new LinkedHashMap<>();
        for (Enum<?> constant : groupConstants) {
            // Pre-seeding every constant fixes the group order before any task is placed.
            groups.put(constant.name(), new LinkedHashMap<String, TaskInfo>());
        }
        if (tasks != null) {
            for (TaskInfo task : tasks) {
                // extractGroupIdByGroupType must return a constant name of the chosen enum,
                // because any other id gets null from groups.get and the put then throws
                // NullPointerException. A repeated task id replaces the earlier task in its group.
                groups.get(task.extractGroupIdByGroupType(groupType)).put(task.getTaskId(), task);
            }
        }
        // An explicit iterator lets empty groups be removed during the pass, and removing through
        // values() also drops the key.
        for (Iterator<Map<String, TaskInfo>> it = groups.values().iterator(); it.hasNext(); ) {
            if (it.next().isEmpty()) {
                it.remove();
            }
        }
        return groups;
    }
}
