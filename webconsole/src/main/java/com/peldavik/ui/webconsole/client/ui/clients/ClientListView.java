package com.peldavik.ui.webconsole.client.ui.clients;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.clients.Client;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * View of the client list page.
 */
public interface ClientListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface ClientListWidget {}

    SortingCriteria SORTBY_HOSTNAME = new SortingCriteria("n", true);
    SortingCriteria SORTBY_MOUNT_POINT = new SortingCriteria("m", true);
    SortingCriteria SORTBY_STATUS = new SortingCriteria("s", true);

    /**
     * Observers get the uuids of the clients the user confirmed to deregister.
     */
    HandlerRegistration addDeregisterClientsObserver(Observer<List<String>> observer);

    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    /**
     * @param clients the clients to show, sorted
     * @param clientMap all clients by uuid, for the actions
     */
    void setData(List<Client> clients, Map<String, Client> clientMap);

    void setFilter(String filter);

    void showLoadingIndicator(boolean loading);

    void resetScroll();

    void resetSelection();

    void clearAll();
}
