/*
 * Keeps a uuid-indexed copy of the volume mapping list that the RPC service returns, rebuilt in
 * onDataUpdated each time the inherited model delivers data. updateCache triggers that load
 * through the base model's sendRequest using the single empty request key. All resolver lookups
 * read only the index, so they answer null or empty until a load has filled it.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the mapping of all volume uuids to their names and tenants.
 */
@Singleton
public class VolumeMappingDataCache extends AbstractDataModel<String, List<VolumeMappingInfo>>
        implements VolumeResolver {

    /**
     * The only request: the mapping takes no parameters.
     */
    public static final String VOLUME_MAPPING_REQUEST = "";

    /**
     * The caller id handed to sendRequest for every reload this class starts.
     */
    private static final String CALLER_ID = "VolumeMappingDataCache";

    private final XssuiServiceAsync rpcService;
    /**
     * Insertion-ordered, so names and uuids come back in the order of the last list. A repeated
     * uuid keeps its first position but holds the later entry.
     */
    private final Map<String, VolumeMappingInfo> volumesByUuid = new LinkedHashMap<>();

    @Inject
    public VolumeMappingDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<List<VolumeMappingInfo>> callback) {
        rpcService.getVolumeMappings(callback);
    }

    @Override
    protected void onDataUpdated(List<VolumeMappingInfo> data) {
        // The index is cleared first so that volumes missing from the new list stop resolving.
        volumesByUuid.clear();
        for (VolumeMappingInfo volume : data) {
            volumesByUuid.put(volume.getVolumeUuid(), volume);
        }
    }

    /**
     * Reloads the mapping from the server (or, not forced, only if the cache is not valid); the
     * resolver methods answer from the new data once it has arrived.
     */
    public void updateCache(boolean force) {
        // The callback ignores every outcome, because the index is filled in onDataUpdated rather
        // than here.
        sendRequest(force, CALLER_ID, VOLUME_MAPPING_REQUEST,
                new ResponseCallback<List<VolumeMappingInfo>>() {
            @Override
            public void onSuccess(List<VolumeMappingInfo> response) {
            }

            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public String getVolumeName(String volumeUuid) {
        VolumeMappingInfo volume = volumesByUuid.get(volumeUuid);
        return volume == null ? null : volume.getVolumeName();
    }

    @Override
    public Collection<String> getVolumeNames() {
        // A list rather than a set, so two volumes with the same name both appear.
        List<String> names = new ArrayList<>();
        for (VolumeMappingInfo volume : volumesByUuid.values()) {
            names.add(volume.getVolumeName());
        }
        return names;
    }

    @Override
    public Set<String> getVolumeUuidSet() {
        // Returns the map's live key view: it follows later reloads, and removing a uuid from it
        // removes that mapping.
        return volumesByUuid.keySet();
    }

    @Override
    public String getTenantIdByVolumeUuid(String volumeUuid) {
        VolumeMappingInfo volume = volumesByUuid.get(volumeUuid);
        // Returns null for an unknown uuid.
        return volume == null ? null : volume.getTenantId();
    }
}
