/*
 * Serializable set of filter and ordering options for listing tasks: ordering by age, roots only,
 * processing only, a count limit, a start key, a parent task id, a type, a state and task ids.
 * Instances are made only through the nested Builder and have no setters. toBuilder() turns an
 * existing request back into a builder, so a caller can change one option and build a new request.
 * Any new option must be added to the fields, the private constructor, toBuilder() and the
 * Builder, or it is silently lost when a request is copied.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;
import java.util.List;

/**
 * Filter settings for requesting a list of tasks.
 */
public class GetTaskListRequest implements Serializable {
  private static final long serialVersionUID = 1L;

  private boolean oldestTasksFirst;
  private boolean onlyRoots;
  private boolean onlyProcessing;
  /**
   * Stays 0 when the builder never sets it.
   */
  private int taskCountLimit;
  private String startAtKey;
  private String byParentTaskId;
  private TaskInfo.TaskType taskType;
  private TaskInfo.TaskState taskState;
  /**
   * Holds a list of ids despite the singular name, and the list is stored by reference, not
   * copied.
   */
  private List<String> taskId;

  /**
   * Booleans start false, the limit 0, and every reference null.
   */
  public GetTaskListRequest() {}

  /**
   * Takes all nine values from the builder. The order of the assignments does not matter because
   * they are independent.
   */
  private GetTaskListRequest(Builder builder) {
    this.oldestTasksFirst = builder.oldestTasksFirst;
    this.onlyRoots = builder.onlyRoots;
    this.onlyProcessing = builder.onlyProcessing;
    this.taskCountLimit = builder.taskCountLimit;
    this.startAtKey = builder.startAtKey;
    this.byParentTaskId = builder.byParentTaskId;
    this.taskId = builder.taskId;
    this.taskType = builder.taskType;
    this.taskState = builder.taskState;
  }

  public boolean isOldestTasksFirst() {
    return oldestTasksFirst;
  }

  public boolean isOnlyRoots() {
    return onlyRoots;
  }

  public boolean isOnlyProcessing() {
    return onlyProcessing;
  }

  public int getTaskCountLimit() {
    return taskCountLimit;
  }

  public String getStartAtKey() {
    return startAtKey;
  }

  public String getByParentTaskId() {
    return byParentTaskId;
  }

  public List<String> getTaskId() {
    return taskId;
  }

  public TaskInfo.TaskType getTaskType() {
    return taskType;
  }

  public TaskInfo.TaskState getTaskState() {
    return taskState;
  }
  
  /**
   * @return a builder initialized with all existing values, can be slightly easier in some use
   *         cases
   */
  public Builder toBuilder() {
    // Passes each of the nine current values into a fresh builder, so for example
    // req.toBuilder().taskState(s).build() yields a request equal to req except for its state. The
    // taskId list is shared between the old request and the new builder, not copied.
    return new Builder()
        .oldestTasksFirst(oldestTasksFirst)
        .onlyRoots(onlyRoots)
        .onlyProcessing(onlyProcessing)
        .taskCountLimit(taskCountLimit)
        .startAtKey(startAtKey)
        .byParentTaskId(byParentTaskId)
        .taskId(taskId)
        .taskType(taskType)
        .taskState(taskState);
  }

  public static class Builder {

    private boolean oldestTasksFirst;
    private boolean onlyRoots;
    private boolean onlyProcessing;

    /**
     * Limit the number of results
     */
    private int taskCountLimit;
    /**
     * Null when unset, and passed through unchanged.
     */
    private String startAtKey;
    private String byParentTaskId;
    private TaskInfo.TaskType taskType;
    private TaskInfo.TaskState taskState;
    private List<String> taskId;

    public Builder oldestTasksFirst(boolean oldestTasksFirst) {
      this.oldestTasksFirst = oldestTasksFirst;
      return this;
    }

    public Builder onlyRoots(boolean onlyRoots) {
      this.onlyRoots = onlyRoots;
      return this;
    }

    public Builder onlyProcessing(boolean onlyProcessing) {
      this.onlyProcessing = onlyProcessing;
      return this;
    }

    public Builder taskCountLimit(int taskCountLimit) {
      this.taskCountLimit = taskCountLimit;
      return this;
    }

    public Builder startAtKey(String startAtKey) {
      this.startAtKey = startAtKey;
      return this;
    }

    public Builder byParentTaskId(String byParentTaskId) {
      this.byParentTaskId = byParentTaskId;
      return this;
    }

    public Builder taskType(TaskInfo.TaskType taskType) {
      this.taskType = taskType;
      return this;
    }

    public Builder taskState(TaskInfo.TaskState taskState) {
      this.taskState = taskState;
      return this;
    }

    public Builder taskId(List<String> taskId) {
      this.taskId = taskId;
      return this;
    }

    /**
     * Does no validation, so a negative taskCountLimit or null filters are kept as given.
     */
    public GetTaskListRequest build() {
      return new GetTaskListRequest(this);
    }
  }
}
