/*
 * Serializable request holding a single volume id, set through the nested Builder and returned
 * unchanged by getVolumeUuid. It is null when the builder never sets it, and nothing here checks
 * its format.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Deletes a volume and erases its files.
 */
public class EraseVolumeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;

    public EraseVolumeRequest() {
    }

    public EraseVolumeRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public static class Builder {
        private String volumeUuid;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public EraseVolumeRequest build() {
            return new EraseVolumeRequest(this);
        }
    }
}
