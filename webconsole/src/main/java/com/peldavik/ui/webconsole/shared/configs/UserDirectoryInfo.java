/*
 * Holds the id, name, kind and disabled flag of one user directory as a serializable value built
 * through the nested Builder. The kind comes from UserSource.DirectoryType. The disabled flag is a
 * primitive, so a directory counts as enabled unless disabled(true) is called. Nothing here checks
 * that the id is set or unique.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Name and kind of a user directory, as the login dialog shows them.
 */
public class UserDirectoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /**
     * Null until type(...) is called.
     */
    private UserSource.DirectoryType type;
    /**
     * Primitive, so it is false when never set.
     */
    private boolean disabled;

    public UserDirectoryInfo() {
    }

    /**
     * Copies the four fields from the builder; id, name and type stay null if never set.
     */
    public UserDirectoryInfo(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.type = builder.type;
        this.disabled = builder.disabled;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UserSource.DirectoryType getType() {
        return type;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private String id;
        private String name;
        private UserSource.DirectoryType type;
        private boolean disabled;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(UserSource.DirectoryType type) {
            this.type = type;
            return this;
        }

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        /**
         * Each call returns a new info object with the builder's current values.
         */
        public UserDirectoryInfo build() {
            return new UserDirectoryInfo(this);
        }
    }
}
