/*
 * Keeps the newest client list that the base cache accepts and indexes it by client uuid, so the
 * repository queries answer from memory without a server call. Each time the base class caches a
 * newer result it calls onDataUpdated, which rebuilds the index. The queries read only that index,
 * so before the first answer they all see no clients.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.clients.ClientRequest;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the clients.
 */
@Singleton
public class ClientDataCache extends AbstractDataModel<ClientRequest, List<Client>>
        implements ClientRepository {

    private final XssuiServiceAsync rpcService;
    /**
     * Insertion ordered, so iteration follows the server's list; a repeated uuid keeps its first
     * position but holds the later client.
     */
    private final Map<String, Client> clientsByUuid = new LinkedHashMap<>();

    @Inject
    public ClientDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(ClientRequest request, AsyncCallback<List<Client>> callback) {
        rpcService.getClients(request, callback);
    }

    @Override
    protected void onDataUpdated(List<Client> data) {
        clientsByUuid.clear();
        for (Client client : data) {
            clientsByUuid.put(client.getClientUuid(), client);
        }
    }

    @Override
    public Map<String, Client> getCompleteDataMap() {
        // Returns the index itself, which is cleared and refilled in place on every update.
        return clientsByUuid;
    }

    @Override
    public Collection<String> getHostnames() {
        // The TreeSet sorts the names and drops duplicates; null hostnames are skipped because a
        // naturally ordered TreeSet rejects null.
        Collection<String> hostnames = new TreeSet<>();
        for (Client client : clientsByUuid.values()) {
            if (client.getHostname() != null) {
                hostnames.add(client.getHostname());
            }
        }
        return hostnames;
    }

    @Override
    public Collection<String> getMountPoints() {
        Collection<String> mountPoints = new TreeSet<>();
        for (Client client : clientsByUuid.values()) {
            if (client.getMountPoint() != null) {
                mountPoints.add(client.getMountPoint());
            }
        }
        return mountPoints;
    }

    @Override
    public String getHostname(String clientUuid) {
        Client client = clientsByUuid.get(clientUuid);
        // Null both for an unknown uuid and for a known client without a hostname.
        return client == null ? null : client.getHostname();
    }
}
