package com.peldavik.ui.webconsole.client.data;

import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * The devices last loaded.
 */
public interface DeviceRepository {

    /**
     * @return all devices by device id, in the order of the groups of the given grouping
     */
    Map<String, DeviceDescriptor> getCompleteDataMap(DeviceDescriptor.DeviceGroupType groupType);

    /**
     * @return the ids of the groups that hold devices, e.g. the hostnames for SERVER
     */
    Collection<String> getGroupIds(DeviceDescriptor.DeviceGroupType groupType);

    /**
     * @return the tags set on the devices
     */
    Collection<String> getPredefinedTagSet();

    Collection<String> getDeviceModels();

    Collection<String> getDeviceSerialNumbers();
}
