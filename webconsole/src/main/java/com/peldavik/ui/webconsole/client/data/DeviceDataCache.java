/*
 * Serves views of the newest cached device list: all devices keyed by id, the ids of the device
 * groups, and sorted sets of tags, models and serial numbers. It keeps no index of its own. Every
 * query reads getCachedData anew through getDevices and recomputes its result, so it reflects the
 * latest accepted answer and is empty before the first one.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Caches the devices of the cluster. The request takes no parameters ("").
 */
@Singleton
public class DeviceDataCache extends AbstractDataModel<String, List<DeviceDescriptor>>
        implements DeviceRepository {

    private final XssuiServiceAsync rpcService;

    @Inject
    public DeviceDataCache(XssuiServiceAsync rpcService) {
        this.rpcService = rpcService;
    }

    @Override
    protected void requestData(String request, AsyncCallback<List<DeviceDescriptor>> callback) {
        rpcService.getDevices(callback);
    }

    @Override
    public Map<String, DeviceDescriptor> getCompleteDataMap(DeviceDescriptor.DeviceGroupType groupType) {
        // Groups come from a TreeMap, so devices are ordered by group id and then by list order
        // within a group. For example, under SERVER, A on "b", B on "a" and C on "b" give the
        // order B, A, C. A repeated id keeps its first position but holds the later device.
        Map<String, DeviceDescriptor> devices = new LinkedHashMap<>();
        for (List<DeviceDescriptor> group : groupDevices(groupType).values()) {
            for (DeviceDescriptor device : group) {
                devices.put(String.valueOf(device.getDeviceId()), device);
            }
        }
        return devices;
    }

    @Override
    public Collection<String> getGroupIds(DeviceDescriptor.DeviceGroupType groupType) {
        // Sorted group ids. For a grouping other than SERVER or STATUS this is just "" when any
        // device exists, and empty otherwise.
        return groupDevices(groupType).keySet();
    }

    @Override
    public Collection<String> getPredefinedTagSet() {
        Collection<String> tags = new TreeSet<>();
        // Union of all device tag lists, sorted and without duplicates; devices with no tag list
        // are skipped.
        for (DeviceDescriptor device : getDevices()) {
            if (device.getDeviceTagList() != null) {
                tags.addAll(device.getDeviceTagList());
            }
        }
        return tags;
    }

    @Override
    public Collection<String> getDeviceModels() {
        Collection<String> models = new TreeSet<>();
        for (DeviceDescriptor device : getDevices()) {
            if (device.getDeviceModel() != null) {
                models.add(device.getDeviceModel());
            }
        }
        return models;
    }

    @Override
    public Collection<String> getDeviceSerialNumbers() {
        Collection<String> serialNumbers = new TreeSet<>();
        for (DeviceDescriptor device : getDevices()) {
            if (device.getDeviceSerialNumber() != null) {
                serialNumbers.add(device.getDeviceSerialNumber());
            }
        }
        return serialNumbers;
    }

    private List<DeviceDescriptor> getDevices() {
        List<DeviceDescriptor> devices = getCachedData();
        // Empty list while the base cache holds no data, so callers need no null check.
        return devices == null ? Collections.<DeviceDescriptor>emptyList() : devices;
    }

    /**
     * Groups by hostname (SERVER) or status name (STATUS), in sorted order; any other grouping
     * puts all devices into one group "".
     */
    private Map<String, List<DeviceDescriptor>> groupDevices(DeviceDescriptor.DeviceGroupType groupType) {
        Map<String, List<DeviceDescriptor>> groups = new TreeMap<>();
        for (DeviceDescriptor device : getDevices()) {
            // Stays "" for any grouping other than SERVER or STATUS, which puts every device into
            // one group.
            String groupId = "";
            if (groupType == DeviceDescriptor.DeviceGroupType.SERVER) {
                groupId = device.getHostname();
            } else if (groupType == DeviceDescriptor.DeviceGroupType.STATUS) {
                groupId = device.getStatus().name();
            }
            List<DeviceDescriptor> group = groups.get(groupId);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(groupId, group);
            }
            group.add(device);
        }
        return groups;
    }
}
