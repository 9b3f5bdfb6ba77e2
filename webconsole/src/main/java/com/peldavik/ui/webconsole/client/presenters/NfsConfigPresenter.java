/*
 * Connects the NFS configuration view to the server, reading through the NFS data cache and
 * writing through the RPC service. A place change checks access and then loads with a scroll
 * reset, and a refresh does the same. The reload after a successful save keeps the scroll position
 * instead. The loading flag spans each cache request until its success, failure or cancellation
 * callback, and mayStop skips the unsaved-changes prompt while it is set. The save success text
 * comes from the GWT Messages interface at the end, instantiated once through GWT.create.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.NfsConfigDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.NfsConfigState;
import com.peldavik.ui.webconsole.client.ui.config.nfs.NfsConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.SetNfsConfigRequest;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter for the NFS configuration view.
 */
@Singleton
public class NfsConfigPresenter extends XssuiActivity {

    /**
     * Created once for the class by GWT.create, and its default text applies unless a localized
     * resource overrides it.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final String CALLER_ID = NfsConfigPresenter.class.getSimpleName();

    private IsWidget nfsConfigWidget;
    private NfsConfigView view;
    private UserPrivileges userPrivileges;
    /**
     * Null until the first place arrives; mayStop treats null as not denied.
     */
    private NfsConfigState currentState;
    private NfsConfigDataCache dataCache;
    private RpcErrorHandler rpcErrorHandler;
    private NotificationBar notificationPanel;
    private XssuiServiceAsync rpcService;
    /**
     * Set by load and cleared in each of its three callbacks; saving does not touch it.
     */
    private boolean loading = false;

    @Inject
    public NfsConfigPresenter(
            @NfsConfigView.NfsConfigWidget final IsWidget nfsConfigWidget,
            final UserPrivileges userPrivileges,
            final NfsConfigView view,
            final NfsConfigDataCache dataCache,
            final NotificationBar notificationPanel,
            final RpcErrorHandler rpcErrorHandler,
            final XssuiServiceAsync rpcService,
            PlaceController controller) {
        this.nfsConfigWidget = nfsConfigWidget;
        this.view = view;
        this.userPrivileges = userPrivileges;
        this.dataCache = dataCache;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.notificationPanel = notificationPanel;

        // A refresh reloads with a scroll reset, the same as a place change.
        view.addRefreshObserver(new Observer<Void>() {

            @Override
            public void update(@Nullable Void v) {
                load(true);
            }
        });

        // The request may be null, and requestSaveConfiguration then drops it without contacting
        // the server.
        view.addSaveObserver(new Observer<SetNfsConfigRequest>() {

            @Override
            public void update(@Nullable SetNfsConfigRequest request) {
                requestSaveConfiguration(request);
            }
        });
    }

    /**
     * Returns null to allow leaving, or the unsaved-changes text. Denied access and a running load
     * take priority over the view's edits.
     */
    @Override
    public String mayStop() {
        if (currentState != null && !currentState.isAccessGranted(userPrivileges)) {
            // when the user doesn't have permission, the empty view has nothing to
            // save so we can switch without hesitation
            return null;
        }
        if (loading) {
            return null;
        }
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        } else {
            return null;
        }
    }

    /**
     * The bus is ignored because this presenter fires no events. The scroll is reset here and
     * again when load(true) gets its data.
     */
    @Override
    public void start(AcceptsOneWidget widget, EventBus bus) {
        widget.setWidget(nfsConfigWidget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // Unchecked cast: any place other than an NfsConfigState throws ClassCastException.
        currentState = (NfsConfigState) place;

        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        load(true);
    }

    /**
     * forceResetScroll decides whether resetScroll is applied once data arrives: true on place
     * changes and refreshes, false for the reload after a save.
     */
    private void load(final boolean forceResetScroll) {
        loading = true;
        dataCache.sendRequest(true, CALLER_ID, "", new AbstractDataModel.ResponseCallback<NfsConfig>() {

            @Override
            public void onSuccess(NfsConfig config) {
                if (forceResetScroll) {
                    view.resetScroll();
                }
                // The view is reset only after data has arrived, so a failed or cancelled request
                // leaves the current contents and any edits in place.
                view.reset();
                view.setData(config);
                loading = false;
            }

            @Override
            public void onFailure(Throwable e) {
                rpcErrorHandler.handleRpcError(e);
                loading = false;
            }

            @Override
            public void onCancelled() {
                // Cancellation must also clear loading; otherwise mayStop would stop checking for
                // edits.
                loading = false;
            }
        });
    }

    private void requestSaveConfiguration(SetNfsConfigRequest request) {
        // A null request from the view ends here with no request and no message.
        if (request == null) {
            return;
        }

        rpcService.setNfsConfig(request, new AsyncCallback<Void>() {

            @Override
            public void onSuccess(Void v) {
                // The reload passes false, so the view keeps its scroll position after a save.
                notificationPanel.showMessage(MESSAGES.success(), NotificationBar.MessageType.STATUS);
                // Reload to show the updated configuration.
                load(false);
            }

            @Override
            public void onFailure(Throwable e) {
                // Failures go to the shared RPC error handler rather than the notification bar.
                // There is no reload, so the user's edits stay in the view.
                rpcErrorHandler.handleRpcError(e);
            }
        });
    }

    /**
     * Localizable texts for this presenter, currently only the save success message.
     */
    public interface WidgetMessages extends Messages {

        @LocalizableResource.Description("Message for success")
        @Messages.DefaultMessage("Configuration successfully saved.")
        String success();
    }

}
