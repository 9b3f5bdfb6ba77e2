/*
 * Builds and runs the console form that edits user directory settings: any number of LDAP
 * directories and at most one Keystone directory. setData fills two scope containers with one
 * config widget per directory and takes read-only mode from the user's SECURITY privilege. Each
 * widget reports edits through a change observer into directoryChangesMap, which decides whether
 * Save is enabled, and each test request goes out to testSettingsAuthObservable.
 * setConfigurationTestStatus feeds test results back and locks the form while a test is
 * PROCESSING. On save, the widgets' current values are gathered into one UserDirectoryConfigs and
 * passed to the save observers; discard only signals the refresh observers.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.AddScopeEntryButton;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.SeverityMessage;
import com.peldavik.ui.webconsole.client.utils.EnumKeyAndValue;
import com.peldavik.ui.webconsole.shared.configs.KeystoneConfig;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class DirectoryConfigViewImpl extends ConfigurationForm implements
        DirectoryConfigView {

    /**
     * GWT Messages interface whose implementation comes from GWT.create; in the default texts a
     * doubled single quote renders as one apostrophe, and {0} and {1} in conflictWarning take its
     * two arguments in order.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Configure here user directories for Web console and API authentication and user''s metadata source.<br>Authentication against multiple directories is supported. If a user has the same account name in multiple directories, they will be assigned to the same built-in database account and the user''s metadata will be updated from the latest directory that the user used for logging in.")
        @Description("Label for the list box")
        String authenticationMode();

        @DefaultMessage("Make sure that the user account with the same username in different directories belongs to the same person.")
        @Description("Warning message")
        String userPersonWarning();

        @DefaultMessage("LDAP Directories")
        @Description("Add scope item")
        String ldapConfigs();

        @DefaultMessage("Add LDAP Directory")
        @Description("Add scope item")
        String addLdapDirectoryConfiguration();

        @DefaultMessage("Keystone Directory")
        @Description("Add scope item")
        String keystoneDirectory();

        @DefaultMessage("Add Keystone directory")
        @Description("Add scope item")
        String addKeystoneDirectoryConfiguration();

        @DefaultMessage("Found directory configurations, which may lead to potential user metadata source conflicts when user uses more than one of those directories for authentication. When logging in using directories {1}, the metadata configured for directories {0} will be overwritten. In case the conflicts become visible in \"User directory\" tab, fix the conflicts between directories used by affected user by configuring them to use the same user metadata source. Alternatively, change the username on external user directory.")
        @Description("Warning message")
        String conflictWarning(String overwrittenDirectories, String loggingInDirectories);

    }

    /**
     * ClientBundle holding this view's stylesheet; CSS exposes its class names to other code.
     */
    public interface Resources extends ClientBundle {
        @Source("css/DirectoryConfigViewImpl.css")
        Css css();

        public interface Css extends CssResource {
            String directoryNameField();

            String addScopeLabel();
        }
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final Resources RES = GWT.create(Resources.class);
    public static final Resources.Css CSS = RES.css();
    static {
        // Injected once in a static block so the style classes are in the page before any instance
        // renders.
        RES.css().ensureInjected();
    }

    protected static final int ENTRY_DELAY = 300;
    private final Observable<UserDirectoryConfigs> saveObservable = Observable
            .createObservable();
    private final Observable<AuthSetup> testSettingsAuthObservable = Observable
            .createObservable();
    private final Observable<Void> refreshObservable = Observable
            .createObservable();
    /**
     * Keyed by a config widget's element id; the value is the last flag that widget sent through
     * its change observer. Save stays disabled while any value is true, and an empty map counts as
     * nothing to verify.
     */
    private Map<String, Boolean> directoryChangesMap;
    /**
     * Passed to each new LdapConfigWidget and then incremented, so every LDAP widget built since
     * the last reset() gets a different number.
     */
    private int ldapEntryCounter;
    private UserPrivileges userPrivileges;
    private TenantResolver tenantResolver;

    private FlowPanel container;
    private FlowPanel authenticationModePanel;

    private DirectoryConfigScopeContainer ldapScopeContainer;
    private DirectoryConfigScopeContainer keystoneScopeContainer;
    private AddScopeEntryButton addKeystoneDirectoryLabel;
    private AddScopeEntryButton addLdapDirectoryLabel;

    /**
     * Last data given to setData; hasChanges compares the widgets against it.
     */
    private UserDirectoryConfigs result;
    /**
     * Hidden by default; checkForConflicts fills in its text and shows it only when a conflict is
     * found.
     */
    private SeverityMessage preSaveMessageConflict;

    /**
     * The Keystone cell accepts this many entries, which is why the code below only ever reads the
     * Keystone entry at index 0.
     */
    private static final Integer LIMIT_OF_KEYSTONE_CONFIGS = 1;
    /**
     * Name given to the first LDAP config in setData when that config arrives with a null or empty
     * name.
     */
    private static final String DEFAULT_LDAP_DATABASE_ID = "LDAP";

    @Inject
    public DirectoryConfigViewImpl(UserPrivileges userPrivileges,
            TenantResolver tenantResolver) {
        this.userPrivileges = userPrivileges;
        this.tenantResolver = tenantResolver;

        directoryChangesMap = Maps.newHashMap();

        authenticationModePanel = new FlowPanel();
        addConfigContainerEntry(authenticationModePanel);

        FlowPanel authenticationModeBox = new FlowPanel();
        authenticationModeBox.addStyleName(APPStyle.getCss().configBox());
        authenticationModePanel.add(authenticationModeBox);

        // HTML rather than Label because the message contains a <br> tag.
        HTML html = new HTML(MESSAGES.authenticationMode());
        html.addStyleName(APPStyle.getCss().label14_21_R());
        html.getElement().getStyle()
                .setWidth(640.0, Style.Unit.PX);
        authenticationModeBox.add(html);

        authenticationModeBox.add(new SeverityMessage(MESSAGES.userPersonWarning(), SeverityMessage.Level.WARNING));

        FlowPanel ldapPanel = new FlowPanel();
        ldapPanel.addStyleName(APPStyle.getCss().configBox());
        authenticationModePanel.add(ldapPanel);

        Label ldapLabel = new Label(MESSAGES.ldapConfigs());
        ldapLabel.addStyleName(APPStyle.getCss().contentBoxHeader());
        ldapPanel.add(ldapLabel);

        ldapScopeContainer = new DirectoryConfigScopeContainer();
        ldapPanel.add(ldapScopeContainer);
        // The LDAP cell is added without a limit, unlike the Keystone cell below.
        ldapScopeContainer.addScopeCell(UserDirectory.LDAP);
        ldapScopeContainer.addLimitIsReachedObserver(new Observer<EnumKeyAndValue<UserDirectory, Boolean>>() {
            @Override
            public void update(EnumKeyAndValue<UserDirectory, Boolean> value) {
                switch (value.getKey()) {
                case LDAP:
                default:
                    break;
                }

            }
        });
        ldapScopeContainer.addRemoveScopeCellEntryObserver(new Observer<EnumKeyAndValue<UserDirectory, RemovableScopeWidget>>() {
            @Override
            public void update(EnumKeyAndValue<UserDirectory, RemovableScopeWidget> value) {
                // Drops the removed widget's flag so its pending edits no longer block Save, then
                // recomputes the Save state from what is left.
                directoryChangesMap.remove(value.getValue().asWidget().getElement().getId());
                setSaveButtonEnabled(!hasChangesWhichNeedVerificationByUser());
            }
        });

        addLdapDirectoryLabel = new AddScopeEntryButton(MESSAGES.addLdapDirectoryConfiguration()) {
            @Override
            protected void processClick() {
                // A new entry starts with no config, is editable, and takes the next LDAP counter
                // value.
                LdapConfigWidget widget = createLdapConfigWidget(null, false);
                ldapScopeContainer.addScopeCellEntry(UserDirectory.LDAP, widget);
                widget.setConfigEnabled(true);
                widget.setStyleName(APPStyle.getCss().dialogBoxPolicyFlash(), true);
            }
        };
        addLdapDirectoryLabel.addStyleName(APPStyle.getCss().primaryButtonSmall());
        addLdapDirectoryLabel.getElement().getStyle()
                .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        ldapPanel.add(addLdapDirectoryLabel);

        FlowPanel keystonePanel = new FlowPanel();
        keystonePanel.addStyleName(APPStyle.getCss().configBox());
        authenticationModePanel.add(keystonePanel);

        Label keystoneLabel = new Label(MESSAGES.keystoneDirectory());
        keystoneLabel.addStyleName(APPStyle.getCss().contentBoxHeader());
        keystonePanel.add(keystoneLabel);

        keystoneScopeContainer = new DirectoryConfigScopeContainer();
        keystonePanel.add(keystoneScopeContainer);
        // When the container reports the limit as reached or no longer reached, the observer below
        // disables or re-enables the Add Keystone button.
        keystoneScopeContainer.addScopeCell(UserDirectory.KEYSTONE, LIMIT_OF_KEYSTONE_CONFIGS);
        keystoneScopeContainer.addLimitIsReachedObserver(new Observer<EnumKeyAndValue<UserDirectory, Boolean>>() {
            @Override
            public void update(EnumKeyAndValue<UserDirectory, Boolean> value) {
                switch (value.getKey()) {
                case KEYSTONE:
                    addKeystoneDirectoryLabel.disableClick(value.getValue());
                    break;
                default:
                    break;
                }
            }
        });
        keystoneScopeContainer.addRemoveScopeCellEntryObserver(new Observer<EnumKeyAndValue<UserDirectory, RemovableScopeWidget>>() {
            @Override
            public void update(EnumKeyAndValue<UserDirectory, RemovableScopeWidget> value) {
                directoryChangesMap.remove(value.getValue().asWidget().getElement().getId());
                setSaveButtonEnabled(!hasChangesWhichNeedVerificationByUser());
            }
        });

        addKeystoneDirectoryLabel = new AddScopeEntryButton(MESSAGES.addKeystoneDirectoryConfiguration()) {
            @Override
            protected void processClick() {
                KeystoneConfigWidget widget = createKeystoneConfigWidget(null, false);
                widget.setConfigEnabled(true);
                keystoneScopeContainer.addScopeCellEntry(UserDirectory.KEYSTONE, widget);
                widget.setStyleName(APPStyle.getCss().dialogBoxPolicyFlash(), true);
            }
        };
        addKeystoneDirectoryLabel.addStyleName(APPStyle.getCss().primaryButtonSmall());
        addKeystoneDirectoryLabel.getElement().getStyle()
                .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        keystonePanel.add(addKeystoneDirectoryLabel);

        // Starts hidden and is placed last in the panel, below both directory boxes.
        preSaveMessageConflict = new SeverityMessage("-", SeverityMessage.Level.WARNING);
        preSaveMessageConflict.addStyleName(APPStyle.getCss().configPreSaveInfoBox());
        preSaveMessageConflict.setVisible(false);
        authenticationModePanel.add(preSaveMessageConflict);

    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<UserDirectoryConfigs> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addTestSecurityObserver(Observer<AuthSetup> observer) {
        return testSettingsAuthObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public void reset() {
        directoryChangesMap.clear();
        ldapEntryCounter = 0;
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        super.clear();
    }

    @Override
    public void setConfigurationTestStatus(String widgetId, DirectoryConfigurationTester.TestStatus status, String message) {
        if (widgetId == null) {
            return;
        }
        List<DirectoryConfigEntry> cellEntriesAsWidgets = ldapScopeContainer
                .getCellEntriesAsWidgets(UserDirectory.LDAP);

        DirectoryConfigEntry cellEntriyAsWidgets = keystoneScopeContainer.getCellEntriyAsWidgets(
                UserDirectory.KEYSTONE, 0);
        if (cellEntriyAsWidgets != null) {
            cellEntriesAsWidgets.add(cellEntriyAsWidgets);
        }

        // While a test is running, no directories can be added and all entries are disabled
        if (status == DirectoryConfigurationTester.TestStatus.PROCESSING) {
            addLdapDirectoryLabel.disableClick(true);
            addKeystoneDirectoryLabel.disableClick(true);
        }
        else {
            addLdapDirectoryLabel.disableClick(false);
            // Add Keystone stays disabled after a test if a Keystone entry already exists, which
            // keeps the one-entry limit.
            addKeystoneDirectoryLabel.disableClick(cellEntriyAsWidgets != null);
            if (status == DirectoryConfigurationTester.TestStatus.SUCCESS) {
                // Only SUCCESS turns Save on; other final statuses leave Save as it was.
                setSaveButtonEnabled(true);
            }
        }

        for (DirectoryConfigEntry entry : cellEntriesAsWidgets) {
            if (entry == null) {
                continue;
            }
            if (widgetId.equals(entry.getWidgetId())) {
                entry.setConfigurationTestStatus(status, message);
            }
            entry.setEnabled(status != DirectoryConfigurationTester.TestStatus.PROCESSING);
        }
    }

    @Override
    public void setDefaults() {

        ldapScopeContainer.clearScopeCells();
        keystoneScopeContainer.clearScopeCells();

        super.setSaveButtonEnabled(true);
    }

    @Override
    public void setData(UserDirectoryConfigs result) {
        this.result = result;
        ldapScopeContainer.clearScopeCells();
        keystoneScopeContainer.clearScopeCells();
        super.setSaveButtonEnabled(true);

        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.SECURITY,
                UserPrivileges.AccessType.FULL);
        setReadOnly(readOnly);

        if (result == null) {
            setDefaults();
            return;
        }

        KeystoneConfig keystoneConfig = result.getKeystoneConfig();
        if (keystoneConfig != null) {
            keystoneScopeContainer.addScopeCellEntry(UserDirectory.KEYSTONE,
                    createKeystoneConfigWidget(keystoneConfig, readOnly));
        }
        // Add Keystone is disabled as soon as a Keystone entry has been loaded.
        addKeystoneDirectoryLabel.disableClick(keystoneConfig != null);

        List<LdapServerConfig> ldapConfigs = result.getLdapConfigs();
        if (ldapConfigs != null) {
            for (int i = 0; i < ldapConfigs.size(); i++) {
                LdapServerConfig config = ldapConfigs.get(i);
                // Only index 0 gets the default name. For example, two configs that both have
                // empty names load as "LDAP" and "", in that order.
                if (i == 0 && Strings.isNullOrEmpty(config.getName())) {
                    config = config.toBuilder()
                            .name(DEFAULT_LDAP_DATABASE_ID)
                            .build();
                }
                ldapScopeContainer.addScopeCellEntry(UserDirectory.LDAP,
                        createLdapConfigWidget(config, readOnly));
            }
        }
        // The check runs on result as received, so it sees the first LDAP name before the default
        // name is applied.
        checkForConflicts(result);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setButtonsVisible(!readOnly);
        addLdapDirectoryLabel.setVisible(!readOnly);
        addKeystoneDirectoryLabel.setVisible(!readOnly);
    }

    public boolean hasChangesWhichNeedVerificationByUser() {
        // This also refreshes the conflict warning from the widgets' current values, so each edit
        // reported by a widget updates the warning as well as the Save state.
        checkForConflicts(extractDirectoryConfigs());

        for (Boolean b : directoryChangesMap.values()) {
            if (b) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasChanges() {
        List<String> existingIds = new ArrayList<>();
        boolean keystoneConfigured = false;
        if (result != null) {
            keystoneConfigured = result.getKeystoneConfig() != null;

            List<LdapServerConfig> ldapConfigs = result.getLdapConfigs();
            if (ldapConfigs != null) {
                for (LdapServerConfig config : ldapConfigs) {
                    existingIds.add(config.getId());
                }
            }
        }

        List<String> widgetIds = new ArrayList<>();
        for (DirectoryConfigEntry entry : ldapScopeContainer
                .getCellEntriesAsWidgets(UserDirectory.LDAP)) {
            if (entry == null) {
                continue;
            }
            LdapConfigWidget widget = ((LdapConfigWidget) entry);
            if (widget.hasChanges()) {
                return true;
            }
            else if (widget.getLdapConfigId() != null) {
                widgetIds.add(widget.getLdapConfigId());
            }
        }

        for (String id : existingIds) {
            if (!widgetIds.contains(id)) {
                return true;
            }
        }

        DirectoryConfigEntry cellEntriyAsWidgets = keystoneScopeContainer.getCellEntriyAsWidgets(
                UserDirectory.KEYSTONE, 0);
        if (cellEntriyAsWidgets != null) {
            return ((KeystoneConfigWidget) cellEntriyAsWidgets).hasChanges();
        }
        else {
            return keystoneConfigured;
        }
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void saveConfiguration() {
        saveObservable.notifyObservers(extractDirectoryConfigs());
    }

    @Override
    protected void discardChanges() {
        refreshObservable.notifyObservers(null);
    }

    // Warns when some LDAP directories take user metadata from the local database and others don't
    private void checkForConflicts(UserDirectoryConfigs configs) {
        preSaveMessageConflict.setVisible(false);
        if (configs == null) {
            return;
        }

        List<String> otherNames = new ArrayList<>();
        List<String> localDatabaseNames = new ArrayList<>();

        if (configs.getLdapConfigs() != null) {
            for (LdapServerConfig config : configs.getLdapConfigs()) {
                if (config.getUserAttributesSource() == LdapServerConfig.DataSource.LOCAL_DATABASE) {
                    localDatabaseNames.add(config.getName());
                } else {
                    otherNames.add(config.getName());
                }
            }
        }

        if (!otherNames.isEmpty() && !localDatabaseNames.isEmpty()) {
            preSaveMessageConflict.setExplainingMessage(MESSAGES.conflictWarning(
                    localDatabaseNames.toString(),
                    otherNames.toString()));
            preSaveMessageConflict.setVisible(true);
        }
    }

    private UserDirectoryConfigs extractDirectoryConfigs() {
        // LDAP configs are added in container order, skipping null slots. A Keystone config is set
        // only when the Keystone cell holds an entry at index 0; otherwise the builder's keystone
        // value is never set.
        UserDirectoryConfigs.Builder builder = new UserDirectoryConfigs.Builder();

        for (DirectoryConfigEntry entry : ldapScopeContainer
                .getCellEntriesAsWidgets(UserDirectory.LDAP)) {
            if (entry == null) {
                continue;
            }
            builder.addLdapConfig(((LdapConfigWidget) entry).extractConfig());
        }

        DirectoryConfigEntry cellEntriyAsWidgets = keystoneScopeContainer.getCellEntriyAsWidgets(
                UserDirectory.KEYSTONE, 0);
        if (cellEntriyAsWidgets != null) {
            KeystoneConfigWidget widget = (KeystoneConfigWidget) cellEntriyAsWidgets;
            builder.keystoneConfig(widget != null ?
                    widget.extractConfig() :
                            null);
        }

        return builder.build();
    }

    private LdapConfigWidget createLdapConfigWidget(LdapServerConfig config, boolean readOnly) {
        // The counter is read before it is incremented, so the first widget after a reset gets 0.
        final LdapConfigWidget widget = new LdapConfigWidget(tenantResolver, ldapEntryCounter);
        ldapEntryCounter++;

        widget.addTestConfigObserver(new Observer<UserParameter>() {
            @Override
            public void update(UserParameter parameter) {
                // A test request carries this widget's element id as configId along with its
                // current unsaved values and the username and password typed for the test.
                testSettingsAuthObservable.notifyObservers(new AuthSetup.Builder()
                        .directory(UserDirectory.LDAP)
                        .configId(widget.getElement().getId())
                        .ldapConfig(widget.extractConfig())
                        .userId(parameter.getUsername())
                        .password(parameter.getPassword())
                        .build());
            }
        });

        widget.addChangeEntriesObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean b) {
                // Records this widget's latest flag under its element id, then enables Save only
                // when no widget still has a true flag.
                directoryChangesMap.put(widget.getElement().getId(), b);
                setSaveButtonEnabled(!hasChangesWhichNeedVerificationByUser());
            }
        });

        // Both observers are registered before setData, so any change notification that setData
        // raises is recorded.
        widget.setData(config, readOnly);
        return widget;
    }

    private KeystoneConfigWidget createKeystoneConfigWidget(KeystoneConfig config, boolean readOnly) {
        // Same wiring as the LDAP widget, except that no counter is passed and test requests are
        // tagged KEYSTONE and carry a Keystone config.
        final KeystoneConfigWidget widget = new KeystoneConfigWidget();

        widget.addTestConfigObserver(new Observer<UserParameter>() {
            @Override
            public void update(UserParameter parameter) {
                testSettingsAuthObservable.notifyObservers(new AuthSetup.Builder()
                        .directory(UserDirectory.KEYSTONE)
                        .configId(widget.getElement().getId())
                        .keystoneConfig(widget.extractConfig())
                        .userId(parameter.getUsername())
                        .password(parameter.getPassword())
                        .build());
            }
        });

        widget.addChangeEntriesObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean b) {
                directoryChangesMap.put(widget.getElement().getId(), b);
                setSaveButtonEnabled(!hasChangesWhichNeedVerificationByUser());
            }
        });

        widget.setData(config, readOnly);
        return widget;
    }

}
