/*
 * Wraps one nullable Long duration set through the Builder. Null means unset, and there is no
 * range check, so zero or negative values are stored as given.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How long the snapshots of a volume are kept.
 */
public class VolumeSnapshotRetentionPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long retentionDurationS;

    public VolumeSnapshotRetentionPolicy() {
    }

    public VolumeSnapshotRetentionPolicy(Builder builder) {
        this.retentionDurationS = builder.retentionDurationS;
    }

    public Long getRetentionDurationS() {
        return retentionDurationS;
    }

    public static class Builder {
        private Long retentionDurationS;

        /**
         * Returns this so calls chain; passing null clears a value set earlier.
         */
        public Builder retentionDurationS(Long retentionDurationS) {
            this.retentionDurationS = retentionDurationS;
            return this;
        }

        public VolumeSnapshotRetentionPolicy build() {
            return new VolumeSnapshotRetentionPolicy(this);
        }
    }
}
