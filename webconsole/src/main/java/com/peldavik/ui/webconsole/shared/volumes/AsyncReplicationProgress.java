/*
 * Serializable report made of a status, a connection flag, a count of files in progress and a
 * timestamp, filled through the nested Builder, which copies all four on build. The status and the
 * connected flag are set independently, so a report with SYNCING and connected false builds
 * without complaint.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * How far a mirrored volume has caught up with its source.
 */
public class AsyncReplicationProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Status {
        IN_SYNC, SYNCING, DISCONNECTED, ERROR
    }

    private Status status;
    /**
     * The primitive fields default to false and 0 when the builder never sets them, while status
     * defaults to null.
     */
    private boolean connected;
    private long filesInProgress;
    /**
     * A plain long with no conversion here. A builder that skips this setter yields 0, which
     * cannot be told apart from an explicit 0.
     */
    private long inSyncUpToTimestampS;

    public AsyncReplicationProgress() {
    }

    public AsyncReplicationProgress(Builder builder) {
        this.status = builder.status;
        this.connected = builder.connected;
        this.filesInProgress = builder.filesInProgress;
        this.inSyncUpToTimestampS = builder.inSyncUpToTimestampS;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * This boolean getter uses the get prefix, whereas CreateSnapshotRequest uses is for its flag.
     */
    public boolean getConnected() {
        return connected;
    }

    public long getFilesInProgress() {
        return filesInProgress;
    }

    public long getInSyncUpToTimestampS() {
        return inSyncUpToTimestampS;
    }

    public static class Builder {
        private Status status;
        private boolean connected;
        private long filesInProgress;
        private long inSyncUpToTimestampS;

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder connected(boolean connected) {
            this.connected = connected;
            return this;
        }

        public Builder filesInProgress(long filesInProgress) {
            this.filesInProgress = filesInProgress;
            return this;
        }

        public Builder inSyncUpToTimestampS(long inSyncUpToTimestampS) {
            this.inSyncUpToTimestampS = inSyncUpToTimestampS;
            return this;
        }

        public AsyncReplicationProgress build() {
            return new AsyncReplicationProgress(this);
        }
    }
}
