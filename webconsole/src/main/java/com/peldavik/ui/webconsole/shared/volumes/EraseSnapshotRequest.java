/*
 * Serializable pair of a volume id and a snapshot name, filled through the nested Builder, which
 * copies both on build. It holds the same first two fields as CreateSnapshotRequest without the
 * comment or pinned flag, so these two strings are all it carries.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Erases a snapshot of a volume.
 */
public class EraseSnapshotRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    private String name;

    public EraseSnapshotRequest() {
    }

    public EraseSnapshotRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
        this.name = builder.name;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private String volumeUuid;
        private String name;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public EraseSnapshotRequest build() {
            return new EraseSnapshotRequest(this);
        }
    }
}
