/*
 * Summarises a task selection into three flags, OR-ing the TaskUtils checks on each selected
 * task's state group.
 */
package com.peldavik.ui.webconsole.client.ui.tasks.menu;

import com.peldavik.ui.webconsole.client.ui.tasks.TaskUtils;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.Map;
import java.util.Set;

/**
 * Tells which task operations the selected tasks allow: an operation is enabled when at least one
 * selected task allows it.
 */
public class TaskActionEnabler {

    private boolean cancel;
    private boolean retry;
    private boolean resume;

    /**
     * Instances come only from getEnabler.
     */
    private TaskActionEnabler() {
    }

    /**
     * Ids absent from the tasks map are skipped, and an empty selection leaves all three flags
     * false. For example, one cancelable task plus one retryable task gives cancel and retry true
     * and resume false.
     */
    public static TaskActionEnabler getEnabler(Set<String> selection, Map<String, TaskInfo> tasks) {
        TaskActionEnabler enabler = new TaskActionEnabler();
        for (String id : selection) {
            TaskInfo task = tasks.get(id);
            if (task == null) {
                continue;
            }
            enabler.cancel |= TaskUtils.canBeCanceled(task.getTaskStatusGroup());
            enabler.retry |= TaskUtils.canBeRetried(task.getTaskStatusGroup());
            enabler.resume |= TaskUtils.canBeResumed(task.getTaskStatusGroup());
        }
        return enabler;
    }

    public boolean hasCancelSelection() {
        return cancel;
    }

    public boolean hasRetrySelection() {
        return retry;
    }

    public boolean hasResumeSelection() {
        return resume;
    }
}
