/*
 * Presenter for the DNS server configuration screen: it loads the config over RPC into the view
 * and saves edits that the view reports. Refresh and save actions from the view reach load() and
 * setDnsServerConfig through observers registered in the constructor, and a successful save shows
 * a status and reloads. onNewApplicationState loads only for users with access. mayStop warns only
 * when access is granted, no load is running and the view has changes.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.DnsConfigState;
import com.peldavik.ui.webconsole.client.ui.config.dns.DnsConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;

@Singleton
public class DnsConfigPresenter extends XssuiActivity {

    /**
     * Message texts for the save outcome; failedToSave("timeout") renders as "Failed to save DNS
     * configuration: timeout".
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("DNS configuration saved")
        @Description("Message for succsessfully updated config.")
        String saved();

        @DefaultMessage("Failed to save DNS configuration: {0}")
        @Description("Message for succsessfully updated config.")
        String failedToSave(String errorMessage);
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private DnsConfigView view;
    private IsWidget widget;
    private RpcErrorHandler rpcErrorHandler;
    private XssuiServiceAsync rpcService;
    private UserPrivileges userPrivileges;
    /**
     * True from the start of load() until either of its callbacks runs.
     */
    private boolean loading = false;
    private DnsConfigState currentState;

    @Inject
    public DnsConfigPresenter(DnsConfigView view,
                              @DnsConfigView.DnsConfigWidget IsWidget widget,
                              RpcErrorHandler rpcErrorHandler,
                              XssuiServiceAsync rpcService,
                              PlaceController controller,
                              NotificationBar messagingPanel,
                              GoToTargetObserver observer,
                              UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        view.addRefreshObserver(new Observer<Void>() {
            @Override
            public void update(Void v) {
                load();
            }});
        view.addSaveObserver(new Observer<DnsServerConfig>() {
            @Override
            public void update(DnsServerConfig config) {
                rpcService.setDnsServerConfig(config, new AsyncCallback<Void>() {

                    @Override
                    public void onSuccess(Void v) {
                        // messagingPanel here is the constructor parameter captured by the
                        // anonymous class, because the presenter keeps no field for it.
                        messagingPanel.showMessage(
                                MESSAGES.saved(),
                                NotificationBar.MessageType.STATUS);
                        // Reload so the view shows the stored config after a save.
                        load();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Save failures stay on the bar with the exception message, without going
                        // through rpcErrorHandler's reload or status-code handling.
                        messagingPanel.showMessage(
                                MESSAGES.failedToSave(e.getMessage()),
                                NotificationBar.MessageType.FAILURE);
                    }
                });
            }
        });
    }

    @Override
    public String mayStop() {
        // Denied access or a running load returns null. Only an idle, accessible view with changes
        // returns the unsaved-changes text.
        if (currentState != null && !currentState.isAccessGranted(userPrivileges)) {
            return null;
        }
        if (loading) {
            return null;
        }
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        }
        return null;
    }

    @Override
    public void start(AcceptsOneWidget widget, EventBus bus) {
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The place must be a DnsConfigState, or this cast throws ClassCastException.
        currentState = (DnsConfigState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            // Without access the view is cleared and no RPC is sent.
            view.clearAll();
        } else {
            load();
        }
    }

    private void load() {
        loading = true;
        rpcService.getDnsServerConfig(new AsyncCallback<DnsServerConfig>() {

            @Override
            public void onSuccess(DnsServerConfig config) {
                view.setData(config);
                loading = false;
            }

            @Override
            public void onFailure(Throwable e) {
                // On failure the view keeps its previous data, and rpcErrorHandler chooses between
                // a reload, a prompt or a message.
                rpcErrorHandler.handleRpcError(e);
                loading = false;
            }
        });
    }
}
