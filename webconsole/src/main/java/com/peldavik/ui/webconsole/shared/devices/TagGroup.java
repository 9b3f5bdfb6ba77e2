/*
 * Holds the required and forbidden tag lists that DeviceGroup uses for naming and matching. Each
 * builder list is created on its first add, so a list that is never added to stays null, and
 * DeviceGroup treats that like an empty list.
 */
package com.peldavik.ui.webconsole.shared.devices;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TagGroup implements Serializable {

  private static final long serialVersionUID = 1L;

  public static class Builder {
    List<String> requiredTags;
    List<String> forbiddenTags;

    public Builder() {
    }

    /**
     * A null argument makes addAll throw NullPointerException, and repeated calls append, keeping
     * duplicates.
     */
    public Builder addAllRequiredTags(List<String> tags) {
      if (this.requiredTags == null) {
        this.requiredTags = new ArrayList<>();
      }
      this.requiredTags.addAll(tags);
      return this;
    }

    public Builder addAllForbiddenTags(List<String> tags) {
      if (this.forbiddenTags == null) {
        this.forbiddenTags = new ArrayList<>();
      }
      this.forbiddenTags.addAll(tags);
      return this;
    }

    public TagGroup build() {
      return new TagGroup(this);
    }
  }

  List<String> requiredTags;
  List<String> forbiddenTags;

  @Deprecated
  public TagGroup() {
  }

  public TagGroup(Builder builder) {
    this.requiredTags = builder.requiredTags;
    this.forbiddenTags = builder.forbiddenTags;
  }

  public List<String> getRequiredTags() {
    return requiredTags;
  }

  public List<String> getForbiddenTags() {
    return forbiddenTags;
  }

}
