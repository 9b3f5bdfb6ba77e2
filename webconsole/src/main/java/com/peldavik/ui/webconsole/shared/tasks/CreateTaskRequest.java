/*
 * Serializable request that carries the type of task to create, optional settings for that type,
 * optional device and volume restrictions and a free-text comment. It is filled through the nested
 * Builder, and build() copies the builder's values into a new request that has no setters. Nothing
 * is checked when a request is built: any field not set on the builder stays null, so a request
 * can name a task type without the settings for it.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import com.peldavik.ui.webconsole.shared.tasks.copyfile.CopyFileSettings;

import java.io.Serializable;
import java.util.List;

public class CreateTaskRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  private TaskInfo.TaskType taskType;

  private RebalanceSettings rebalanceSettings;

  private MakeDeviceSettings makeDeviceSettings;

  private CopyFileSettings copyFileSettings;

  private List<Long> restrictedToDevices;

  private List<String> restrictedToVolumes;

  private String comment;

  /**
   * Leaves every field null, so each getter returns null until the object is filled some other
   * way.
   */
  public CreateTaskRequest() {}

  /**
   * Copies the builder's fields once, so later builder calls don't change this request. Both lists
   * are the same objects the caller passed in.
   */
  private CreateTaskRequest(Builder builder) {
    this.taskType = builder.taskType;
    this.rebalanceSettings = builder.rebalanceSettings;
    this.makeDeviceSettings = builder.makeDeviceSettings;
    this.copyFileSettings = builder.copyFileSettings;
    this.restrictedToDevices = builder.restrictedToDevices;
    this.restrictedToVolumes = builder.restrictedToVolumes;
    this.comment = builder.comment;
  }

  public TaskInfo.TaskType getTaskType() {
    return taskType;
  }

  public RebalanceSettings getRebalanceSettings() {
    return rebalanceSettings;
  }

  /**
   * Devices are identified by Long values here, while volumes are identified by Strings.
   */
  public List<Long> getRestrictedToDevices() {
    return restrictedToDevices;
  }

  public List<String> getRestrictedToVolumes() {
    return restrictedToVolumes;
  }

  public MakeDeviceSettings getMakeDeviceSettings() {
    return makeDeviceSettings;
  }

  public CopyFileSettings getCopyFileSettings() {
    return copyFileSettings;
  }

  public String getComment() {
    return comment;
  }

  public static class Builder {
    private TaskInfo.TaskType taskType;
    private RebalanceSettings rebalanceSettings;
    private MakeDeviceSettings makeDeviceSettings;
    private CopyFileSettings copyFileSettings;
    private List<Long> restrictedToDevices;
    private List<String> restrictedToVolumes;
    private String comment;

    public Builder taskType(TaskInfo.TaskType taskType) {
      this.taskType = taskType;
      return this;
    }

    public Builder rebalanceSettings(RebalanceSettings rebalanceSettings) {
      this.rebalanceSettings = rebalanceSettings;
      return this;
    }

    public Builder makeDeviceSettings(MakeDeviceSettings makeDeviceSettings) {
      this.makeDeviceSettings = makeDeviceSettings;
      return this;
    }

    public Builder copyFileSettings(CopyFileSettings copyFileSettings) {
      this.copyFileSettings = copyFileSettings;
      return this;
    }

    /**
     * Keeps the caller's list itself, so adding to that list after build() also changes the built
     * request.
     */
    public Builder restrictToDevices(List<Long> restrictedToDevices) {
      this.restrictedToDevices = restrictedToDevices;
      return this;
    }

    public Builder restrictToVolumes(List<String> restrictedToVolumes) {
      this.restrictedToVolumes = restrictedToVolumes;
      return this;
    }

    public Builder comment(String comment) {
      this.comment = comment;
      return this;
    }

    /**
     * Can be called more than once, and each call returns a new request with the builder's current
     * values.
     */
    public CreateTaskRequest build() {
      return new CreateTaskRequest(this);
    }
  }
}
