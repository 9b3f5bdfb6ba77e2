package com.peldavik.ui.webconsole.client.ui.devices;

import com.peldavik.ui.webconsole.client.ui.devices.filter.DeviceCondition;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.shared.StringUtil;
import com.peldavik.ui.webconsole.shared.devices.DeviceGroup;
import com.peldavik.ui.webconsole.shared.devices.TagGroup;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The prefixes by which other pages link to devices: GoToTargetObserver puts "ID:&lt;device id&gt;"
 * or "PLACEMENT_GROUP:&lt;group&gt;" into the device list's place. The device list itself filters
 * with the query language (devices.filter.DeviceFilter); toQuery turns an id link into a query,
 * toDeviceGroup a placement group link into the group whose devices are shown.
 */
public class DeviceFilter {

  public enum Prefix {
    ID,
    PLACEMENT_GROUP
  }

  /**
   * "ID:d1" becomes {@code id = "d1"}. Any other text, including a placement group link (the query
   * language has no such parameter), is returned unchanged.
   */
  public static String toQuery(String filter) {
    String idPrefix = Prefix.ID.name() + FilterConstants.PREFIX_SEPARATOR;
    if (filter != null && filter.startsWith(idPrefix)) {
      return DeviceCondition.Parameter.ID.getImage() + " = " + StringUtil.quote(filter.substring(idPrefix.length()));
    }
    return filter;
  }

  /**
   * The placement group of a "PLACEMENT_GROUP:&lt;group name or id&gt;" link, null for any other
   * text. The name lists the required tags and, marked with "~", the forbidden ones, e.g.
   * "ssd, ~hdd" (DeviceGroup's naming); the two fixed names of DeviceGroup restrict no tags.
   */
  @Nullable
  public static DeviceGroup toDeviceGroup(String filter) {
    String groupPrefix = Prefix.PLACEMENT_GROUP.name() + FilterConstants.PREFIX_SEPARATOR;
    if (filter == null || !filter.startsWith(groupPrefix)) {
      return null;
    }
    String name = DeviceGroup.convertTagGroupIdToName(filter.substring(groupPrefix.length()));
    List<String> requiredTags = new ArrayList<>();
    List<String> forbiddenTags = new ArrayList<>();
    if (!name.equals(DeviceGroup.NO_TAG_RESTRICTION_TAG_GROUP_NAME)
        && !name.equals(DeviceGroup.NO_PLACEMENT_POLICY_TAG_GROUP_NAME)) {
      for (String tag : name.split(",")) {
        tag = tag.trim();
        if (tag.startsWith("~")) {
          forbiddenTags.add(tag.substring(1));
        } else if (!tag.isEmpty()) {
          requiredTags.add(tag);
        }
      }
    }
    return new DeviceGroup.Builder().addTagGroup(new TagGroup.Builder().addAllRequiredTags(requiredTags)
        .addAllForbiddenTags(forbiddenTags).build()).build();
  }
}
