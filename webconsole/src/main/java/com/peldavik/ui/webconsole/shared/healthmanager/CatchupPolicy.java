/*
 * Holds catch-up settings: an on/off switch and an optional on-demand flag. A null on-demand flag
 * resolves to the default instance, which is disabled with on-demand set to true.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;

public class CatchupPolicy implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private boolean enable;
    private Boolean onDemand;

    public Builder() {
    }

    public Builder enable(boolean enable) {
      this.enable = enable;
      return this;
    }

    public Builder onDemand(Boolean onDemand) {
      this.onDemand = onDemand;
      return this;
    }

    public CatchupPolicy build() {
      return new CatchupPolicy(this);
    }
  }

  private final static CatchupPolicy DEFAULT_CONFIG = new CatchupPolicy.Builder()
      .enable(false)
      .onDemand(true)
      .build();

  private boolean enable;
  private Boolean onDemand;

  /**
   * Leaves enable false and onDemand null, so isOnDemandOrDefault returns true.
   */
  public CatchupPolicy() {
  }

  public CatchupPolicy(Builder builder) {
    enable = builder.enable;
    onDemand = builder.onDemand;
  }

  public boolean isEnable() {
    return enable;
  }

  public Boolean isOnDemand() {
    return onDemand;
  }

  /**
   * Returns the stored flag when it is set, even if it is false; only null falls back.
   */
  public Boolean isOnDemandOrDefault() {
    return onDemand == null ? DEFAULT_CONFIG.isOnDemand() : onDemand;
  }

  public static CatchupPolicy getDefault() {
    return DEFAULT_CONFIG;
  }
}
