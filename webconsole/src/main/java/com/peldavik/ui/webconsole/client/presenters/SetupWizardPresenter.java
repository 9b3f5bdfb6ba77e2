/*
 * Drives the setup wizard view. A create-user event sends the entered user parameters to
 * createSuperUser and tells the view whether it worked; a go-to-login event reloads the page. Each
 * new place resets the view.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.ui.setupwizard.SetupWizardView;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The setup wizard, run while the cluster's user database is empty: it creates the first super
 * user and then reloads the console, which now shows the login.
 */
@Singleton
public class SetupWizardPresenter extends XssuiActivity {

    private final SetupWizardView view;
    private final IsWidget widget;

    @Inject
    public SetupWizardPresenter(final SetupWizardView view, @SetupWizardView.SetupWizardWidget IsWidget widget,
            final XssuiServiceAsync rpcService) {
        this.view = view;
        this.widget = widget;
        view.addCreateUserObserver(new Observer<UserParameter>() {
            @Override
            public void update(UserParameter user) {
                rpcService.createSuperUser(user, new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        view.setUserCreated();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        // The failure's message is shown inside the wizard rather than through an
                        // RPC error handler.
                        view.setErrorMessage(caught.getMessage());
                    }
                });
            }
        });
        view.addGoToLoginObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                // Reloads the whole page instead of moving to another place.
                Tools.reload(false);
            }
        });
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        panel.setWidget(widget);
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The reset runs on every place, so earlier input or results do not show again.
        view.reset();
    }
}
