/*
 * A serializable record linking a volume uuid to its volume name and to its tenant's id and name.
 * It is built once through the nested builder, which copies four strings into final-looking but
 * unchanged fields. The class has only getters, so a built instance stays as built.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Name and tenant of a volume, by uuid.
 */
public class VolumeMappingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    private String volumeName;
    private String tenantId;
    private String tenantName;

    /**
     * Leaves all four fields null.
     */
    public VolumeMappingInfo() {
    }

    /**
     * Any builder setter left uncalled gives a null field. There is no check that the tenant id
     * and tenant name belong together.
     */
    public VolumeMappingInfo(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
        this.volumeName = builder.volumeName;
        this.tenantId = builder.tenantId;
        this.tenantName = builder.tenantName;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    /**
     * Each setter returns the same builder, so calls chain, and build can be called more than once
     * to make separate instances with equal values.
     */
    public static class Builder {
        private String volumeUuid;
        private String volumeName;
        private String tenantId;
        private String tenantName;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public Builder volumeName(String volumeName) {
            this.volumeName = volumeName;
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder tenantName(String tenantName) {
            this.tenantName = tenantName;
            return this;
        }

        public VolumeMappingInfo build() {
            return new VolumeMappingInfo(this);
        }
    }
}
