/*
 * Serializable request holding an optional list of client UUIDs, set through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.clients;

import java.io.Serializable;
import java.util.List;

/**
 * Requests the registered clients; without restriction all of them.
 */
public class ClientRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> clientUuids;

    public ClientRequest() {
    }

    public ClientRequest(Builder builder) {
        // A builder whose clientUuids was never called gives a null list here; a given list is
        // stored by reference.
        this.clientUuids = builder.clientUuids;
    }

    public List<String> getClientUuids() {
        return clientUuids;
    }

    public static class Builder {
        private List<String> clientUuids;

        public Builder clientUuids(List<String> clientUuids) {
            this.clientUuids = clientUuids;
            return this;
        }

        /**
         * Each call yields a new request from the builder's current list.
         */
        public ClientRequest build() {
            return new ClientRequest(this);
        }
    }
}
