/*
 * Carries license details: customer, product version, info and warning messages, logical and
 * physical byte limits, current logical usage, category and an expiry in epoch seconds. Builder
 * fills the fields and build() copies them all into the License. The only computed value is
 * getTimeLeftToExpireInMs, which scales the expiry to milliseconds and subtracts the current clock
 * time. It is Serializable and keeps a no-argument constructor for GWT.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;
import java.util.Date;

public class License implements Serializable {
  private static final long serialVersionUID = 1L;

  public static enum LicenseCategory {
    IMPLICIT_EVALUATION,
    FREE_EDITION,
    CONTRACT
  }

  private String customerId;
  private String customerName;

  private String productVersion;

  private String licenseInfoMessage;

  private String licenseWarningMessage;
  /** 1970 if no contract period is given. */
  private long expiryDateTimestampInS;
  private long limitedToTotalLogicalBytes;
  private long limitedToTotalPhysicalBytes;

  private long currentUsageTotalLogicalBytes;

  private LicenseCategory category;

  /** GWT requires empty constructor. */
  @Deprecated
  public License() {}

  /**
   * Plain field copy with no validation, so limits and usage keep whatever values the builder
   * held, including zero or negatives.
   */
  public License(Builder b) {
    this.customerId = b.customerId;
    this.customerName = b.customerName;
    this.productVersion = b.productVersion;
    this.licenseInfoMessage = b.licenseInfoMessage;
    this.licenseWarningMessage = b.licenseWarningMessage;
    this.expiryDateTimestampInS = b.expiryDateTimestampInS;
    this.limitedToTotalLogicalBytes = b.limitedToTotalLogicalBytes;
    this.limitedToTotalPhysicalBytes = b.limitedToTotalPhysicalBytes;
    this.currentUsageTotalLogicalBytes = b.currentUsageTotalLogicalBytes;
    this.category = b.category;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getCustomerName() {
    return customerName;
  }

  public String getProductVersion() {
    return productVersion;
  }

  public String getLicenseInfoMessage() {
    return licenseInfoMessage;
  }

  public String getLicenseWarningMessage() {
    return licenseWarningMessage;
  }

  public long getExpiryDateTimestampInS() {
    return expiryDateTimestampInS;
  }

  public long getLimitedToTotalLogicalBytes() {
    return limitedToTotalLogicalBytes;
  }

  public long getLimitedToTotalPhysicalBytes() {
    return limitedToTotalPhysicalBytes;
  }

  public long getCurrentUsageTotalLogicalBytes() {
    return currentUsageTotalLogicalBytes;
  }

  public LicenseCategory getCategory() {
    return category;
  }

  /** @return The time in ms left to expire the license or 0 if no expiry is set. */
  public long getTimeLeftToExpireInMs() {
    // An expiry of 0 counts as none set and returns 0 at once; a result of 0 therefore cannot tell
    // an unset expiry apart from one reached exactly now.
    if (expiryDateTimestampInS == 0L) {
      return 0L;
    }
    // Seconds are scaled to ms before subtracting the local clock; e.g. expiry 1000 s against now
    // 400000 ms gives 1000000 - 400000 = 600000. Once the expiry has passed the result is
    // negative.
    long msFromExpireDateToNow = expiryDateTimestampInS * 1000L - new Date().getTime();
    return msFromExpireDateToNow;
  }

  public static class Builder {

    private String customerId;
    private String customerName;

    private String productVersion;

    private String licenseInfoMessage;

    private String licenseWarningMessage;

    /**
     * Defaults to 0, which getTimeLeftToExpireInMs treats as no expiry.
     */
    private long expiryDateTimestampInS;
    private long limitedToTotalLogicalBytes;
    private long limitedToTotalPhysicalBytes;
    private long currentUsageTotalLogicalBytes;
    /**
     * Stays null unless category() is called.
     */
    private LicenseCategory category;

    public Builder() {}

    public Builder customerId(String customerId) {
      this.customerId = customerId;
      return this;
    }

    public Builder customerName(String customerName) {
      this.customerName = customerName;
      return this;
    }

    public Builder productVersion(String productVersion) {
      this.productVersion = productVersion;
      return this;
    }

    /**
     * setInfoMessage and setWarningMessage fill licenseInfoMessage and licenseWarningMessage;
     * unlike the other setters, their names do not match the fields they set.
     */
    public Builder setInfoMessage(String message) {
      this.licenseInfoMessage = message;
      return this;
    }

    public Builder setWarningMessage(String message) {
      this.licenseWarningMessage = message;
      return this;
    }

    public Builder expiryDateTimestampInS(long expiryDateTimestampInS) {
      this.expiryDateTimestampInS = expiryDateTimestampInS;
      return this;
    }

    public Builder limitedToTotalLogicalBytes(long limitedToTotalLogicalBytes) {
      this.limitedToTotalLogicalBytes = limitedToTotalLogicalBytes;
      return this;
    }

    public Builder limitedToTotalPhysicalBytes(long limitedToTotalPhysicalBytes) {
      this.limitedToTotalPhysicalBytes = limitedToTotalPhysicalBytes;
      return this;
    }

    /**
     * The argument is stored as currentUsageTotalLogicalBytes.
     */
    public Builder currentUsageTotalLogicalBytes(long currentUsage) {
      this.currentUsageTotalLogicalBytes = currentUsage;
      return this;
    }

    public Builder category(LicenseCategory category) {
      this.category = category;
      return this;
    }

    public License build() {
      return new License(this);
    }
  }
}
