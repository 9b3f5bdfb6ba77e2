/*
 * Holds the settings of the outgoing mail server as a serializable value built through the nested
 * Builder. These are the host and port, optional login credentials, the sender address and a TLS
 * flag. Nothing here validates a field, so a config built from an empty builder has null strings,
 * port 0 and TLS off.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * The mail server the cluster sends its notifications through.
 */
public class SmtpServerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;
    /**
     * Primitive, so it is 0 when never set; no range check limits it to valid port numbers.
     */
    private int port;
    private String username;
    /**
     * Kept as plain text in a serializable object, so it travels with every serialized copy of the
     * config.
     */
    private String password;
    private String senderAddress;
    /**
     * Primitive, so TLS is off unless useTls(true) is called.
     */
    private boolean useTls;

    public SmtpServerConfig() {
    }

    /**
     * Copies every field from the builder; strings that were not set stay null.
     */
    public SmtpServerConfig(Builder builder) {
        this.host = builder.host;
        this.port = builder.port;
        this.username = builder.username;
        this.password = builder.password;
        this.senderAddress = builder.senderAddress;
        this.useTls = builder.useTls;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public boolean isUseTls() {
        return useTls;
    }

    /**
     * Setters can be called in any order and repeated; the last value wins.
     */
    public static class Builder {
        private String host;
        private int port;
        private String username;
        private String password;
        private String senderAddress;
        private boolean useTls;

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder senderAddress(String senderAddress) {
            this.senderAddress = senderAddress;
            return this;
        }

        public Builder useTls(boolean useTls) {
            this.useTls = useTls;
            return this;
        }

        /**
         * Each call returns a new config with the builder's current values.
         */
        public SmtpServerConfig build() {
            return new SmtpServerConfig(this);
        }
    }
}
