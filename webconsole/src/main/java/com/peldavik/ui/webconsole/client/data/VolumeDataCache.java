/*
 * Loads volume descriptors for a GetVolumeRequest through the RPC service. It answers uuid,
 * volume-name and bucket-name queries by walking the list the inherited model last cached, and a
 * missing list is read as empty. getDataState reduces a list to tenant/uuid pairs, so only the set
 * of volumes counts as a change, not their other fields.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.volumes.GetVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the volumes. Its data state is which volumes exist in which tenant, whatever the group.
 */
@Singleton
public class VolumeDataCache extends AbstractDataModel<GetVolumeRequest, List<VolumeDescriptor>>
        implements VolumeRepository {

    private final XssuiServiceAsync rpcService;

    @Inject
    public VolumeDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(GetVolumeRequest request, AsyncCallback<List<VolumeDescriptor>> callback) {
        rpcService.getVolumes(request, callback);
    }

    @Override
    protected Object getDataState(List<VolumeDescriptor> volumes, String group) {
        // For example, tenant t1 with volume v9 gives "t1/v9". The same uuid under another tenant
        // is a different entry, and a null list gives the empty set.
        Set<String> state = new HashSet<>();
        if (volumes != null) {
            for (VolumeDescriptor volume : volumes) {
                state.add(volume.getTenantId() + "/" + volume.getUuid());
            }
        }
        return state;
    }

    @Override
    public Collection<String> getVolumeUuids() {
        // ArrayList keeps the list order and any repeats, unlike the sorted name sets below.
        List<String> uuids = new ArrayList<>();
        for (VolumeDescriptor volume : getVolumes()) {
            uuids.add(volume.getUuid());
        }
        return uuids;
    }

    @Override
    public Collection<String> getVolumeNames() {
        // TreeSet sorts the names and merges equal ones, and a null name makes add throw
        // NullPointerException.
        Collection<String> names = new TreeSet<>();
        for (VolumeDescriptor volume : getVolumes()) {
            names.add(volume.getVolumeName());
        }
        return names;
    }

    @Override
    public Collection<String> getBucketNames() {
        Collection<String> names = new TreeSet<>();
        for (VolumeDescriptor volume : getVolumes()) {
            // Volumes without a bucket list are skipped, and a bucket name shared by several
            // volumes appears once.
            if (volume.getBucketNames() != null) {
                names.addAll(volume.getBucketNames());
            }
        }
        return names;
    }

    private List<VolumeDescriptor> getVolumes() {
        List<VolumeDescriptor> volumes = getCachedData();
        // Returns the cached list itself when present, not a copy.
        return volumes == null ? Collections.<VolumeDescriptor>emptyList() : volumes;
    }
}
