/*
 * Gathers the inputs for creating a volume: name, root user and group IDs, replica devices,
 * configuration name, an int access mode, tenant ID, labels, an encryption profile and policies.
 * The constructor is private, so a filled request can only come from Builder.build(), which hands
 * the builder over for a field-by-field copy. The deprecated public no-arg constructor leaves
 * everything unset, and no field is validated.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import com.google.common.collect.Lists;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.policies.Policies;

import java.io.Serializable;
import java.util.List;

/**
 * Request to create a new volume.
 */
public class CreateVolumeRequest implements Serializable {

    /**
     * Encryption choice for the new volume. The Builder sets no default, so an unset profile is
     * null rather than NONE.
     */
    public enum VolumeEncryptionProfile {
        NONE, SYSTEM_AES_128, USER_AES_128, SYSTEM_AES_256, USER_AES_256
    };

    private static final long serialVersionUID = 1L;

    private String volumeName;

    private String rootUserId;

    private String rootGroupId;

    private List<String> replicaDeviceList;

    private String configurationName;

    /**
     * Defaults to 0 when Builder.accessMode is never called; no range is checked.
     */
    private int accessMode;

    private String tenantId;

    private List<Label> labels;

    private VolumeEncryptionProfile volumeEncryptionProfile;

    private Policies policies;

    @Deprecated
    public CreateVolumeRequest() {
    }

    /**
     * Lists are taken by reference, so adding replica devices or labels through the builder after
     * build() also changes this request.
     */
    private CreateVolumeRequest(Builder builder) {
        volumeName = builder.volumeName;
        rootUserId = builder.rootUserId;
        rootGroupId = builder.rootGroupId;
        replicaDeviceList = builder.replicaDeviceList;
        configurationName = builder.configurationName;
        accessMode = builder.accessMode;
        tenantId = builder.tenantId;
        labels = builder.labels;
        volumeEncryptionProfile = builder.volumeEncryptionProfile;
        policies = builder.policies;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getRootUserId() {
        return rootUserId;
    }

    public String getRootGroupId() {
        return rootGroupId;
    }

    public List<String> getReplicaDeviceList() {
        return replicaDeviceList;
    }

    public String getConfigurationName() {
        return configurationName;
    }

    public int getAccessMode() {
        return accessMode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public VolumeEncryptionProfile getVolumeEncryptionProfile() {
        return volumeEncryptionProfile;
    }
    
    public Policies getPolicies() {
        return policies;
    }

    public static class Builder {

        private int accessMode;

        private String volumeName;

        private String rootUserId;

        private String rootGroupId;

        private String configurationName;

        private String tenantId;

        private List<String> replicaDeviceList;

        private List<Label> labels;

        private VolumeEncryptionProfile volumeEncryptionProfile;
        
        private Policies policies;

        public Builder volumeName(String volumeName) {
            this.volumeName = volumeName;

            return this;
        }

        public Builder rootUserId(String rootUserId) {
            this.rootUserId = rootUserId;

            return this;
        }

        public Builder rootGroupId(String rootGroupId) {
            this.rootGroupId = rootGroupId;

            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;

            return this;
        }

        /**
         * Copies the element references into the builder's own list, so later changes to
         * replicaDevices do not reach the request. A null argument throws NullPointerException
         * from addAll.
         */
        public Builder addAllReplicaDeviceList(List<String> replicaDevices) {
            if (replicaDeviceList == null) {
                replicaDeviceList = Lists.newArrayList();
            }

            replicaDeviceList.addAll(replicaDevices);

            return this;
        }

        /**
         * Shares the lazily created list with addAllReplicaDeviceList, so the two can be mixed,
         * and the order of calls is the order of the devices. Without either call the list stays
         * null, not empty.
         */
        public Builder addReplicaDevice(String replicaDevice) {
            if (replicaDeviceList == null) {
                replicaDeviceList = Lists.newArrayList();
            }

            replicaDeviceList.add(replicaDevice);

            return this;
        }

        /**
         * Follows the same pattern as the replica device methods: the list is created on first
         * use, addAll copies the elements in, and a null argument throws NullPointerException.
         */
        public Builder addAllLabels(List<Label> labelList) {
            if (labels == null) {
                labels = Lists.newArrayList();
            }

            labels.addAll(labelList);

            return this;
        }

        public Builder addLabel(Label label) {
            if (labels == null) {
                labels = Lists.newArrayList();
            }

            labels.add(label);

            return this;
        }

        public Builder configurationName(String configurationName) {
            this.configurationName = configurationName;

            return this;
        }

        public Builder accessMode(int accessMode) {
            this.accessMode = accessMode;

            return this;
        }

        public Builder volumeEncryptionProfile(
                VolumeEncryptionProfile volumeEncryptionProfile) {
            this.volumeEncryptionProfile = volumeEncryptionProfile;

            return this;
        }
        
        public Builder policies(Policies policies) {
            this.policies = policies;

            return this;
        }

        public CreateVolumeRequest build() {
            return new CreateVolumeRequest(this);
        }
    }
}
