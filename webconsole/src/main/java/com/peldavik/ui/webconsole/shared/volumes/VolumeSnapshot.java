/*
 * Records one snapshot of a volume: the volume uuid, name, comment, version, timestamp and a
 * pinned flag. Values go through the chained Builder, and build hands it to a private constructor
 * that copies all six fields. The object then exposes only getters.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

public class VolumeSnapshot implements Serializable {
  private static final long serialVersionUID = 1L;

  public static class Builder {
    private String volumeUuid;
    private String name;
    private String comment;
    private long version;
    private long timestamp;
    private boolean pinned;

    public Builder volumeUuid(String volumeUuid) {
      this.volumeUuid = volumeUuid;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder comment(String comment) {
      this.comment = comment;
      return this;
    }

    public Builder version(long version) {
      this.version = version;
      return this;
    }

    public Builder timestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder pinned(boolean pinned) {
      this.pinned = pinned;
      return this;
    }

    /**
     * Each call yields a separate snapshot, so the builder can be reused.
     */
    public VolumeSnapshot build() {
      return new VolumeSnapshot(this);
    }
  }

  /**
   * Private, so code outside the class creates instances only through Builder.build.
   */
  private VolumeSnapshot() {
  }

  /**
   * Fields never set on the builder keep their defaults, so version and timestamp read 0 and
   * pinned reads false.
   */
  private VolumeSnapshot(Builder builder) {
    volumeUuid = builder.volumeUuid;
    name = builder.name;
    comment = builder.comment;
    version = builder.version;
    timestamp = builder.timestamp;
    pinned = builder.pinned;
  }

  private String volumeUuid;
  private String name;
  private String comment;
  private long version;
  private long timestamp;
  private boolean pinned;

  public String getVolumeUuid() {
    return volumeUuid;
  }

  public String getName() {
    return name;
  }

  public String getComment() {
    return comment;
  }

  public long getVersion() {
    return version;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public boolean isPinned() {
    return pinned;
  }

  }
