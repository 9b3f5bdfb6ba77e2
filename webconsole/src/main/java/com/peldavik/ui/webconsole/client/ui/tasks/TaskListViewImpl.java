/*
 * Shows tasks as an infinitely scrolled list, either flat or grouped by owner, status or type, and
 * turns user actions into notifications for observers. setData rebuilds the selection and
 * expansion models from the root tasks and hands them to an InfiniteScrollEngine, which calls back
 * here to build group and entry widgets. Later calls (setDetails, setLatestLogs, setLatestHmLog,
 * setSubTaskSummary) only update entries that are currently rendered and copy the same data into
 * taskViewCacheMap. Entries rebuilt on scroll are refilled from that cache. The grouping selector,
 * the toolbar task menu, the options box, groups and entries all report back through the
 * observables below.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.data.TaskRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.state.TaskListState;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedResources;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskViewCacheMap.TaskEntryData;
import com.peldavik.ui.webconsole.client.ui.tasks.group.TaskGroupSwitch;
import com.peldavik.ui.webconsole.client.ui.tasks.group.TaskListGroupByOwner;
import com.peldavik.ui.webconsole.client.ui.tasks.group.TaskListGroupByStatus;
import com.peldavik.ui.webconsole.client.ui.tasks.group.TaskListGroupByType;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionEnabler;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys.OperationOnTask;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionProcessor;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.ExpandPlusButton.Extention;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.Group;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.InfiniteScrollEngine;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.ListExpansion;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OptionsBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.ActionMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.IdAndBoolean;
import com.peldavik.ui.webconsole.client.utils.IdAndValue;
import com.peldavik.ui.webconsole.client.utils.ListSelection;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.tasks.ActionOnTasks;
import com.peldavik.ui.webconsole.shared.tasks.SubTasksSummary;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskGroupType;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskStatusGroup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.inject.Inject;

public class TaskListViewImpl extends GenericListViewImpl implements TaskListView {

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();

  static { // assure that resources are injected
    // Runs once when the class loads, so the stylesheet is in the page before any instance builds
    // widgets.
    CSS.ensureInjected();
  }

  /**
   * Joined with a group id to form the pageable id of that group's block in the list container, as
   * in removeAllButFirstPlacementByPageableId.
   */
  private static final String TASK_PAGEABLE_PREFIX = "task_pageable:::-";

  /**
   * Outbound channels; each add...Observer method below registers on exactly one of them and
   * returns the registration for removal.
   */
  private final Observable<String> expandDetailsObservable = Observable.createObservable();
  private final Observable<List<String>> expandGroupObservable = Observable.createObservable();
  private final Observable<List<String>> collapseAllObservable = Observable.createObservable();
  private final Observable<ActionOnTasks> actionOnTaskObservable =
      Observable.createObservable();
  private final Observable<String> groupByObservable = Observable.createObservable();
  private final Observable<Target> goToTargetObservable = Observable.createObservable();

  // state
  private TaskViewCacheMap taskViewCacheMap;
  /**
   * Group widgets currently rendered, keyed by group id; filled in renderAndSetGroupEntry and
   * cleared on view reset and before a scroll re-render.
   */
  private Map<String, Group> renderedGroupMap;
  /**
   * Task entries currently rendered, keyed by task id; the engine's first/last removal callbacks
   * drop ids so late data updates skip entries that are no longer shown.
   */
  private final Map<String, TaskListEntry> renderedTaskListEntryMap;
  /**
   * Last task list passed to setData; reused by scroll handling and group expansion to re-render
   * without new data.
   */
  private Iterable<TaskInfo> rootTasksToRender;

  private final TenantResolver tenantResolver;
  private final VolumeResolver volumeResolver;
  private final DeviceRepository deviceRepository;
  private final TaskRepository taskRepository;

  /**
   * Selection model keyed by group id, then task id; only tasks accepted by
   * TaskUtils.canBeSelected are entered in setData.
   */
  private final ListSelection taskSelection;
  /**
   * Tracks which groups and items are expanded and how many entries each group shows.
   */
  private final ListExpansion taskExpansion;

  private UserPrivileges userPrivileges;

  // infinite scroll
  private InfiniteScrollEngine<TaskInfo> infiniteScrollEngine;

  // components
  private OptionsBox allTasksOptionsBox;
  /**
   * Assigned after the task menu's handler is registered; that handler reads the field only when a
   * menu value changes.
   */
  private TaskActionProcessor taskActionProcessor;
  private ActionMenu taskMenu;
  private TaskGroupSwitch groupSwitch;

  @Inject
  public TaskListViewImpl(final EventBus eventBus, final TenantResolver tenantResolver,
      final VolumeResolver volumeResolver, final DeviceRepository deviceRepository,
      final TaskRepository taskRepository, final UserPrivileges userPriv) {
    super(eventBus);

    this.tenantResolver = tenantResolver;
    this.volumeResolver = volumeResolver;
    this.deviceRepository = deviceRepository;
    this.taskRepository = taskRepository;
    this.userPrivileges = userPriv;

    this.taskSelection = new ListSelection();
    this.taskExpansion = new ListExpansion();

    this.taskViewCacheMap = new TaskViewCacheMap();
    this.renderedTaskListEntryMap = new HashMap<>();
    this.renderedGroupMap = new HashMap<>();

    // Built in the constructor because the engine's callbacks need the list container and this
    // instance's maps.
    this.infiniteScrollEngine = createInfiniteScrollEngine();

    groupSwitch = new TaskGroupSwitch();
    groupSwitch.addStyleName(SharedResources.CSS.groupSwitch());

    groupSwitch.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        // Publishes the chosen grouping as its string value; the view itself does not regroup here
        // and waits for the next setData.
        groupByObservable.notifyObservers(groupSwitch.getSelectedValueAsString());
        groupSwitch.setFocus(false);
      }
    });
    super.addToolsWidget(groupSwitch);

    this.taskMenu = createTaskActionMenu();
    this.taskMenu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
      @Override
      public void onValueChange(ValueChangeEvent<MenuKey> event) {
        // Applies the chosen menu key to every currently selected task id.
        taskActionProcessor.processAction(event.getValue(), taskSelection.getSelection());
      }
    });
    super.addToolsWidget(taskMenu);

    taskActionProcessor = new TaskActionProcessor();
    taskActionProcessor.addActionOnTasksObserver(new Observer<ActionOnTasks>() {
      @Override
      public void update(ActionOnTasks value) {
        actionOnTaskObservable.notifyObservers(value);
        // After any action is published the whole selection is cleared, so the next action starts
        // from nothing selected.
        setAllSelected(false);
      }
    });
    taskActionProcessor.addGoToTargetObserver(new Observer<Target>() {
      @Override
      public void update(Target value) {
        goToTargetObservable.notifyObservers(value);
      }
    });

    // Re-applies access rights each time privileges are set: the menu and the select-all box need
    // FULL access, the expand button FULL or READONLY. allTasksOptionsBox exists only once
    // generateListHeader has run.
    eventBus.addHandler(UserPrivilegesSetEvent.TYPE, new UserPrivilegesSetEvent.Handler() {
      @Override
      public void onSet(UserPrivilegesSetEvent taskPrivEvent) {
        taskMenu.setVisible(userPriv.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL));
        allTasksOptionsBox.enableSelectionBox(
            userPriv.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL));
        allTasksOptionsBox.enableExpandButton(userPriv.hasAccessToFeature(UiFeature.TASKS,
            AccessType.FULL, AccessType.READONLY));
      }
    });
  }

  @Override
  public HandlerRegistration addGroupBy(Observer<String> observer) {
    return groupByObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addExpandTaskObserver(Observer<String> observer) {
    return expandDetailsObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addExpandGroupObserver(Observer<List<String>> observer) {
    return expandGroupObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addCollapseAllObserver(Observer<List<String>> observer) {
    return collapseAllObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addActionOnTasksObserver(Observer<ActionOnTasks> observer) {
    return actionOnTaskObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  /**
   * Handles one data refresh: rebuild selection and expansion models, update the header checkbox,
   * then either show the empty label or render through the engine and refresh the action
   * processor's task map.
   */
  @Override
  public void setData(List<TaskInfo> tasks, String groupBy, Map<String, Integer> groupEntryNumberMap,
      boolean newTaskListAfterFilterEvent) {
    this.groupSwitch.setSelectedValue(groupBy);
    this.rootTasksToRender = tasks;

    //populate taskSelection entries
    final Map<String, Set<String>> idMap = new HashMap<>();
    final Set<String> groupIdSet = new HashSet<>();
    Set<String> itemIdSet;

    for (TaskInfo taskinfo : this.rootTasksToRender) {
      // Every task's group id is recorded, even when the task cannot be selected, so expansion
      // knows all groups.
      final String groupId = taskinfo.extractGroupIdByGroupType(groupSwitch.getSelectedGroupType());
      groupIdSet.add(groupId);
      // Unselectable tasks are left out of idMap. A group whose tasks are all unselectable then
      // has no entry there, while it still appears in groupIdSet.
      if (!TaskUtils.canBeSelected(taskinfo.getTaskStatusGroup())) {
        continue;
      }
      itemIdSet = idMap.get(groupId);
      if (itemIdSet == null) {
        itemIdSet = new HashSet<String>();
        idMap.put(groupId, itemIdSet);
      }
      itemIdSet.add(taskinfo.getTaskId());
    }

    taskSelection.setData(Collections.unmodifiableMap(idMap));
    taskExpansion.setData(Collections.unmodifiableSet(groupIdSet), groupEntryNumberMap);

    // update header
    allTasksOptionsBox.setSelectionBoxValue(taskSelection.getAllState());

    // switch grouping - clear list and show no tasks if necessary
    if (!this.rootTasksToRender.iterator().hasNext()) {
      // An empty list resets the view and scroll position and shows only the "No tasks." label;
      // the engine and action processor are not touched on this path.
      reset();
      resetScroll();
      super.addListWidget(new Label(MESSAGES.noTasks()));
      return;
    }

    // clear list if needed
    if (newTaskListAfterFilterEvent) {
      // Only after a filter change does the engine get the complete id set and group ids for the
      // current grouping; otherwise render works on the layout it already has.
      infiniteScrollEngine.processOnNewData(this.rootTasksToRender,
          taskRepository.getCompleteDataMap(this.groupSwitch.getSelectedGroupType()).keySet(),
          this.taskRepository.getGroupIds(this.groupSwitch.getSelectedGroupType()));
    }
    // Renders at least the part of the list the engine decides is needed for the current position.
    infiniteScrollEngine.render(this.rootTasksToRender);

    // set taskActionProcessor map
    taskActionProcessor.setProcessor(
        taskRepository.getCompleteDataMap(this.groupSwitch.getSelectedGroupType()));
  }

  @Override
  public void setDetails(List<TaskInfo> tasks, Set<String> expandedIds) {
    taskExpansion.setExpandedItems(expandedIds);
    TaskGroupType selectedGroupType = groupSwitch.getSelectedGroupType();
    // Only the three known grouping types are accepted; any other value throws instead of leaving
    // entries in an undefined state.
    switch (selectedGroupType) {
      case OWNER:
      case STATUS:
      case TYPE:
        // Header expand button reflects whether any group or item of the current grouping is
        // expanded.
        allTasksOptionsBox.setExpandButtonValue(
            taskExpansion.isAnyGroupOrItemExpandedExpanded(selectedGroupType.name()));
        // set expansion for each rendered item
        for (Entry<String, TaskListEntry> entry : renderedTaskListEntryMap.entrySet()) {
          // A null expandedIds collapses every rendered entry.
          if (expandedIds != null && expandedIds.contains(entry.getKey())) {
            entry.getValue().setExpanded(true);
            // cache task to render immediately when we hit on task type again
            for (TaskInfo taskinfo : tasks) {
              if (taskinfo.getTaskId().equals(entry.getKey())) {
                final TaskListEntry itemToRender = renderedTaskListEntryMap.get(taskinfo.getTaskId());
                if (itemToRender == null) {
                  continue;
                }
                itemToRender.setDetails(taskinfo, null);
                taskViewCacheMap.putRootTask(entry.getKey(), taskinfo);
                // Task ids are unique per entry, so the scan over tasks stops at the first match.
                break;
              }
            }
          } else {
            entry.getValue().setExpanded(false);
            taskViewCacheMap.putRootTask(entry.getKey(), null);
          }
        }
        return;
      default:
        throw new IllegalStateException("Unknown task group type: " + selectedGroupType);
    }
  }

  @Override
  public void setLatestHmLog(AuditEvent hmEvent) {
    if (hmEvent == null) {
      return;
    }
    final String subjectId = hmEvent.getSubjectId();
    final TaskListEntry itemToRender = renderedTaskListEntryMap.get(subjectId);
    if (itemToRender == null) {
      return;
    }
    itemToRender.setLatestHmLog(hmEvent);
    taskViewCacheMap.putHmEvent(subjectId, hmEvent);
  }

  @Override
  public void setLatestLogs(List<AuditEvent> logs) {
    if (logs == null) {
      return;
    }
    for (AuditEvent event : logs) {
      final String subjectId = event.getSubjectId();
      final TaskListEntry itemToRender = renderedTaskListEntryMap.get(subjectId);
      if (itemToRender == null) {
        continue;
      }
      itemToRender.setLatestLog(event);
      taskViewCacheMap.putEvent(subjectId, event);
    }
  }

  @Override
  public void setSubTaskSummary(SubTasksSummary taskSummary) {
    final TaskInfo rootTaskForSummary = (TaskInfo) taskRepository.getCompleteDataMap(
        groupSwitch.getSelectedGroupType()).get(taskSummary.getRootTaskId());
    if (rootTaskForSummary == null) {
      return;
    }

    final TaskListEntry parentTask = renderedTaskListEntryMap.get(rootTaskForSummary.getTaskId());
    if (parentTask == null) {
      return;
    }
    // A null TaskInfo with a summary updates only the sub-task part of the entry's details.
    parentTask.setDetails(null, taskSummary);
    // add data to cache
    taskViewCacheMap.putSubTasksSummary(taskSummary.getRootTaskId(), taskSummary);
  }

  @Override
  public void manageScrollEvent() {
    // Lets the engine render more entries if the scroll position requires it, using the same root
    // tasks from the last setData.
    infiniteScrollEngine.maybeRenderOnScrollEvent(this.rootTasksToRender);
  }

  @Override
  public void manageViewCache(boolean cleanAll) {
    if (cleanAll) {
      taskViewCacheMap.clear();
      return;
    }
    taskViewCacheMap.removeOutdated(getViewPortIdSet());
  }

  @Override
  public Set<String> getViewPortIdSet() {
    return getListContainer().getViewPortIdSet();
  }

  @Override
  protected ListTabHeader generateListHeader() {
    final Widget allObjectsEntry = createAllAlertsOptionBox();
    final ListTabHeader tableHeader = new ListTabHeaderBuilder()
            // cell with total number of tasks
            .addCell("", 91, allObjectsEntry)
            .addCell(MESSAGES.titlePanelLabelPriority(), 138, new HeaderSortState.Builder()
                    .sortKey(TaskListState.SORTBY_PRIORITY.getSortKey())
                    .isActive(TaskListState.SORTBY_PRIORITY == TaskListState.DEFAULT_SORT)
                    .isAscending(TaskListState.SORTBY_PRIORITY.isAscending())
                    .build()
                )
                .addCell(MESSAGES.titlePanelLabelOwner(), 140, new HeaderSortState.Builder()
                    .sortKey(TaskListState.SORTBY_OWNER.getSortKey())
                    .isActive(TaskListState.SORTBY_OWNER == TaskListState.DEFAULT_SORT)
                    .isAscending(TaskListState.SORTBY_OWNER.isAscending())
                    .build()
                )
                .addCell(MESSAGES.titlePanelLabelTaskType(), 527, new HeaderSortState.Builder()
                    .sortKey(TaskListState.SORTBY_TYPE.getSortKey())
                    .isActive(TaskListState.SORTBY_TYPE == TaskListState.DEFAULT_SORT)
                    .isAscending(TaskListState.SORTBY_TYPE.isAscending())
                    .build()
                )
                .addCell(MESSAGES.titlePanelLabelProgress(), 300, new HeaderSortState.Builder()
                    .sortKey(TaskListState.SORTBY_STARTTIME.getSortKey())
                    .isActive(TaskListState.SORTBY_STARTTIME == TaskListState.DEFAULT_SORT)
                    .isAscending(TaskListState.SORTBY_STARTTIME.isAscending())
                    .build()
                )
            .addCell("", 200)
            .createTableHeader();
    return tableHeader;
  }

  @Override
  protected void handleViewReset() {
    taskViewCacheMap.clear();
    renderedGroupMap.clear();
    renderedTaskListEntryMap.clear();
  }

  @Override
  protected void setAllSelected(boolean selected) {
    taskSelection.selectAll(selected);
    // select all group entries
    if (groupSwitch.isGrouped()) {
      for (Group group : renderedGroupMap.values()) {
        group.setGroupSelected(CheckboxState.parse(selected));
      }
    }
    for (Entry<String, TaskListEntry> entry : renderedTaskListEntryMap.entrySet()) {
      entry.getValue().setSelected(selected);
    }
    allTasksOptionsBox.setSelectionBoxValue(CheckboxState.parse(selected));
  }

  @Override
  protected String filterHelpText() {
    return TaskFilter.MESSAGES.filterHelpText();
  }

  /**
   * Wires one group widget to the expansion and selection models and to the action processor. Its
   * initial expansion comes from the expansion model: a count of 1 means expanded, any other count
   * collapsed, and null passes null, leaving the choice to the group.
   */
  private void setupGroupWidget(final Group group, final TaskGroupType groupType) {
    Integer showCount = taskExpansion.determineNumberOfEntriesToShowInGroup(group.getGroupId());
    group.setGroupExpanded(showCount == null ? null : showCount == 1);
    // Stores back the group's effective expanded state, which may be the group's own default when
    // showCount was null.
    taskExpansion.setExpandedGroup(groupType.name(), group.getGroupId(), group.isGroupExpanded());

    // update header
    allTasksOptionsBox.setExpandButtonValue(
        taskExpansion.isAnyGroupOrItemExpandedExpanded(groupType.name()));
    group.setGroupSelected(taskSelection.getGroupState(group.getGroupId()));

    group.addExpandGroupPanelObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean isExpanded) {
        // Records the new state. Non-default tracking compares the group's default (1 or 0) with
        // the new state (1 or 0); for example, a default-collapsed group being expanded gives 0
        // versus 1.
        taskExpansion.setExpandedGroup(groupType.name(), group.getGroupId(), isExpanded);
        taskExpansion.updateNonDefaultStateGroupMapEntry(groupType.name(),
            group.getGroupId(), group.isDefaultGroupExpanded() ? 1 : 0, isExpanded ? 1 : 0);
        if (!isExpanded) {
          // set default state for group header widget. It has affects on particular tasks visibility.
          group.setGroupExpanded(isExpanded);
          // clear current group wrap because of different number of expanded task taskListEntry
          getListContainer().removeAllButFirstPlacementByPageableId(TASK_PAGEABLE_PREFIX + group.getGroupId());
        }
        // Re-renders from the stored root tasks so the changed group is laid out again.
        infiniteScrollEngine.render(rootTasksToRender);
        // notify about groups in non-default state
        expandGroupObservable.notifyObservers(taskExpansion.getNonDefaultStateGroups());
      }
    });

    group.addGroupSelectedObserver(new Observer<Boolean>() {

      @Override
      public void update(Boolean selected) {
        // Uses the repository's task ids for the group, not only the rendered ones. Selection
        // changes in the model for the whole group, and the checkbox is set only on entries
        // currently rendered.
        final Collection<String> taskIds = taskRepository.getTaskIdsForGroup(
            groupSwitch.getSelectedGroupType(), group.getGroupId());
        if (taskIds == null) {
          // no tasks for group
          return;
        }
        taskSelection.selectGroup(group.getGroupId(), selected);
        allTasksOptionsBox.setSelectionBoxValue(taskSelection.getAllState());
        for (String taskId : taskIds) {
          final TaskListEntry itemToRender = renderedTaskListEntryMap.get(taskId);
          if (itemToRender != null) {
            itemToRender.setSelected(selected);
          }
        }
      }
    });

    group.addMenuOpenObserver(new Observer<Boolean>() {

      @Override
      public void update(Boolean value) {
        // Forwards menu open and close so list refreshes can be held while a group menu is open.
        holdRefreshListObservable.notifyObservers(value);
      }
    });

    group.addGroupMenuActionObserver(new Observer<IdAndValue<MenuKey>>() {

      @Override
      public void update(IdAndValue<MenuKey> value) {
        // Group menu actions are applied to the group's id, not to the task selection.
        taskActionProcessor.processAction(value.getValue(), value.getId());
      }
    });
  }

  /**
   * Creates and wires an entry for one task and registers it in renderedTaskListEntryMap,
   * replacing any earlier entry with the same task id.
   */
  private TaskListEntry createTaskEntry(final TaskInfo task) {
    final TaskListEntry item = new TaskListEntry(userPrivileges, tenantResolver, volumeResolver,
        deviceRepository);

    item.setSelected(taskSelection.isItemSelected(task.getTaskId()));
    item.addTaskSelected(new Observer<IdAndBoolean>() {
      @Override
      public void update(IdAndBoolean itemEvent) {
        taskSelection.selectItem(itemEvent.getId(), itemEvent.getValue());
        final String groupId = task.extractGroupIdByGroupType(groupSwitch.getSelectedGroupType());
        if (groupSwitch.isGrouped()) {
          // When grouped, the task's group widget is expected to be rendered, since the entry is
          // shown inside it.
          renderedGroupMap.get(groupId).setGroupSelected(taskSelection.getGroupState(groupId));
        }
        allTasksOptionsBox.setSelectionBoxValue(taskSelection.getAllState());
      }
    });
    item.addTaskExpanded(new Observer<IdAndBoolean>() {
      @Override
      public void update(IdAndBoolean itemEvent) {
        // if it collapses task then remove data from cache
        if (!itemEvent.getValue()) {
          final TaskEntryData data = taskViewCacheMap.get(itemEvent.getId());
          if (data != null) {
            data.removeDetailsViewData();
          }
        }
        expandDetailsObservable.notifyObservers(itemEvent.getId());
      }
    });
    item.addGoToTargetObserver(new Observer<Target>() {

      @Override
      public void update(Target value) {
        goToTargetObservable.notifyObservers(value);
      }
    });
    item.addMenuActionObserver(new Observer<MenuKey>() {

      @Override
      public void update(MenuKey value) {
        // Entry menu actions apply only to this entry's task, ignoring the list selection.
        taskActionProcessor.processAction(value, task.getTaskId());
      }
    });
    item.addMenuOpenObserver(new Observer<Boolean>() {

      @Override
      public void update(Boolean value) {
        holdRefreshListObservable.notifyObservers(value);
      }
    });

    renderedTaskListEntryMap.put(task.getTaskId(), item);
    return item;
  }

  private ActionMenu createTaskActionMenu() {
    // Builds the toolbar "Task" menu. Entries are recomputed from the current selection and the
    // complete task map on each call to generateMenuEntries.
    return new ActionMenu(MESSAGES.task(), true) {

      @Override
      protected List<MenuEntry> generateMenuEntries() {

        // The enabler decides which of cancel, retry and resume apply to the selected tasks; each
        // entry is shown and only its enabled flag changes.
        TaskActionEnabler cachedActionEnabler = TaskActionEnabler.getEnabler(taskSelection.getSelection(),
            taskRepository.getCompleteDataMap(groupSwitch.getSelectedGroupType()));

        List<MenuEntry> menuEntries = Lists.newArrayList();
        // add cancel operation
        menuEntries.add(new MenuEntry(OperationOnTask.CANCEL,
            TaskActionProcessor.MESSAGES.cancel() + SharedMessages.MESSAGES.elipsis(),
            cachedActionEnabler.hasCancelSelection()));
        // add retry operation
        menuEntries.add(new MenuEntry(OperationOnTask.RETRY,
            TaskActionProcessor.MESSAGES.retry() + SharedMessages.MESSAGES.elipsis(),
            cachedActionEnabler.hasRetrySelection()));
        // add resume operation
        menuEntries.add(new MenuEntry(OperationOnTask.RESUME,
            TaskActionProcessor.MESSAGES.resume() + SharedMessages.MESSAGES.elipsis(),
            cachedActionEnabler.hasResumeSelection()));
        return menuEntries;
      }
    };
  }

  /**
   * Creates the header options box and stores it in allTasksOptionsBox, which the privileges
   * handler, setData and selection code rely on.
   */
  private Widget createAllAlertsOptionBox() {
    allTasksOptionsBox = new OptionsBox(Extention.COLLAPSE);
    allTasksOptionsBox.addStyleName(APPStyle.getCss().totalListOptionsBox());
    allTasksOptionsBox.addSelectBoxObserver(new Observer<Boolean>() {

      @Override
      public void update(Boolean selected) {
        // The header checkbox selects or clears every task through setAllSelected.
        setAllSelected(selected);
      }
    });

    allTasksOptionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean isExpand) {
        // Only the collapse direction is handled here; setting the button to expanded triggers
        // nothing in this observer.
        if (!isExpand) {
          /**** COLLAPSE ALL ****/
          final TaskGroupType currentTaskGroupType = groupSwitch.getSelectedGroupType();
          allTasksOptionsBox.setExpandButtonValue(false);
          //for grouping all
          if (groupSwitch.isGrouped()) {
            // collapse all groups and tasks in groups
            final List<String> groupIdList =
                taskExpansion.collapseGroupWithItems(currentTaskGroupType.name());
            // When grouped, every group of the current grouping is collapsed with its items, and
            // observers receive the collapsed group ids.
            collapseAllObservable.notifyObservers(groupIdList);
          }
          //for None
          else {
            // collapse only tasks
            taskExpansion.collapseItems();
            // Without grouping only items are collapsed, and observers receive null instead of a
            // group list.
            collapseAllObservable.notifyObservers(null);
          }
        }
      }
    });
    return allTasksOptionsBox;
  }

  /**
   * Adapts the generic scroll engine to tasks: ids come from TaskInfo, widgets are built by the
   * methods below, and the rendered-entry map is kept in step with what the engine removes.
   */
  private InfiniteScrollEngine<TaskInfo> createInfiniteScrollEngine() {
    return new InfiniteScrollEngine<TaskInfo>(getListContainer(), TASK_PAGEABLE_PREFIX) {

      @Override
      protected String defineGroupId(TaskInfo item) {
        // Group ids depend on the grouping selected at call time, so switching grouping changes
        // how the same tasks are grouped.
        return item.extractGroupIdByGroupType(groupSwitch.getSelectedGroupType());
      }

      @Override
      protected String defineItemId(TaskInfo item) {
        return item.getTaskId();
      }

      @Override
      protected void onFirstElementRemove(String itemId) {
        renderedTaskListEntryMap.remove(itemId);
      }

      @Override
      protected void onLastElementRemove(String itemId) {
        renderedTaskListEntryMap.remove(itemId);
      }

      @Override
      protected boolean hasGroupHeader() {
        return groupSwitch.isGrouped();
      }

      @Override
      protected boolean isToHideItemsOfPageableWidget(String groupId, TaskInfo item) {
        Integer entriesShowNumber = taskExpansion.determineNumberOfEntriesToShowInGroup(groupId);
        if (entriesShowNumber == null) {
          return !isGroupDefaultExpanded(groupId, item);
        }
        return entriesShowNumber != 1;
      }

      @Override
      protected Widget renderAndSetGroupEntry(String groupId, TaskInfo item) {
        final TaskGroupType selectedGroupType = groupSwitch.getSelectedGroupType();
        // The default expanded flag is taken from the first task the engine passes for the group.
        final boolean expanded = isGroupDefaultExpanded(groupId, item);

        switch (selectedGroupType) {
          case OWNER:
            final TaskListGroupByOwner owner =
                new TaskListGroupByOwner(groupId, item, expanded, userPrivileges);
            renderedGroupMap.put(groupId, owner);
            owner.setSummary(taskRepository.getGroupSummaryById(selectedGroupType, groupId));
            setupGroupWidget(owner, selectedGroupType);
            return owner;
          case STATUS:
            final TaskListGroupByStatus status =
                new TaskListGroupByStatus(groupId, item, expanded, userPrivileges);
            renderedGroupMap.put(groupId, status);
            status.setSummary(taskRepository.getGroupSummaryById(selectedGroupType, groupId));
            setupGroupWidget(status, selectedGroupType);
            return status;
          case TYPE:
            final TaskListGroupByType type =
                new TaskListGroupByType(groupId, item, expanded, userPrivileges);
            renderedGroupMap.put(groupId, type);
            type.setSummary(taskRepository.getGroupSummaryById(selectedGroupType, groupId));
            setupGroupWidget(type, selectedGroupType);
            return type;
          default:
            throw new IllegalStateException("Unknown task group type: " + selectedGroupType);
        }
      }

      @Override
      protected Widget renderAndSetItemEntry(String itemId, TaskInfo item) {
        final TaskListEntry taskListEntry = createTaskEntry(item);
        taskListEntry.setData(item);
        // Selection is read from the model after setData, since the model, not the widget, holds
        // the state across re-renders.
        taskListEntry.setSelected(taskSelection.isItemSelected(item.getTaskId()));

        final TaskEntryData taskFromCache = taskViewCacheMap.get(item.getTaskId());
        if (taskFromCache != null) {
          final TaskInfo rootTask = taskFromCache.getRootTask();
          final SubTasksSummary subTasksSummary = taskFromCache.getSubTasksSummary();
          final AuditEvent event = taskFromCache.getEvent();
          final AuditEvent hmEvent = taskFromCache.getHmEvent();

          boolean expanded = taskExpansion.isItemExpanded(item.getTaskId());
          taskListEntry.setExpanded(expanded);

          if (expanded) {
            taskListEntry.setDetails(rootTask, null);
            if (subTasksSummary != null) {
              taskListEntry.setDetails(null, subTasksSummary);
            }
            if (event != null) {
              taskListEntry.setLatestLog(event);
            }
            if (hmEvent != null) {
              taskListEntry.setLatestHmLog(hmEvent);
            }
          }
        } else {
          taskListEntry.setExpanded(false);
        }
        return taskListEntry;
      }

      @Override
      protected void afterProcessOnNewData() {
        // nothing to do
      }

      @Override
      protected void beforeRenderOnScrollPosition() {
        // The maps are emptied before a scroll-position render; the render callbacks then fill
        // them again with only the widgets it creates.
        renderedGroupMap.clear();
        renderedTaskListEntryMap.clear();
      }
    };
  }

  /**
   * Returns true only when the filter box is non-empty and contains "ID:". For every listed status
   * group it returns false, and an unlisted status group throws.
   */
  private boolean isGroupDefaultExpanded(String groupId, TaskInfo item) {
    if (!filterBoxIsEmpty() && filterBoxContains("ID:", false)) {
      return true;
    }
    TaskStatusGroup statusGroup = item.getTaskStatusGroup();
    switch (statusGroup) {
      case CANCELED:
      case CANCELING:
      case FINISHED:
      case FINISHED_WITH_ERRORS:
      case SCHEDULED:
      case QUEUED:
        return false;
      case FAILED:
      case RUNNING:
      case LONG_RUNNING:
        return false;
      default:
        throw new IllegalStateException("Unknown task status group: " + statusGroup);
    }
  }

  public interface WidgetMessages extends Messages {
    @DefaultMessage("task UUID")
    @LocalizableResource.Description("Label for taskUUID in title panel")
    String titlePanelLabelTaskUuid();

    @DefaultMessage("State")
    @LocalizableResource.Description("Label for task state in title panel")
    String titlePanelLabelTaskState();

    @DefaultMessage("Priority")
    @LocalizableResource.Description("Label for task priority in title panel")
    String titlePanelLabelPriority();

    @DefaultMessage("Owner")
    @LocalizableResource.Description("Label for task owner in title panel")
    String titlePanelLabelOwner();

    @DefaultMessage("Task type")
    @LocalizableResource.Description("Label for task type in title panel")
    String titlePanelLabelTaskType();

    @DefaultMessage("Status")
    @LocalizableResource.Description("Label for task progress in title panel")
    String titlePanelLabelProgress();

    @DefaultMessage("Start time")
    @LocalizableResource.Description("Label for task start time in title panel")
    String titlePanelLabelTaskStartTime();

    @DefaultMessage("No tasks.")
    @LocalizableResource.Description("Message indicating that the list of tasks is empty.")
    String noTasks();

    @DefaultMessage("Task")
    @LocalizableResource.Description("Title for menu")
    String task();
  }

  /**
   * ClientBundle supplying this view's stylesheet; its Css interface declares no class-name
   * accessors.
   */
  public interface Resources extends ClientBundle {

    @Source("css/TaskListViewImpl.css")
    Css css();

    interface Css extends CssResource {
    }
  }
}
