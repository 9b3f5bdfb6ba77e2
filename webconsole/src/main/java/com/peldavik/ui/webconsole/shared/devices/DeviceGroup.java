/*
 * Describes a group of devices chosen by tag rules, plus the policy rules attached to it. A
 * Builder gathers tag groups and policy rules, then the constructor derives a readable name from
 * the first tag group and an id from that name. hasMatches tests a device's tags against that same
 * first tag group, so the name shows exactly the rules that matching applies. The static
 * converters switch between the name and id forms.
 */
package com.peldavik.ui.webconsole.shared.devices;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceGroup implements Serializable {

  private static final long serialVersionUID = 1L;
  public static final String NO_PLACEMENT_POLICY_TAG_GROUP_NAME = "no placement policy";
  public static final String NO_TAG_RESTRICTION_TAG_GROUP_NAME =
      "no tag restriction (all devices)";

  public static class Builder {
    private List<TagGroup> tagGroups;
    private List<PolicyRule> policyRules;

    public Builder() {
    }

    public Builder addTagGroup(TagGroup tagGroup) {
      if(tagGroups == null) {
        tagGroups = new ArrayList<>();
      }
      tagGroups.add(tagGroup);
      return this;
    }

    public Builder addPolicyRule(PolicyRule policyRule) {
      if (policyRules == null) {
        policyRules = new ArrayList<>();
      }
      policyRules.add(policyRule);
      return this;
    }

    public DeviceGroup build() {
      return new DeviceGroup(this);
    }
  }

  private List<TagGroup> tagGroups;
  private List<PolicyRule> policyRules;
  private String id;
  private String name;

  @Deprecated
  public DeviceGroup() {
  }

  /**
   * At least one tag group must have been added, since generateName reads index 0; otherwise the
   * list is null and this throws. The lists are shared with the builder rather than copied, while
   * name and id are fixed here.
   */
  public DeviceGroup(Builder builder) {
    tagGroups = builder.tagGroups;
    policyRules = builder.policyRules;

    name = generateName();
    id = convertTagGroupNameToId(name);
  }

  public List<TagGroup> getTagGroups() {
    return tagGroups;
  }

  public List<PolicyRule> getPolicyRules() {
    return policyRules;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * True only if every required tag is present and no forbidden tag is; with both lists null or
   * empty it is true. Example: required [ssd], forbidden [hdd] accepts [ssd, fast] and rejects
   * [ssd, hdd].
   */
  public boolean hasMatches(List<String> deviceTags) {
    boolean match = true;
    // Only the first tag group is used
    TagGroup tgr = tagGroups.get(0);

    if (tgr.getRequiredTags() != null && !tgr.getRequiredTags().isEmpty()) {
      for (String requiredTag : tgr.getRequiredTags()) {
        match &= matchTag(deviceTags, requiredTag, false);
      }
    }

    if (tgr.getForbiddenTags() != null && !tgr.getForbiddenTags().isEmpty()) {
      for (String forbiddenTag : tgr.getForbiddenTags()) {
        match &= matchTag(deviceTags, forbiddenTag, true);
      }
    }

    return match;
  }

  public static String convertTagGroupNameToId(String tagGroupName) {
    // Example: the name "a, ~b" becomes the id "a,%20_not_b".
    String id = tagGroupName.replaceAll(" ", "%20");
    id = id.replaceAll("~", "_not_");
    return id;
  }

  /**
   * Reverses convertTagGroupNameToId, so the round trip holds only for names that contain no
   * literal "%20" or "_not_".
   */
  public static String convertTagGroupIdToName(String tagGroupId) {
    String name = tagGroupId.replaceAll("%20", " ");
    name = name.replaceAll("_not_", "~");
    return name;
  }

  /**
   * Required tags come first, then forbidden ones, each prefixed with "~": required [a, b] and
   * forbidden [c] give "a, b, ~c".
   */
  private String generateName() {
    StringBuilder sb = new StringBuilder();

    TagGroup tgr = tagGroups.get(0);
    if (tgr.getRequiredTags() != null && !tgr.getRequiredTags().isEmpty()) {
      String requiredTagsPart = Joiner.on(", ").join(tgr.getRequiredTags());
      sb.append(requiredTagsPart);
    }

    if (tgr.getForbiddenTags() != null && !tgr.getForbiddenTags().isEmpty()) {
      String forbiddenTagsPart = Joiner.on(", ~").join(tgr.getForbiddenTags());
      // Empty only when the list holds a single empty-string tag, and then no "~" is added.
      if (!forbiddenTagsPart.isEmpty()) {
        forbiddenTagsPart = "~" + forbiddenTagsPart;
      }

      if (sb.length() > 0) {
        sb.append(", ");
      }

      sb.append(forbiddenTagsPart);
    }

    if (sb.length() > 0) {
      return sb.toString();
    } else {
      return NO_TAG_RESTRICTION_TAG_GROUP_NAME;
    }

  }

  private boolean matchTag(List<String> deviceTags, String splitted, boolean forbiddenNotation) {
    if (forbiddenNotation) {
      // With null deviceTags, a forbidden tag passes only if it is non-empty, and a required tag
      // only if it is null or empty.
      return deviceTags != null ? !deviceTags.contains(splitted) : !Strings.isNullOrEmpty(splitted);
    } else {
      return deviceTags != null ? deviceTags.contains(splitted) : Strings.isNullOrEmpty(splitted);
    }
  }

}
