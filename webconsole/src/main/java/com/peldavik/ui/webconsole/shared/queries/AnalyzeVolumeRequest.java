/*
 * Carries the uuid of the volume to analyse, set through the Builder. The uuid is stored without
 * checks and is null if never set.
 */
package com.peldavik.ui.webconsole.shared.queries;

import java.io.Serializable;

/**
 * Starts a query that analyzes the files of a volume.
 */
public class AnalyzeVolumeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String volumeUuid;

    public AnalyzeVolumeRequest() {
    }

    public AnalyzeVolumeRequest(Builder builder) {
        this.volumeUuid = builder.volumeUuid;
    }

    public String getVolumeUuid() {
        return volumeUuid;
    }

    public static class Builder {
        private String volumeUuid;

        /**
         * Returns this; the last uuid set before build wins.
         */
        public Builder volumeUuid(String volumeUuid) {
            this.volumeUuid = volumeUuid;
            return this;
        }

        public AnalyzeVolumeRequest build() {
            return new AnalyzeVolumeRequest(this);
        }
    }
}
