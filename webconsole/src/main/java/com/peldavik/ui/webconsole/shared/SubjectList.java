/*
 * Serializable value that pairs one subject type with a list of subject IDs, built through its
 * nested Builder; the no-argument constructor leaves both fields null.
 */
package com.peldavik.ui.webconsole.shared;

import java.io.Serializable;
import java.util.List;

/**
 * Subjects of one type that a task is restricted to.
 */
public class SubjectList implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        VOLUME, DEVICE, SERVICE, TENANT
    }

    private Type type;
    private List<String> subjectIds;

    public SubjectList() {
    }

    /**
     * Copies both builder fields; the list is kept by reference, so later changes to the caller's
     * list show through getSubjectIds.
     */
    public SubjectList(Builder builder) {
        this.type = builder.type;
        this.subjectIds = builder.subjectIds;
    }

    public Type getType() {
        return type;
    }

    public List<String> getSubjectIds() {
        return subjectIds;
    }

    public static class Builder {
        private Type type;
        private List<String> subjectIds;

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder subjectIds(List<String> subjectIds) {
            this.subjectIds = subjectIds;
            return this;
        }

        /**
         * Each call makes a new SubjectList from the builder's current values.
         */
        public SubjectList build() {
            return new SubjectList(this);
        }
    }
}
