/*
 * Holds a description of one volume: identity, file counts, space figures in bytes, owner and
 * group ids, tenant, configuration name, buckets, a deletion flag and async replication state.
 * Callers set values on the nested Builder through chained setters and then call build. build
 * passes the builder to a private constructor, which copies every builder field into the matching
 * instance field, and the object then offers only getters. TenantPair is a separate id-and-name
 * holder that is filled by its constructor. Both classes implement Serializable with a fixed
 * serialVersionUID.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.List;

public class VolumeDescriptor implements Serializable {
  /**
   * Java serialization compares this id, so changing it makes streams written with the old value
   * fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Pairs a tenant id with a tenant name. Both are set once in the constructor and have no
   * setters.
   */
  public static class TenantPair implements Serializable {
    private static final long serialVersionUID = 1L;

    private String tenantId;
    private String tenantName;

    public TenantPair(String tenantId, String tenantName) {
      this.tenantId = tenantId;
      this.tenantName = tenantName;
    }

    public String getTenantId() {
      return tenantId;
    }

    public String getTenantName() {
      return tenantName;
    }
  }

  /**
   * Leaves every field at its Java default: strings, the list and the replication fields are null,
   * counts and sizes are 0, and flags are false. The Builder path is the one shown that fills
   * them.
   */
  @Deprecated
  public VolumeDescriptor() {
  }

  /**
   * Copies each builder field one to one, including the bucketNames list reference itself, so the
   * builder and the descriptor share one list. A builder field that was never set keeps its
   * default, so an unset size reads as 0 rather than as missing.
   */
  private VolumeDescriptor(Builder builder) {
    volumeName = builder.volumeName;
    uuid = builder.uuid;
    fileCount = builder.fileCount;
    fileWithErrorCount = builder.fileWithErrorCount;
    totalSpaceInBytes = builder.totalSpaceInBytes;
    usedPhysicalSpaceInBytes = builder.usedPhysicalSpaceInBytes;
    usedLogicalSpaceInBytes = builder.usedLogicalSpaceInBytes;
    usedAllocatedSpaceInBytes = builder.usedAllocatedSpaceInBytes;
    ownerUid = builder.ownerUid;
    groupGid = builder.groupGid;
    tenantId = builder.tenantId;
    configurationName = builder.configurationName;
    bucketNames = builder.bucketNames;
    isExclusiveVolumeBucket = builder.isExclusiveVolumeBucket;
    isDefaultBucket = builder.isDefaultBucket;
    asyncReplicationSource = builder.asyncReplicationSource;
    asyncReplicationStatus = builder.asyncReplicationStatus;
    isScheduledForDeletion = builder.isScheduledForDeletion;
  }

  private String volumeName;
  private String uuid;
  private long fileCount;
  private long fileWithErrorCount;
  /**
   * The space figures are stored exactly as given to the builder, and the class checks no relation
   * between total and the three used values.
   */
  private long totalSpaceInBytes;
  private long usedPhysicalSpaceInBytes;
  private long usedLogicalSpaceInBytes;
  private long usedAllocatedSpaceInBytes;
  private String ownerUid;
  private String groupGid;
  private String tenantId;
  private String configurationName;
  /**
   * Null when the builder never received a list.
   */
  private List<String> bucketNames;
  private boolean isExclusiveVolumeBucket;
  private boolean isDefaultBucket;
  private boolean isScheduledForDeletion;
  /**
   * Either replication field may be null, and isMirroredVolume reads only the source.
   */
  private AsyncReplicationSource asyncReplicationSource;
  private AsyncReplicationProgress.Status asyncReplicationStatus;

  /**
   * Builder for VolumeDescriptor. This is used to create a new instance of VolumeDescriptor
   * with the specified parameters.
   */
  public static class Builder {
    private String volumeName;
    private String uuid;
    private long fileCount;
    private long fileWithErrorCount;
    private long totalSpaceInBytes;
    private long usedPhysicalSpaceInBytes;
    private long usedAllocatedSpaceInBytes;
    private long usedLogicalSpaceInBytes;
    private String ownerUid;
    private String groupGid;
    private String tenantId;
    private String configurationName;
    private List<String> bucketNames;
    private boolean isExclusiveVolumeBucket;
    private boolean isDefaultBucket;
    private boolean isScheduledForDeletion;
    private AsyncReplicationSource asyncReplicationSource;
    private AsyncReplicationProgress.Status asyncReplicationStatus;

    /**
     * Each setter stores its value and returns this builder, so calls chain in any order. A later
     * call for the same property overwrites the earlier value.
     */
    public Builder volumeName(String volumeName) {
      this.volumeName = volumeName;
      return this;
    }

    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    public Builder totalSpaceInBytes(long totalSpaceInBytes) {
      this.totalSpaceInBytes = totalSpaceInBytes;
      return this;
    }

      public Builder usedPhysicalSpaceInBytes(long usedPhysicalSpaceInBytes) {
        this.usedPhysicalSpaceInBytes = usedPhysicalSpaceInBytes;
        return this;
      }

    public Builder usedLogicalSpaceInBytes(long usedLogicalSpaceInBytes) {
      this.usedLogicalSpaceInBytes = usedLogicalSpaceInBytes;
      return this;
    }

      public Builder usedAllocatedSpaceInBytes(long usedAllocatedSpaceInBytes) {
        this.usedAllocatedSpaceInBytes = usedAllocatedSpaceInBytes;
        return this;
      }

    public Builder isScheduledForDeletion(boolean isScheduledForDeletion) {
      this.isScheduledForDeletion = isScheduledForDeletion;
      return this;
    }

    public Builder ownerUid(String ownerUid) {
      this.ownerUid = ownerUid;
      return this;
    }

    public Builder groupGid(String groupGid) {
      this.groupGid = groupGid;
      return this;
    }

    public Builder tenantId(String tenantId) {
      this.tenantId = tenantId;
      return this;
    }

    public Builder configurationName(String configurationName) {
      this.configurationName = configurationName;
      return this;
    }

    /**
     * Keeps the caller's list reference as is, with no copy and no null check.
     */
    public Builder bucketNames(List<String> bucketNames) {
      this.bucketNames = bucketNames;
      return this;
    }

    public Builder isExclusiveVolumeBucket(boolean isExclusiveVolumeBucket) {
      this.isExclusiveVolumeBucket = isExclusiveVolumeBucket;
      return this;
    }

    public Builder isDefaultBucket(boolean isDefaultBucket) {
      this.isDefaultBucket = isDefaultBucket;
      return this;
    }

    public Builder asyncReplicationSource(AsyncReplicationSource asyncReplicationSource) {
      this.asyncReplicationSource = asyncReplicationSource;
      return this;
    }

    public Builder asyncReplicationStatus(AsyncReplicationProgress.Status asyncReplicationStatus) {
      this.asyncReplicationStatus = asyncReplicationStatus;
      return this;
    }

  public Builder fileCount(long fileCount) {
    this.fileCount = fileCount;
    return this;
  }

  public Builder fileWithErrorCount(long fileWithErrorCount) {
    this.fileWithErrorCount = fileWithErrorCount;
    return this;
  }

  /**
   * Each call creates a new descriptor from the builder's current state, so one builder can yield
   * several descriptors, and all of them share the same bucketNames list.
   */
  public VolumeDescriptor build() {
    return new VolumeDescriptor(this);
  }
}

  public String getVolumeName() {
    return volumeName;
  }

  public String getUuid() {
    return uuid;
  }
  
  public long getFileCount() {
    return fileCount;
  }

  public long getFileWithErrorCount() {
    return fileWithErrorCount;
  }

  public long getTotalSpaceInBytes() {
    return totalSpaceInBytes;
  }

  public long getUsedPhysicalSpaceInBytes() {
    return usedPhysicalSpaceInBytes;
  }

  public String getOwnerUid() {
    return ownerUid;
  }

  public String getGroupGid() {
    return groupGid;
  }

  public String getTenantId() {
    return tenantId;
  }

  public String getConfigurationName() {
    return configurationName;
  }

  public long getUsedLogicalSpaceInBytes() {
    return usedLogicalSpaceInBytes;
  }

  public long getUsedAllocatedSpaceInBytes() {
    return usedAllocatedSpaceInBytes;
  }

  /**
   * Returns the stored list itself; no copy is made here.
   */
  public List<String> getBucketNames() {
    return bucketNames;
  }

  public boolean isExclusiveVolumeBucket() {
    return isExclusiveVolumeBucket;
  }

  public boolean isDefaultBucket() {
    return isDefaultBucket;
  }

    public boolean isScheduledForDeletion() {
      return isScheduledForDeletion;
    }

  public AsyncReplicationSource getAsyncReplicationSource() {
    return asyncReplicationSource;
  }

  public AsyncReplicationProgress.Status getAsyncReplicationStatus() {
    return asyncReplicationStatus;
  }

  /**
   * True only when a replication source is set and its remote volume uuid is neither null nor
   * empty. A null source fails the first check before getRemoteVolumeUuid is called, and a source
   * whose remote uuid is "" also gives false.
   */
  public boolean isMirroredVolume() {
    return asyncReplicationSource != null && !Strings.isNullOrEmpty(
        asyncReplicationSource.getRemoteVolumeUuid());
  }
}
