/*
 * Groups the nine health manager policy objects into one serializable configuration. It is filled
 * through the chained Builder and read through plain getters with no defaults, so a policy that
 * was never given stays null. For RebalanceMetadataPolicy and RecodePolicy, a caller that meets
 * null can fall back to their static getDefault, and each of those policies also resolves its own
 * unset fields through OrDefault getters.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;

/**
 * The policies of the health manager. A null policy is not configured.
 */
public class HealthManagerConfig implements Serializable {

    /**
     * Serialization version; changing it stops previously serialized configurations from loading
     * into this class.
     */
    private static final long serialVersionUID = 1L;

    private AutomaticReleaseRolloutPolicy automaticReleaseRolloutPolicy;
    private CatchupPolicy catchupPolicy;
    private CleanupPolicy cleanupPolicy;
    private EnforcePlacementPolicy enforcePlacementPolicy;
    private EraseSnapshotPolicy eraseSnapshotPolicy;
    private HandleDefectiveDevicesPolicy handleDefectiveDevicesPolicy;
    private RebalanceDataPolicy rebalanceDataPolicy;
    /**
     * Unlike the null on this outer field, unset fields inside this policy resolve through the
     * policy's own OrDefault getters.
     */
    private RebalanceMetadataPolicy rebalanceMetadataPolicy;
    private RecodePolicy recodePolicy;

    /**
     * Leaves all nine policies null, meaning none is configured.
     */
    public HealthManagerConfig() {
    }

    /**
     * Copies the nine references as they stand when build runs; the policy objects themselves are
     * shared, not duplicated.
     */
    public HealthManagerConfig(Builder builder) {
        this.automaticReleaseRolloutPolicy = builder.automaticReleaseRolloutPolicy;
        this.catchupPolicy = builder.catchupPolicy;
        this.cleanupPolicy = builder.cleanupPolicy;
        this.enforcePlacementPolicy = builder.enforcePlacementPolicy;
        this.eraseSnapshotPolicy = builder.eraseSnapshotPolicy;
        this.handleDefectiveDevicesPolicy = builder.handleDefectiveDevicesPolicy;
        this.rebalanceDataPolicy = builder.rebalanceDataPolicy;
        this.rebalanceMetadataPolicy = builder.rebalanceMetadataPolicy;
        this.recodePolicy = builder.recodePolicy;
    }

    public AutomaticReleaseRolloutPolicy getAutomaticReleaseRolloutPolicy() {
        return automaticReleaseRolloutPolicy;
    }

    public CatchupPolicy getCatchupPolicy() {
        return catchupPolicy;
    }

    public CleanupPolicy getCleanupPolicy() {
        return cleanupPolicy;
    }

    public EnforcePlacementPolicy getEnforcePlacementPolicy() {
        return enforcePlacementPolicy;
    }

    public EraseSnapshotPolicy getEraseSnapshotPolicy() {
        return eraseSnapshotPolicy;
    }

    public HandleDefectiveDevicesPolicy getHandleDefectiveDevicesPolicy() {
        return handleDefectiveDevicesPolicy;
    }

    public RebalanceDataPolicy getRebalanceDataPolicy() {
        return rebalanceDataPolicy;
    }

    /**
     * Returns null when unconfigured. RebalanceMetadataPolicy.getDefault gives a disabled policy
     * restricted to the maintenance window, retrying 3,600 seconds after success and 43,200 after
     * failure.
     */
    public RebalanceMetadataPolicy getRebalanceMetadataPolicy() {
        return rebalanceMetadataPolicy;
    }

    /**
     * Returns null when unconfigured. RecodePolicy.getDefault gives a disabled policy restricted
     * to the maintenance window, with an interval of 604,800 seconds, which is 7 days.
     */
    public RecodePolicy getRecodePolicy() {
        return recodePolicy;
    }

    /**
     * Holds the same nine fields. Setters return this builder for chaining, a second call for the
     * same policy replaces the first, and passing null to a setter puts that policy back to not
     * configured.
     */
    public static class Builder {
        private AutomaticReleaseRolloutPolicy automaticReleaseRolloutPolicy;
        private CatchupPolicy catchupPolicy;
        private CleanupPolicy cleanupPolicy;
        private EnforcePlacementPolicy enforcePlacementPolicy;
        private EraseSnapshotPolicy eraseSnapshotPolicy;
        private HandleDefectiveDevicesPolicy handleDefectiveDevicesPolicy;
        private RebalanceDataPolicy rebalanceDataPolicy;
        private RebalanceMetadataPolicy rebalanceMetadataPolicy;
        private RecodePolicy recodePolicy;

        public Builder automaticReleaseRolloutPolicy(
                AutomaticReleaseRolloutPolicy automaticReleaseRolloutPolicy) {
            this.automaticReleaseRolloutPolicy = automaticReleaseRolloutPolicy;
            return this;
        }

        public Builder catchupPolicy(CatchupPolicy catchupPolicy) {
            this.catchupPolicy = catchupPolicy;
            return this;
        }

        public Builder cleanupPolicy(CleanupPolicy cleanupPolicy) {
            this.cleanupPolicy = cleanupPolicy;
            return this;
        }

        public Builder enforcePlacementPolicy(EnforcePlacementPolicy enforcePlacementPolicy) {
            this.enforcePlacementPolicy = enforcePlacementPolicy;
            return this;
        }

        public Builder eraseSnapshotPolicy(EraseSnapshotPolicy eraseSnapshotPolicy) {
            this.eraseSnapshotPolicy = eraseSnapshotPolicy;
            return this;
        }

        public Builder handleDefectiveDevicesPolicy(
                HandleDefectiveDevicesPolicy handleDefectiveDevicesPolicy) {
            this.handleDefectiveDevicesPolicy = handleDefectiveDevicesPolicy;
            return this;
        }

        public Builder rebalanceDataPolicy(RebalanceDataPolicy rebalanceDataPolicy) {
            this.rebalanceDataPolicy = rebalanceDataPolicy;
            return this;
        }

        public Builder rebalanceMetadataPolicy(RebalanceMetadataPolicy rebalanceMetadataPolicy) {
            this.rebalanceMetadataPolicy = rebalanceMetadataPolicy;
            return this;
        }

        public Builder recodePolicy(RecodePolicy recodePolicy) {
            this.recodePolicy = recodePolicy;
            return this;
        }

        /**
         * May run more than once; each call yields a new config, but successive configs share
         * whatever policy objects the builder still holds.
         */
        public HealthManagerConfig build() {
            return new HealthManagerConfig(this);
        }
    }
}
