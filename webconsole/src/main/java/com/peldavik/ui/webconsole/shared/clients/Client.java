/*
 * Serializable description of one client, holding identity, host, mount details, the list of
 * mounted volume UUIDs and a service descriptor. Instances are assembled through the nested
 * Builder, whose setters each store one value and return the builder for chaining; the public
 * constructor copies all six fields across.
 */
package com.peldavik.ui.webconsole.shared.clients;

import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.io.Serializable;
import java.util.List;

/**
 * A client with its mount point and the volumes it mounts.
 */
public class Client implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientUuid;
    private String hostname;
    private String mountPoint;
    private String mountUser;
    private List<String> mountedVolumeUuidList;
    private ServiceDescriptor service;

    public Client() {
    }

    /**
     * Values are copied as references; the mounted volume list is not copied, so the object shares
     * it with whoever passed it to the builder.
     */
    public Client(Builder builder) {
        this.clientUuid = builder.clientUuid;
        this.hostname = builder.hostname;
        this.mountPoint = builder.mountPoint;
        this.mountUser = builder.mountUser;
        this.mountedVolumeUuidList = builder.mountedVolumeUuidList;
        this.service = builder.service;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    public String getHostname() {
        return hostname;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public String getMountUser() {
        return mountUser;
    }

    /**
     * Returns null when the builder never received a list; callers iterating it must check for
     * that.
     */
    public List<String> getMountedVolumeUuidList() {
        return mountedVolumeUuidList;
    }

    public ServiceDescriptor getService() {
        return service;
    }

    /**
     * Every field is optional: unset ones stay null in the built client.
     */
    public static class Builder {
        private String clientUuid;
        private String hostname;
        private String mountPoint;
        private String mountUser;
        private List<String> mountedVolumeUuidList;
        private ServiceDescriptor service;

        public Builder clientUuid(String clientUuid) {
            this.clientUuid = clientUuid;
            return this;
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder mountPoint(String mountPoint) {
            this.mountPoint = mountPoint;
            return this;
        }

        public Builder mountUser(String mountUser) {
            this.mountUser = mountUser;
            return this;
        }

        public Builder mountedVolumeUuidList(List<String> mountedVolumeUuidList) {
            this.mountedVolumeUuidList = mountedVolumeUuidList;
            return this;
        }

        public Builder service(ServiceDescriptor service) {
            this.service = service;
            return this;
        }

        /**
         * Creates a new Client each time; the builder keeps its values, so repeated calls give
         * objects sharing the same list.
         */
        public Client build() {
            return new Client(this);
        }
    }
}
