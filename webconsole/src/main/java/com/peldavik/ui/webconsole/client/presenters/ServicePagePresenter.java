/*
 * Shows one service's details and its log. On each new place it checks access, hides the page and
 * fetches all services, looking for the one whose uuid the place names. If that service is found,
 * the page is shown, filled in and its log loaded; otherwise a failure notice appears. The log is
 * fetched with a plain HTTP GET through the proxy servlet, and its body, or the status or error
 * text, is put into the view. Because the presenter is a singleton, the filter choice carries over
 * from one service to the next.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.ServicePageState;
import com.peldavik.ui.webconsole.client.ui.services.ServicePageView;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.shared.ServletConstants;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The page of one service: its details and its log, read as raw text from the service's status
 * server through the proxy servlet, either the warnings only or in full.
 */
@Singleton
public class ServicePagePresenter extends XssuiActivity {

    /**
     * Texts built through GWT.create; the default message puts the service uuid in place of {0}.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Service {0} not found")
        String serviceNotFound(String serviceUuid);
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Filter value meaning warnings only; any other value the view reports loads the full log.
     */
    private static final String FILTER_WARNING = "warning";
    private static final String LOG_PAGE = "log";

    private final ServicePageView view;
    private final IsWidget widget;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    private final NotificationBar notificationBar;
    /**
     * Place of the service shown; loadLog reads its uuid, so it must be set before a log is
     * loaded.
     */
    private ServicePageState currentState;
    /**
     * Starts as the warning filter and is never reset, so a chosen filter stays in force for the
     * next service shown.
     */
    private String filter = FILTER_WARNING;

    @Inject
    public ServicePagePresenter(ServicePageView view, @ServicePageView.ServicePageWidget IsWidget widget,
            XssuiServiceAsync rpcService, UserPrivileges userPrivileges, RpcErrorHandler rpcErrorHandler,
            NotificationBar notificationBar) {
        this.view = view;
        this.widget = widget;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;
        this.notificationBar = notificationBar;

        view.addRefreshLogObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean value) {
                loadLog();
            }
        });
        view.addFilterObserver(new Observer<String>() {
            @Override
            public void update(String value) {
                // The new value is stored before reloading, since loadLog reads this field.
                filter = value;
                loadLog();
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(widget);
        // Nothing is loaded here; loading starts from onNewApplicationState.
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        currentState = (ServicePageState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        // The view's filter control is set to the stored value, so it matches what loadLog will
        // request.
        view.setFilter(filter);
        // hidden until the service is found, so that no earlier service's details and log show
        widget.asWidget().setVisible(false);
        rpcService.getServices(new AsyncCallback<List<ServiceDescriptor>>() {
            @Override
            public void onSuccess(List<ServiceDescriptor> services) {
                // Only the first service with the place's uuid is used; the loop returns there.
                for (ServiceDescriptor service : services) {
                    // currentState is read when the answer arrives, so if another place came in
                    // meanwhile, its uuid is the one matched.
                    if (currentState.getServiceUuid().equals(service.getServiceUuid())) {
                        widget.asWidget().setVisible(true);
                        view.setWidgetValues(service);
                        loadLog();
                        return;
                    }
                }
                // With no match the page stays hidden and only the notice is shown.
                notificationBar.showMessage(MESSAGES.serviceNotFound(currentState.getServiceUuid()),
                        NotificationBar.MessageType.FAILURE);
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        });
    }

    /**
     * GETs proxy?uuid=..&page=log&f=raw, with &filter=warn unless the full log is asked for.
     */
    private void loadLog() {
        // Only the uuid is URL-encoded; the other keys and values are constants joined as they
        // are.
        String url = GWT.getModuleBaseURL() + "proxy?" + ServletConstants.QueryKey.UUID.getValue() + "="
                + URL.encodeQueryString(currentState.getServiceUuid()) + "&"
                + ServletConstants.QueryKey.PAGE.getValue() + "=" + LOG_PAGE + "&"
                + ServletConstants.QueryKey.FORMAT.getValue() + "=" + ServletConstants.QueryValue.RAW.getValue();
        // Only the warning filter adds the filter parameter; without it the full log is asked for.
        if (FILTER_WARNING.equals(filter)) {
            url += "&" + ServletConstants.QueryKey.FILTER.getValue() + "="
                    + ServletConstants.QueryValue.WARN_FILTER.getValue();
        }
        // Old content is cleared first, so a failed load never leaves an earlier log on show.
        view.reset();
        view.showLoadingIndicator(true);
        try {
            // The GET carries no body.
            new RequestBuilder(RequestBuilder.GET, url).sendRequest(null, new RequestCallback() {
                @Override
                public void onResponseReceived(Request request, Response response) {
                    view.showLoadingIndicator(false);
                    // Any status other than 200 shows the code and status text, for example "404
                    // Not Found", in place of the log.
                    if (response.getStatusCode() == Response.SC_OK) {
                        view.setLogPageContent(response.getText());
                    } else {
                        view.setLogPageContent(response.getStatusCode() + " " + response.getStatusText());
                    }
                }

                @Override
                public void onError(Request request, Throwable exception) {
                    view.showLoadingIndicator(false);
                    // Transport errors reported by the request show the exception's message in the
                    // log area.
                    view.setLogPageContent(exception.getMessage());
                }
            });
        } catch (RequestException e) {
            // sendRequest can throw before any callback runs, so the indicator is switched off
            // here as well.
            view.showLoadingIndicator(false);
            view.setLogPageContent(e.getMessage());
        }
    }
}
