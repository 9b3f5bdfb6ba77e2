package com.peldavik.ui.webconsole.client.ui.tasks;

import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskStatusGroup;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Filter;

/**
 * Rules of the task list: which tasks allow which action, and texts of task settings.
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    /**
     * Queued, scheduled and running tasks can be canceled.
     */
    public static boolean canBeCanceled(TaskStatusGroup statusGroup) {
        switch (statusGroup) {
            case QUEUED:
            case SCHEDULED:
            case RUNNING:
            case LONG_RUNNING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Failed and canceled tasks can be retried.
     */
    public static boolean canBeRetried(TaskStatusGroup statusGroup) {
        return statusGroup == TaskStatusGroup.FAILED || statusGroup == TaskStatusGroup.CANCELED;
    }

    /**
     * A scheduled task waits for its time window; resuming runs it now.
     */
    public static boolean canBeResumed(TaskStatusGroup statusGroup) {
        return statusGroup == TaskStatusGroup.SCHEDULED;
    }

    /**
     * Only tasks that allow one of the actions can be selected.
     */
    public static boolean canBeSelected(TaskStatusGroup statusGroup) {
        return canBeCanceled(statusGroup) || canBeRetried(statusGroup) || canBeResumed(statusGroup);
    }

    /**
     * @return e.g. "file name matches *.log"
     */
    public static String convertToHumanReadable(Filter filter) {
        return (filter.getType().name().toLowerCase().replace('_', ' ') + " "
                + filter.getOperator().name().toLowerCase().replace('_', ' ') + " "
                + (filter.getValue() == null ? "" : filter.getValue())).trim();
    }
}
