/*
 * Wraps one nullable Long interval set through the Builder. Null means unset, and there is no
 * positivity check, so zero or negative values are stored as given.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How often a snapshot of a volume is taken.
 */
public class VolumeSnapshotFrequencyPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long snapshotIntervalS;

    public VolumeSnapshotFrequencyPolicy() {
    }

    public VolumeSnapshotFrequencyPolicy(Builder builder) {
        this.snapshotIntervalS = builder.snapshotIntervalS;
    }

    public Long getSnapshotIntervalS() {
        return snapshotIntervalS;
    }

    public static class Builder {
        private Long snapshotIntervalS;

        /**
         * Returns this so calls chain; passing null clears a value set earlier.
         */
        public Builder snapshotIntervalS(Long snapshotIntervalS) {
            this.snapshotIntervalS = snapshotIntervalS;
            return this;
        }

        public VolumeSnapshotFrequencyPolicy build() {
            return new VolumeSnapshotFrequencyPolicy(this);
        }
    }
}
