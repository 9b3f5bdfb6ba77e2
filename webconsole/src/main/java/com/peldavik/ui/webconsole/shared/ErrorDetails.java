/*
 * Pairs an error description with the list of items it concerns, as a serializable value filled
 * through the nested Builder. Unset fields stay null, and the no-argument constructor leaves both
 * fields null.
 */
package com.peldavik.ui.webconsole.shared;

import java.io.Serializable;
import java.util.List;

/**
 * One error of a task with the items it concerns.
 */
public class ErrorDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private List<String> items;

    public ErrorDetails() {
    }

    /**
     * The items list is stored as the same reference the builder holds, so later changes to that
     * list show through.
     */
    public ErrorDetails(Builder builder) {
        this.description = builder.description;
        this.items = builder.items;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getItems() {
        return items;
    }

    public static class Builder {
        private String description;
        private List<String> items;

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder items(List<String> items) {
            this.items = items;
            return this;
        }

        public ErrorDetails build() {
            return new ErrorDetails(this);
        }
    }
}
