/*
 * Holds data-rebalancing settings: an on/off switch, an optional maintenance-window restriction, a
 * usage band fraction and two retry periods in seconds. Each optional value is boxed so that null
 * means unset, and its OrDefault getter then substitutes the value from DEFAULT_CONFIG, while
 * plain getters return the raw, possibly null value. The default instance is disabled, restricted
 * to the maintenance window, uses a band fraction of 0.3, and sets 1 hour after success and 12
 * hours after failure.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class RebalanceDataPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    private Boolean restrictToMaintenanceWindow;
    /**
     * The builder accepts any value here, including null, without a range check.
     */
    private Float keepUsageWithinBandFraction;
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

    public Builder keepUsageWithinBandFraction(Float keepUsageWithinBandFraction) {
      this.keepUsageWithinBandFraction = keepUsageWithinBandFraction;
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

    public RebalanceDataPolicy build() {
      return new RebalanceDataPolicy(this);
    }
  }

  /**
   * Built once when the class loads. 1 hour is 3,600 seconds and 12 hours is 43,200 seconds, so
   * the failed period is twelve times the successful one.
   */
  private final static RebalanceDataPolicy DEFAULT_CONFIG = new RebalanceDataPolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(true)
      .keepUsageWithinBandFraction(0.3f)
      .retrySuccessfulPeriodInSec(TimeUnit.HOURS.toSeconds(1))
      .retryFailedPeriodInSec(TimeUnit.HOURS.toSeconds(12))
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;
  private Float keepUsageWithinBandFraction;
  private Long retrySuccessfulPeriodInSec;
  private Long retryFailedPeriodInSec;

  /**
   * Leaves every optional value null, so each OrDefault getter returns its default.
   */
  public RebalanceDataPolicy() {
  }

  public RebalanceDataPolicy(Builder builder) {
    enable = builder.enable;
    restrictToMaintenanceWindow = builder.restrictToMaintenanceWindow;
    keepUsageWithinBandFraction = builder.keepUsageWithinBandFraction;
    retrySuccessfulPeriodInSec = builder.retrySuccessfulPeriodInSec;
    retryFailedPeriodInSec = builder.retryFailedPeriodInSec;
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

  public Float getKeepUsageWithinBandFraction() {
    return keepUsageWithinBandFraction;
  }

  /**
   * Example: an unset fraction gives 0.3f, and keepUsageWithinBandFraction(0.1f) gives 0.1f.
   */
  public Float getKeepUsageWithinBandFractionOrDefault() {
    return keepUsageWithinBandFraction == null ? DEFAULT_CONFIG
        .getKeepUsageWithinBandFraction() : keepUsageWithinBandFraction;
  }

  public Long getRetrySuccessfulPeriodInSec() {
    return retrySuccessfulPeriodInSec;
  }

  /**
   * Example: an unset period gives 3,600, and retrySuccessfulPeriodInSec(600L) gives 600.
   */
  public Long getRetrySuccessfulPeriodInSecOrDefault() {
    return retrySuccessfulPeriodInSec == null ? DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec()
        : retrySuccessfulPeriodInSec;
  }

  public Long getRetryFailedPeriodInSec() {
    return retryFailedPeriodInSec;
  }

  /**
   * Only null falls back, and an explicit 0 is kept, so a period of zero seconds can be returned.
   */
  public Long getRetryFailedPeriodInSecOrDefault() {
    return retryFailedPeriodInSec == null ? DEFAULT_CONFIG.getRetryFailedPeriodInSec()
        : retryFailedPeriodInSec;
  }

  public static RebalanceDataPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
