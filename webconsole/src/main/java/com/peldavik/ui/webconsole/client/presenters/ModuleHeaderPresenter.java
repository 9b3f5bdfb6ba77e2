/*
 * Sets the page header's title whenever the application moves to a new place. The constructor
 * subscribes to PlaceChangeEvent on the event bus. Each new place is mapped to a module by
 * ModuleMenuPresenter.getModule; for the configuration module it is also mapped to a page by
 * getSubModule. The two getTitle overloads turn that enum value into a localized string for the
 * view. The class keeps no state apart from the injected view.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.ui.mainpage.ModuleHeaderView;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView.Module;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView.SubModule;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuViewImpl;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.SubMenuConfigsWidget;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shows the name of the module (or configuration page) of every new place in the header.
 */
@Singleton
public class ModuleHeaderPresenter extends XssuiActivity {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Dashboard")
        String dashboard();
    }

    /**
     * Only the dashboard title is defined in this class; every other module title comes from
     * ModuleMenuViewImpl.WidgetMessages.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final ModuleMenuViewImpl.WidgetMessages MENU_MESSAGES =
            GWT.create(ModuleMenuViewImpl.WidgetMessages.class);

    private final ModuleHeaderView view;

    @Inject
    public ModuleHeaderPresenter(ModuleHeaderView view, com.google.web.bindery.event.shared.EventBus eventBus) {
        this.view = view;
        // The presenter is a singleton and this registration is never removed, so the header
        // follows every place change for the whole session, even though start is empty.
        eventBus.addHandler(PlaceChangeEvent.TYPE, new PlaceChangeEvent.Handler() {
            @Override
            public void onPlaceChange(PlaceChangeEvent event) {
                onNewApplicationState(event.getNewPlace());
            }
        });
    }

    /**
     * The header is no page, so it is never started by the activity manager.
     */
    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
    }

    @Override
    public void onNewApplicationState(Place place) {
        Module module = ModuleMenuPresenter.getModule(place);
        // getModule returns CONFIGS only when getSubModule found a page, so the SubModule passed
        // here is never null. The header then shows the page's own title, such as the network
        // page, instead of the generic configuration title.
        if (module == Module.CONFIGS) {
            view.setModuleTitle(getTitle(ModuleMenuPresenter.getSubModule(place)));
        } else {
            // The null check is needed because a switch on a null enum throws a
            // NullPointerException; a place without a module clears the title by passing null.
            view.setModuleTitle(module == null ? null : getTitle(module));
        }
    }

    /**
     * The default branch catches CONFIGS and any module not listed. Through onNewApplicationState,
     * CONFIGS never arrives here, because that case is routed to the SubModule overload.
     */
    private static String getTitle(Module module) {
        switch (module) {
        case START_PAGE:
            return MESSAGES.dashboard();
        case MY_PELDAVIK:
            return MENU_MESSAGES.titleMyPeldavik();
        case DEVICES:
            return MENU_MESSAGES.titleDevices();
        case VOLUMES:
            return MENU_MESSAGES.titleVolumes();
        case POLICY_RULES:
            return MENU_MESSAGES.titlePolicies();
        case QUOTAS:
            return MENU_MESSAGES.titleQuotas();
        case CLIENTS:
            return MENU_MESSAGES.titleClients();
        case TASKS:
            return MENU_MESSAGES.titleTasks();
        case SERVICES:
            return MENU_MESSAGES.titleServices();
        case ALERTS:
            return MENU_MESSAGES.titleAlerts();
        case AUDIT_LOG:
            return MENU_MESSAGES.titleAuditLog();
        case TENANTS:
            return MENU_MESSAGES.titleTenants();
        default:
            return MENU_MESSAGES.titleConfig();
        }
    }

    private static String getTitle(SubModule subModule) {
        SubMenuConfigsWidget.WidgetMessages messages = SubMenuConfigsWidget.MESSAGES;
        // NETWORK and NETWORK_ENCRYPTION share the network title. DIRECTORY_SERVICE takes its text
        // from SharedMessages instead of the configuration submenu's messages. GENERAL and any
        // other page fall to the default branch.
        switch (subModule) {
        case NETWORK:
        case NETWORK_ENCRYPTION:
            return messages.network();
        case HEALTH_MANAGER:
            return messages.healthManager();
        case DEVICE_MANAGER:
            return messages.deviceManager();
        case ALERT_RULES:
            return messages.alertRules();
        case NOTIFICATIONS:
            return messages.notifications();
        case SMTP:
            return messages.smtp();
        case S3:
            return messages.s3();
        case LICENSE:
            return messages.license();
        case FILE_ENCRYPTION:
            return messages.fileEncryption();
        case DIRECTORY_SERVICE:
            return SharedMessages.MESSAGES.directoryService();
        case USER_DATABASE:
            return messages.userDirectory();
        case CERTIFICATE_CONFIG:
            return messages.certificateConfiguration();
        case CERTIFICATE_SIGNING_REQUESTS:
            return messages.csrConfiguration();
        default:
            return messages.general();
        }
    }
}
