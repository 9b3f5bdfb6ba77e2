/*
 * Serializable address and port, filled through the nested Builder. getEndpointIpPort joins them
 * into one string.
 */
package com.peldavik.ui.webconsole.shared.services;

import java.io.Serializable;

/**
 * Address and port a service listens on.
 */
public class NetworkEndpoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ipAddress;
    /**
     * This is a primitive int, so a port the builder never sets reads as 0.
     */
    private int port;

    public NetworkEndpoint() {
    }

    public NetworkEndpoint(Builder builder) {
        this.ipAddress = builder.ipAddress;
        this.port = builder.port;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    /**
     * @return ip address and port joined by a colon, for example {@code 10.0.0.1:7860}
     */
    public String getEndpointIpPort() {
        // Plain string concatenation with no check. A null address gives "null:7860" for port
        // 7860, and an unset port gives a trailing ":0".
        return ipAddress + ":" + port;
    }

    public static class Builder {
        private String ipAddress;
        private int port;

        public Builder ipAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public Builder port(int port) {
            this.port = port;
            return this;
        }

        public NetworkEndpoint build() {
            return new NetworkEndpoint(this);
        }
    }
}
