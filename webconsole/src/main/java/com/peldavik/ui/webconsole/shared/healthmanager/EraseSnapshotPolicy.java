/*
 * Holds snapshot-erasing settings: an on/off switch and an optional maintenance-window
 * restriction. The Builder fills both. A null restriction resolves through
 * isRestrictToMaintenanceWindowOrDefault to DEFAULT_CONFIG, which is disabled and restricted to
 * the maintenance window.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;

public class EraseSnapshotPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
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

    public EraseSnapshotPolicy build() {
      return new EraseSnapshotPolicy(this);
    }
  }

  private final static EraseSnapshotPolicy DEFAULT_CONFIG = new EraseSnapshotPolicy.Builder()
      .enable(false)
      .restrictToMaintenanceWindow(true)
      .build();

  private boolean enable;
  private Boolean restrictToMaintenanceWindow;

  /**
   * Leaves enable false and the restriction null, so the OrDefault getter yields true.
   */
  @Deprecated
  public EraseSnapshotPolicy() {
  }

  public EraseSnapshotPolicy(Builder builder) {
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
   * Only null falls back; an explicit false is returned as is.
   */
  public Boolean isRestrictToMaintenanceWindowOrDefault() {
    return restrictToMaintenanceWindow == null ? DEFAULT_CONFIG.isRestrictToMaintenanceWindow()
        : restrictToMaintenanceWindow;
  }

  /**
   * Returns the same instance on every call rather than a new one.
   */
  public static EraseSnapshotPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
