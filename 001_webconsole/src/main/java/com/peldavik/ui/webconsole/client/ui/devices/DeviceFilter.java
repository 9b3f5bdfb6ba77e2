package com.peldavik.ui.webconsole.client.ui.devices;

import com.peldavik.ui.webconsole.client.ui.devices.filter.DeviceCondition;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.shared.StringUtil;

/**
 * The prefixes by which other pages link to devices: GoToTargetObserver puts "ID:&lt;device id&gt;"
 * or "PLACEMENT_GROUP:&lt;group&gt;" into the device list's place. The device list itself filters
 * with the query language (devices.filter.DeviceFilter); toQuery turns such a link into a query.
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
}
