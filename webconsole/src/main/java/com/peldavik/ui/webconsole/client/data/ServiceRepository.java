package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * The services last loaded.
 */
public interface ServiceRepository {

    /**
     * @return the services by service uuid
     */
    Map<String, ServiceDescriptor> getCompleteDataMap();

    /**
     * @return the names of the servers the services run on
     */
    Collection<String> getHostnames();
}
