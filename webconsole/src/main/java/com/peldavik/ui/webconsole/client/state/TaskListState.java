/*
 * Holds the task list view's navigation state (filter, grouping and sort keys), supplying
 * task-specific defaults and grouping validation to the ListState base through overridden hooks.
 * The nested Tokenizer maps a history token to a new state by parsing it, and maps a state back to
 * a token through its string form. Sorting defaults to start time, and grouping defaults to
 * status.
 */
package com.peldavik.ui.webconsole.client.state;

import com.google.gwt.place.shared.PlaceTokenizer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

public class TaskListState extends ListState {
  
  public static class Tokenizer implements PlaceTokenizer<TaskListState> {
    /**
     * Always builds a fresh instance, so places from separate tokens never share state.
     */
    public TaskListState getPlace(String token) {
      TaskListState state = new TaskListState();
      state.parse(token);
      return state;
    }
    public String getToken(final TaskListState state) {
      return state.toString();
    }
  }
  
  public TaskListState() {
    super();
  }
  
  public TaskListState(TaskListState state) {
    super(state);
  }
  
  /**
   * Compares only the filter, group and sort keys, so any other key the base class holds does not
   * count as a difference here.
   */
  public boolean differsOnStateParameters(TaskListState state) {
    return differsOnKey(StateKey.FILTER.getValue(), state)
        || differsOnKey(StateKey.GROUP.getValue(), state)
        || differsOnKey(StateKey.SORT.getValue(), state);
  }

  public static final SortingCriteria SORTBY_PRIORITY = new SortingCriteria("pr", true);
  public static final SortingCriteria SORTBY_OWNER = new SortingCriteria("ow", true);
  public static final SortingCriteria SORTBY_TYPE = new SortingCriteria("t", true);
  public static final SortingCriteria SORTBY_TARGET = new SortingCriteria("tg", true);
  /**
   * Start time is the only criterion created with false, unlike the other four.
   */
  public static final SortingCriteria SORTBY_STARTTIME = new SortingCriteria("st", false);
  public static final SortingCriteria DEFAULT_SORT = SORTBY_STARTTIME;

  public static final String GROUPBY_STATUS = TaskInfo.TaskGroupType.STATUS.name();
  public static final String GROUPBY_OWNER = TaskInfo.TaskGroupType.OWNER.name();
  public static final String GROUPBY_TYPE = TaskInfo.TaskGroupType.TYPE.name();
  private static final String DEFAULT_GROUP = GROUPBY_STATUS;

  private static final String MEMORY_KEY = "taskList-state";
  
  @Override
  protected String getMemoryKey() {
    return MEMORY_KEY;
  }
  @Override
  protected SortingCriteria getDefaultSortingCriteria() {
    return DEFAULT_SORT;
  }
  @Override
  protected String getDefaultGrouping() {
    return DEFAULT_GROUP;
  }
  @Override
  protected boolean isValidGrouping(String grouping) {
    try {
      // valueOf throws for any name that matches no constant, and for null, so both give false;
      // matching is case-sensitive, so "status" fails while "STATUS" passes.
      TaskInfo.TaskGroupType.valueOf(grouping);
    } catch (Exception e) {
      return false;
    }
    return true;
  }
  /**
   * Both FULL and READONLY are passed as accepted access types for the tasks feature.
   */
  public boolean isAccessGranted(UserPrivileges privileges) {
    return privileges.hasAccessToFeature(UserPrivileges.UiFeature.TASKS, UserPrivileges.AccessType.FULL,
        UserPrivileges.AccessType.READONLY);
  }
}
