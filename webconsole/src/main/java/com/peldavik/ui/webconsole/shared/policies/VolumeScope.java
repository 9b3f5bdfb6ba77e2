/*
 * Holds an optional volume uuid and an optional label name; both may be null or both set.
 * PolicyScope.extractVolumeLabelNames collects the non-empty labelName values.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Selects volumes by uuid or by the name of a label they carry.
 */
public class VolumeScope implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;
    private String labelName;

    public VolumeScope() {
    }

    /**
     * Copies both strings as given; unset ones stay null.
     */
    public VolumeScope(Builder builder) {
        this.uuid = builder.uuid;
        this.labelName = builder.labelName;
    }

    public String getUuid() {
        return uuid;
    }

    public String getLabelName() {
        return labelName;
    }

    public static class Builder {
        private String uuid;
        private String labelName;

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder labelName(String labelName) {
            this.labelName = labelName;
            return this;
        }

        public VolumeScope build() {
            return new VolumeScope(this);
        }
    }
}
