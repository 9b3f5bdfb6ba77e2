/*
 * Holds a username and password as a serializable pair, filled through its Builder and read only
 * through getters.
 */
package com.peldavik.ui.webconsole.shared.login;

import java.io.Serializable;

/**
 * Credentials of a user, for example for a password change.
 */
public class UserParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    /**
     * Both fields stay null unless the builder sets them; nothing here checks for an empty name or
     * password.
     */
    private String password;

    public UserParameter() {
    }

    /**
     * Each build() makes a new object from the builder's current values.
     */
    public UserParameter(Builder builder) {
        this.username = builder.username;
        this.password = builder.password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {
        private String username;
        private String password;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public UserParameter build() {
            return new UserParameter(this);
        }
    }
}
