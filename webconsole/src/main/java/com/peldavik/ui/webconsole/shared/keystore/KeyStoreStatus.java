/*
 * Reports three independent flags about the key store, set through the chained Builder; any flag
 * the builder never sets reads false. Nothing here ties the flags to each other, so all eight
 * combinations can be built.
 */
package com.peldavik.ui.webconsole.shared.keystore;

import java.io.Serializable;

/**
 * State of the key store that holds the master key of volume encryption.
 */
public class KeyStoreStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private boolean unlocked;
    private boolean hasToBeUnlocked;

    public KeyStoreStatus() {
    }

    public KeyStoreStatus(Builder builder) {
        this.enabled = builder.enabled;
        this.unlocked = builder.unlocked;
        this.hasToBeUnlocked = builder.hasToBeUnlocked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * The getter shares the field's name, which Java permits because methods and fields live in
     * separate namespaces.
     */
    public boolean hasToBeUnlocked() {
        return hasToBeUnlocked;
    }

    public static class Builder {
        private boolean enabled;
        private boolean unlocked;
        private boolean hasToBeUnlocked;

        public Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder unlocked(boolean unlocked) {
            this.unlocked = unlocked;
            return this;
        }

        public Builder hasToBeUnlocked(boolean hasToBeUnlocked) {
            this.hasToBeUnlocked = hasToBeUnlocked;
            return this;
        }

        public KeyStoreStatus build() {
            return new KeyStoreStatus(this);
        }
    }
}
