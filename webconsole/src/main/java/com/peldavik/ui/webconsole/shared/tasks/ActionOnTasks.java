/*
 * Serializable command that pairs one action with the ids of the tasks it applies to, filled
 * through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;
import java.util.List;

/**
 * An action the user applies to tasks.
 */
public class ActionOnTasks implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Action {
        CANCEL, RETRY, RESUME
    }

    private Action action;
    private List<String> taskIds;

    public ActionOnTasks() {
    }

    public ActionOnTasks(Builder builder) {
        this.action = builder.action;
        // The list given to the builder is stored as is, without copying. Later changes the caller
        // makes to that list show through getTaskIds, and a null list stays null.
        this.taskIds = builder.taskIds;
    }

    public Action getAction() {
        return action;
    }

    public List<String> getTaskIds() {
        return taskIds;
    }

    public static class Builder {
        private Action action;
        private List<String> taskIds;

        public Builder action(Action action) {
            this.action = action;
            return this;
        }

        public Builder taskIds(List<String> taskIds) {
            this.taskIds = taskIds;
            return this;
        }

        public ActionOnTasks build() {
            return new ActionOnTasks(this);
        }
    }
}
