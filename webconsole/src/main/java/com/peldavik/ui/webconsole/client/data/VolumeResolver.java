package com.peldavik.ui.webconsole.client.data;

import java.util.Collection;
import java.util.Set;

/**
 * Resolves volume uuids to names and tenants from the volume mapping.
 */
public interface VolumeResolver {

    /**
     * @return the volume's name, null if the volume is unknown
     */
    String getVolumeName(String volumeUuid);

    Collection<String> getVolumeNames();

    Set<String> getVolumeUuidSet();

    /**
     * @return the id of the volume's tenant, null if the volume is unknown
     */
    String getTenantIdByVolumeUuid(String volumeUuid);
}
