/*
 * Holds two optional Integer modes, one for files and one for directories, each set by its own
 * builder call and copied together by the constructor, so either can be left null while the other
 * is set.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Modes that replace those given when files and directories are created.
 */
public class OverrideCreateModePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer fileCreateMode;
    private Integer directoryCreateMode;

    public OverrideCreateModePolicy() {
    }

    public OverrideCreateModePolicy(Builder builder) {
        this.fileCreateMode = builder.fileCreateMode;
        this.directoryCreateMode = builder.directoryCreateMode;
    }

    public Integer getFileCreateMode() {
        return fileCreateMode;
    }

    public Integer getDirectoryCreateMode() {
        return directoryCreateMode;
    }

    public static class Builder {
        private Integer fileCreateMode;
        private Integer directoryCreateMode;

        /**
         * No range or bit check is made on either mode, so any Integer, null included, is stored
         * unchanged.
         */
        public Builder fileCreateMode(Integer fileCreateMode) {
            this.fileCreateMode = fileCreateMode;
            return this;
        }

        public Builder directoryCreateMode(Integer directoryCreateMode) {
            this.directoryCreateMode = directoryCreateMode;
            return this;
        }

        public OverrideCreateModePolicy build() {
            return new OverrideCreateModePolicy(this);
        }
    }
}
