/*
 * Wraps one Profile value set through the Builder. A null field is a state distinct from
 * Profile.NONE, and nothing here converts between them.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * Encryption of the files of a volume.
 */
public class VolumeEncryptionPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Profile {
        NONE, SYSTEM_AES_128, SYSTEM_AES_256
    }

    /**
     * Null unless the builder was given a profile.
     */
    private Profile profile;

    public VolumeEncryptionPolicy() {
    }

    public VolumeEncryptionPolicy(Builder builder) {
        this.profile = builder.profile;
    }

    public Profile getProfile() {
        return profile;
    }

    public static class Builder {
        private Profile profile;

        public Builder profile(Profile profile) {
            this.profile = profile;
            return this;
        }

        public VolumeEncryptionPolicy build() {
            return new VolumeEncryptionPolicy(this);
        }
    }
}
