package com.peldavik.ui.webconsole.client.ui.services;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * View of the service list page.
 */
public interface ServiceListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface ServiceListWidget {}

    SortingCriteria SORTBY_NAME = new SortingCriteria("n", true);
    SortingCriteria SORTBY_TYPE = new SortingCriteria("t", true);
    SortingCriteria SORTBY_STATUS = new SortingCriteria("s", true);

    HandlerRegistration addGroupBy(Observer<String> observer);

    /**
     * Observers get the uuid of the service whose page is to be opened.
     */
    HandlerRegistration addOpenServicePageObserver(Observer<String> observer);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    /**
     * Observers get, as the user types, the filter box's text up to the caret (PROMPT_QUERY).
     */
    HandlerRegistration addFilterPromptObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    /**
     * @param services sorted, and by group first when grouped
     * @param groupBy a ServiceDescriptor.ServiceGroupType name
     */
    void setData(List<ServiceDescriptor> services, String groupBy);

    /**
     * Shows why the filter query can't be applied, in place of the list.
     */
    void showFilterError(String message);

    /**
     * Shows below the filter box what may be typed at the caret, or why the text is wrong there.
     */
    void showFilterPrompt(String prompt);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void clearAll();
}
