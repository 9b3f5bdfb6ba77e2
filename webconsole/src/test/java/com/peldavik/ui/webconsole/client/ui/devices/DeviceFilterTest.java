/*
 * Checks that a placement-group link in the device list's text form becomes a device group whose
 * tag rules pick devices, and that a link of another kind gives no group.
 */
package com.peldavik.ui.webconsole.client.ui.devices;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldavik.ui.webconsole.shared.devices.DeviceGroup;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DeviceFilterTest {

  @Test
  public void placementGroupLinkSelectsDevicesByRequiredAndForbiddenTags() {
    // The link text is URL-encoded ("%20" is a space), and by the asserts "ssd" is required while
    // "~hdd" forbids hdd: ssd with fast matches, ssd with hdd does not, and fast alone does not.
    DeviceGroup group = DeviceFilter.toDeviceGroup("PLACEMENT_GROUP:ssd,%20~hdd");
    assertTrue(group.hasMatches(Arrays.asList("ssd", "fast")));
    assertFalse(group.hasMatches(Arrays.asList("ssd", "hdd")));
    assertFalse(group.hasMatches(Collections.singletonList("fast")));

    // The no-restriction group name yields a group that matches any tag list, here one holding
    // only "hdd".
    DeviceGroup all = DeviceFilter.toDeviceGroup("PLACEMENT_GROUP:" + DeviceGroup.NO_TAG_RESTRICTION_TAG_GROUP_NAME);
    assertTrue(all.hasMatches(Collections.singletonList("hdd")));

    assertNull(DeviceFilter.toDeviceGroup("ID:3"));
  }
}
