package com.peldavik.ui.webconsole.client.ui.tasks.menu;

import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

/**
 * Menu keys of task operations.
 */
public class TaskActionKeys {

    /**
     * Operations on existing tasks.
     */
    public enum OperationOnTask implements MenuKey {
        CANCEL, RETRY, RESUME;

        @Override
        public String getKey() {
            return name();
        }
    }

    /**
     * Tasks a user can start on selected volumes; each is named after its task type.
     */
    public enum OperationTypeTask implements MenuKey {
        SCRUB, ENFORCE_PLACEMENT, ANALYZE_VOLUMES, REACCOUNT_VOLUMES, UPDATE_FILE_SIZES;

        @Override
        public String getKey() {
            return name();
        }

        public TaskInfo.TaskType getTaskType() {
            return TaskInfo.TaskType.valueOf(name());
        }
    }
}
