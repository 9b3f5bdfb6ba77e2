package com.peldavik.ui.webconsole.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.place.shared.PlaceController;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.state.SetupWizardState;
import com.peldavik.ui.webconsole.client.state.XssuiPlace;

/**
 * Keeps navigation where the user may be. In the application a place that the user's privileges
 * do not grant is left for the user's landing page; in the setup wizard every other place is left
 * for the wizard.
 */
public class XssuiEventHandler {

    private final PlaceController placeController;
    private final UserPrivileges userPrivileges;
    private Xssui.AppModule appModule;

    public XssuiEventHandler(EventBus eventBus, PlaceController placeController,
            UserPrivileges userPrivileges) {
        this.placeController = placeController;
        this.userPrivileges = userPrivileges;
        eventBus.addHandler(PlaceChangeEvent.TYPE, new PlaceChangeEvent.Handler() {
            @Override
            public void onPlaceChange(PlaceChangeEvent event) {
                redirectIfNeeded(event.getNewPlace());
            }
        });
    }

    public void setAppModule(Xssui.AppModule appModule) {
        this.appModule = appModule;
    }

    private void redirectIfNeeded(Place place) {
        final Place target;
        if (appModule == Xssui.AppModule.SETUP_WIZARD) {
            target = place instanceof SetupWizardState ? null : new SetupWizardState();
        } else if (appModule == Xssui.AppModule.APPLICATION && place instanceof XssuiPlace
                && !((XssuiPlace) place).isAccessGranted(userPrivileges)) {
            target = userPrivileges.getLandingPage();
        } else {
            target = null;
        }
        if (target != null) {
            // Deferred, so that every handler of this change has run before the next one starts.
            Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                @Override
                public void execute() {
                    placeController.goTo(target);
                }
            });
        }
    }
}
