package com.peldavik.ui.webconsole.client.ui.tasks;

import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.tasks.SubTasksSummary;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Detail data of task entries by task id, so that an entry re-created on scroll shows its details
 * again without a new request.
 */
public class TaskViewCacheMap {

    /**
     * What an expanded task entry showed.
     */
    public static class TaskEntryData {
        private TaskInfo rootTask;
        private SubTasksSummary subTasksSummary;
        private AuditEvent event;
        private AuditEvent hmEvent;

        public TaskInfo getRootTask() {
            return rootTask;
        }

        public SubTasksSummary getSubTasksSummary() {
            return subTasksSummary;
        }

        public AuditEvent getEvent() {
            return event;
        }

        public AuditEvent getHmEvent() {
            return hmEvent;
        }

        /**
         * Forgets the details, for a task that collapses.
         */
        public void removeDetailsViewData() {
            rootTask = null;
            subTasksSummary = null;
            event = null;
            hmEvent = null;
        }
    }

    private final Map<String, TaskEntryData> dataById = new HashMap<>();

    public void putRootTask(String id, @Nullable TaskInfo rootTask) {
        getOrCreate(id).rootTask = rootTask;
    }

    public void putEvent(String id, AuditEvent event) {
        getOrCreate(id).event = event;
    }

    public void putHmEvent(String id, AuditEvent hmEvent) {
        getOrCreate(id).hmEvent = hmEvent;
    }

    public void putSubTasksSummary(String id, SubTasksSummary summary) {
        getOrCreate(id).subTasksSummary = summary;
    }

    /**
     * @return the cached data, null if there is none
     */
    public TaskEntryData get(String id) {
        return dataById.get(id);
    }

    public void clear() {
        dataById.clear();
    }

    /**
     * Drops the data of the tasks that are not in the viewport.
     */
    public void removeOutdated(Set<String> viewPortIds) {
        for (Iterator<String> it = dataById.keySet().iterator(); it.hasNext(); ) {
            String id = it.next();
            if (viewPortIds == null || !viewPortIds.contains(id)) {
                it.remove();
            }
        }
    }

    private TaskEntryData getOrCreate(String id) {
        TaskEntryData data = dataById.get(id);
        if (data == null) {
            data = new TaskEntryData();
            dataById.put(id, data);
        }
        return data;
    }
}
