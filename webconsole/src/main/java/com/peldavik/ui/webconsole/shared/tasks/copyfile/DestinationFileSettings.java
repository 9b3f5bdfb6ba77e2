/*
 * Serializable choice of two settings for files written by a copy, each taken from its own enum
 * and set through the nested Builder. Both stay null when the builder leaves them unset, and this
 * class picks no default.
 */
package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import java.io.Serializable;

/**
 * How a copy job writes its destination files.
 */
public class DestinationFileSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Options for a destination file that already exists. Only the chosen constant is stored here.
     */
    public enum CreateBehavior {
        FAIL_IF_FILE_EXISTS, OVERWRITE_EXISTING_FILE, OVERWRITE_EXISTING_FILE_IF_OLDER
    }

    /**
     * Two redundancy options. Only the choice is stored here; nothing in this class acts on it.
     */
    public enum RedundancySetting {
        USE_DESTINATION_POLICY, KEEP_SOURCE_REDUNDANCY
    }

    /**
     * Both fields are plain enum references copied from the builder. A null in either means that
     * setting was never chosen.
     */
    private CreateBehavior createBehavior;
    private RedundancySetting redundancySetting;

    public DestinationFileSettings() {
    }

    public DestinationFileSettings(Builder builder) {
        this.createBehavior = builder.createBehavior;
        this.redundancySetting = builder.redundancySetting;
    }

    public CreateBehavior getCreateBehavior() {
        return createBehavior;
    }

    public RedundancySetting getRedundancySetting() {
        return redundancySetting;
    }

    public static class Builder {
        private CreateBehavior createBehavior;
        private RedundancySetting redundancySetting;

        public Builder createBehavior(CreateBehavior createBehavior) {
            this.createBehavior = createBehavior;
            return this;
        }

        public Builder redundancySetting(RedundancySetting redundancySetting) {
            this.redundancySetting = redundancySetting;
            return this;
        }

        public DestinationFileSettings build() {
            return new DestinationFileSettings(this);
        }
    }
}
