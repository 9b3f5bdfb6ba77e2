/*
 * Carries the settings of recoding: whether it runs, whether it is held to the maintenance window,
 * and its interval in seconds. Builder collects the values and the Builder constructor copies
 * them; the OrDefault getters replace a null Boolean or Long with the default instance's value,
 * while enable, being primitive, reads false when unset.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class RecodePolicy implements Serializable {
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

    public RecodePolicy build() {
      return new RecodePolicy(this);
    }
  }

  /**
   * Defaults: disabled, restricted to the maintenance window, interval of 7 days = 604,800
   * seconds.
   */
  private final static RecodePolicy DEFAULT_CONFIG = new RecodePolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(true)
      .intervalInSec(TimeUnit.DAYS.toSeconds(7))
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;
  private Long intervalInSec;

  /**
   * Leaves enable false and both other fields null, so the OrDefault getters return true and
   * 604,800.
   */
  public RecodePolicy() {
  }

  public RecodePolicy(Builder builder) {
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

  /**
   * For example, a policy built with restrictToMaintenanceWindow(false) returns false here; only
   * null gives true.
   */
  public Boolean isRestrictToMaintenanceWindowOrDefault() {
    return restrictToMaintenanceWindow == null ? DEFAULT_CONFIG.isRestrictToMaintenanceWindow()
        : restrictToMaintenanceWindow;
  }

  public Long getIntervalInSec() {
    return intervalInSec;
  }

  /**
   * Null falls back to 604,800 seconds. A set value is returned unchanged, even 0.
   */
  public Long getIntervalInSecOrDefault() {
    return intervalInSec == null ? DEFAULT_CONFIG.getIntervalInSec() : intervalInSec;
  }

  /**
   * Returns the shared instance, not a copy.
   */
  public static RecodePolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
