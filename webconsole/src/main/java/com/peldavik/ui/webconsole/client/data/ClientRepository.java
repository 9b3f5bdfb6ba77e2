package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.clients.Client;

import java.util.Collection;
import java.util.Map;

/**
 * The clients last loaded.
 */
public interface ClientRepository {

    /**
     * @return the clients by client uuid
     */
    Map<String, Client> getCompleteDataMap();

    Collection<String> getHostnames();

    Collection<String> getMountPoints();

    /**
     * @return the client's hostname, null if the client is unknown
     */
    String getHostname(String clientUuid);
}
