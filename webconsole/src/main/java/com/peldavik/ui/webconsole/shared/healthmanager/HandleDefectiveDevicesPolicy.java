/*
 * Holds settings for handling defective devices: an on/off switch and an optional cap on tasks. An
 * unset cap is null, and getLimitMaxTasksOrDefault then returns the default of 1. The shared
 * default instance is also disabled.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;

public class HandleDefectiveDevicesPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    /**
     * Boxed, so null means no value was given. The builder does not check for zero or negative
     * caps.
     */
    private Integer limitMaxTasks;

    public Builder() {
    }

    public Builder enable(boolean enable) {
      this.enable = enable;
      return this;
    }

    public Builder limitMaxTasks(Integer limitMaxTasks) {
      this.limitMaxTasks = limitMaxTasks;
      return this;
    }

    public HandleDefectiveDevicesPolicy build() {
      return new HandleDefectiveDevicesPolicy(this);
    }
  }

  private final static HandleDefectiveDevicesPolicy DEFAULT_CONFIG = new HandleDefectiveDevicesPolicy.Builder()
      .enable(false)
      .limitMaxTasks(1)
      .build();

  private boolean enable;
  private Integer limitMaxTasks;

  public HandleDefectiveDevicesPolicy() {
  }

  public HandleDefectiveDevicesPolicy(Builder builder) {
    enable = builder.enable;
    limitMaxTasks = builder.limitMaxTasks;
  }

  public boolean isEnable() {
    return enable;
  }

  public Integer getLimitMaxTasks() {
    return limitMaxTasks;
  }

  /**
   * Example: built with limitMaxTasks(4) it returns 4, and built without it it returns 1.
   */
  public Integer getLimitMaxTasksOrDefault() {
    return limitMaxTasks == null ? DEFAULT_CONFIG.getLimitMaxTasks() : limitMaxTasks;
  }

  public static HandleDefectiveDevicesPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
