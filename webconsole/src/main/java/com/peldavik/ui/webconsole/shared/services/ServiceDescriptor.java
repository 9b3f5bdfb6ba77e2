package com.peldavik.ui.webconsole.shared.services;

import com.google.common.base.Strings;
import com.peldavik.ui.webconsole.shared.FailureDomain;
import com.peldavik.ui.webconsole.shared.FailureDomainInfo;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Extended description of a service in the system, used on the dashboard.
 */
public class ServiceDescriptor implements Serializable {

  /**
   * Changing this value makes instances serialized with the old value fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  // The special failure domain name used to represent the absence of a failure domain in the
  // info
  public final static String NO_DOMAIN_DEFINED = "none";

  // Used when constructing the "undefined" group
  private final static String UNDEFINED = "undefined";

  // Used when constructing the "ungrouped" group
  private final static String UNGROUPED_ID = "ungroupedForUI";

  private String serviceUuid;

  private String serviceName;

  private List<NetworkEndpoint> networkAddresses;
  private NetworkEndpoint statusServer;

  private List<FailureDomainInfo> failureDomainInfoList;

  private ServiceType serviceType;

  private long lastSeenTimestampMs;
  private boolean isAvailable;
  private boolean isRegistered;

  private boolean isPrimary;

  private NetworkEndpoint additionalServiceAddress;

  private boolean isRdmaEnabled;

  private String statusServerToken;

  private String x509CertificateFingerprint;

  /**
   * Leaves every field null, false or 0. The Builder is the way to fill a descriptor.
   */
  public ServiceDescriptor() {}

  /**
   * References are stored as given, so the lists handed to the Builder are shared with this
   * descriptor, not copied.
   */
  private ServiceDescriptor(Builder builder) {
    this.serviceUuid = builder.serviceUuid;
    this.serviceName = builder.serviceName;
    this.networkAddresses = builder.networkAddresses;
    this.statusServer = builder.statusServer;
    this.failureDomainInfoList = builder.failureDomainInfoList;
    this.serviceType = builder.serviceType;
    this.lastSeenTimestampMs = builder.lastSeenTimestampMs;
    this.isAvailable = builder.isAvailable;
    this.isRegistered = builder.isRegistered;
    this.isPrimary = builder.isPrimary;
    this.additionalServiceAddress = builder.additionalServiceAddress;
    this.isRdmaEnabled = builder.isRdmaEnabled;
    this.statusServerToken = builder.statusServerToken;
    this.x509CertificateFingerprint = builder.x509CertificateFingerprint;
  }

  public String getServiceUuid() {
    return serviceUuid;
  }

  public String getServiceName() {
    return serviceName;
  }
  
  public List<NetworkEndpoint> getNetworkAddresses() {
	return networkAddresses;
  }
  
  
  public NetworkEndpoint getStatusServer() {
    return statusServer;
  }

  public List<FailureDomainInfo> getFailureDomainInfos() {
    return this.failureDomainInfoList;
  }

  public ServiceType getServiceType() {
    return serviceType;
  }

  public long getLastSeenTimestampMs() {
    return lastSeenTimestampMs;
  }

  public boolean isAvailable() {
    return isAvailable;
  }

  public boolean isRegistered() {
    return isRegistered;
  }

  public boolean isPrimary() {
    return isPrimary;
  }

  public NetworkEndpoint getAdditionalServiceAddress() {
    return additionalServiceAddress;
  }

  public boolean isRdmaEnabled() {
    return isRdmaEnabled;
  }

  public String getStatusServerToken() {
    return statusServerToken;
  }

  public String getX509CertificateFingerprint() {
    return x509CertificateFingerprint;
  }

  /**
   * This convenience function accesses the 'peeked' first list of service addresses.
   *
   * @return the port of the first network address, or the empty string if there is none
   */
  @Nonnull
  public String getRpcPort() {
    // A null or empty address list gives "". Otherwise only the first endpoint counts: a first
    // port of 1234 gives "1234".
    if (networkAddresses != null && !networkAddresses.isEmpty()) {
      return "" + networkAddresses.get(0).getPort();
    }
    return "";
  }
  
  /**
   * @param type
   *          the type of service grouping to extract
   * @return the extracted ID which can be used to group "similar" server instances together
   */
  public String extractGroupIdByGroupType(ServiceGroupType type) {
    // NONE gives every service the same id, so all of them land in one group. A null type throws
    // NullPointerException.
    switch (type) {
      case NONE:
        return UNGROUPED_ID;
      case SERVER:
        // A service without a name is grouped under "SERVERundefined". A service without a type
        // goes under "SERVICE_TYPEundefined".
        return serviceName != null ? serviceName : type.name() + UNDEFINED;
      case SERVICE_TYPE:
        return serviceType != null ? serviceType.name() : type.name() + UNDEFINED;
      case FAILURE_DOMAIN:
        return this.determinePriorFailureDomainType().name();
      default:
        throw new IllegalStateException("Unknown service group type: " + type.name());
    }
  }

  /**
   * @return A failure domain type for a failure domain which can be used to group "similar"
   *         servers. As there can be more than one failure domain type for a node, this method can
   *         only determine "one" of them according to the following rules
   *         -only consider those that have a non-empty name other than {@link #NO_DOMAIN_DEFINED}
   *         -pick the type ordered highest, defaulting to DISK
   */
  public FailureDomain.FailureDomainType determinePriorFailureDomainType() {
    // DISK is both the default and the floor, so a type declared before DISK is never returned.
    FailureDomain.FailureDomainType priorDomainType = FailureDomain.FailureDomainType.DISK;
    if (this.failureDomainInfoList == null || this.failureDomainInfoList.isEmpty()) {
      return priorDomainType;
    }

    for (FailureDomainInfo failureDomainInfo : this.failureDomainInfoList) {
      // Entries with a null or empty name, or the "none" marker, are skipped whatever their type.
      if (Strings.isNullOrEmpty(failureDomainInfo.getName())) {
        continue;
      }
      if (failureDomainInfo.getName().equals(NO_DOMAIN_DEFINED)) {
        continue;
      }

      // A named entry with a null domain type throws NullPointerException here.
      final FailureDomain.FailureDomainType domainType = failureDomainInfo.getDomainType();
      // Enum compareTo follows declaration order in FailureDomainType, so reordering that enum
      // changes which domain wins.
      if (domainType.compareTo(priorDomainType) > 0) {
        priorDomainType = domainType;
      }
    }
    return priorDomainType;
  }
  
  public enum ServiceGroupType {
    /**
     * Don't group
     */
    NONE,
    /**
     * This type corresponds to the Server tab of the UI.
     */
    SERVER,
    /**
     * This type corresponds to the Infrastructure tab of the UI
     */
    SERVICE_TYPE,
    /**
     * This type corresponds to the Failure Domain tab of the UI
     */
    FAILURE_DOMAIN
  }
  

  /**
   * getName() is a display label and differs from name(). Grouping ids use name(), so renaming a
   * label does not change grouping.
   */
  public enum ServiceType {
    STORAGE_SERVICE("data"),
    METADATA_SERVICE("metadata"),
    DIRECTORY_SERVICE("registry"),

    CLIENT("client"),
    S3_PROXY("S3"),
    NFS_PROXY("NFS"),
    API_PROXY("API"),
    WEBCONSOLE("webconsole");

    private String name;

    private ServiceType(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Unset fields stay null, false or 0. Each build() creates a new descriptor, but all of them
   * share the same list references.
   */
  public static class Builder {
    private String serviceUuid;
    private String serviceName;
    private List<NetworkEndpoint> networkAddresses;
    private NetworkEndpoint statusServer;
    private List<FailureDomainInfo> failureDomainInfoList;
    private ServiceType serviceType;
    private long lastSeenTimestampMs;
    private boolean isAvailable;
    private boolean isRegistered;
    private boolean isPrimary;
    private NetworkEndpoint additionalServiceAddress;
    private boolean isRdmaEnabled;
    private String statusServerToken;
    private String x509CertificateFingerprint;

    public Builder serviceUuid(String serviceUuid) {
      this.serviceUuid = serviceUuid;
      return this;
    }

    public Builder serviceName(String serviceName) {
      this.serviceName = serviceName;
      return this;
    }

    public Builder networkAddresses(List<NetworkEndpoint> networkAddresses) {
      this.networkAddresses = networkAddresses;
      return this;
    }

    public Builder statusServer(NetworkEndpoint statusServer) {
      this.statusServer = statusServer;
      return this;
    }

    public Builder failureDomainInfos(List<FailureDomainInfo> failureDomainInfoList) {
      this.failureDomainInfoList = failureDomainInfoList;
      return this;
    }

    public Builder serviceType(ServiceType serviceType) {
      this.serviceType = serviceType;
      return this;
    }

    public Builder lastSeenTimestampMs(long lastSeenTimestampMs) {
      this.lastSeenTimestampMs = lastSeenTimestampMs;
      return this;
    }

    public Builder isAvailable(boolean isAvailable) {
      this.isAvailable = isAvailable;
      return this;
    }

    public Builder isRegistered(boolean isRegistered) {
      this.isRegistered = isRegistered;
      return this;
    }

    public Builder isPrimary(boolean isPrimary) {
      this.isPrimary = isPrimary;
      return this;
    }

    public Builder additionalServiceAddress(NetworkEndpoint additionalServiceAddress) {
      this.additionalServiceAddress = additionalServiceAddress;
      return this;
    }

    public Builder isRdmaEnabled(boolean isRdmaEnabled) {
      this.isRdmaEnabled = isRdmaEnabled;
      return this;
    }

    public Builder statusServerToken(String statusServerToken) {
      this.statusServerToken = statusServerToken;
      return this;
    }

    public Builder x509CertificateFingerprint(String x509CertificateFingerprint) {
      this.x509CertificateFingerprint = x509CertificateFingerprint;
      return this;
    }

    public ServiceDescriptor build() {
      return new ServiceDescriptor(this);
    }
  }
}
