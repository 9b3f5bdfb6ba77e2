/*
 * Shows the console's list of root tasks. TaskDataCache fetches the tasks, they are filtered by
 * the URL-form filter, sorted by the group key and then by the chosen sort key, and passed to
 * TaskListView. Each user action in the view (group, filter, sort, expand, collapse) copies the
 * current place into a new TaskListState and navigates to it. onNewApplicationState then takes
 * that state and calls refresh, unless doNotRefreshOnStateChange is set, in which case it clears
 * the flag and skips once. For expanded tasks, separate RPCs fetch latest audit events, the latest
 * HealthManager log and subtask summaries. start must run before onStop or a manual refresh,
 * because start creates the timers and registrations those paths use.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.data.TaskDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.events.DataChangeEvent;
import com.peldavik.ui.webconsole.client.state.TaskListState;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskFilter;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.MultiComparator;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.AuditLogRequest;
import com.peldavik.ui.webconsole.shared.events.GetLatestEventRequest;
import com.peldavik.ui.webconsole.shared.tasks.ActionOnTasks;
import com.peldavik.ui.webconsole.shared.tasks.GetTaskListRequest;
import com.peldavik.ui.webconsole.shared.tasks.SubTasksSummary;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class TaskListPresenter extends AbstractListPresenter {

    enum TaskExpandState {
        AUTO_EXPANDED,
        MANUALLY_COLLAPSED
    }

    /**
     * Passed to the cache with every request and to hasDataStateChanged, and set as the caller of
     * fired DataChangeEvents, so the handler registered in start can skip events this presenter
     * fired itself.
     */
    private static final String CALLER_ID = TaskListPresenter.class.getSimpleName();
    // Interval of the automatic refresh
    private static final int ENTRY_TTL_MS = 30000;
    /**
     * Delay before a canceled request is handled
     */
    private static final int DELAY_BETWEEN_CANCELED_REQUEST_MS = 20;
    private final TaskListView view;
    private final IsWidget mainPageWidget;
    private final TaskDataCache taskData;
    private final XssuiServiceAsync rpcService;
    private final RpcErrorHandler rpcErrorHandler;
    private final UserPrivileges userPrivileges;
    /**
     * Set only by onNewApplicationState; refresh does nothing while it is still null.
     */
    private TaskListState currentState;
    /**
     * State seen at the last needViewReset call; null means nothing has been rendered yet, which
     * forces a view reset.
     */
    @Nullable
    private TaskListState previousState;

    /**
     * Created anew by autoRefresh on each start, re-armed by the manual refresh observer, and
     * cancelled in onStop.
     */
    private Timer autoRefreshTimer;
    // Time to wait before processing a canceled request
    private Timer canceledRequestHandlingTimer;
    private VolumeResolver volumeResolver;

    /**
     * Set after a successful task action so the next needViewReset reports true; needViewReset
     * clears it again.
     */
    private boolean forceRender;
    /**
     * Mirrors the view's hold toggle; while true, refresh returns at once, whether the timer, an
     * event or the user called it.
     */
    private boolean holdRefresh;
    /**
     * Last filtered and sorted list handed to the view; reused by requestAndSetDetails so
     * expanding a task needs no list refetch.
     */
    private List<TaskInfo> tasksToRender;
    private Map<String /* taskID */, TaskExpandState> taskExpandStateByTaskIdMap;
    /**
     * Non-null means the DataChangeEvent handler is registered; start checks it so a repeated
     * start adds no second handler, and onStop nulls it so the next start registers again.
     */
    private HandlerRegistration dataChangedEventHandler;
    private HandlerRegistration scrollHandler;
    /**
     * Debounces window scrolling, see startScrollHandler.
     */
    private Timer scrollTimer;
    /**
     * Delay before a window scroll event is handled
     */
    private static final int SCROLL_DELAY_MS = 80;

    private EventBus eventBus;

    /**
     * One-shot suppression of list refetching. The expand observers set it before goTo so the
     * resulting onNewApplicationState consumes it instead of refreshing. The scroll handler also
     * holds it true until the scroll timer fires, and refresh skips fetching while it is set.
     */
    protected boolean doNotRefreshOnStateChange;

    // User name of the health manager in the audit log
    private static final String HEALTH_MANAGER_AUDIT_LOG_USER_NAME = "HealthManager";

    /**
     * Wires the view observers. Most of them build a new TaskListState from the current place,
     * which they cast to TaskListState, change one field and call goTo. The refresh then follows
     * from onNewApplicationState, so the place stays the single record of grouping, filter, sort
     * and expansion.
     */
    @Inject
    public TaskListPresenter(final TaskListView view,
           @TaskListView.TaskListWidget final IsWidget mainPageWidget,
                             TaskDataCache taskData,
                             XssuiServiceAsync rpcService,
                             final VolumeResolver volumeResolver,
                             GoToTargetObserver observer,
                             final PlaceController placeController,
                             UserPrivileges userPrivileges,
                             RpcErrorHandler rpcErrorHandler) {
        this.view = view;
        this.mainPageWidget = mainPageWidget;
        this.taskData = taskData;
        this.rpcService = rpcService;
        this.rpcErrorHandler = rpcErrorHandler;
        this.userPrivileges = userPrivileges;

        this.volumeResolver = volumeResolver;
        this.taskExpandStateByTaskIdMap = Maps.newHashMap();

        // Its run only cancels the timer itself; onCancelled schedules it
        // DELAY_BETWEEN_CANCELED_REQUEST_MS out, and onSuccess cancels any run still pending.
        this.canceledRequestHandlingTimer = new Timer() {
            @Override
            public void run() {
                this.cancel();
            }
        };

        view.addHoldRefreshListObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean value) {
                holdRefresh = value;
            }
        });
        // Storing a new group in the state leads to a full refresh through onNewApplicationState.
        view.addGroupBy(new Observer<String>() {
            @Override
            public void update(String criteria) {
                TaskListState newState = new TaskListState((TaskListState) placeController.getWhere());
                newState.setGroup(criteria);
                placeController.goTo(newState);
            }
        });
        // Toggles one task id in the expanded set, for example {a, b} with b becomes {a}, and with
        // c becomes {a, b, c}. The flag stops the state change from refetching the whole list, and
        // only the details of expanded tasks are requested again. requestAndSetDetails reads the
        // ids from currentState, not from this local state.
        view.addExpandTaskObserver(new Observer<String>() {
            @Override
            public void update(String id) {
                TaskListState state = new TaskListState((TaskListState) placeController.getWhere());
                Set<String> expandedIds = state.getExpandedEntries();
                if (expandedIds.contains(id)) {
                    expandedIds.remove(id);
                } else {
                    expandedIds.add(id);
                }
                doNotRefreshOnStateChange = true;
                state.setExpandedEntries(new ArrayList<>(expandedIds));
                placeController.goTo(state);
                requestAndSetDetails(view.getViewPortIdSet(), true);
            }
        });

        // Replaces the whole list of expanded groups with the given names, again without
        // refetching the list.
        view.addExpandGroupObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> groupNames) {
               TaskListState state = new TaskListState((TaskListState) placeController.getWhere());
               state.setExpandedGroups(groupNames);
               doNotRefreshOnStateChange = true;
               placeController.goTo(state);
               requestAndSetDetails(view.getViewPortIdSet(), false);
            }
        });
        // Clears all expanded tasks and, when names are given, sets the expanded groups. No
        // suppression flag is set here, so the state change triggers a normal refresh.
        view.addCollapseAllObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> groupNames) {
                TaskListState state = new TaskListState((TaskListState) placeController.getWhere());
                state.setExpandedEntries(new ArrayList<String>());
                if (groupNames != null) {
                    state.setExpandedGroups(groupNames);
                }
                placeController.goTo(state);
            }
        });
        view.addFilterObserver(new Observer<FilterAction>() {
            @Override
            public void update(FilterAction filterAction) {
                TaskListState state = new TaskListState((TaskListState) placeController.getWhere());
                // The text typed by the user is stored in URL form; refresh reads it back with
                // parseUrlFormat and also sends it to view.setFilter.
                state.setFilter(TaskFilter.parseTextFormat(filterAction.getValue()).toUrlFormat());
                placeController.goTo(state);
            }
        });

        view.addSortByObserver(new Observer<SortingCriteria>() {
            @Override
            public void update(SortingCriteria criteria) {
                TaskListState state = new TaskListState((TaskListState) placeController.getWhere());
                state.setSortCriteria(criteria);
                placeController.goTo(state);
            }
        });
        // Rescheduling after the manual refresh restarts the 30 s countdown, so the next automatic
        // refresh comes a full interval later.
        view.addRefreshObserver(new Observer<Boolean>() {
         @Override
         public void update(Boolean quiet) {
            refresh(quiet);
            autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
         }
        });
        view.addActionOnTasksObserver(new Observer<ActionOnTasks>() {
            @Override
            public void update(ActionOnTasks action) {
               processActionOnTasks(action);
            }
        });

        view.addGoToTargetObserver(observer);
    }

    /**
     * eventBus is stored before the refresh at the end because the success path fires a
     * DataChangeEvent on it. super.start is called before that refresh, which returns early when
     * isActive() is false. The handler is registered only when none is held, but the auto-refresh
     * timer and the scroll handler are created on every start.
     */
    public void start(final AcceptsOneWidget panel, EventBus eventBus) {
        this.eventBus = eventBus;
        panel.setWidget(mainPageWidget);
        super.start();
        if (dataChangedEventHandler == null) {
           dataChangedEventHandler = eventBus.addHandler(DataChangeEvent.TYPE,
              new DataChangeEvent.Handler() {
                 @Override
                 public void onDataChange(DataChangeEvent event) {
                    // ignore events fired by this presenter itself
                    if (event.getCallerId().equals(CALLER_ID)) {
                       return;
                    }
                    // Only task-state changes from other callers lead to a quiet refresh; other
                    // data types are ignored.
                    if (event.getDataType() == DataChangeEvent.DataType.TASK_STATE) {
                       refresh(true);
                    }
                 }
              });
        }

        view.resetSelection();
        view.resetScroll();
        autoRefresh();
        startScrollHandler();
        refresh(false);
    }

    /**
     * The place is cast to TaskListState without a check. When access is denied the view is
     * emptied and the suppression flag is left as it was. Otherwise a set flag is consumed here,
     * so exactly one state change skips its refresh.
     */
    @Override
    public void onNewApplicationState(Place place) {
        currentState = (TaskListState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        if (doNotRefreshOnStateChange) {
            doNotRefreshOnStateChange = false;
            return;
        }
        refresh(false);
    }

    /**
     * Cancels and removes what start created, so it relies on start having run; otherwise the
     * timers and registrations are still null. The view cache is switched on, the opposite of the
     * false set on each render.
     */
    public void onStop() {
        autoRefreshTimer.cancel();
        scrollTimer.cancel();
        scrollHandler.removeHandler();
        dataChangedEventHandler.removeHandler();
        dataChangedEventHandler = null;

        taskExpandStateByTaskIdMap.clear();
        view.reset();
        view.manageViewCache(true);
        super.stop();
    }

    /**
     * A quiet refresh is passed through to the cache as the quiet argument. Only root tasks are
     * requested. Nothing is fetched while inactive, held, without a state, or while the
     * suppression flag is set.
     */
    @Override
    protected void refresh(boolean quiet) {
        if (!isActive()) {
            return;
        }
        if (holdRefresh) {
            return;
        }

        if (currentState != null && !doNotRefreshOnStateChange) {

            view.showLoadingIndicator(true);

            GetTaskListRequest request = new GetTaskListRequest.Builder()
                    .onlyRoots(true).build();
             taskData.sendRequest(quiet, CALLER_ID, request, new AbstractDataModel.ResponseCallback<List<TaskInfo>>() {

                @Override
                public void onSuccess(List<TaskInfo> taskInfos) {
                   // The presenter may have stopped while the request was pending; the loading
                   // indicator is then turned off and the result dropped.
                   if (!isActive()) {
                      view.showLoadingIndicator(false);
                      return;
                   }

                   canceledRequestHandlingTimer.cancel(); // just in case
                   // When the cached data changed for the current group, other listeners are told
                   // through the event bus, and the state is pruned against the task ids now in
                   // the complete map. TaskGroupType.valueOf throws IllegalArgumentException if
                   // the group is not the name of a constant.
                   boolean dataStateHasChanged = taskData.hasDataStateChanged(CALLER_ID, currentState.getGroup());

                   if (dataStateHasChanged) {
                      eventBus.fireEvent(new DataChangeEvent(DataChangeEvent.DataType.TASK_STATE, CALLER_ID));
                      currentState.cleanupStateAndMemory(taskData.getCompleteDataMap(TaskInfo.TaskGroupType.valueOf(currentState.getGroup())).keySet(), null);
                   }
                   TaskFilter filter = TaskFilter.parseUrlFormat(currentState.getFilter());

                   view.setFilter(currentState.getFilter());
                   List<TaskInfo> filteredTaskInfo = filterResults(filter, taskInfos, volumeResolver);

                   // The group key comes first so tasks of one group stay together, and the chosen
                   // sort orders tasks within a group. Example: group STATUS with start time
                   // ascending puts the lower status-group ordinals first, and ties are ordered by
                   // begin timestamp. Any other group name adds no group key.
                   MultiComparator.Builder<TaskInfo> comparator = new MultiComparator.Builder<TaskInfo>();

                   if (currentState.getGroup().equals(TaskInfo.TaskGroupType.STATUS.name())) {
                      comparator.add(new Comparator<TaskInfo>() {
                         @Override
                         public int compare(TaskInfo o1, TaskInfo o2) {
                            return o1.getTaskStatusGroup().ordinal() - o2.getTaskStatusGroup().ordinal();
                         }
                      });
                   } else if (currentState.getGroup().equals(TaskInfo.TaskGroupType.OWNER.name())) {
                      comparator.add(new Comparator<TaskInfo>() {
                         @Override
                         public int compare(TaskInfo o1, TaskInfo o2) {
                            return o1.getOwnerTypeOrDefault().ordinal() - o2.getOwnerTypeOrDefault().ordinal();
                         }
                      });
                   } else if (currentState.getGroup().equals(TaskInfo.TaskGroupType.TYPE.name())) {
                      comparator.add(new Comparator<TaskInfo>() {
                         @Override
                         public int compare(TaskInfo o1, TaskInfo o2) {
                            return o1.getTaskType().ordinal() - o2.getTaskType().ordinal();
                         }
                      });
                   }
                   comparator.add(getComparator(currentState.getSortCriteria()));

                   Collections.sort(filteredTaskInfo, comparator.build());

                   // needViewReset also records the previous state and clears forceRender, so it
                   // must be called exactly once per render.
                   if (needViewReset()) {
                      view.reset();
                      view.resetScroll();
                   }

                   view.manageViewCache(false);

                   view.setData(filteredTaskInfo,
                      currentState.getGroup(),
                      Tools.convertKeyByNumberTextToMap(currentState.getExpandedGroups()),
                      dataStateHasChanged);

                   tasksToRender = filteredTaskInfo;

                   // Details are requested after setData so the view already holds the rows they
                   // belong to.
                   requestAndSetDetails(view.getViewPortIdSet(), true);

                   view.showLoadingIndicator(false);
                }

                // A failure only hides the indicator and reports the error; the view keeps showing
                // its previous data.
                @Override
                public void onFailure(Throwable caught) {
                   view.showLoadingIndicator(false);
                   rpcErrorHandler.handleRpcError(caught);
                }

                @Override
                public void onCancelled() {
                   canceledRequestHandlingTimer.cancel(); // just in case
                   canceledRequestHandlingTimer.schedule(DELAY_BETWEEN_CANCELED_REQUEST_MS);
                }
             });
        }
    }

    /**
     * True on a forced render, on the first render, when the state parameters differ from the last
     * render, or when the cache reports changed data for the group. The current state then becomes
     * the previous one for the next call.
     */
    @Override
    protected boolean needViewReset() {
        boolean resetForced = forceRender || previousState == null ||
           currentState.differsOnStateParameters(previousState) ||
           taskData.hasDataStateChanged(CALLER_ID, currentState.getGroup());

        previousState = currentState;
        forceRender = false;
        return resetForced;
    }

    /**
     * Each tick runs a quiet refresh, so the held, inactive and suppression checks in refresh
     * apply to it too.
     */
    private void autoRefresh() {
        autoRefreshTimer = new Timer() {
            @Override
            public void run() {
                refresh(true); // Quiet update.
            }
        };
        autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
    }

    /**
     * Each scroll event sets the suppression flag and reschedules the timer; a GWT Timer's
     * schedule cancels a pending run first. So manageScrollEvent runs once, 80 ms after the last
     * scroll event, and only then is refreshing allowed again. A refresh due during scrolling is
     * skipped, not deferred.
     */
    private void startScrollHandler() {
        scrollTimer = new Timer() {
            @Override
            public void run() {
                view.manageScrollEvent();
                doNotRefreshOnStateChange = false;
            }
        };
        scrollHandler =
           Window.addWindowScrollHandler(new Window.ScrollHandler() {
              @Override
              public void onWindowScroll(Window.ScrollEvent scrollEvent) {
                 doNotRefreshOnStateChange = true;
                 scrollTimer.schedule(SCROLL_DELAY_MS);
              }
           });
    }

    /**
     * Works on a copy of the expanded ids from currentState. With none, the view's details are
     * cleared with two nulls. Otherwise the view gets the last rendered list together with the
     * ids, and three independent fetches fill in the details.
     */
    private void requestAndSetDetails(Set<String> viewPortIdSet, boolean renderDetailsIfAny) {

        // set of tasks that are expanded
        final Set<String> idsToRaw = new HashSet<>(this.currentState.getExpandedEntries());

        if (idsToRaw == null || idsToRaw.isEmpty()) {
            view.setDetails(null, null);
            return;
        }

        view.setDetails(tasksToRender, idsToRaw);

        requestAndSetLatestLogs(idsToRaw);
        // Each sequential chain gets its own list because it removes processed ids through its
        // iterator; sharing one list would let one chain drop ids the other still needs.
        requestAndSetLatestHMLogs(new ArrayList(idsToRaw).iterator());

        requestAndSetSubTasksSummaries(new ArrayList<String>(idsToRaw).iterator());
    }

    /**
     * Requests summaries one task at a time: the next request is sent from the previous callback,
     * on failure as well as on success, and each finished id is removed from the list. Example:
     * for [a, b, c], b is requested only after a's reply, and c only after b's.
     */
    private void requestAndSetSubTasksSummaries(final Iterator<String> requestIterator) {
        if (requestIterator.hasNext()) {
            String taskId = requestIterator.next();

            rpcService.getSubTaskSummary(taskId, new AsyncCallback<SubTasksSummary>() {
                @Override
                public void onFailure(Throwable caught) {
                    rpcErrorHandler.handleRpcError(caught);
                    requestIterator.remove();
                    if (requestIterator.hasNext()) {
                        requestAndSetSubTasksSummaries(requestIterator);
                    }
                }
                @Override
                public void onSuccess(SubTasksSummary summary) {
                    view.setSubTaskSummary(summary);
                    requestIterator.remove();
                    if (requestIterator.hasNext()) {
                        requestAndSetSubTasksSummaries(requestIterator);
                    }
                }
            });
        }
    }

    /**
     * Sends one batched call with a request for each id and passes the whole reply to the view.
     */
    private void requestAndSetLatestLogs(Set<String> taskIds) {

        List<GetLatestEventRequest> eventRequests = Lists.newArrayList();
        for (String id : taskIds) {
            eventRequests.add(new GetLatestEventRequest.Builder()
                    .subjectType(AuditEvent.SubjectType.TASK)
                    .subjectId(id).build());
        }

        rpcService.getLatestAuditLog(eventRequests, new AsyncCallback<List<AuditEvent>>() {
            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
            @Override
            public void onSuccess(List<AuditEvent> result) {
                view.setLatestLogs(result);
            }
        });
    }

    /**
     * Walks the ids one at a time. A task missing from the complete map of the current group, or
     * not owned by HEALTH_MANAGER, is skipped without an RPC, and the next id is then handled at
     * once. For the rest, only the single newest audit entry written by the HealthManager user is
     * requested.
     */
    private void requestAndSetLatestHMLogs(final Iterator<String> taskIds) {
        if (taskIds.hasNext()) {
            final String taskId = taskIds.next();

            TaskInfo taskInfo = taskData.getCompleteDataMap(TaskInfo.TaskGroupType.valueOf(currentState.getGroup())).get(taskId);
            if (taskInfo == null || taskInfo.getOwnerTypeOrDefault() != TaskInfo.OwnerType.HEALTH_MANAGER) {
                taskIds.remove();
                if (taskIds.hasNext()) {
                    requestAndSetLatestHMLogs(taskIds);
                }
                return;
            }

            AuditLogRequest request = new AuditLogRequest.Builder()
                                              .onlySubjectType(AuditEvent.SubjectType.TASK)
                                              .onlySubjectId(taskId)
                                              .onlyUsername(HEALTH_MANAGER_AUDIT_LOG_USER_NAME)
                                              .logsLimit(1)
                                              .oldestLogFirst(false).build();

            rpcService.getAuditLog(request, new AsyncCallback<List<AuditEvent>>() {
                @Override
                public void onFailure(Throwable caught) {
                    rpcErrorHandler.handleRpcError(caught);
                    taskIds.remove();
                    if (taskIds.hasNext()) {
                        requestAndSetLatestHMLogs(taskIds);
                    }
                }

                @Override
                public void onSuccess(List<AuditEvent> events) {
                    // the request is limited to one log entry
                    if (events != null && !events.isEmpty()) {
                        view.setLatestHmLog(events.get(0));
                    }

                    taskIds.remove();
                    if (taskIds.hasNext()) {
                        requestAndSetLatestHMLogs(taskIds);
                    }
                }
            });
        }
    }

    /**
     * On success forceRender makes the following quiet refresh rebuild the view from scratch. A
     * failure only reports the error and does not refresh.
     */
    private void processActionOnTasks(ActionOnTasks action) {
        rpcService.processActionOnTask(action, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
            @Override
            public void onSuccess(Void result) {
                forceRender = true;
                refresh(true); // Quiet update.
            }
        });
    }

    /**
     * Picks a comparator by matching the sort key against the keys TaskListState defines.
     * isAscending is read at each compare, and descending order swaps the operands. An unknown key
     * throws IllegalStateException, which escapes from the sort in the refresh success path. Type
     * uses enum compareTo, which is ordinal order. Start time compares Long values rather than
     * subtracting longs, so no difference needs to fit in an int.
     */
    private static Comparator<TaskInfo> getComparator(final SortingCriteria sortingCriteria) {
        if (sortingCriteria.getSortKey().equals(TaskListState.SORTBY_TARGET.getSortKey())) {
            return new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo first, TaskInfo second) {
                    if (sortingCriteria.isAscending()) {
                        return first.getSingleTargetUuidFromRestrictionLists().compareTo(second.getSingleTargetUuidFromRestrictionLists());

                    } else {
                        return second.getSingleTargetUuidFromRestrictionLists().compareTo(first.getSingleTargetUuidFromRestrictionLists());
                    }
                }
            };
        } else if (sortingCriteria.getSortKey().equals(TaskListState.SORTBY_PRIORITY.getSortKey())) {
            return new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo first, TaskInfo second) {
                    if (sortingCriteria.isAscending()) {
                        return first.getTaskPriority().ordinal() - second.getTaskPriority().ordinal();

                    } else {
                        return second.getTaskPriority().ordinal() - first.getTaskPriority().ordinal();
                    }
                }
            };
        } else if (sortingCriteria.getSortKey().equals(TaskListState.SORTBY_OWNER.getSortKey())) {
            return new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo first, TaskInfo second) {
                    if (sortingCriteria.isAscending()) {
                        return first.getOwnerTypeOrDefault().ordinal() - second.getOwnerTypeOrDefault().ordinal();

                    } else {
                        return second.getOwnerTypeOrDefault().ordinal() - first.getOwnerTypeOrDefault().ordinal();
                    }
                }
            };
        } else if (sortingCriteria.getSortKey().equals(TaskListState.SORTBY_TYPE.getSortKey())) {
            return new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo first, TaskInfo second) {
                    if (sortingCriteria.isAscending()) {
                        return first.getTaskType().compareTo(second.getTaskType());

                    } else {
                        return second.getTaskType().compareTo(first.getTaskType());
                    }
                }
            };
        } else if (sortingCriteria.getSortKey().equals(TaskListState.SORTBY_STARTTIME.getSortKey())) {
            return new Comparator<TaskInfo>() {
                @Override
                public int compare(TaskInfo first, TaskInfo second) {
                    if (sortingCriteria.isAscending()) {
                        return Long.valueOf(first.getBeginTimestampMs()).compareTo(second.getBeginTimestampMs());

                    } else {
                        return Long.valueOf(second.getBeginTimestampMs()).compareTo(first.getBeginTimestampMs());
                    }
                }
            };
        }

        throw new IllegalStateException("Unknown sort key");
    }

    /**
     * Keeps the tasks that pass the filter, in their input order. The result is a new list, so
     * sorting it later leaves the list received from the cache unchanged. An empty input yields an
     * empty list.
     */
    private static List<TaskInfo> filterResults(TaskFilter filter, List<TaskInfo> taskInfos, VolumeResolver resolver) {
        List<TaskInfo> filteredTaskInfo = new ArrayList<>();

        for (TaskInfo info : taskInfos) {
            if (filter.test(info, resolver)) {
                filteredTaskInfo.add(info);
            }
        }
        return filteredTaskInfo;
    }

}
