/*
 * Holds the settings for automatic release rollout: an on/off switch and an optional
 * maintenance-window restriction. Fields are set through the Builder and have no setters. A null
 * restriction falls back to the shared default instance, which is disabled and restricted to the
 * maintenance window.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;

public class AutomaticReleaseRolloutPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    /**
     * Boxed so that an unset value stays null and can be told apart from an explicit false.
     */
    private Boolean restrictToMaintenanceWindow;

    public Builder() {
    }

    public Builder enable(boolean enable) {
      this.enable = enable;
      return this;
    }

    public Builder restrictToMaintenanceWindow(Boolean restrictToMaintenanceWindow) {
      this.restrictToMaintenanceWindow = restrictToMaintenanceWindow;
      return this;
    }

    public AutomaticReleaseRolloutPolicy build() {
      return new AutomaticReleaseRolloutPolicy(this);
    }
  }

  private final static AutomaticReleaseRolloutPolicy DEFAULT_CONFIG = new AutomaticReleaseRolloutPolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(true)
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;

  @Deprecated
  public AutomaticReleaseRolloutPolicy() {
  }

  public AutomaticReleaseRolloutPolicy(Builder builder) {
    enable = builder.enable;
    restrictToMaintenanceWindow = builder.restrictToMaintenanceWindow;
  }

  public boolean isEnable() {
    return enable;
  }

  public Boolean isRestrictToMaintenanceWindow() {
    return restrictToMaintenanceWindow;
  }

  /**
   * Example: a policy built with only enable(true) returns true here, taken from DEFAULT_CONFIG.
   */
  public Boolean isRestrictToMaintenanceWindowOrDefault() {
    return restrictToMaintenanceWindow == null ? DEFAULT_CONFIG.isRestrictToMaintenanceWindow()
        : restrictToMaintenanceWindow;
  }

  public static AutomaticReleaseRolloutPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
