/*
 * Serializable request holding a volume id, a name, a free-text comment and a pinned flag, filled
 * through the nested Builder, which copies all four on build.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Creates a snapshot of a volume.
 */
public class CreateSnapshotRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;
    private String name;
    private String comment;
    /**
     * This is a primitive boolean, so a builder that never calls pinned yields false, while the
     * three strings default to null.
     */
    private boolean pinned;

    public CreateSnapshotRequest() {
    }

    /**
     * Copies the builder's values at call time. A null comment stays null; nothing here replaces
     * it with an empty string.
     */
    public CreateSnapshotRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
        this.name = builder.name;
        this.comment = builder.comment;
        this.pinned = builder.pinned;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public boolean isPinned() {
        return pinned;
    }

    public static class Builder {
        private String volumeUuid;
        private String name;
        private String comment;
        private boolean pinned;

        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder pinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        public CreateSnapshotRequest build() {
            return new CreateSnapshotRequest(this);
        }
    }
}
