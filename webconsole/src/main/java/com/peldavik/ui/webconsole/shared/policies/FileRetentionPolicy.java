/*
 * Combines a list of RetentionProperty flags with an optional default duration; the nested builder
 * sets each separately and the constructor copies both references. Neither value is checked, so an
 * empty or null list and a null duration are all accepted.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;
import java.util.List;

/**
 * Protects files until their retention time ends.
 */
public class FileRetentionPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum RetentionProperty {
        IMMUTABLE, UNDELETABLE
    }

    private List<RetentionProperty> properties;
    private Long defaultRetentionDurationInS;

    public FileRetentionPolicy() {
    }

    public FileRetentionPolicy(Builder builder) {
        // Stores the caller's list itself, not a copy: the list given to properties is the one
        // getProperties returns, and changes to it show through.
        this.properties = builder.properties;
        this.defaultRetentionDurationInS = builder.defaultRetentionDurationInS;
    }

    public List<RetentionProperty> getProperties() {
        return properties;
    }

    public Long getDefaultRetentionDurationInS() {
        return defaultRetentionDurationInS;
    }

    public static class Builder {
        private List<RetentionProperty> properties;
        private Long defaultRetentionDurationInS;

        public Builder properties(List<RetentionProperty> properties) {
            this.properties = properties;
            return this;
        }

        public Builder defaultRetentionDurationInS(Long defaultRetentionDurationInS) {
            this.defaultRetentionDurationInS = defaultRetentionDurationInS;
            return this;
        }

        public FileRetentionPolicy build() {
            return new FileRetentionPolicy(this);
        }
    }
}
