/*
 * Carries the detailed view of one volume: quota, last scrub time, error file count, ids, tenant,
 * configuration, replica devices, buckets, dynamic info, and async replication source and
 * progress. The nested Builder collects values through chained setters. build hands the builder to
 * a private constructor that copies each field across, after which the object offers only getters.
 * isMirroredVolume derives a flag from the stored replication source alone.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.List;

public class VolumeDescriptorDetails implements Serializable {
  private static final long serialVersionUID = 1L;
  public enum ReplicationMode {
    NONE,
    READ_WRITE_QUORUM,
    READ_ONE_WRITE_QUORUM,
    READ_ONLY
  }

  private long quotaDiskSpaceBytes;
  private long lastSuccessfulScrubMs;
  private long fileWithErrorCount;
  private String volumeUuid;
  private String volumeName;
  private String ownerId;
  private String configurationName;
  private String tenantId;
  /**
   * Null unless addReplicaDeviceUuid was called on the builder.
   */
  private List<String> replicaDeviceUuid;
  private List<String> bucketNames;
  private DynamicVolumeInfo dynamicVolumeInfo;
  private AsyncReplicationSource asyncReplicationSource;
  private AsyncReplicationProgress asyncReplicationProgress;

  /**
   * Builder for Volume description details.
   * This class is used to create instances of VolumeDescriptorDetails.
   */
  public static class Builder {
    private String volumeUuid;
    private String volumeName;
    private long quotaDiskSpaceBytes;
    private long fileWithErrorCount;
    private String ownerId;
    private List<String> replicaDeviceUuid;
    private String configurationName;
    private long lastSuccessfulScrubMs;
    private String tenantId;
    private DynamicVolumeInfo dynamicVolumeInfo;
    private List<String> bucketNames;

    private AsyncReplicationSource asyncReplicationSource;
    private AsyncReplicationProgress asyncReplicationProgress;

    public Builder volumeUuid(String volumeUuid) {
      this.volumeUuid = volumeUuid;
      return this;
    }

    public Builder volumeName(String volumeName) {
      this.volumeName = volumeName;
      return this;
    }

    public Builder quotaDiskSpaceBytes(long quotaDiskSpaceBytes) {
      this.quotaDiskSpaceBytes = quotaDiskSpaceBytes;
      return this;
    }

    public Builder ownerId(String ownerId) {
      this.ownerId = ownerId;
      return this;
    }

      /**
       * Stores the reference as given; null is accepted.
       */
      public Builder dynamicVolumeInfo(DynamicVolumeInfo dynamicVolumeInfo) {
        this.dynamicVolumeInfo = dynamicVolumeInfo;
        return this;
      }

    /**
     * Stores the given list as the whole replica device list. A second call replaces the first
     * rather than appending, and the reference is kept without copying.
     */
    public Builder addReplicaDeviceUuid(List<String> replicaDeviceUuid) {
      this.replicaDeviceUuid = replicaDeviceUuid;
      return this;
    }

    public Builder bucketNames(List<String> bucketNames) {
      this.bucketNames = bucketNames;
      return this;
    }

    public Builder configurationName(String configurationName) {
      this.configurationName = configurationName;
      return this;
    }

    /**
     * Stored as given with no range check. 0 is also the value when this is never called.
     */
    public Builder lastSuccessfulScrubMs(long lastSuccessfulScrubMs) {
      this.lastSuccessfulScrubMs = lastSuccessfulScrubMs;
      return this;
    }

    public Builder tenantId(String tenantId) {
      this.tenantId = tenantId;
      return this;
    }

    public Builder asyncReplicationSource(AsyncReplicationSource asyncReplicationSource) {
      this.asyncReplicationSource = asyncReplicationSource;
      return this;
    }

    public Builder asyncReplicationProgress(AsyncReplicationProgress asyncReplicationProgress) {
      this.asyncReplicationProgress = asyncReplicationProgress;
      return this;
    }

  public Builder fileWithErrorCount(long fileWithErrorCount) {
    this.fileWithErrorCount = fileWithErrorCount;
    return this;
  }

  /**
   * Each call builds a new instance from the builder's current state, and list fields are shared
   * by reference with the builder.
   */
  public VolumeDescriptorDetails build() {
    return new VolumeDescriptorDetails(this);
  }
  }

  /**
   * Leaves every field at its default (null, 0). Only the Builder path shown fills them.
   */
  @Deprecated
  public VolumeDescriptorDetails() {
  }

  /**
   * Copies every builder field. An unset quota, scrub time or error count reads as 0, the same as
   * an explicit 0.
   */
  private VolumeDescriptorDetails(Builder builder) {
    volumeUuid = builder.volumeUuid;
    volumeName = builder.volumeName;
    quotaDiskSpaceBytes = builder.quotaDiskSpaceBytes;
    fileWithErrorCount = builder.fileWithErrorCount;
    ownerId = builder.ownerId;
    replicaDeviceUuid = builder.replicaDeviceUuid;
    configurationName = builder.configurationName;
    lastSuccessfulScrubMs = builder.lastSuccessfulScrubMs;
    dynamicVolumeInfo = builder.dynamicVolumeInfo;
    tenantId = builder.tenantId;
    bucketNames = builder.bucketNames;

    asyncReplicationSource = builder.asyncReplicationSource;
    asyncReplicationProgress = builder.asyncReplicationProgress;
  }

  public String getVolumeUuid() {
    return volumeUuid;
  }

  public String getVolumeName() {
    return volumeName;
  }

  public long getQuotaDiskSpaceBytes() {
    return quotaDiskSpaceBytes;
  }

  public long getFileWithErrorCount() {
    return fileWithErrorCount;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public List<String> getReplicaDeviceUuid() {
    return replicaDeviceUuid;
  }

  public List<String> getBucketNames() {
    return bucketNames;
  }

  public String getConfigurationName() {
    return configurationName;
  }

  public long getLastSuccessfulScrubMs() {
    return lastSuccessfulScrubMs;
  }

  public DynamicVolumeInfo getDynamicVolumeInfo() {
    return dynamicVolumeInfo;
  }

  public String getTenantId() {
    return tenantId;
  }

  public AsyncReplicationSource getAsyncReplicationSource() {
    return asyncReplicationSource;
  }

  public AsyncReplicationProgress getAsyncReplicationProgress() {
    return asyncReplicationProgress;
  }

  /**
   * Looks only at the source, not at asyncReplicationProgress. It returns true only for a non-null
   * source whose remote volume uuid is non-empty, and a null source short-circuits to false before
   * the getter runs.
   */
  public boolean isMirroredVolume() {
    return asyncReplicationSource != null && !Strings.isNullOrEmpty(
        asyncReplicationSource.getRemoteVolumeUuid());
  }

}
