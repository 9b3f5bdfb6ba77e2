/*
 * Pairs a file name pattern with a list of required tags. The pattern is kept as a plain String,
 * and nothing here compiles or validates it. The Builder passes the tag list by reference, and
 * both fields may be null.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;
import java.util.List;

/**
 * Places the files whose name matches a pattern on devices by their tags.
 */
public class SpecialFilePlacementPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileNamePattern;
    private List<String> requiredTags;

    public SpecialFilePlacementPolicy() {
    }

    /**
     * The built policy shares the List instance given to the builder, so later changes to that
     * list show up in this policy.
     */
    public SpecialFilePlacementPolicy(Builder builder) {
        this.fileNamePattern = builder.fileNamePattern;
        this.requiredTags = builder.requiredTags;
    }

    public String getFileNamePattern() {
        return fileNamePattern;
    }

    public List<String> getRequiredTags() {
        return requiredTags;
    }

    public static class Builder {
        private String fileNamePattern;
        private List<String> requiredTags;

        public Builder fileNamePattern(String fileNamePattern) {
            this.fileNamePattern = fileNamePattern;
            return this;
        }

        public Builder requiredTags(List<String> requiredTags) {
            this.requiredTags = requiredTags;
            return this;
        }

        public SpecialFilePlacementPolicy build() {
            return new SpecialFilePlacementPolicy(this);
        }
    }
}
