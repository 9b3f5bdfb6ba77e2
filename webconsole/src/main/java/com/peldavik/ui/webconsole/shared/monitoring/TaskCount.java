/*
 * Pairs one task state with the number of tasks in that state and a flag for whether errors
 * occurred, as an entry in SystemStats's task list. All three values are set only through the
 * three-argument constructor and read through getters.
 */
package com.peldavik.ui.webconsole.shared.monitoring;

import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.io.Serializable;

public class TaskCount implements Serializable{

    private static final long serialVersionUID = 1L;

    private TaskInfo.TaskState taskState;

    private int taskCount;

    private boolean hasErrors;

    /**
     * Leaves taskState null, the count 0 and hasErrors false.
     */
    @Deprecated
    public TaskCount() {
        super();
    }

    public TaskCount(TaskInfo.TaskState taskState, int count, boolean hasErrors) {
        this.taskState = taskState;
        this.taskCount = count;
        this.hasErrors = hasErrors;
    }

    public TaskInfo.TaskState getTaskState() {
        return taskState;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public boolean hasErrors() {
        return hasErrors;
    }
}
