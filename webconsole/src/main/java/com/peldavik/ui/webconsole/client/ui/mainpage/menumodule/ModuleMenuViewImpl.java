/*
 * Builds and drives the console's left navigation: a two-column grid whose first column holds the
 * logo with cluster name and health indicator, one clickable entry per module and three popup
 * sidebar menus, and whose second column is a submenu panel that is filled only while the
 * configuration module is active. Clicks on entries, submenu items and sidebar actions become
 * notifications on private Observable fields, which presenters subscribe to through the
 * add*Observer methods. Sidebar actions go to a SidebarMenuProcessor, whose logout, password and
 * support-dump events are passed on through this view's own observables. Every setter that takes a
 * Module looks it up in the entries map, which createMenuWidget fills during construction.
 * setActiveModule highlights an entry and fires a LayoutChangeEvent carrying the menu's current
 * pixel width.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.events.AppLayout;
import com.peldavik.ui.webconsole.client.events.LayoutChangeEvent;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertsCounter;
import com.peldavik.ui.webconsole.client.ui.mainpage.SystemHealthIndicator;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuKeys.InfoMenuKeys;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuKeys.SupportMenuKeys;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuKeys.UserMenuKeys;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuProcessor;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuConstantKey;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.SidebarMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per injector, so the presenters that inject this view share the same widgets, maps
 * and observables.
 */
@Singleton
public class ModuleMenuViewImpl extends Composite implements ModuleMenuView {

    public interface WidgetMessages extends Messages {
        @Description("Title for a menu entry that shows a list of all servers.")
        @DefaultMessage("Devices")
        String titleDevices();

        @Description("Title for a menu entry that shows a list of all volumes.")
        @DefaultMessage("Volumes")
        String titleVolumes();

        @Description("Title for a menu entry that shows running and scheduled tasks.")
        @DefaultMessage("Tasks")
        String titleTasks();

        @Description("Title for a menu entry that shows all services.")
        @DefaultMessage("Services")
        String titleServices();

        @Description("Title for a menu entry that shows all server logs.")
        @DefaultMessage("Clients")
        String titleClients();

        @Description("Title for a menu entry that shows automation config.")
        @DefaultMessage("Alerts")
        String titleAlerts();

        @Description("Title for a menu entry that shows quota config.")
        @DefaultMessage("Quotas")
        String titleQuotas();

        @Description("Title for a menu entry that shows quota config.")
        @DefaultMessage("Tenants")
        String titleTenants();

        @Description("Title for a menu entry that audit log.")
        @DefaultMessage("Audit Log")
        String titleAuditLog();

        @Description("Title for a menu entry volume configurations.")
        @DefaultMessage("Volume Configs")
        String titleVolumeConfig();

        @Description("Title for a menu entry volume configurations.")
        @DefaultMessage("Policy Rules")
        String titlePolicies();

        @Description("Title for a menu entry configurations.")
        @DefaultMessage("Configuration")
        String titleConfig();

        @Description("Title for a menu entry configurations.")
        @DefaultMessage("My Peldavik")
        String titleMyPeldavik();

        /**
         * The {0} placeholder is replaced by numDevices, so a count of 3 renders as "3 devices
         * unavailable" with the default text.
         */
        @Description("Tooltip for 'unavailable' device status indicator")
        @DefaultMessage("{0} devices unavailable")
        String deviceUnavailableStatusTooltip(int numDevices);

        @Description("Tooltip for 'all available' device status indicator")
        @DefaultMessage("all devices are available")
        String deviceAvailableStatusTooltip();
    }

    /**
     * Created once through GWT deferred binding and shared by all code in this class.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Each observable fans one kind of UI event out to the observers registered through the
     * matching add*Observer method; the type parameter is the payload passed to update, with Void
     * used where only the fact of the event matters.
     */
    private final Observable<Module> menuEntryObservable = Observable.<Module>createObservable();
    private final Observable<SubModule> subMenuEntryObservable = Observable.<SubModule>createObservable();
    private final Observable<Module> menuConfigObservable = Observable.<Module>createObservable();
    private final Observable<Void> logoutObservable = Observable.<Void>createObservable();
    private final Observable<UserParameter> changePasswordObservable = Observable.<UserParameter>createObservable();
    private final Observable<Integer> requestSupportDumpObservable = Observable.<Integer>createObservable();
    private final Observable<Void> cancelSupportDumpObservable = Observable.<Void>createObservable();

    /**
     * Maps each Module to its menu entry widget; the constructor fills it once, through
     * createMenuWidget, and setActiveModule, setCount, setStatusIndicator and the visibility
     * setters all read from it.
     */
    private final Map<Module, MenuEntryWidget> entries;
    /**
     * Holds the submenu widget for a module; createMenuWidget stores one only for CONFIGS, which
     * setActiveModule relies on when it casts the stored value.
     */
    private final Map<Module, SubMenuGroup> subMenuGroups;
    private UserPrivileges userPrivileges;
    private EventBus eventBus;
    private FlowPanel subMenuWidget;
    private FlexTableExtended menuGrid;
    private SidebarMenuProcessor sidebarMenuActionProcessor;
    private Label clusterNameLabel;
    private SystemHealthIndicator systemHealthIndicator;

    /**
     * Order matters here: the fields and maps must be set before createMenuWidget runs, because it
     * fills the maps and hands userPrivileges and eventBus to the config submenu. The processor is
     * created afterwards, which works because the sidebar handlers read the field only when a menu
     * action fires, not while the widgets are built.
     */
    @Inject
    public ModuleMenuViewImpl(UserPrivileges userPrivileges, EventBus eventBus, NotificationBar notificationBar) {
        this.userPrivileges = userPrivileges;
        this.eventBus = eventBus;
        entries = Maps.newHashMap();
        subMenuGroups = Maps.newHashMap();

        // Composite requires initWidget to be called with the root widget before the view is
        // attached; here the root is the two-column grid returned by createMenuWidget.
        initWidget(createMenuWidget());

        // The processor carries out sidebar menu actions; the four observers below pass its
        // logout, change-password and support-dump events on to this view's observables, so
        // presenters subscribe only to the view.
        sidebarMenuActionProcessor = new SidebarMenuProcessor(notificationBar, userPrivileges, eventBus);
        sidebarMenuActionProcessor.addLogoutObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                logoutObservable.notifyObservers(aVoid);
            }
        });
        sidebarMenuActionProcessor.addChangePasswordObserver(new Observer<UserParameter>() {
            @Override
            public void update(UserParameter value) {
                changePasswordObservable.notifyObservers(value);
            }
        });
        sidebarMenuActionProcessor.addRequestSupportDumpObserver(new Observer<Integer>() {
            @Override
            public void update(Integer value) {
                requestSupportDumpObservable.notifyObservers(value);
            }
        });
        sidebarMenuActionProcessor.addCancelSupportDumpObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                cancelSupportDumpObservable.notifyObservers(value);
            }
        });
        // Whenever privileges are published on the event bus, the processor is given the logged-in
        // user again. It reads the constructor parameter, which refers to the same UserPrivileges
        // object as the field.
        eventBus.addHandler(UserPrivilegesSetEvent.TYPE, new UserPrivilegesSetEvent.Handler() {
            @Override
            public void onSet(UserPrivilegesSetEvent event) {
                sidebarMenuActionProcessor.setProcessor(userPrivileges.getLoggedInUser());
            }
        });
    }

    /**
     * Resets the menu and then marks one module. A null module, or one without an entry, leaves
     * every entry inactive and the submenu empty, and no layout event is fired.
     */
    @Override
    public void setActiveModule(@Nullable Module module, @Nullable SubModule subModule) {
        // All entries are deactivated first, so at most one entry stays highlighted after this
        // call.
        for (MenuEntryWidget entry : entries.values()) {
            entry.setActive(false);
        }
        // The submenu column is emptied on every call; it is only filled again below when CONFIGS
        // is selected.
        subMenuWidget.clear();

        // The entries map is a HashMap, so a null module returns null here instead of throwing.
        MenuEntryWidget menuEntryWidget = entries.get(module);
        if (menuEntryWidget != null) {
            // The start page entry wraps the logo area and is never highlighted, although it still
            // triggers the layout update below.
            if (module != Module.START_PAGE) {
                menuEntryWidget.setActive(true);
            }

            // Only the configuration module has a submenu: its widget is placed in the second grid
            // column and the submodule is marked active there. A null subModule is passed on as it
            // is.
            if (module == Module.CONFIGS) {
                subMenuWidget.setVisible(true);
                // This cast holds because createMenuWidget stores a SubMenuConfigsWidget under
                // CONFIGS.
                SubMenuConfigsWidget subMenu = (SubMenuConfigsWidget) subMenuGroups.get(module);
                subMenuWidget.add(subMenu);
                subMenu.setActive(subModule, true);
            }
            // The width is measured after the submenu has been added, so the content's left edge
            // covers both columns when CONFIGS is active and only the main menu otherwise.
            AppLayout appLayout = new AppLayout();
            appLayout.setContentLeftInPx(getMenuWidth());
            eventBus.fireEvent(new LayoutChangeEvent(appLayout));
        }
    }

    /**
     * Each add method returns the HandlerRegistration from registerObserver, which the caller
     * keeps to remove its observer later.
     */
    @Override
    public HandlerRegistration addEntryClickObserver(Observer<Module> observer) {
        return menuEntryObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSubMenuEntryClickObserver(Observer<SubModule> observer) {
        return subMenuEntryObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addConfigClickObserver(Observer<Module> observer) {
        return menuConfigObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addLogoutObserver(Observer<Void> observer) {
        return logoutObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addChangePasswordObserver(Observer<UserParameter> observer) {
        return changePasswordObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestSupportDumpObserver(Observer<Integer> observer) {
        return requestSupportDumpObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCancelSupportDumpObserver(Observer<Void> observer) {
        return cancelSupportDumpObservable.registerObserver(observer);
    }

    /**
     * The module must be one that createMenuWidget registered; for any other key, get returns null
     * and the call throws a NullPointerException.
     */
    @Override
    public void setCount(Module module, String counter) {
        entries.get(module).setCount(counter);
    }

    /**
     * Same lookup rule as setCount: only modules that have an entry in the map can be passed.
     */
    @Override
    public void setStatusIndicator(Module module, Status status) {
        entries.get(module).setStatusIndicator(status);
    }

    /**
     * Zero selects the "all available" text, and any other value, negative ones included, selects
     * the unavailable text with the count filled in.
     */
    @Override
    public void setDeviceStatusTooltip(int count) {
        if (count != 0) {
            entries.get(Module.DEVICES).setStatusTooltip(MESSAGES.deviceUnavailableStatusTooltip(count));
        } else {
            entries.get(Module.DEVICES).setStatusTooltip(MESSAGES.deviceAvailableStatusTooltip());
        }
    }

    /**
     * Reads the privileges at call time, so it should be called again after they change. Each
     * listed entry is shown when the user has at least one of the given access types for its
     * feature; START_PAGE is never hidden here.
     */
    @Override
    public void setModuleMenuVisibility() {
        // Most modules accept FULL or READONLY access; QUOTAS and DEVICES further down also accept
        // LIMITED_ACTIONS.
        entries.get(Module.VOLUMES).setVisible(userPrivileges.hasAccessToFeature(UiFeature.VOLUMES, AccessType.FULL, AccessType.READONLY));
        entries.get(Module.POLICY_RULES).setVisible(userPrivileges.hasAccessToFeature(UiFeature.POLICY_RULES, AccessType.FULL, AccessType.READONLY));
        // When the policy engine is off, the Policy Rules entry shows the text "inactive" in its
        // count slot. This method does not clear that text when the engine is on.
        if (!userPrivileges.isPolicyEngineEnabled()) {
            entries.get(Module.POLICY_RULES).setCount("inactive");
        }
        entries.get(Module.QUOTAS).setVisible(userPrivileges.hasAccessToFeature(UiFeature.QUOTAS, AccessType.FULL, AccessType.READONLY, AccessType.LIMITED_ACTIONS));
        entries.get(Module.CLIENTS).setVisible(userPrivileges.hasAccessToFeature(UiFeature.CLIENTS, AccessType.FULL, AccessType.READONLY));
        entries.get(Module.TASKS).setVisible(userPrivileges.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL, AccessType.READONLY));
        entries.get(Module.ALERTS).setVisible(userPrivileges.hasAccessToFeature(UiFeature.ALERT_RULES, AccessType.FULL, AccessType.READONLY));
        entries.get(Module.SERVICES).setVisible(userPrivileges.hasAccessToFeature(UiFeature.SERVICES, AccessType.FULL, AccessType.READONLY));
        entries.get(Module.DEVICES).setVisible(userPrivileges.hasAccessToFeature(UiFeature.DEVICES, AccessType.FULL, AccessType.READONLY, AccessType.LIMITED_ACTIONS));
        entries.get(Module.AUDIT_LOG).setVisible(userPrivileges.hasAccessToFeature(UiFeature.AUDIT_LOG, AccessType.FULL, AccessType.READONLY));
        entries.get(Module.CONFIGS).setVisible(userPrivileges.hasAccessToFeature(UiFeature.CONFIG, AccessType.FULL, AccessType.READONLY));
        // My Peldavik additionally requires that the user is not the default Peldavik user.
        entries.get(Module.MY_PELDAVIK).setVisible(userPrivileges.hasAccessToFeature(UiFeature.FEATURE_MANAGEMENT_UNPRIVILEGED_USER, AccessType.FULL, AccessType.READONLY) && !userPrivileges.isDefaultPeldavikUser());
    }

    /**
     * Links are handed to the processor, which uses them when sidebar menu actions are processed.
     */
    @Override
    public void setLinksToServices(LinksToServices linksToServices) {
        sidebarMenuActionProcessor.setProcessor(linksToServices);
    }

    /**
     * Forwards the support dump progress unchanged; the last three arguments may be null.
     */
    @Override
    public void setSupportDumpStatus(GetSupportDumpStatusResponse.Status status, @Nullable String text, @Nullable Integer finishedServices, @Nullable Integer numberOfServices) {
        sidebarMenuActionProcessor.setSupportDumpStatus(status, text, finishedServices, numberOfServices);
    }

    /**
     * Null and empty names both fall back to the fixed text "Unnamed cluster"; the label is made
     * visible in both branches.
     */
    @Override
    public void setClusterName(String name) {
        if (!Strings.isNullOrEmpty(name)) {
            clusterNameLabel.setText(name);
            clusterNameLabel.setVisible(true);
        } else {
            clusterNameLabel.setText("Unnamed cluster");
            clusterNameLabel.setVisible(true);
        }
    }

    /**
     * The indicator starts hidden in createMenuWidget, so it first appears on a call here, and
     * only if the user has FULL or READONLY access to the dashboard; the check runs again on every
     * status update.
     */
    @Override
    public void setHealthStatus(HealthManagerStatus status, boolean recheckDevices) {
        // Visibility is set before the status is applied, so the indicator's contents are updated
        // even when it stays hidden.
        systemHealthIndicator.setVisible(userPrivileges.hasAccessToFeature(UiFeature.DASHBOARD, AccessType.FULL, AccessType.READONLY));
        systemHealthIndicator.setHealthStatus(status, recheckDevices);
    }

    @Override
    public void setActionableDevices(int actionableDevices) {
        systemHealthIndicator.setActionableDevices(actionableDevices);
    }

    @Override
    public void setAlerts(AlertsCounter counter) {
        systemHealthIndicator.setAlerts(counter);
    }

    @Override
    public void setMigrationStatus(boolean migrationState) {
        systemHealthIndicator.setMigrationState(migrationState);
    }

    /**
     * Right edge of the menu grid in pixels, the left offset from Tools.getLeft plus the rendered
     * width. For example, a grid at left 0 with width 240 gives 240, which setActiveModule sends
     * as the content's left position.
     */
    @Override
    public int getMenuWidth() {
        return Tools.getLeft(menuGrid.getElement()) + menuGrid.getElement().getOffsetWidth();
    }

    /**
     * Creates the main menu.
     *
     * @return the menu
     */
    private FlexTableExtended createMenuWidget() {
        // The table is built with the value 0 passed to its constructor. It is stretched to full
        // height so that the sidebar menus, placed with absolute positioning, can sit near the
        // bottom of the menu column.
        menuGrid = new FlexTableExtended(0);
        menuGrid.getElement().getStyle().setHeight(100, Style.Unit.PCT);

        FlowPanel menuWidget = new FlowPanel();
        menuWidget.addStyleName(APPStyle.getCss().menuWidget());
        // create an empty container widget (the submenu is added later)
        subMenuWidget = new FlowPanel();
        subMenuWidget.addStyleName(APPStyle.getCss().subMenuWidget());
        // Column 0 holds the module entries and column 1 the submenu panel; both cells are aligned
        // to the top so the submenu lines up with the first entry.
        menuGrid.setWidget(0, 0, menuWidget);
        menuGrid.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        menuGrid.setWidget(0, 1, subMenuWidget);
        menuGrid.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);

        // The logo and the cluster name with its health indicator are grouped into one panel,
        // which becomes the content of the start page entry.
        FlowPanel logoLabelPanel = new FlowPanel();

        SimplePanel logoPanel = new SimplePanel();
        logoLabelPanel.add(logoPanel);
        logoPanel.addStyleName(APPStyle.getCss().logo());

        // One-row table with the cluster name in cell 0 and the health indicator in cell 1.
        FlexTableExtended clusterNameAndStatusIndicatorArea = new FlexTableExtended(0);
        clusterNameAndStatusIndicatorArea.addStyleName(APPStyle.getCss().clusterIndicatorGrid());
        logoLabelPanel.add(clusterNameAndStatusIndicatorArea);

        clusterNameLabel = new Label();
        clusterNameLabel.addStyleName(APPStyle.getCss().label14_21_M());
        clusterNameLabel.addStyleName(APPStyle.getCss().clusterName());
        clusterNameAndStatusIndicatorArea.setWidget(0, 0, clusterNameLabel);

        systemHealthIndicator = new SystemHealthIndicator();
        // Hidden until setHealthStatus decides whether the user may see it.
        systemHealthIndicator.setVisible(false);
        systemHealthIndicator.addStyleName(APPStyle.getCss().systemHealthIndicator());
        clusterNameAndStatusIndicatorArea.setWidget(0, 1, systemHealthIndicator);

        // Clicking the logo area notifies observers with START_PAGE, the same way module entries
        // below report their module.
        MenuEntryWidget menuEntryStartPage = new MenuEntryWidget(logoLabelPanel);
        menuEntryStartPage.setCount("");
        entries.put(Module.START_PAGE, menuEntryStartPage);
        menuWidget.add(menuEntryStartPage);
        menuEntryStartPage.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.START_PAGE);
            }
        });

        // Entries are added to menuWidget in the order they appear on screen. Each gets two icons
        // of the same glyph, one built with the LIGHT style and one with the builder's default
        // style.
        MenuEntryWidget menuEntryMyPeldavik = new MenuEntryWidget(MESSAGES.titleMyPeldavik(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.USER).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.USER).build().toSafeHtml())),
                false
        );
        menuEntryMyPeldavik.setCount("");
        entries.put(Module.MY_PELDAVIK, menuEntryMyPeldavik);
        menuWidget.add(menuEntryMyPeldavik);
        menuEntryMyPeldavik.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.MY_PELDAVIK);
            }
        });

        MenuEntryWidget menuEntryVolumes = new MenuEntryWidget(MESSAGES.titleVolumes(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.CODE_BRANCH).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.CODE_BRANCH).build().toSafeHtml())),
                false
        );
        menuEntryVolumes.setCount("");
        entries.put(Module.VOLUMES, menuEntryVolumes);
        menuWidget.add(menuEntryVolumes);
        menuEntryVolumes.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.VOLUMES);
            }
        });

        MenuEntryWidget menuEntryQuotas = new MenuEntryWidget(MESSAGES.titleQuotas(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.ANALYTICS).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.ANALYTICS).build().toSafeHtml())),
                false
        );
        entries.put(Module.QUOTAS, menuEntryQuotas);
        menuWidget.add(menuEntryQuotas);
        menuEntryQuotas.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.QUOTAS);
            }
        });

        MenuEntryWidget menuEntryPolicies = new MenuEntryWidget(MESSAGES.titlePolicies(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.SLIDERS_V_SQUARE).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.SLIDERS_V_SQUARE).build().toSafeHtml())),
                false
        );
        entries.put(Module.POLICY_RULES, menuEntryPolicies);
        menuWidget.add(menuEntryPolicies);
        menuEntryPolicies.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.POLICY_RULES);
            }
        });

        MenuEntryWidget menuEntryTasks = new MenuEntryWidget(MESSAGES.titleTasks(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.HOUR_GLASS_START).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.HOUR_GLASS_START).build().toSafeHtml())),
                false
        );
        menuEntryTasks.setCount("");
        entries.put(Module.TASKS, menuEntryTasks);
        menuWidget.add(menuEntryTasks);
        menuEntryTasks.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.TASKS);
            }
        });

        MenuEntryWidget menuEntryAlerts = new MenuEntryWidget(MESSAGES.titleAlerts(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.BELL).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.BELL).build().toSafeHtml())),
                false
        );
        entries.put(Module.ALERTS, menuEntryAlerts);
        menuWidget.add(menuEntryAlerts);
        menuEntryAlerts.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.ALERTS);
            }
        });

        MenuEntryWidget menuEntryClients = new MenuEntryWidget(MESSAGES.titleClients(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.FOLDER_OPEN).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.FOLDER_OPEN).build().toSafeHtml())),
                false
        );
        entries.put(Module.CLIENTS, menuEntryClients);
        menuWidget.add(menuEntryClients);
        menuEntryClients.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.CLIENTS);
            }
        });

        MenuEntryWidget menuEntryServices = new MenuEntryWidget(MESSAGES.titleServices(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.SERVER).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.SERVER).build().toSafeHtml())),
                false
        );
        entries.put(Module.SERVICES, menuEntryServices);
        menuWidget.add(menuEntryServices);
        menuEntryServices.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.SERVICES);
            }
        });

        MenuEntryWidget menuEntryDevices = new MenuEntryWidget(MESSAGES.titleDevices(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.HDD).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.HDD).build().toSafeHtml())),
                false
        );
        menuEntryDevices.setCount("");
        entries.put(Module.DEVICES, menuEntryDevices);
        menuWidget.add(menuEntryDevices);
        menuEntryDevices.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.DEVICES);
            }
        });

        MenuEntryWidget menuEntryAuditLog = new MenuEntryWidget(MESSAGES.titleAuditLog(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.FILE_ALT).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.FILE_ALT).build().toSafeHtml())),
                false
        );
        menuEntryAuditLog.setCount("");
        entries.put(Module.AUDIT_LOG, menuEntryAuditLog);
        menuWidget.add(menuEntryAuditLog);
        menuEntryAuditLog.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.AUDIT_LOG);
            }
        });

        MenuEntryWidget menuEntryConfig = new MenuEntryWidget(MESSAGES.titleConfig(),
                new MenuIconContainer(new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.WRENCH).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                        new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.WRENCH).build().toSafeHtml())),
                false
        );
        menuEntryConfig.setCount("");
        entries.put(Module.CONFIGS, menuEntryConfig);
        menuWidget.add(menuEntryConfig);
        menuEntryConfig.addClickObserver(new Observer<Void>() {
            @Override
            public void update(Void aVoid) {
                menuEntryObservable.notifyObservers(Module.CONFIGS);
            }
        });

        // The three sidebar menus come after the last module entry in the same column.
        menuWidget.add(createSidebarMenus());

        // add widget for config menu (for later use)
        SubMenuConfigsWidget subMenuConfigsWidget = new SubMenuConfigsWidget(userPrivileges, eventBus);
        // Submenu clicks are passed on to observers registered through
        // addSubMenuEntryClickObserver, whether or not the submenu is currently shown.
        subMenuConfigsWidget.addSubmenuClickedObserver(new Observer<SubModule>() {
            @Override
            public void update(SubModule module) {
                subMenuEntryObservable.notifyObservers(module);
            }
        });

        // Stored here and attached to the grid only by setActiveModule when CONFIGS becomes
        // active.
        subMenuGroups.put(Module.CONFIGS, subMenuConfigsWidget);
        return menuGrid;
    }

    /**
     * Builds the user, info and support popup menus as one row of a table. The local menuGrid is a
     * separate table from the field of the same name, so getMenuWidth does not measure it.
     */
    private Widget createSidebarMenus() {
        FlexTableExtended menuGrid = new FlexTableExtended(0);
        // Absolute positioning puts the row 24 px from the left and bottom edges of the nearest
        // positioned ancestor, not into the normal flow after the entries.
        menuGrid.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
        menuGrid.getElement().getStyle().setLeft(24, Style.Unit.PX);
        menuGrid.getElement().getStyle().setBottom(24, Style.Unit.PX);

        // Each SidebarMenu is an anonymous subclass that supplies its entries through
        // generateMenuEntries; its constructor receives a LIGHT-style and a default-style version
        // of the same icon.
        SidebarMenu userMenu = new SidebarMenu(
                new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.USER).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.USER).build().toSafeHtml())) {

            // The separator entry uses its constant's name as text and passes false as the third
            // argument, while the logout entry passes true.
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                List<MenuEntry> menuEntries = Lists.newArrayList();
                // The third argument is true only for a built-in database user who is not the
                // default Peldavik user. For everyone else the change-password entry is created
                // with false.
                menuEntries.add(new MenuEntry(UserMenuKeys.CHANGE_PASSWORD, SidebarMenuProcessor.MESSAGES.changePassword() + SharedMessages.MESSAGES.elipsis(), !userPrivileges.isDefaultPeldavikUser() && userPrivileges.isBuiltinDbUser()));
                menuEntries.add(new MenuEntry(MenuConstantKey.SEPARATOR, MenuConstantKey.SEPARATOR.name(), false));
                menuEntries.add(new MenuEntry(UserMenuKeys.LOGOUT, SidebarMenuProcessor.MESSAGES.logout(), true));

                return menuEntries;
            }
        };

        // The selected MenuKey from any of the three menus is passed straight to the processor,
        // which decides what the key does.
        userMenu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> valueChangeEvent) {
                sidebarMenuActionProcessor.processAction(valueChangeEvent.getValue());
            }
        });
        menuGrid.setWidget(0, 0, userMenu);
        // Right padding separates this cell from the next; the last cell at column 2 gets none.
        menuGrid.getCellFormatter().getElement(0, 0).getStyle().setPaddingRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);

        // Both notification and CLI/API entries pass true as the third argument, with a separator
        // between them.
        SidebarMenu infoMenu = new SidebarMenu(
                new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.INFO_CIRCLE).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.INFO_CIRCLE).build().toSafeHtml())) {

            @Override
            protected List<MenuEntry> generateMenuEntries() {
                List<MenuEntry> menuEntries = Lists.newArrayList();
                menuEntries.add(new MenuEntry(InfoMenuKeys.NOTIFICATIONS, SidebarMenuProcessor.MESSAGES.messages() + SharedMessages.MESSAGES.elipsis(), true));
                menuEntries.add(new MenuEntry(MenuConstantKey.SEPARATOR, MenuConstantKey.SEPARATOR.name(), false));
                menuEntries.add(new MenuEntry(InfoMenuKeys.CLI_AND_API, SidebarMenuProcessor.MESSAGES.cliUndApi() + SharedMessages.MESSAGES.elipsis(), true));

                return menuEntries;
            }
        };

        // Same forwarding as for the user menu.
        infoMenu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> valueChangeEvent) {
                sidebarMenuActionProcessor.processAction(valueChangeEvent.getValue());
            }
        });
        menuGrid.setWidget(0, 1, infoMenu);
        menuGrid.getCellFormatter().getElement(0, 1).getStyle().setPaddingRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);

        // Support menu with getting-started, documentation and support dump entries; no separator
        // is added.
        SidebarMenu menu = new SidebarMenu(
                new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.LIFE_RING).style(FontAwesome5.Style.LIGHT).build().toSafeHtml()),
                new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.LIFE_RING).build().toSafeHtml())) {

            @Override
            protected List<MenuEntry> generateMenuEntries() {
                List<MenuEntry> menuEntries = Lists.newArrayList();
                menuEntries.add(new MenuEntry(SupportMenuKeys.GET_STARTED, SidebarMenuProcessor.MESSAGES.getStarted(), true));
                menuEntries.add(new MenuEntry(SupportMenuKeys.DOCUMENTATION, SidebarMenuProcessor.MESSAGES.documentation(), true));
                // The support dump entry passes the result of the SUPPORT_DUMP feature check,
                // asked without any access types, as its third argument; the other two always pass
                // true.
                menuEntries.add(new MenuEntry(SupportMenuKeys.SUPPORT_DUMP, SidebarMenuProcessor.MESSAGES.support() + SharedMessages.MESSAGES.elipsis(), userPrivileges.hasAccessToFeature(UiFeature.SUPPORT_DUMP)));

                return menuEntries;
            }
        };
        // Support menu selections are forwarded to the same processor as the other two menus.
        menu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> valueChangeEvent) {
                sidebarMenuActionProcessor.processAction(valueChangeEvent.getValue());
            }
        });
        // Third and last cell of the row; unlike the two before it, it gets no right padding.
        menuGrid.setWidget(0, 2, menu);

        return menuGrid;
    }
}
