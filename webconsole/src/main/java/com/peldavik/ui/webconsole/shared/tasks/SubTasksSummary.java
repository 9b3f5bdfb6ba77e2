/*
 * Serializable summary that pairs a root task id with a map from task state to count, filled
 * through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;
import java.util.Map;

/**
 * Number of sub-tasks of a root task in each state.
 */
public class SubTasksSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String rootTaskId;
    private Map<TaskInfo.TaskState, Integer> subTaskCountByState;

    public SubTasksSummary() {
    }

    public SubTasksSummary(Builder builder) {
        this.rootTaskId = builder.rootTaskId;
        // The map is stored by reference, not copied, so later changes to the map given to the
        // builder appear here. A state absent from a standard map has no entry, and get on it
        // returns null rather than 0.
        this.subTaskCountByState = builder.subTaskCountByState;
    }

    public String getRootTaskId() {
        return rootTaskId;
    }

    public Map<TaskInfo.TaskState, Integer> getSubTaskCountByState() {
        return subTaskCountByState;
    }

    public static class Builder {
        private String rootTaskId;
        private Map<TaskInfo.TaskState, Integer> subTaskCountByState;

        public Builder rootTaskId(String rootTaskId) {
            this.rootTaskId = rootTaskId;
            return this;
        }

        public Builder subTaskCountByState(Map<TaskInfo.TaskState, Integer> subTaskCountByState) {
            this.subTaskCountByState = subTaskCountByState;
            return this;
        }

        public SubTasksSummary build() {
            return new SubTasksSummary(this);
        }
    }
}
