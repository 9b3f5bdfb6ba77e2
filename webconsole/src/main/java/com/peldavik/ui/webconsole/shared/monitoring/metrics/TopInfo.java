/*
 * Holds one row of client, volume, user, process, directory and file strings with a numeric value,
 * built through the nested Builder and then read only through getters. Builder setters return the
 * builder so calls chain, and build() copies the builder's current fields into a new instance
 * through the private constructor. Implements Serializable with a fixed serialVersionUID.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import java.io.Serializable;

public class TopInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  private String clientUuid;
  private String volumeUuid;
  private String user;
  private String process;
  private String directory;
  private String file;
  private double value;

  /**
   * Fields never set stay null and value stays 0.0; build() applies no checks, so a partly filled
   * builder still yields an instance.
   */
  public static class Builder {
    private String clientUuid, volumeUuid, user, process, directory, file;
    private double value;

    public Builder clientUuid(String clientUuid) {
      this.clientUuid = clientUuid;
      return this;
    }

    public Builder volumeUuid(String volumeUuid) {
      this.volumeUuid = volumeUuid;
      return this;
    }

    public Builder user(String user) {
      this.user = user;
      return this;
    }

    public Builder process(String process) {
      this.process = process;
      return this;
    }

    public Builder directory(String directory) {
      this.directory = directory;
      return this;
    }

    public Builder file(String file) {
      this.file = file;
      return this;
    }

    public Builder value(double value) {
      this.value = value;
      return this;
    }

    /**
     * Each call takes a snapshot of the builder's fields, so the builder can be changed and built
     * again without altering instances already returned.
     */
    public TopInfo build() {
      return new TopInfo(this);
    }
  }

  private TopInfo() {
  }

  private TopInfo(Builder builder) {
    this.clientUuid = builder.clientUuid;
    this.volumeUuid = builder.volumeUuid;
    this.user = builder.user;
    this.process = builder.process;
    this.directory = builder.directory;
    this.file = builder.file;
    this.value = builder.value;
  }

  public String getVolumeUuid() {
    return volumeUuid;
  }

  public String getUser() {
    return user;
  }

  public String getProcess() {
    return process;
  }

  public String getDirectory() {
    return directory;
  }

  public String getFile() {
    return file;
  }

  public double getValue() {
    return value;
  }

  public String getClientUuid() {
    return clientUuid;
  }
}
