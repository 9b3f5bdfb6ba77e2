/*
 * Carries the settings of metadata rebalancing: whether it runs, whether it is held to the
 * maintenance window, and how many seconds to wait before retrying after a successful or a failed
 * run. Builder collects the values, the Builder constructor copies them once, and they are read
 * through plain getters that may return null or through OrDefault getters that replace a null with
 * the value from the shared default instance. Only enable is primitive, so it cannot be left unset
 * and reads false unless a caller sets it.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class RebalanceMetadataPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    private Boolean restrictToMaintenanceWindow;
    private Long retrySuccessfulPeriodInSec;
    private Long retryFailedPeriodInSec;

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

    public Builder retrySuccessfulPeriodInSec(Long retrySuccessfulPeriodInSec) {
      this.retrySuccessfulPeriodInSec = retrySuccessfulPeriodInSec;
      return this;
    }

    public Builder retryFailedPeriodInSec(Long retryFailedPeriodInSec) {
      this.retryFailedPeriodInSec = retryFailedPeriodInSec;
      return this;
    }

    public RebalanceMetadataPolicy build() {
      return new RebalanceMetadataPolicy(this);
    }
  }

  /**
   * Defaults: disabled, restricted to the maintenance window, retry 1 hour =
   * 3,600 seconds after success and 12 hours = 43,200 seconds after failure.
   */
  private final static RebalanceMetadataPolicy DEFAULT_CONFIG = new RebalanceMetadataPolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(true)
      .retrySuccessfulPeriodInSec(TimeUnit.HOURS.toSeconds(1))
      .retryFailedPeriodInSec(TimeUnit.HOURS.toSeconds(12))
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;
  private Long retrySuccessfulPeriodInSec;
  private Long retryFailedPeriodInSec;

  /**
   * Leaves enable false and the other three fields null, so each OrDefault getter returns the
   * default's value.
   */
  public RebalanceMetadataPolicy() {
  }

  public RebalanceMetadataPolicy(Builder builder) {
    enable = builder.enable;
    restrictToMaintenanceWindow = builder.restrictToMaintenanceWindow;
    retrySuccessfulPeriodInSec = builder.retrySuccessfulPeriodInSec;
    retryFailedPeriodInSec = builder.retryFailedPeriodInSec;
  }

  /**
   * There is no OrDefault form: a policy that never set enable reads false, which matches the
   * default.
   */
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

  public Long getRetrySuccessfulPeriodInSec() {
    return retrySuccessfulPeriodInSec;
  }

  /**
   * For example, a policy built with only retryFailedPeriodInSec(600L) returns 3,600 here and 600
   * from getRetryFailedPeriodInSecOrDefault.
   */
  public Long getRetrySuccessfulPeriodInSecOrDefault() {
    return retrySuccessfulPeriodInSec == null ? DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec()
        : retrySuccessfulPeriodInSec;
  }

  public Long getRetryFailedPeriodInSec() {
    return retryFailedPeriodInSec;
  }

  public Long getRetryFailedPeriodInSecOrDefault() {
    return retryFailedPeriodInSec == null ? DEFAULT_CONFIG.getRetryFailedPeriodInSec()
        : retryFailedPeriodInSec;
  }

  /**
   * Returns the one shared instance rather than a new one, so every caller gets the same object.
   */
  public static RebalanceMetadataPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
