/*
 * Renders the dashboard's system-health panel: a bordered board with one table row and two areas
 * below it. The row holds a health label, a link for actionable devices and a link to unlock the
 * key store; below it sit a policy-migration notice and a DashboardAlerts list. Callers push data
 * in through the set* methods, and the setters that affect overall state feed the shared
 * SystemStateReporter and then call updateIndicator, which recolors the board border from the
 * reporter's combined level. User clicks, and events coming up from the alerts list and from the
 * dialogs this widget opens, are re-published on this widget's own observables, so outside code
 * subscribes here through the add*Observer methods.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import static com.peldavik.ui.shared.utils.Observable.createObservable;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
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
import com.peldavik.ui.webconsole.client.ui.config.encryption.ManageKeyStoreDialogBox;
import com.peldavik.ui.webconsole.client.ui.mainpage.SystemStateReporter;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.EncryptionActionKeys;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.SeverityMessage;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.SeverityMessage.Level;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.TargetType;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus.SystemHealth;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;

import java.util.List;

public class SystemHealthBoard extends Composite {
    /**
     * The message and style bundles are created once per class through GWT deferred binding and
     * shared by every instance.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();

    /**
     * Each observable re-publishes events to listeners registered through the matching
     * add*Observer method; nothing in this class subscribes to them itself.
     */
    private final Observable<Target> goToTargetObservable = createObservable();
    private final Observable<Boolean> menuOpenObservable = createObservable();
    private final Observable<List<SilenceAlertRequest>> silenceAlertObservable = createObservable();
    private final Observable<KeyStoreActionRequest> keyStoreActionObservable = createObservable();
    private final Observable<Void> enablePolicyEngineObservable = createObservable();

    private UserPrivileges userPrivileges;
    /**
     * Collects health, alert counts, actionable devices and migration state from the setters;
     * updateIndicator reads its combined level.
     */
    private SystemStateReporter systemStateReporter;

    private Label healthyLabel;
    private Label actionableDeviceLabel;
    private Label encryptionStatus;
    private FlowPanel boardPanel;
    /**
     * Holds the last status passed to setHealthStatus so the health-label click handler can read
     * the current reasons; it is null until the first call.
     */
    private HealthManagerStatus status;
    /**
     * Holds the most recently built reasons popup; each qualifying click replaces it with a new
     * instance.
     */
    protected SystemHealthReasonsPopupBox systemHealthReasonPopupBox;

    private DashboardAlerts alertsContainer;
    private FlowPanel policyMigrationContainer;

    static {
        // Injects the stylesheet once when the class loads, so the class names used in the
        // constructor match rules that are already present.
        CSS.ensureInjected();
    }

    /**
     * Builds the whole widget tree up front, with the dynamic labels hidden or empty until the
     * setters run. No border color is set until the first setter calls updateIndicator. The four
     * repositories and resolvers are only handed on to DashboardAlerts.
     */
    public SystemHealthBoard(UserPrivileges userPrivileges, VolumeResolver volumeResolver,
            TenantResolver tenantResolver, ClientRepository clientRepository, ServiceRepository serviceRepository) {
        this.userPrivileges = userPrivileges;
        this.systemStateReporter = new SystemStateReporter();
        FlowPanel mainContainer = new FlowPanel();
        mainContainer.addStyleName(CSS.systemBoardContainer());

        FlowPanel headerContainer = new FlowPanel();
        headerContainer.addStyleName(CSS.headerContainer());
        mainContainer.add(headerContainer);

        // header
        Label header = new Label(MESSAGES.title());
        header.addStyleName(APPStyle.getCss().labelTableBoxHeader());
        headerContainer.add(header);

        this.boardPanel = new FlowPanel();
        this.boardPanel.addStyleName(CSS.boardPanel());
        mainContainer.add(boardPanel);

        // initial data info table
        FlexTableExtended table = new FlexTableExtended(0);
        boardPanel.add(table);

        // healthy label
        healthyLabel = new Label();
        healthyLabel.addStyleName(APPStyle.getCss().label14_17_M());
        healthyLabel.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // A click does nothing before any status arrives or while there are no reasons,
                // which matches setHealthStatus applying the clickable style only when reasons
                // exist.
                if(status == null || status.getSystemHealthReasons().isEmpty()) {
                    return;
                }
                systemHealthReasonPopupBox = new SystemHealthReasonsPopupBox(status.getSystemHealthReasons());
            }
        });
        table.setWidget(0, 0, healthyLabel);

        // setPolicyEngineMigrationInfo fills and shows this container, which sits between the
        // status row and the alerts list.
        policyMigrationContainer = new FlowPanel();
        boardPanel.add(policyMigrationContainer);

        alertsContainer = new DashboardAlerts(userPrivileges, volumeResolver, tenantResolver,
                clientRepository, serviceRepository);
        alertsContainer.addStyleName(CSS.alertsContainer());
        // This observer and the next two only forward child events outward unchanged.
        alertsContainer.addGoToTargetObserver(new Observer<Target>() {

            @Override
            public void update(Target value) {
                goToTargetObservable.notifyObservers(value);
            }
        });
        alertsContainer.addMenuOpenObserver(new Observer<Boolean>() {

            @Override
            public void update(Boolean value) {
                menuOpenObservable.notifyObservers(value);
            }
        });
        alertsContainer.addSilenceAlertObserver(new Observer<List<SilenceAlertRequest>>() {

            @Override
            public void update(List<SilenceAlertRequest> value) {
                silenceAlertObservable.notifyObservers(value);
            }
        });
        alertsContainer.addReportCounterObserver(new Observer<AlertsCounter>() {

            @Override
            public void update(AlertsCounter counter) {
                // Alert counts feed the border color, and the alerts list is shown only while at
                // least one alert is active; a counter reporting 0 active alerts hides it again.
                systemStateReporter.setAlerts(counter);
                updateIndicator();
                alertsContainer.setVisible(counter.getAllActiveAlertsCount() != 0);
            }
        });
        // Stays hidden until the first counter report arrives.
        alertsContainer.setVisible(false);
        boardPanel.add(alertsContainer);

        // actionable devices
        actionableDeviceLabel = new Label();
        actionableDeviceLabel.setVisible(false);
        actionableDeviceLabel.addStyleName(APPStyle.getCss().label14_17_R());
        // The margin separates this label from the health text in the preceding column.
        actionableDeviceLabel.getElement().getStyle().setMarginLeft(20, Unit.PX);
        actionableDeviceLabel.addStyleName(APPStyle.getCss().clickableLabel());
        actionableDeviceLabel.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The target carries no identifier here; it asks only for the device-by-status
                // view.
                goToTargetObservable.notifyObservers(new Target(TargetType.DEVICE_BY_STATUS, null));
            }
        });
        table.setWidget(0, 1, actionableDeviceLabel);

        // encryption status
        encryptionStatus = new Label(MESSAGES.unlockKeyStore());
        encryptionStatus.setVisible(false);
        encryptionStatus.addStyleName(APPStyle.getCss().label14_17_R());
        encryptionStatus.getElement().getStyle().setMarginLeft(20, Unit.PX);
        encryptionStatus.addStyleName(APPStyle.getCss().clickableLabel());
        encryptionStatus.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Opens a fresh unlock dialog on each click, and its key-store requests are
                // relayed to this widget's observers rather than handled here.
                new ManageKeyStoreDialogBox(EncryptionActionKeys.OperationKeyStore.UNLOCK).addKeyStoreActionObserver(new Observer<KeyStoreActionRequest>() {

                    @Override
                    public void update(KeyStoreActionRequest value) {
                        keyStoreActionObservable.notifyObservers(value);
                    }
                });
            }
        });
        table.setWidget(0, 2, encryptionStatus);

        initWidget(mainContainer);
    }

    /**
     * The returned registration lets the caller unsubscribe.
     */
    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return this.goToTargetObservable.registerObserver(observer);
    }

    public HandlerRegistration addMenuOpenObserver(Observer<Boolean> observer) {
        return this.menuOpenObservable.registerObserver(observer);
    }

    public HandlerRegistration addSilenceAlertObserver(Observer<List<SilenceAlertRequest>> observer) {
        return this.silenceAlertObservable.registerObserver(observer);
    }

    public HandlerRegistration addKeyStoreActionObserver(Observer<KeyStoreActionRequest> observer) {
        return this.keyStoreActionObservable.registerObserver(observer);
    }

    public HandlerRegistration addEnablePolicyEngineObserver(Observer<Void> observer) {
        return this.enablePolicyEngineObservable.registerObserver(observer);
    }

    /**
     * The error flags take precedence over the status: the web-console flag wins over the registry
     * flag, and both clear the reporter's health. Otherwise a null status or null health shows the
     * "disabled" text without calling setHealth on the reporter. The status is stored first, so
     * the click handler sees the new reasons even in the error cases.
     */
    public void setHealthStatus(HealthManagerStatus status, boolean communicationError,
            boolean webconsoleCommunicationError) {
        this.status = status;
        // Adds the clickable style when there are reasons to show and removes it otherwise.
        healthyLabel.setStyleName(APPStyle.getCss().clickableLabel(),
                status != null && !status.getSystemHealthReasons().isEmpty());
        if (webconsoleCommunicationError) {
            healthyLabel.setText(MESSAGES.webconsoleUnavailable());
            systemStateReporter.setHealth(null);
        } else if (communicationError) {
            healthyLabel.setText(MESSAGES.registryUnavailable());
            systemStateReporter.setHealth(null);
        } else {
            SystemHealth health = null;
            if (status != null && status.getSystemHealth() != null) {
                health = status.getSystemHealth();
            }
            if (health != null) {
                // The reporter is updated before the switch, so an unexpected health value reaches
                // it before the exception is thrown.
                systemStateReporter.setHealth(health);
                switch (health) {
                case DEGRADED:
                    healthyLabel.setText(MESSAGES.degraded());
                    break;
                case HEALTHY:
                    healthyLabel.setText(MESSAGES.healthy());
                    break;
                default:
                    // Any SystemHealth constant other than DEGRADED and HEALTHY ends the call with
                    // an IllegalStateException.
                    throw new IllegalStateException("Unknown system health: " + health);
                }
            } else {
                healthyLabel.setText(MESSAGES.disabled());
            }
        }
        updateIndicator();
    }

    /**
     * Hides the label for zero or negative counts. The text uses plural forms: a count of 1 gives
     * "One device requires manual intervention" and a count of 3 gives "3 devices require manual
     * intervention".
     */
    public void setActionableDevices(int value) {
        this.actionableDeviceLabel.setVisible(value > 0);
        this.actionableDeviceLabel.setText(MESSAGES.actionable(value));
        systemStateReporter.setActionableDevices(value);
        updateIndicator();
    }

    /**
     * The link is shown only to users with full CONFIG access and only when the key store needs
     * unlocking. The status is dereferenced, so it must be non-null. This setter changes neither
     * the reporter nor the border color.
     */
    public void setEncryptionStatus(KeyStoreStatus status) {
        this.encryptionStatus.setVisible(userPrivileges.hasAccessToFeature(UiFeature.CONFIG,
                AccessType.FULL) && status.hasToBeUnlocked());
    }

    /**
     * Rebuilds the notice on every call, and clearing first keeps repeated calls from stacking
     * copies. With the engine enabled, the container stays empty, unstyled and hidden.
     */
    public void setPolicyEngineMigrationInfo(boolean policyEngineEnabled) {
        policyMigrationContainer.clear();
        policyMigrationContainer.setStyleName(CSS.policyMigrationContainer(), !policyEngineEnabled);
        policyMigrationContainer.setVisible(!policyEngineEnabled);
        systemStateReporter.setMigrationState(policyEngineEnabled);
        updateIndicator();

        if (!policyEngineEnabled) {
            // volume configurations are still in effect
            HTML warningLabel = new HTML(MESSAGES.policyMigration());
            warningLabel.addStyleName(APPStyle.getCss().label14_21_M());
            policyMigrationContainer.add(warningLabel);

            FlexTableExtended firstLine = new FlexTableExtended();
            HTML firstLineAnnotation = new HTML(MESSAGES.firstLineNote());
            firstLineAnnotation.addStyleName(APPStyle.getCss().label14_21_M());
            firstLine.setWidget(0, 0, firstLineAnnotation);

            Label policyRulesLink = new Label(MESSAGES.policyRules());
            policyRulesLink.addStyleName(APPStyle.getCss().label14_21_M());
            policyRulesLink.addStyleName(APPStyle.getCss().clickableLabel());
            policyRulesLink.addClickHandler(new ClickHandler() {

                @Override
                public void onClick(ClickEvent event) {
                    // Asks for navigation to the policy rule view.
                    goToTargetObservable.notifyObservers(new Target(TargetType.POLICY_RULE, ""));
                }
            });
            firstLine.setWidget(0, 1, policyRulesLink);
            policyMigrationContainer.add(firstLine);

            FlexTableExtended secondLine = new FlexTableExtended();
            secondLine.addStyleName(APPStyle.getCss().label14_21_M());
            HTML secondLineAnnotation = new HTML("-&nbsp");
            secondLineAnnotation.addStyleName(APPStyle.getCss().label14_21_M());
            secondLine.setWidget(0, 0, secondLineAnnotation);
            Label enablePolicyEngineButton = new Label(MESSAGES.enablePolicyEngine());
            enablePolicyEngineButton.addStyleName(APPStyle.getCss().label14_21_M());
            // Without full CONFIG access, the enable text is shown with no clickable style and no
            // handler, so it cannot be clicked.
            if (userPrivileges.hasAccessToFeature(UiFeature.CONFIG, AccessType.FULL)) {
                enablePolicyEngineButton.addStyleName(APPStyle.getCss().clickableLabel());
                enablePolicyEngineButton.addClickHandler(new ClickHandler() {

                    @Override
                    public void onClick(ClickEvent event) {
                        // Each click opens a new dialog, and its event is relayed outward through
                        // enablePolicyEngineObservable.
                        new EnablePolicyEngineDialog().addEnablePolicyEngineObserver(new Observer<Void>() {

                            @Override
                            public void update(Void value) {
                                enablePolicyEngineObservable.notifyObservers(value);
                            }
                        });
                    }
                });
            }
            secondLine.setWidget(0, 1, enablePolicyEngineButton);
            HTML secondLineSuffix = new HTML("&nbsp" + "instead of Volume configurations");
            secondLineSuffix.addStyleName(APPStyle.getCss().label14_21_M());
            secondLine.setWidget(0, 2, secondLineSuffix);
            policyMigrationContainer.add(secondLine);

            // Shows the warning at danger level with the error text style, below the instructions.
            SeverityMessage severityMessage = new SeverityMessage(MESSAGES.warningOnMigration(), Level.DANGER);
            severityMessage.addStyleToMessage(APPStyle.getCss().label14_21_M());
            severityMessage.addStyleToMessage(APPStyle.getCss().labelError());
            policyMigrationContainer.add(severityMessage);
        }
    }

    /**
     * Passes the alerts straight to the alerts list; visibility and border color change only when
     * that list reports a new counter.
     */
    public void setAlerts(List<FiringRule> alerts) {
        alertsContainer.setAlerts(alerts);
    }

    /**
     * Maps the reporter's overall level to the board's border color. The switch has no default, so
     * any other level leaves the current color unchanged.
     */
    private void updateIndicator() {
        switch (systemStateReporter.getOverallLevel()) {
        case GRAY:
            boardPanel.getElement().getStyle().setBorderColor(APPStyle.getCss().statePanelGray());
            break;
        case GREEN:
            boardPanel.getElement().getStyle().setBorderColor(APPStyle.getCss().green());
            break;
        case RED:
            boardPanel.getElement().getStyle().setBorderColor(APPStyle.getCss().red());
            break;
        case YELLOW:
            boardPanel.getElement().getStyle().setBorderColor(APPStyle.getCss().yellow());
            break;
        }
    }

    /**
     * GWT i18n messages: the annotated defaults are used when no locale-specific text exists, and
     * {0} is replaced by the argument.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("System Health")
        String title();

        @DefaultMessage("Degraded fault-tolerance")
        String degraded();

        @DefaultMessage("System is healthy")
        String healthy();

        @DefaultMessage("Web console service unreachable")
        String webconsoleUnavailable();

        @DefaultMessage("Registry unreachable")
        String registryUnavailable();

        /**
         * The "=1" alternate is chosen when the count is 1, and every other count uses the default
         * form.
         */
        @DefaultMessage("{0} devices require manual intervention")
        @AlternateMessage({ "=1", "One device requires manual intervention" })
        String actionable(@PluralCount int count);

        @DefaultMessage("System health can not be determined, or Health Manager is disabled")
        String disabled();

        @DefaultMessage("Key Store requires unlock")
        String unlockKeyStore();

        @DefaultMessage("You have migrated your cluster from version 2.x. A new Policy Engine is replacing the "
                + "Volume Configuration mechanism. After upgrading, the Volume Configurations stay effective and must "
                + "be recreated as equivalent Policy Rules. In order to switch to using the policy engine, please:")
        String policyMigration();

        /**
         * The text contains HTML entities, so it is rendered through an HTML widget rather than a
         * Label.
         */
        @DefaultMessage("-&nbspConvert Volume Configurations to&nbsp")
        String firstLineNote();

        @DefaultMessage("Policy Engine Rules")
        String policyRules();

        @DefaultMessage("Switch the cluster to using the Policy Engine")
        String enablePolicyEngine();

        @DefaultMessage("Volume Configurations are not supported anymore, and may stop working anytime.")
        String warningOnMigration();
    }

    /**
     * Stylesheet bundle in which each Css method returns the class name for the rule of the same
     * name in the CSS file.
     */
    public interface Resources extends ClientBundle {
        @Source("css/SystemHealthBoard.css")
        Css css();

        public interface Css extends CssResource {
            String systemBoardContainer();

            String headerContainer();

            String boardPanel();

            String alertsContainer();

            String policyMigrationContainer();
        }
    }
}
