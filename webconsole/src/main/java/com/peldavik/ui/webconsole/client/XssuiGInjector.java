/*
 * Gin injector interface whose implementation GWT.create generates from the bindings in
 * XssuiGinModule. Xssui calls its getters to obtain the service proxy, event handling, places,
 * data caches, container widgets and user settings.
 */
package com.peldavik.ui.webconsole.client;

import com.google.gwt.inject.client.GinModules;
import com.google.gwt.inject.client.Ginjector;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.data.ClientDataCache;
import com.peldavik.ui.webconsole.client.data.DeviceDataCache;
import com.peldavik.ui.webconsole.client.data.TenantDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeMappingDataCache;
import com.peldavik.ui.webconsole.client.ui.mainpage.AppContainerWidget;
import com.peldavik.ui.webconsole.client.ui.setupwizard.SetupWizardContainerWidget;

@GinModules(XssuiGinModule.class)
public interface XssuiGInjector extends Ginjector {

    XssuiActivityMapper getActivityMapper();

    XssuiEventHandler getXssuiEventHandler();

    EventBus getEventBus();

    PlaceController getPlaceController();

    /**
     * Supplies the default place registered with the history handler when the main application
     * starts.
     */
    Place initialPlace();

    AppContainerWidget getAppContainerWidget();

    SetupWizardContainerWidget getSetupWizardContainerWidget();

    XssuiServiceAsync getXssuiServiceAsync();

    VolumeMappingDataCache getVolumeMappingDataCache();

    DeviceDataCache getDeviceDataCache();

    TenantDataCache getTenantDomainConfigDataCache();

    ClientDataCache getClientDataCache();

    UserPrivileges getUserPrivileges();

    /**
     * Receives the entries-per-page value that the server reports at startup.
     */
    UiConfig getUiConfig();

}
