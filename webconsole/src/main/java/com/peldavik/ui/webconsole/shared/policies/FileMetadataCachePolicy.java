/*
 * Keeps one optional Long, cacheTtlS, which the nested builder sets and build copies into a new
 * policy; the policy offers only a getter.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How long clients cache file metadata.
 */
public class FileMetadataCachePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long cacheTtlS;

    public FileMetadataCachePolicy() {
    }

    public FileMetadataCachePolicy(Builder builder) {
        this.cacheTtlS = builder.cacheTtlS;
    }

    public Long getCacheTtlS() {
        return cacheTtlS;
    }

    public static class Builder {
        private Long cacheTtlS;

        /**
         * Takes any Long, null or negative included, with no range check.
         */
        public Builder cacheTtlS(Long cacheTtlS) {
            this.cacheTtlS = cacheTtlS;
            return this;
        }

        public FileMetadataCachePolicy build() {
            return new FileMetadataCachePolicy(this);
        }
    }
}
