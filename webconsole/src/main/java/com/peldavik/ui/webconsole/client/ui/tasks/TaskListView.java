/*
 * Declares the contract between the task list page and the code that drives it. One side registers
 * observers for grouping, expanding, collapsing, task actions, navigation to targets, refresh
 * holds, filtering, sorting and refresh, each returning a HandlerRegistration to remove it. The
 * other side pushes tasks, details, logs and sub-task summaries, and steers scrolling, the view
 * cache, the filter text, loading state and selection. The binding annotation lets the same
 * implementation also be injected as a widget.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.tasks.ActionOnTasks;
import com.peldavik.ui.webconsole.shared.tasks.SubTasksSummary;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * View of the task list page.
 */
public interface TaskListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface TaskListWidget {}

    HandlerRegistration addGroupBy(Observer<String> observer);

    HandlerRegistration addExpandTaskObserver(Observer<String> observer);

    HandlerRegistration addExpandGroupObserver(Observer<List<String>> observer);

    /**
     * Observers get the ids of the groups left in a non-default state, null when ungrouped.
     */
    HandlerRegistration addCollapseAllObserver(Observer<List<String>> observer);

    HandlerRegistration addActionOnTasksObserver(Observer<ActionOnTasks> observer);

    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    /**
     * Observers get whether the refresh is quiet.
     */
    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    void setData(List<TaskInfo> tasks, String groupBy, Map<String, Integer> groupEntryNumberMap,
            boolean newTaskListAfterFilterEvent);

    void setDetails(List<TaskInfo> tasks, Set<String> expandedIds);

    void setLatestHmLog(AuditEvent hmEvent);

    void setLatestLogs(List<AuditEvent> logs);

    void setSubTaskSummary(SubTasksSummary taskSummary);

    void manageScrollEvent();

    void manageViewCache(boolean cleanAll);

    /**
     * The result fits TaskViewCacheMap.removeOutdated, which drops cached details for every id not
     * in the set, and for all ids when the set is null.
     */
    Set<String> getViewPortIdSet();

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void reset();

    void resetScroll();

    void resetSelection();

    void clearAll();
}
