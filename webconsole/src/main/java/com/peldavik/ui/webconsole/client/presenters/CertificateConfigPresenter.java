/*
 * Lets a user add a certificate authority and reports the outcome in the notification bar. The
 * constructor registers an observer on the view. Each create request goes to the RPC service: a
 * failure shows the error text, and a success shows a status message and calls showForm.
 * onNewApplicationState stores the place as currentState and either clears the view or shows the
 * form. mayStop reads that state to decide whether leaving the page needs a warning.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.state.CertificateConfigState;
import com.peldavik.ui.webconsole.client.ui.config.certificates.CertificateConfigView;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter of the client certificates page: adds certificate authorities.
 */
@Singleton
public class CertificateConfigPresenter extends XssuiActivity {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Certificate authority {0} added")
        String caAdded(String name);
    }

    /**
     * GWT.create generates the message implementation; for a request named "ca1", caAdded yields
     * "Certificate authority ca1 added".
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final CertificateConfigView view;
    private final IsWidget widget;
    private final UserPrivileges userPrivileges;
    /**
     * Null until the first place arrives; mayStop treats null like an accessible page and goes on
     * to check for unsaved changes.
     */
    private CertificateConfigState currentState;

    @Inject
    public CertificateConfigPresenter(final CertificateConfigView view,
                                      @CertificateConfigView.CertificateConfigWidget IsWidget widget,
                                      final XssuiServiceAsync rpcService,
                                      final NotificationBar messagingPanel,
                                      UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.userPrivileges = userPrivileges;

        // rpcService and messagingPanel are used only inside these callbacks, so they are captured
        // from the constructor parameters instead of being kept as fields.
        view.addCreateCaObserver(new Observer<CreateCaRequest>() {
            @Override
            public void update(final CreateCaRequest request) {
                rpcService.createCa(request, new AsyncCallback<Void>() {
                    @Override
                    public void onFailure(Throwable e) {
                        // The form keeps the entries, so the user can correct them.
                        messagingPanel.showMessage("Failed to add the certificate authority: " + e.getMessage(),
                                NotificationBar.MessageType.FAILURE);
                    }

                    @Override
                    public void onSuccess(Void v) {
                        messagingPanel.showMessage(MESSAGES.caAdded(request.getName()),
                                NotificationBar.MessageType.STATUS);
                        // showForm runs only on success, so the form is redrawn once the authority
                        // is stored, while a failure leaves it as it was.
                        showForm();
                    }
                });
            }
        });
    }

    @Override
    public String mayStop() {
        // A denied place has already had its view cleared, so there is nothing to lose and
        // navigation is not held up.
        if (currentState != null && !currentState.isAccessGranted(userPrivileges)) {
            return null;
        }
        // A non-null string makes the activity framework ask the user before leaving; null lets
        // navigation go on without a prompt.
        return view.hasChanges() ? SharedMessages.MESSAGES.unsavedChanges() : null;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus bus) {
        panel.setWidget(widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        currentState = (CertificateConfigState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
            return;
        }
        showForm();
    }

    private void showForm() {
        // The flag passed is the inverse of full access, so a user without FULL access to
        // CERTIFICATE_CONFIG makes the view reset with true.
        view.reset(!userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.CERTIFICATE_CONFIG,
                UserPrivileges.AccessType.FULL));
    }
}
