/*
 * Holds a single enable flag for the DNS server setting, set through Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

public class DnsServerConfig implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * An unset builder flag and the no-argument constructor both give false, which agrees with this
   * default.
   */
  public static final boolean DEFAULT_ENABLE_DNS_SERVER = false;

  private boolean enable;

  public DnsServerConfig() {}

  public DnsServerConfig(Builder builder) {
    this.enable = builder.enable;
  }

  public boolean isEnable() {
    return enable;
  }

  public static class Builder {
    private boolean enable;

    public Builder() {}

    public Builder enable(boolean enable) {
      this.enable = enable;
      return this;
    }

    public DnsServerConfig build() {
      return new DnsServerConfig(this);
    }
  }
}
