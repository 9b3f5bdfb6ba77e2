/*
 * View contract of the audit log page. A presenter registers observers for hold-refresh, filter,
 * sort and refresh actions, each returning a HandlerRegistration. It pushes audit events, filter
 * text, loading state and resets into the view. The three criteria are the sortable columns.
 */
package com.peldavik.ui.webconsole.client.ui.auditlog;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the audit log page.
 */
public interface AuditLogListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface AuditLogListWidget {}

    /**
     * Time sorts with key "t" and the flag false, while user and subject use "u" and "s" with the
     * flag true.
     */
    SortingCriteria SORTBY_TIME = new SortingCriteria("t", false);
    SortingCriteria SORTBY_USER = new SortingCriteria("u", true);
    SortingCriteria SORTBY_SUBJECT = new SortingCriteria("s", true);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    void setData(List<AuditEvent> events);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void clearAll();
}
