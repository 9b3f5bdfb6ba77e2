/*
 * Mutable, serializable record of a single task: its ids and parent or child links, type, state,
 * priority, timestamps, error data, progress, scope and type-specific settings. It is created
 * empty and filled through setters. Several methods derive display values from these fields:
 * getTaskStatusGroup() combines the state with progress and executionProblem, and
 * extractGroupIdByGroupType() builds on it to group tasks by status, owner or type.
 * getSingleTargetUuidFromRestrictionLists() reduces the scope to at most one id, and isActive(),
 * isWaiting() and hasExecutionProblems() are quick state checks.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.peldavik.ui.webconsole.shared.ErrorDetails;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.CopyFileSettings;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a single task.
 */
public class TaskInfo implements Serializable {

  private static final long serialVersionUID = 3L;

  private String taskId;
  private String superTaskId;
  private List<String> subTaskIdList;
  private TaskInfo.TaskType taskType;
  private TaskState taskState;
  private TaskPriority taskPriority;
  private long submissionTimestampMs;
  private long totalRuntimeMs;
  private long beginTimestampMs;
  private long endTimestampMs;
  /**
   * Null and empty string are treated alike by hasExecutionProblems().
   */
  @Nullable
  private String errorMessage;
  private String comment;
  private List<SubjectList> scope;
  private Progress progress;
  private List<Performance> performanceList;
  private List<ErrorDetails> errorDetails;
  private List<SchedulingReason> schedulingReasons;
  
  /**
   * May remain null. Reads go through getOwnerTypeOrDefault(), which turns null into USER.
   */
  private TaskInfo.OwnerType ownerType;
  private MakeDeviceSettings makeDeviceSettings;
  private CopyFileSettings copyFileSettings;
  private DeleteFileSettings deleteFileSettings;
  /**
   * When set on a RUNNING task, it makes getTaskStatusGroup() return LONG_RUNNING and
   * hasExecutionProblems() return true.
   */
  private ExecutionProblem executionProblem;

  /**
   * Effectively a logical black box to help the user make sense of things. Use the overall state
   * 
   */
  public static enum TaskStatusGroup {
    /**
     * Coarser view of TaskState built by getTaskStatusGroup(). Most states map to the group of the
     * same name, but FINISHED splits into FINISHED and FINISHED_WITH_ERRORS, and RUNNING splits
     * into RUNNING and LONG_RUNNING.
     */
    FAILED, 
    
    FINISHED_WITH_ERRORS, 

    RUNNING, LONG_RUNNING, 
    
    SCHEDULED,

    QUEUED,

    /** In the process of canceling the task */
    CANCELING,

    /** Terminal state */
    CANCELED, 
    
    /** Terminal state */
    FINISHED
  }

  public static enum TaskType {
    MAKE_DEVICE,
    COPY_FILES,
    MOVE_FILES,
    DELETE_FILES_IN_VOLUMES,
    RECODE_FILES,
    ERASE_VOLUMES,
    ANALYZE_VOLUMES,
    REACCOUNT_VOLUMES,
    UPDATE_DATABASE_SCHEMA,
    UPDATE_FILE_SIZES,
    RELEASE_ROLLOUT,
    FSTRIM,
    DRAIN,
    REGENERATE,
    REBALANCE_DATA_DEVICES,
    REBALANCE_METADATA_DEVICES,
    TIERING,
    ENFORCE_PLACEMENT,
    SCRUB,
    CATCH_UP,
    ERASE_SNAPSHOTS,
    CLEANUP,
    RETENTION_CLEANUP,
    CHECK_FILES
  }

  /**
   * Every constant has a case in getTaskStatusGroup(). A constant added without a case there makes
   * that method throw IllegalStateException.
   */
  public static enum TaskState {
    QUEUED,
    SCHEDULED,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELED,
    CANCELING
  }

  public static enum TaskPriority {VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH}
  
  public enum OwnerType {
    USER, HEALTH_MANAGER 
  }

  public static enum SchedulingReason {
    ALL_SUBTASKS_TERMINATED,
    NOT_IN_MAINTENANCE_WINDOW,
    HAS_HIGHER_PRIORITY_TASK,
    NUMBER_OF_TASKS_LIMIT,
    NUMBER_OF_INACCESSIBLE_DEVICES_LIMIT,
    PRECONDITION_VIOLATION,
    USER_ACTION
  }

  /**
   * Used to group tasks on the user console.
   */
  public enum TaskGroupType {
    /**
     * Displayed as "State" on the user console
     */
    STATUS, 
    
    /**
     * Displayed as "Owner" on the user console
     */
    OWNER,

    /**
     * Groups by getTaskType().name().
     */
    TYPE
  }

  /**
   * Every reference field starts null, including taskState, and every timestamp and runtime starts
   * at 0.
   */
  public TaskInfo() {}

  public TaskType getTaskType() {
    return taskType;
  }

  public void setTaskType(TaskType taskType) {
    this.taskType = taskType;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setTaskId(String taskId) {
    this.taskId = taskId;
  }

  public TaskState getTaskState() {
    return taskState;
  }

  public void setTaskState(TaskState taskState) {
    this.taskState = taskState;
  }

  public TaskPriority getTaskPriority() {
    return taskPriority;
  }

  public void setTaskPriority(TaskPriority taskPriority) {
    this.taskPriority = taskPriority;
  }

  public long getSubmissionTimestampMs() {
    return submissionTimestampMs;
  }

  public void setSubmissionTimestampMs(long submissionTimestampMs) {
    this.submissionTimestampMs = submissionTimestampMs;
  }

  public long getTotalRuntimeMs() {
    return totalRuntimeMs;
  }

  public void setTotalRuntimeMs(long totalRuntimeMs) {
    this.totalRuntimeMs = totalRuntimeMs;
  }

  public long getBeginTimestampMs() {
    return beginTimestampMs;
  }

  public void setBeginTimestampMs(long beginTimestampMs) {
    this.beginTimestampMs = beginTimestampMs;
  }

  public long getEndTimestampMs() {
    return endTimestampMs;
  }

  public void setEndTimestampMs(long endTimestampMs) {
    this.endTimestampMs = endTimestampMs;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getSuperTaskId() {
    return superTaskId;
  }

  public void setSuperTaskId(String superTaskId) {
    this.superTaskId = superTaskId;
  }

  public List<String> getSubTaskIdList() {
    return subTaskIdList;
  }

  public void setSubTaskIdList(List<String> subTaskIdList) {
    this.subTaskIdList = subTaskIdList;
  }

  public Progress getProgress() {
    return progress;
  }

  public void setProgress(Progress progress) {
    this.progress = progress;
  }

  public List<SubjectList> getScope() {
    return scope;
  }

  public void setScope(List<SubjectList> scope) {
    this.scope = scope;
  }

  public List<Performance> getPerformanceList() {
    return performanceList;
  }

  public void setPerformanceList(List<Performance> performanceList) {
    this.performanceList = performanceList;
  }

  public List<ErrorDetails> getErrorDetails() {
    return errorDetails;
  }

  public void setErrorDetails(List<ErrorDetails> errorDetails) {
    this.errorDetails = errorDetails;
  }

  public List<TaskInfo.SchedulingReason> getSchedulingReasons() {
    return schedulingReasons;
  }

  public void setSchedulingreasons(List<TaskInfo.SchedulingReason> schedulingReasons) {
    this.schedulingReasons = schedulingReasons;
  }

  /**
   * Returns the single specified volume or device name from the scope of this task.
   * 
   * @return A valid ID, or the empty string ""
   */
  public String getSingleTargetUuidFromRestrictionLists() {
    // Gathers the subject ids of every non-empty DEVICE list and every non-empty VOLUME list in
    // the scope, ignoring lists of any other type. A value is returned only when exactly one id of
    // a single kind remains. For example, [VOLUME [v1]] gives "v1", [VOLUME [v1, v2]] gives "",
    // [VOLUME [v1], DEVICE [d1]] gives "", and [VOLUME [v1], VOLUME [v1]] gives "" because
    // duplicates are counted twice.
    List<String> volumeUuids = Lists.newArrayList();
    List<String> deviceUuids = Lists.newArrayList();
    // A null scope means no target, and the method returns before the lists are scanned.
    if(scope == null) {
      return "";
    }
    for(SubjectList restrictionList : scope) {
      // Holds the ids of whichever list type is being examined, device as well as volume.
      final List<String> restrictedVolumes = restrictionList.getSubjectIds();

      if(restrictionList.getType() == SubjectList.Type.DEVICE
          && restrictedVolumes != null
          && !restrictedVolumes.isEmpty()) {
        deviceUuids.addAll(restrictionList.getSubjectIds());
      }

      if(restrictionList.getType() == SubjectList.Type.VOLUME
          && restrictedVolumes != null
          && !restrictedVolumes.isEmpty()) {
        volumeUuids.addAll(restrictionList.getSubjectIds());
      }
    }

    final boolean mentionsVolume = volumeUuids != null && !volumeUuids.isEmpty();
    final boolean mentionsDevice = deviceUuids != null && !deviceUuids.isEmpty();
    // Mixing volume and device ids rules out a single target, even when each kind has only one id.
    if(mentionsVolume && mentionsDevice) {
      // Both volumes and devices: no single target
      return "";
    }
    if(mentionsVolume && volumeUuids.size() == 1) {
      return volumeUuids.get(0);
    }
    if(mentionsDevice && deviceUuids.size() == 1) {
      return String.valueOf(deviceUuids.get(0));
    }
    return "";
  }

  /**
   * If no owner type is set, the result of this call will be {@link OwnerType#USER}
   * 
   * @return the effective owner type
   */
  public OwnerType getOwnerTypeOrDefault() {
    // An explicit HEALTH_MANAGER is kept, and only a missing owner falls back to USER.
    return (this.ownerType == null) ? OwnerType.USER : ownerType;
  }

  public void setOwnerType(OwnerType ownerType) {
    this.ownerType = ownerType;
  }

  public MakeDeviceSettings getMakeDeviceSettings() {
    return makeDeviceSettings;
  }

  public void setMakeDeviceSettings(
      MakeDeviceSettings makeDeviceSettings) {
    this.makeDeviceSettings = makeDeviceSettings;
  }

  public CopyFileSettings getCopyFileSettings() {
    return copyFileSettings;
  }

  public void setCopyFileSettings(CopyFileSettings copyFileSettings) {
    this.copyFileSettings = copyFileSettings;
  }

  public ExecutionProblem getExecutionProblem() {
    return this.executionProblem;
  }

  public void setExecutionProblem(ExecutionProblem executionProblem) {
    this.executionProblem = executionProblem;
  }

  public DeleteFileSettings getDeleteFileSettings() {
    return deleteFileSettings;
  }

  public void setDeleteFileSettings(DeleteFileSettings deleteFileSettings) {
    this.deleteFileSettings = deleteFileSettings;
  }

  public boolean hasExecutionProblems() {
    // Only a RUNNING task can report problems, so a FINISHED task with an error message still
    // gives false. Any one of four signals is enough: an execution problem, a non-empty error
    // message, non-empty error details, or progress reporting that not all subject operations are
    // OK.
    return this.taskState == TaskState.RUNNING
        && (this.executionProblem != null
            || !Strings.isNullOrEmpty(errorMessage)
            || (errorDetails != null && !errorDetails.isEmpty())
            || (progress != null && !progress.getAreAllSubjectOperationsOk()));
  }

  public TaskStatusGroup getTaskStatusGroup() {
    // A null taskState makes this switch throw NullPointerException before any case is tried.
    switch (this.taskState) {
      case CANCELED:
        return TaskStatusGroup.CANCELED;
      case CANCELING:
        return TaskStatusGroup.CANCELING;
      case FAILED:
        return TaskStatusGroup.FAILED;
      case FINISHED:
        // A null progress counts as a clean finish, so only progress that reports failed subject
        // operations yields FINISHED_WITH_ERRORS.
        if (getProgress() != null && !getProgress().getAreAllSubjectOperationsOk()) {
          return TaskStatusGroup.FINISHED_WITH_ERRORS;
        }
        return TaskStatusGroup.FINISHED;
      case RUNNING:
        // Only executionProblem selects LONG_RUNNING. An error message or error details alone
        // leave the group at RUNNING, although hasExecutionProblems() would return true.
        if (this.executionProblem != null) {
          return TaskStatusGroup.LONG_RUNNING;
        }
        return TaskStatusGroup.RUNNING;
      case SCHEDULED:
        return TaskStatusGroup.SCHEDULED;
      case QUEUED:
        return TaskStatusGroup.QUEUED;
      default:
        throw new IllegalStateException("Unknown task state: " + this.taskState);
    }
  }

  /**
   * The extracted ID can be used to group "similar" tasks together.
   */
  @Nonnull
  public String extractGroupIdByGroupType(TaskGroupType groupType) {
    // The STATUS case carries over the exceptions of getTaskStatusGroup() for a null or unknown
    // state. The TYPE case throws NullPointerException when no task type is set, and a null
    // groupType also fails in the switch itself.
    switch (groupType) {
      case STATUS:
        return getTaskStatusGroup().name();
      case OWNER:
        return getOwnerTypeOrDefault().name();
      case TYPE:
        return getTaskType().name();
      default:
        throw new IllegalStateException("Unknown task group type: " + groupType);
    }
  }

  /**
   * @return {@code true} if the state is 'running' or 'scheduled'.
   */
  public boolean isActive() {
    // A null state counts as not active. SCHEDULED is active here and also waiting in isWaiting().
    return this.taskState != null
        && (this.taskState == TaskState.RUNNING || this.taskState == TaskState.SCHEDULED);
  }

  /**
   * @return {@code true} if the state is 'queued' or 'scheduled'.
   */
  public boolean isWaiting() {
    // A null state counts as not waiting. Only SCHEDULED satisfies both isActive() and this
    // method.
    return this.taskState != null
        && (this.taskState == TaskState.QUEUED || this.taskState == TaskState.SCHEDULED);
  }
}
