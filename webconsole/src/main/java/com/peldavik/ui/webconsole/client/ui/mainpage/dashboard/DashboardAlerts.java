/*
 * Builds the dashboard's alert list. setAlerts rebuilds the table from the given firing rules and
 * shows only ERROR, WARNING and INFO rules, each with a coloured status, a clickable message and,
 * for users with full ALERTS access, a silence menu; it then publishes the per-level counts.
 * Clicks and menu actions leave the widget only through four observables: navigation targets from
 * the title and the messages, open and close of any silence menu, silence requests, and the
 * counts. Table rows hold only shown alerts, so row indices stay dense.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.ServiceRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertsCounter;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.BurgerContextMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.TargetType;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;

import java.util.List;

/**
 * Firing alerts on the dashboard: one row per active alert (neither silenced nor acknowledged)
 * with its status, its message and, for users with full alert access, a menu to silence it.
 * Every setAlerts reports the counts of active alerts to the counter observers.
 */
public class DashboardAlerts extends Composite {

    /**
     * GWT builds the message bundle from WidgetMessages, and the default texts below apply where
     * no translation exists.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Silence durations offered in the menu, in seconds: 3,600 for an hour, 86,400 for a day and
     * 604,800 for a week.
     */
    private enum SilenceKey implements MenuKey {
        ONE_HOUR(60 * 60), ONE_DAY(24 * 60 * 60), ONE_WEEK(7 * 24 * 60 * 60);

        private final long seconds;

        SilenceKey(long seconds) {
            this.seconds = seconds;
        }

        @Override
        public String getKey() {
            // Returning the constant's name lets the value-change handler map the selected key
            // back with SilenceKey.valueOf.
            return name();
        }
    }

    private final Observable<Target> goToTargetObservable = Observable.createObservable();
    private final Observable<Boolean> menuOpenObservable = Observable.createObservable();
    /**
     * Carries a list, though each menu choice here sends exactly one request.
     */
    private final Observable<List<SilenceAlertRequest>> silenceAlertObservable = Observable.createObservable();
    /**
     * Receives a new counter after every setAlerts call.
     */
    private final Observable<AlertsCounter> reportCounterObservable = Observable.createObservable();

    /**
     * Checked for each row, so the privilege is read on every setAlerts call rather than only once
     * at construction.
     */
    private final UserPrivileges userPrivileges;
    private final FlexTableExtended table;

    public DashboardAlerts(UserPrivileges userPrivileges, VolumeResolver volumeResolver, TenantResolver tenantResolver,
            ClientRepository clientRepository, ServiceRepository serviceRepository) {
        this.userPrivileges = userPrivileges;
        FlowPanel container = new FlowPanel();
        Label title = new Label(MESSAGES.title());
        title.addStyleName(APPStyle.getCss().label14_17_M());
        title.addStyleName(APPStyle.getCss().clickableLabel());
        title.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The title sends the ALERTS target with an empty identifier, unlike message
                // clicks, which carry the rule identifier.
                goToTargetObservable.notifyObservers(new Target(TargetType.ALERTS, ""));
            }
        });
        container.add(title);
        table = new FlexTableExtended(0);
        table.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        container.add(table);
        initWidget(container);
    }

    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public HandlerRegistration addMenuOpenObserver(Observer<Boolean> observer) {
        return menuOpenObservable.registerObserver(observer);
    }

    public HandlerRegistration addSilenceAlertObserver(Observer<List<SilenceAlertRequest>> observer) {
        return silenceAlertObservable.registerObserver(observer);
    }

    public HandlerRegistration addReportCounterObserver(Observer<AlertsCounter> observer) {
        return reportCounterObservable.registerObserver(observer);
    }

    public void setAlerts(List<FiringRule> alerts) {
        // The table is rebuilt from scratch on each call, so alerts missing from the new list
        // disappear along with their menus.
        table.removeAllRows();
        int info = 0;
        int warn = 0;
        int error = 0;
        // alerts must not be null; an empty list clears the table and reports zero for every
        // level.
        for (final FiringRule alert : alerts) {
            // Example: two ERROR rules, one WARNING rule and one silenced rule give three rows and
            // an AlertsCounter of info 0, warn 1, error 2.
            FiringRule.Status status = alert.determineStatus();
            String color;
            switch (status) {
            case ERROR:
                error++;
                color = APPStyle.getCss().red();
                break;
            case WARNING:
                warn++;
                color = APPStyle.getCss().yellow();
                break;
            case INFO:
                info++;
                color = APPStyle.getCss().statePanelGray();
                break;
            default:
                // silenced and acknowledged alerts are not shown on the dashboard
                continue;
            }
            // Appending at the current row count keeps rows contiguous, because skipped alerts
            // never reach this point.
            int row = table.getRowCount();
            Label statusLabel = new Label(status.name());
            statusLabel.addStyleName(APPStyle.getCss().label12_18_B());
            statusLabel.getElement().getStyle().setColor(color);
            table.setWidget(row, 0, statusLabel);

            Label messageLabel = new Label(alert.getUserMessage());
            messageLabel.addStyleName(APPStyle.getCss().label14_17_R());
            messageLabel.addStyleName(APPStyle.getCss().clickableLabel());
            messageLabel.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // alert is final, so this handler keeps the rule of its own row and names that
                    // rule as the target.
                    goToTargetObservable.notifyObservers(new Target(TargetType.ALERTS, alert.getRuleIdentifier()));
                }
            });
            table.setWidget(row, 1, messageLabel);

            // Without full access the third column stays empty, and no silence request can start
            // from this widget.
            if (userPrivileges.hasAccessToFeature(UiFeature.ALERTS, AccessType.FULL)) {
                table.setWidget(row, 2, createSilenceMenu(alert.getRuleIdentifier()));
            }
        }
        // Counts are sent even when no row is shown, in the order info, warning, error.
        reportCounterObservable.notifyObservers(new AlertsCounter(info, warn, error));
    }

    private Menu createSilenceMenu(final String ruleIdentifier) {
        // Each row gets its own menu, bound to its rule identifier.
        Menu menu = new BurgerContextMenu(true) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                return Lists.newArrayList(new MenuEntry(SilenceKey.ONE_HOUR, MESSAGES.silenceHour(), true),
                        new MenuEntry(SilenceKey.ONE_DAY, MESSAGES.silenceDay(), true),
                        new MenuEntry(SilenceKey.ONE_WEEK, MESSAGES.silenceWeek(), true));
            }
        };
        menu.addOpenHandler(new OpenHandler<Menu>() {
            @Override
            public void onOpen(OpenEvent<Menu> event) {
                // Open reports true and close reports false, so an observer sees true for exactly
                // as long as a menu is open.
                menuOpenObservable.notifyObservers(true);
            }
        });
        menu.addCloseHandler(new CloseHandler<Menu>() {
            @Override
            public void onClose(CloseEvent<Menu> event) {
                menuOpenObservable.notifyObservers(false);
            }
        });
        menu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                // Maps the chosen entry back to its duration; this relies on getKey returning the
                // enum name.
                SilenceKey key = SilenceKey.valueOf(event.getValue().getKey());
                // Example: choosing ONE_DAY sends one request for this rule with a silence
                // duration of 86,400 seconds.
                List<SilenceAlertRequest> requests = Lists.newArrayList(new SilenceAlertRequest.Builder()
                        .ruleIdentifier(ruleIdentifier).silenceDurationS(key.seconds).build());
                silenceAlertObservable.notifyObservers(requests);
            }
        });
        return menu;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Alerts")
        String title();

        @DefaultMessage("Silence for 1 hour")
        String silenceHour();

        @DefaultMessage("Silence for 1 day")
        String silenceDay();

        @DefaultMessage("Silence for 1 week")
        String silenceWeek();
    }
}
