/*
 * Holds cleanup settings: an on/off switch, an optional maintenance-window restriction and an
 * optional run interval in seconds. Optional values are boxed, so null means unset, and each
 * OrDefault getter then reads the shared DEFAULT_CONFIG. That default is disabled, restricted to
 * the maintenance window and uses a 60-day interval.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class CleanupPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    private Boolean restrictToMaintenanceWindow;
    private Long intervalInSec;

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

    public Builder intervalInSec(Long intervalInSec) {
      this.intervalInSec = intervalInSec;
      return this;
    }

    public CleanupPolicy build() {
      return new CleanupPolicy(this);
    }
  }

  /**
   * Built once when the class loads; 60 days is 5,184,000 seconds.
   */
  private final static CleanupPolicy DEFAULT_CONFIG = new CleanupPolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(true)
      .intervalInSec(TimeUnit.DAYS.toSeconds(60))
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;
  private Long intervalInSec;

  /**
   * Leaves both optional values null, so the OrDefault getters return the defaults.
   */
  public CleanupPolicy() {
  }

  public CleanupPolicy(Builder builder) {
    enable = builder.enable;
    restrictToMaintenanceWindow = builder.restrictToMaintenanceWindow;
    intervalInSec = builder.intervalInSec;
  }

  public boolean isEnable() {
    return enable;
  }

  public Boolean isRestrictToMaintenanceWindow() {
    return restrictToMaintenanceWindow;
  }

  public Boolean isRestrictToMaintenanceWindowOrDefault() {
    return restrictToMaintenanceWindow == null ? DEFAULT_CONFIG.isRestrictToMaintenanceWindow()
        : restrictToMaintenanceWindow;
  }

  /**
   * May be null. getIntervalInSecOrDefault gives the resolved number.
   */
  public Long getIntervalInSec() {
    return intervalInSec;
  }

  /**
   * Example: an unset interval gives 5,184,000, and intervalInSec(3600L) gives 3600.
   */
  public Long getIntervalInSecOrDefault() {
    return intervalInSec == null ? DEFAULT_CONFIG.getIntervalInSec() : intervalInSec;
  }

  public static CleanupPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
