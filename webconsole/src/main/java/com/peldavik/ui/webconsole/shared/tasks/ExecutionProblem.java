/*
 * Serializable wrapper around one description string, filled through the nested Builder and
 * returned as given by getDescription. It is null when never set, and the no-argument constructor
 * also yields an instance with a null description.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;

/**
 * A problem that keeps a running task from progressing.
 */
public class ExecutionProblem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;

    public ExecutionProblem() {
    }

    public ExecutionProblem(Builder builder) {
        this.description = builder.description;
    }

    public String getDescription() {
        return description;
    }

    public static class Builder {
        private String description;

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public ExecutionProblem build() {
            return new ExecutionProblem(this);
        }
    }
}
