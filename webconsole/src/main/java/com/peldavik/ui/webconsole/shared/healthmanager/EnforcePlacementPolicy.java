/*
 * Holds placement-enforcement settings: an on/off switch, an optional maintenance-window
 * restriction, an interval in seconds and an optional on-demand flag. Null optional flags resolve
 * through the OrDefault getters to DEFAULT_CONFIG. That default is disabled, not restricted to the
 * maintenance window, on demand, and uses a 7-day interval.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class EnforcePlacementPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    private Boolean restrictToMaintenanceWindow;
    /**
     * Primitive, so an unset interval is 0 rather than null and no default fallback applies.
     */
    private long intervalInSec;
    private Boolean onDemand;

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

    public Builder intervalInSec(long intervalInSec) {
      this.intervalInSec = intervalInSec;
      return this;
    }

    public Builder onDemand(Boolean onDemand) {
      this.onDemand = onDemand;
      return this;
    }

    public EnforcePlacementPolicy build() {
      return new EnforcePlacementPolicy(this);
    }
  }

  /**
   * Built once when the class loads; 7 days is 604,800 seconds.
   */
  private final static EnforcePlacementPolicy DEFAULT_CONFIG = new EnforcePlacementPolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(false)
      .onDemand(true)
      .intervalInSec(TimeUnit.DAYS.toSeconds(7))
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;
  private long intervalInSec;
  private Boolean onDemand;

  public EnforcePlacementPolicy() {
  }

  public EnforcePlacementPolicy(Builder builder) {
    enable = builder.enable;
    restrictToMaintenanceWindow = builder.restrictToMaintenanceWindow;
    intervalInSec = builder.intervalInSec;
    onDemand = builder.onDemand;
  }

  public boolean isEnable() {
    return enable;
  }

  public Boolean isRestrictToMaintenanceWindow() {
    return restrictToMaintenanceWindow;
  }

  /**
   * Unlike CleanupPolicy and RebalanceDataPolicy, the default here is false, so an unset
   * restriction resolves to false.
   */
  public Boolean isRestrictToMaintenanceWindowOrDefault() {
    return restrictToMaintenanceWindow == null ? DEFAULT_CONFIG.isRestrictToMaintenanceWindow()
        : restrictToMaintenanceWindow;
  }

  /**
   * Returns the stored value directly, so a policy whose builder never called intervalInSec
   * reports 0, not 604,800.
   */
  public long getIntervalInSec() {
    return intervalInSec;
  }

  public Boolean isOnDemand() {
    return onDemand;
  }

  public Boolean isOnDemandOrDefault() {
    return onDemand == null ? DEFAULT_CONFIG.isOnDemand() : onDemand;
  }

  public static EnforcePlacementPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
