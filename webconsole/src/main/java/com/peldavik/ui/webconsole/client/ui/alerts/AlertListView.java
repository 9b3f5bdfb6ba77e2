/*
 * View contract of the alert list page, implemented by AlertListViewImpl. A presenter registers
 * observers for hold-refresh, filter, sort and refresh actions, and each registration returns a
 * HandlerRegistration for removal. The presenter pushes data, filter text, loading state and
 * resets back into the view. The three criteria are the sortable columns of the list.
 */
package com.peldavik.ui.webconsole.client.ui.alerts;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the alert list page.
 */
public interface AlertListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface AlertListWidget {}

    /**
     * SORTBY_RULE uses key "t" with the flag false, unlike the other two, whose flag is true.
     */
    SortingCriteria SORTBY_RULE = new SortingCriteria("t", false);
    SortingCriteria SORTBY_STATUS = new SortingCriteria("s", true);
    SortingCriteria SORTBY_SUBJECT = new SortingCriteria("sj", true);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    void setData(List<FiringRule> alerts);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void clearAll();
}
