/*
 * Identifies the subject of an accounting record: a Type, an identifier, and optional tenant id,
 * volume id and failure-domain type. The Builder collects these in any order and build() copies
 * them into the Entity, which only offers getters. Nothing is validated, so any field the builder
 * never set stays null. It is Serializable and keeps a no-argument constructor for GWT.
 */
package com.peldavik.ui.webconsole.shared.accounting;

import com.peldavik.ui.webconsole.shared.FailureDomain;

import java.io.Serializable;

public class Entity implements Serializable {
  private static final long serialVersionUID = 1L;

  public enum Type {
    SYSTEM,
    DEVICE,
    TENANT,
    VOLUME,
    USER,
    GROUP,
    FAILURE_DOMAIN,
    VOLUME_SNAPSHOT
  }

  private Type type;
  /** Can be a device/tenant/volume/user/group id or name */
  private String identifier;
  private String tenantId;
  private String volumeId;

  private FailureDomain.FailureDomainType failureDomainType;

  /** GWT requires empty constructor. */
  @Deprecated
  public Entity() {}

  public Entity(Builder b) {
    // Copies the builder's values at build time, so changing the builder afterwards does not alter
    // an Entity already built, and one builder can produce several entities.
    this.type = b.type;
    this.identifier = b.identifier;
    this.tenantId = b.tenantId;
    this.volumeId = b.volumeId;
    this.failureDomainType = b.failureDomainType;
  }

  public Type getType() {
    return type;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getVolumeId() {
    return volumeId;
  }

  public FailureDomain.FailureDomainType getFailureDomainType() {
    return failureDomainType;
  }

  /**
   * Every setter returns the builder for chaining; setting a field twice keeps the last value.
   */
  public static class Builder {
    private Type type;
    private String identifier;
    private String tenantId;
    private String volumeId;
    private FailureDomain.FailureDomainType failureDomainType;

    public Builder() {}

    public Builder type(Type type) {
      this.type = type;
      return this;
    }

    public Builder identifier(String identifier) {
      this.identifier = identifier;
      return this;
    }

    public Builder tenantId(String tenantId) {
      this.tenantId = tenantId;
      return this;
    }

    public Builder volumeId(String volumeId) {
      this.volumeId = volumeId;
      return this;
    }

    public Builder failureDomainType(FailureDomain.FailureDomainType failureDomainType) {
      this.failureDomainType = failureDomainType;
      return this;
    }

    public Entity build() {
      return new Entity(this);
    }
  }
}
