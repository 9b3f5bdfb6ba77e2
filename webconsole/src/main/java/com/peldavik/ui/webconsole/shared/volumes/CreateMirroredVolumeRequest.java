/*
 * Gathers the inputs for a mirrored volume into one serializable value: volume name, configuration
 * name, tenant ID, remote volume UUID and remote registry targets. The Builder collects the fields
 * in any order, and build() passes the Builder to the constructor, which copies each field across.
 * Nothing is validated, so unset fields stay null.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;
import java.util.List;

/**
 * Request to create a new mirrored volume.
 */
public class CreateMirroredVolumeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeName;

    private String configurationName;

    private List<String> remoteRegistryTargets;

    private String remoteVolumeUuid;

    private String tenantId;

    /**
     * Leaves every field null.
     */
    public CreateMirroredVolumeRequest() {
    }

    /**
     * The registry target list is stored by reference from the builder, which itself holds the
     * caller's list, so all three share one list.
     */
    public CreateMirroredVolumeRequest(Builder builder) {
        volumeName = builder.volumeName;
        configurationName = builder.configurationName;
        remoteRegistryTargets = builder.remoteRegistryTargets;
        remoteVolumeUuid = builder.remoteVolumeUuid;
        tenantId = builder.tenantId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    /**
     * Returns the same list given to Builder.remoteRegistryTargets, or null if that was never
     * called.
     */
    public List<String> getremoteRegistryTargets() {
        return remoteRegistryTargets;
    }

    public String getRemoteVolumeUuid() {
        return remoteVolumeUuid;
    }

    public static class Builder {

        private String volumeName;

        private String configurationName;

        private List<String> remoteRegistryTargets;

        private String remoteVolumeUuid;

        private String tenantId;

        public Builder volumeName(String volumeName) {
            this.volumeName = volumeName;

            return this;
        }

        public Builder configurationName(String configurationName) {
            this.configurationName = configurationName;

            return this;
        }

        public Builder remoteVolumeUuid(String remoteVolumeUuid) {
            this.remoteVolumeUuid = remoteVolumeUuid;

            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;

            return this;
        }

        public Builder remoteRegistryTargets(List<String> remoteRegistryTargets) {
            this.remoteRegistryTargets = remoteRegistryTargets;

            return this;
        }

        public CreateMirroredVolumeRequest build() {
            return new CreateMirroredVolumeRequest(this);
        }
    }
}
