/*
 * Pairs one of four key store actions with a password string, built through the chained Builder.
 * The class only carries the two values: nothing here checks that the password suits the action,
 * and either is null if never set.
 */
package com.peldavik.ui.webconsole.shared.keystore;

import java.io.Serializable;

/**
 * An action on the key store, with the password it needs.
 */
public class KeyStoreActionRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum KeystoreAction {
        INIT_AND_UNLOCK, CREATE_MASTER_KEY, UNLOCK, LOCK
    }

    private KeystoreAction action;
    private String password;

    public KeyStoreActionRequest() {
    }

    /**
     * Stores both values as given at build time, so a later builder change does not reach this
     * request.
     */
    public KeyStoreActionRequest(Builder builder) {
        this.action = builder.action;
        this.password = builder.password;
    }

    public KeystoreAction getAction() {
        return action;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private KeystoreAction action;
        private String password;

        public Builder action(KeystoreAction action) {
            this.action = action;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public KeyStoreActionRequest build() {
            return new KeyStoreActionRequest(this);
        }
    }
}
