/*
 * Shows the certificate signing requests page when the place grants access and clears it
 * otherwise. Navigation links in the view go to the injected GoToTargetObserver. No RPC request is
 * made here and no state is kept between places.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.Place;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.state.CsrConfigState;
import com.peldavik.ui.webconsole.client.ui.config.certificates.CsrConfigView;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Presenter of the certificate signing requests page.
 */
@Singleton
public class CsrConfigPresenter extends XssuiActivity {

    private final CsrConfigView view;
    private final IsWidget widget;
    private final UserPrivileges userPrivileges;

    @Inject
    public CsrConfigPresenter(CsrConfigView view,
                              @CsrConfigView.CsrConfigWidget IsWidget widget,
                              GoToTargetObserver observer,
                              UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.userPrivileges = userPrivileges;
        view.addGoToTargetObserver(observer);
    }

    @Override
    public String mayStop() {
        // The page holds no edits.
        return null;
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus bus) {
        panel.setWidget(widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The access check runs on every new place, so a user whose privileges do not allow the
        // page gets an empty view instead of earlier content.
        if (((CsrConfigState) place).isAccessGranted(userPrivileges)) {
            view.show();
        } else {
            view.clearAll();
        }
    }
}
