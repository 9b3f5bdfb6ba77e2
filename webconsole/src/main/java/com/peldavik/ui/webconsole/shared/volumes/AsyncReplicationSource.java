/*
 * Pairs a remote volume UUID with a list of remote registry targets in one serializable value
 * built through the Builder.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;
import java.util.List;

public class AsyncReplicationSource implements Serializable {

    private static final long serialVersionUID = 1L;

    private String remoteVolumeUuid;

    private List<String> remoteRegistryTarget;

    /**
     * Leaves both fields null.
     */
    public AsyncReplicationSource() {
    }

    /**
     * Keeps the caller's list itself rather than a copy: the list passed to
     * Builder.remoteRegistryTarget is the one getRemoteRegistryTarget returns, so later changes to
     * it show through.
     */
    public AsyncReplicationSource(Builder builder) {
        remoteVolumeUuid = builder.remoteVolumeUuid;
        remoteRegistryTarget = builder.remoteRegistryTarget;
    }

    public String getRemoteVolumeUuid() {
        return remoteVolumeUuid;
    }

    public List<String> getRemoteRegistryTarget() {
        return remoteRegistryTarget;
    }

    public static class Builder {

        private String remoteVolumeUuid;
        private List<String> remoteRegistryTarget;

        public Builder remoteVolumeUuid(String remoteVolumeUuid) {
            this.remoteVolumeUuid = remoteVolumeUuid;
            return this;
        }

        public Builder remoteRegistryTarget(List<String> remoteRegistryTarget) {
            this.remoteRegistryTarget = remoteRegistryTarget;

            return this;
        }

        public AsyncReplicationSource build() {
            return new AsyncReplicationSource(this);
        }
    }
}
