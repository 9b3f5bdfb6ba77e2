/*
 * Reduces a selection of clients to two flags for the client menu: whether any selected client's
 * service is unavailable, and whether any has a status server with a non-empty endpoint. The
 * single-client factory wraps its arguments into a one-entry set and map and then defers to the
 * set-and-map factory, which computes both flags.
 */
package com.peldavik.ui.webconsole.client.ui.clients.menu;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.peldavik.ui.webconsole.shared.clients.Client;

import java.util.Map;
import java.util.Set;

public class ClientActionEnabler {
  private boolean hasUnavailableSelection;
  private boolean hasStatusPageSelection;
  
  public ClientActionEnabler(boolean hasUnavailableSelection, boolean hasStatusPageSelection) {
    super();
    
    this.hasUnavailableSelection = hasUnavailableSelection;
    this.hasStatusPageSelection = hasStatusPageSelection;
  }
  
  public boolean hasUnavailableSelection() {
    return hasUnavailableSelection;
  }
  
  public boolean hasStatusPageSelection() {
    return hasStatusPageSelection;
  }
  
  /**
   * A null or empty uuid gives an empty selection, so both flags come out false. A null client is
   * stored in the map and then skipped by the set variant.
   */
  public final static ClientActionEnabler getEnabler(String clientUuid, Client client) {
    Set<String> clientUuids = Sets.newHashSet();
    Map<String, Client> clientMap = Maps.newHashMap();
    if (!Strings.isNullOrEmpty(clientUuid)) {
      clientUuids.add(clientUuid);
      clientMap.put(clientUuid, client);
    }
    return ClientActionEnabler.getEnabler(clientUuids, clientMap);
  }
  
  /**
   * Uuids absent from clientMap are skipped. The flags only ever go from false to true, so a
   * single unavailable client among many sets hasUnavailableSelection. clientMap is read only when
   * clientUuids is non-empty.
   */
  public static ClientActionEnabler getEnabler(
      Set<String> clientUuids, Map<String, Client> clientMap) {
    boolean hasUnavailableSelection = false;
    boolean hasStatusPageSelection = false;
    
    if (clientUuids != null && !clientUuids.isEmpty()) {
      for (String uuid : clientUuids) {
        
        Client client = clientMap.get(uuid);
        if (client == null) {
          continue;
        }
        
        if (!client.getService().isAvailable()) {
          hasUnavailableSelection = true;
        }
        // A null status server and an empty endpoint both count as having no status page.
        if (client.getService().getStatusServer() != null 
            && !Strings.isNullOrEmpty(client.getService().getStatusServer().getEndpointIpPort())) {
          hasStatusPageSelection = true;
        }
      }
    }
    
    return new ClientActionEnabler(hasUnavailableSelection, hasStatusPageSelection);
  }
}
