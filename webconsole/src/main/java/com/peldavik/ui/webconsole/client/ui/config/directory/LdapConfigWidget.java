/*
 * Builds and drives the GWT editor for one LDAP directory entry. The constructor calls
 * createLdapConfigForm, which builds the widget tree and wires handlers on the name field, enable
 * switch, form fields, metadata-source radio box and group mapping editor. Each handler recomputes
 * hasChangesWhichNeedVerificationByUser, shows or hides the authentication tester, and notifies
 * the change observers. setData loads a stored LdapServerConfig into the fields and keeps it as
 * the baseline for later comparisons. extractConfig starts from that baseline's builder and
 * overwrites the edited values. A test request from the tester reaches testConfigObservable only
 * after isValid passes.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.config.directory.grouprolemap.GroupToRoleMappingEditPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.LdapFormWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.RadioButtonBox;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SslOptionsWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.configs.GroupsToAttributesMapping;
import com.peldavik.ui.webconsole.shared.configs.LdapAttributesMapping;
import com.peldavik.ui.webconsole.shared.configs.LdapGroupSearch;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Editor for one LDAP directory entry: it fills its fields from an LdapServerConfig, rebuilds one
 * from the fields, and tells observers whether the edits need a successful authentication test
 * before saving.
 */
public class LdapConfigWidget extends Composite implements
    DirectoryConfigWidget<LdapServerConfig>, DirectoryConfigEntry
{
    /**
     * Client bundle holding this widget's stylesheet. The static block injects it once for all
     * instances, so warningLabel() resolves to a live CSS class.
     */
    public interface Resources extends ClientBundle
    {
        interface Css extends CssResource
        {
            /**
             * Class name added to warningLabel in createLdapConfigForm, on top of the shared error
             * label styles.
             */
            String warningLabel();
        }

        /**
         * The path is resolved relative to this class's package.
         */
        @Source("css/LdapConfigWidget.css")
        Css css();
    }

    /** Translatable messages */
    public interface WidgetMessages extends Messages
    {
        @DefaultMessage("LDAP configuration")
        @Description("Label for LDAP settings.")
        String ldapSettings();

        @DefaultMessage("Name")
        @Description("Label for LDAP settings.")
        String directoryName();

        @DefaultMessage("Source for user metadata")
        @Description("Item label")
        String userMetadatatSource();

        /**
         * Contains HTML markup, so it is rendered as HTML in the ConfigTable notice rather than as
         * plain text.
         */
        @DefaultMessage("Defines the source for the user properties (roles, tenants and groups). With the initial user login, a user account record will be created in the built-in user database, which contains a cache of the user properties that will be maintained from the selected source."
            + "<br><b>Built-in database</b>: retrieves the user properties from the built-in user database. The desired user properties need to be manually assigned."
            + "<br><b>LDAP attributes</b>: fetches the user properties from the LDAP server by looking for <i>peldavikUserRole</i> and <i>peldavikTenantId</i> LDAP attributes."
            + "<br><b>LDAP group membership</b>: allows to assign roles and tenants based on LDAP group membership as defined in the LDAP directory."
            )
        @Description("Item label")
        String userMetadataSourceNotice();

        /**
         * Joined with ldapAuthPanelTitle() by a "<br>" to form the tester's title.
         */
        @DefaultMessage("A successful LDAP authentication test is required in order to save your configuration changes.")
        @Description("Message by changes in ldap configuration")
        String changesInConfig();

        @DefaultMessage("If the entered <i>Username</i> is not yet registered in the built-in user database, it will be automatically registered as a user of the current LDAP module by successful test completion (entered <i>Password</i> will not be saved)."
            + "<br>Verify LDAP configuration.")
        @Description("Message by changes in ")
        String ldapAuthPanelTitle();

        @DefaultMessage("Test LDAP configuration")
        @Description("Label for button.")
        String testLdapButton();

        @DefaultMessage("To save \"Built-in database\" option, make sure the LDAP user (with admin privileges)<br> is added to built-in database and has a SUPER_USER role."
            + "<br> Then test LDAP configuration for that user below.")
        @Description("Comment")
        String builtInDataSourceHelp();

        @DefaultMessage("Enable")
        @Description("Checkbox")
        String enableConfig();

        /**
         * Also serves as the reference value. The code compares the name field against it to tell
         * the tester whether the default name is still in use, so any change to the format changes
         * that check too.
         */
        @DefaultMessage("Directory-name-untitled-{0}")
        @AlternateMessage({"=0", "Directory-name-untitled"})
        String defaultDirectoryName(@PluralCount int index);

        @DefaultMessage("DELETE SERVICE CONFIGURATION")
        @Description("Delete label")
        SafeHtml delete();

        /**
         * The {0} placeholder takes the current directory name. The label is refreshed on every
         * key-up in the name field and on every setData call.
         */
        @DefaultMessage("user can login with {0}/<username>")
        @Description("Comment")
        String userCanLogin(String directoryName);
    }

    /**
     * GWT.create resolves the Messages interface through deferred binding, which yields the
     * localized implementation.
     */
    private final static WidgetMessages MESSAGES =
        GWT.create(WidgetMessages.class);

    private final static Resources RES = GWT.create(Resources.class);
    /**
     * Static and shared by all instances. The static block below injects it before any widget adds
     * its class names.
     */
    public final static Resources.Css CSS = RES.css();

    /**
     * Fired with the UserParameter from the tester, and only after isValid() returns true.
     */
    private final Observable<UserParameter> testConfigObservable =
        Observable.createObservable();
    /**
     * Carries the result of hasChangesWhichNeedVerificationByUser(). True means a successful test
     * is required before the edits can be saved.
     */
    private final Observable<Boolean> changeEntriesObservable =
        Observable.createObservable();
    /**
     * Fired with a null payload when the delete button is clicked.
     */
    private final Observable<Void> deleteObservable =
        Observable.createObservable();

    /**
     * Used only when the group-to-role mapping editor is built, so it must be set before
     * createLdapConfigForm runs.
     */
    private TenantResolver tenantResolver;
    /**
     * Baseline for every change comparison and the starting builder for extractConfig. Null means
     * no stored config has been loaded, and the entry is treated as new.
     */
    private LdapServerConfig ldapConfig;
    /**
     * Set only by setData. When true, setEnabled disables every control whatever state is
     * requested.
     */
    private boolean readOnly;

    /**
     * Selects the default directory name through defaultDirectoryName(index).
     */
    private int index;

    /**
     * Hidden at build time. The handlers show it only when hasChangesWhichNeedVerificationByUser()
     * is true.
     */
    private DirectoryConfigurationTester ldapAuthenticationTesterWidget;
    /**
     * The same instance as mappingEditor. It is shown by the radio box when the LDAP group
     * membership source is selected.
     */
    private Widget tableGroupMap;
    /**
     * Its keys are DataSource enum names, which lets extractAttributeSource() map a selection back
     * to the enum with valueOf.
     */
    private RadioButtonBox userMetadataSourceBox;
    private GroupToRoleMappingEditPanel mappingEditor;
    private LdapFormWidget ldapForm;
    /**
     * Help panel attached to the built-in database radio button.
     */
    private FlexTableExtended tableLocalDb;
    private SwitchEntry enableSwitch;
    /**
     * The id that extractConfig writes into the config. It gets a fresh UUID at build time and is
     * replaced by setData when a config is given.
     */
    private String directoryIdField;
    private TextBox directoryNameField;
    private Button deleteButton;
    private Label warningLabel;
    /**
     * Hint under the name field, rebuilt from the current name with userCanLogin().
     */
    private Label directoryNameLabelComment;

    static {
        // Injecting the stylesheet once per class load is enough for every instance.
        CSS.ensureInjected();
    }

    /**
     * Both arguments are stored before initWidget, because createLdapConfigForm reads index for
     * the default name and tenantResolver for the mapping editor.
     */
    public LdapConfigWidget(TenantResolver tenantResolver, int index)
    {
        this.tenantResolver = tenantResolver;
        this.index = index;

        // A Composite must have initWidget called before getElement() is used, so the id
        // assignment has to come after this call.
        initWidget(createLdapConfigForm());
        // A unique DOM id, which getWidgetId() returns to identify this entry.
        getElement().setId(DOM.createUniqueId());

        // The default selection, which setData() replaces only when the config names a source.
        userMetadataSourceBox.setItemSelected(
            LdapServerConfig.DataSource.LDAP_GROUP_MEMBERSHIP.name(),
            true);
    }

    /**
     * The returned registration removes the observer again. Observers receive a user only for a
     * form that passed isValid().
     */
    @Override
    public HandlerRegistration addTestConfigObserver(
        Observer<UserParameter> observer)
    {
        return testConfigObservable.registerObserver(observer);
    }

    /**
     * Observers receive true when the current edits require a successful authentication test, and
     * false otherwise.
     */
    @Override
    public HandlerRegistration addChangeEntriesObserver(
        Observer<Boolean> observer)
    {
        return changeEntriesObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(
        Observer<GoToTargetObserver.Target> observer)
    {
        return null;
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer)
    {
        // Observers are notified, with no payload, when the delete button is clicked.
        return deleteObservable.registerObserver(observer);
    }

    /**
     * Replaces the baseline config, repopulates every field, recomputes whether a test is needed,
     * and finally applies the read-only state through setEnabled. A null config turns the entry
     * off rather than clearing the text fields.
     */
    @Override
    public void setData(LdapServerConfig ldapConfig, boolean readOnly)
    {
        this.ldapConfig = ldapConfig;
        this.readOnly = readOnly;

        // Read-only entries cannot be deleted, so the button is hidden rather than only disabled.
        deleteButton.setVisible(!readOnly);
        // Clears any validation message left over from an earlier config.
        warningLabel.setText("");

        if (ldapConfig != null) {
            // The switch shows the inverse of the stored disabled flag, and the form is hidden
            // together with a disabled entry.
            enableSwitch.setSwitchOn(!ldapConfig.isDisabled());
            ldapForm.setVisible(!ldapConfig.isDisabled());

            // The connection widget receives the URL, the security mode and the four certificate
            // references bundled into a single SslCertificates value.
            ldapForm.getConnectionWidget()
                .setData(ldapConfig.getUrl(), ldapConfig.getConnectionSecurity(),
                    new SslOptionsWidget.SslCertificates.Builder()
                    .caContainerOrFile(ldapConfig.getCaContainerOrFile())
                    .certContainerOrFile(ldapConfig.getCertContainerOrFile())
                    .pkcs12ContainerOrFile(ldapConfig.getPkcs12ContainerOrFile())
                    .keyContainerOrFile(ldapConfig.getKeyContainerOrFile())
                    .build());

            ldapForm.getBaseDnField().setText(ldapConfig.getBaseDn());
            ldapForm.getBindUserDnField().setText(ldapConfig.getBindUserDn());
            // The stored secret goes into the field as it is.
            // hasChangesWhichNeedVerificationByUser later compares the field text with it, so an
            // untouched field does not count as a change.
            ldapForm.getBindPasswordField().setText(
                ldapConfig.getBindUserSecret());
            ldapForm.getUserRdnField().setText(
                ldapConfig.getUserRdnAttributeName());
            // The OrDefault getters are shown here so that the later change check, which uses the
            // same getters, sees no difference for an untouched field. With no mapping at all, an
            // empty field is shown.
            ldapForm.getUserIdentifierField().setText(
                ldapConfig.getLdapAttributesMapping() != null ? ldapConfig
                    .getLdapAttributesMapping().getUidAttributeOrDefault() : "");
            ldapForm.getEmailField().setText(
                ldapConfig.getLdapAttributesMapping() != null ? ldapConfig
                    .getLdapAttributesMapping().getEmailAttributeOrDefault() : "");
            // A missing referral setting is shown as off.
            if (ldapConfig.getReferralFollow() == null) {
                ldapForm.getSupportReferralsSwitch().setSwitchOn(false);
            } else {
                ldapForm.getSupportReferralsSwitch().setSwitchOn(
                    ldapConfig.getReferralFollow());
            }

            // The group search widget receives both the stored group search and the formatted
            // group RDN string.
            ldapForm.getGroupSearchWidget().setData(
                ldapConfig.getLdapAttributesMapping() != null ? ldapConfig
                    .getLdapAttributesMapping().getGroupSearch() : null,
                    ldapConfig.getGroupRdnsAsFormattedStringOrEmpty());

            // The group filter field shows the same formatted RDN string that was just passed to
            // the group search widget.
            ldapForm.getGroupFilterField().setText(
                ldapConfig.getGroupRdnsAsFormattedStringOrEmpty());

            // An existing id is kept. A config without one gets a fresh UUID, which
            // extractConfig() then writes back as its id.
            directoryIdField = Strings.isNullOrEmpty(
                ldapConfig.getId()) ? Tools.uuid() : ldapConfig.getId();

            // Empty names fall back to a default that depends on the widget index. For example,
            // index 0 gives "Directory-name-untitled" through the "=0" alternate, and index 2
            // gives "Directory-name-untitled-2".
            String directoryName = Strings.isNullOrEmpty(
                ldapConfig.getName()) ? MESSAGES.defaultDirectoryName(index): ldapConfig.getName();
            directoryNameField.setText(directoryName);
            directoryNameLabelComment.setText(MESSAGES.userCanLogin(directoryName));

            // With no stored source, the previous selection stays: the constructor default, or
            // whatever an earlier setData selected.
            if (ldapConfig.getUserAttributesSource() != null) {
                userMetadataSourceBox.setItemSelected(
                    ldapConfig.getUserAttributesSource().name(),
                    true);
            }

            // The mapping editor gets the stored mappings and applies the read-only flag itself.
            mappingEditor.setData(ldapConfig.getGroupsToAttributesMapping(),
                readOnly);

            // The result is passed both to the tester visibility and to observers. The tester
            // stays hidden in read-only mode.
            boolean hasChangesWhichNeedVerificationByUser = hasChangesWhichNeedVerificationByUser();
            ldapAuthenticationTesterWidget.setVisible(
                hasChangesWhichNeedVerificationByUser() && !readOnly);
            changeEntriesObservable.notifyObservers(hasChangesWhichNeedVerificationByUser);
        } else { // ldapConfig == null
            // Without a config, the entry is shown switched off with the form and tester hidden.
            // Observers are told that no test is needed. The name field and directoryIdField keep
            // their current values.
            enableSwitch.setSwitchOn(false);
            ldapForm.setVisible(false);
            ldapAuthenticationTesterWidget.setVisible(false);
            changeEntriesObservable.notifyObservers(false);
            mappingEditor.setData(null, readOnly);
        }

        // The second argument is true only while the name field still holds the default name for
        // this index.
        ldapAuthenticationTesterWidget.setDirctoryName(
            directoryNameField.getText(),
            MESSAGES.defaultDirectoryName(index).equals(directoryNameField.getText()));

        // Runs last, so the enabled state reflects the freshly loaded switch value and the
        // readOnly flag.
        setEnabled(!readOnly);
    }

    /**
     * Enables or disables every input. The enable switch value only gates the name field; the
     * other controls depend only on the requested state and readOnly.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // readOnly always wins over the requested state.
        final boolean enabledAndNotReadOnly = readOnly ? false : enabled;
        // The name field also requires the enable switch to be on, matching the switch handler
        // below.
        directoryNameField.setEnabled(enabledAndNotReadOnly && enableSwitch.getValue());
        deleteButton.setEnabled(enabledAndNotReadOnly);
        enableSwitch.setEnabled(enabledAndNotReadOnly);
        ldapForm.getBaseDnField().setEnabled(enabledAndNotReadOnly);
        ldapForm.getBindUserDnField().setEnabled(enabledAndNotReadOnly);
        ldapForm.getBindPasswordField().setEnabled(enabledAndNotReadOnly);
        ldapForm.getUserRdnField().setEnabled(enabledAndNotReadOnly);
        ldapForm.getUserIdentifierField().setEnabled(enabledAndNotReadOnly);
        ldapForm.getEmailField().setEnabled(enabledAndNotReadOnly);
        ldapForm.getSupportReferralsSwitch().setEnabled(enabledAndNotReadOnly);
        // The connection widget handles the enabled state of its own URL, encryption and
        // certificate inputs.
        ldapForm.getConnectionWidget().setEnabled(enabledAndNotReadOnly);

        ldapForm.getGroupFilterField().setEnabled(enabledAndNotReadOnly);

        ldapForm.getGroupSearchWidget().setEnabled(enabledAndNotReadOnly);
        userMetadataSourceBox.setEnabled(enabledAndNotReadOnly);
        ldapAuthenticationTesterWidget.setEnabled(enabledAndNotReadOnly);
        mappingEditor.setEnabled(enabledAndNotReadOnly);
    }

    /**
     * Passes a test result from outside straight to the tester widget for display.
     */
    @Override
    public void setConfigurationTestStatus(
        com.peldavik.ui.webconsole.client.ui.config.directory.DirectoryConfigurationTester.TestStatus status,
        String resultMessage)
    {
        ldapAuthenticationTesterWidget.setStatus(status, resultMessage);
    }

    /**
     * Builds a config from the current field values. The baseline's builders keep the fields this
     * form does not edit. With no baseline, every field that is not set below stays at the new
     * builder's defaults.
     */
    @Override
    public LdapServerConfig extractConfig()
    {
        LdapServerConfig.Builder configBuilder =
            new LdapServerConfig.Builder();
        LdapAttributesMapping.Builder attributeBuilder =
            new LdapAttributesMapping.Builder();

        // Starting from the stored config's builders keeps every field this form does not edit.
        // Only the values set below are overwritten.
        if(ldapConfig != null) {
            configBuilder = ldapConfig.toBuilder();
            if(ldapConfig.getLdapAttributesMapping() != null) {
                attributeBuilder = ldapConfig.getLdapAttributesMapping().toBuilder();
            }
        }

        // Read before the builder chain, together with the certificates below, so both values come
        // from one call on their widgets.
        final LdapGroupSearch groupSearch =
            ldapForm.getGroupSearchWidget().getGroupSearch();

        final SslOptionsWidget.SslCertificates sslCertificates =
            ldapForm.getConnectionWidget().getSslCertificates();

        // Only the base DN and the bind DN are trimmed. Every other text value is taken exactly as
        // typed. The id comes from directoryIdField, so a new entry keeps the UUID it was given.
        configBuilder
            .disabled(!enableSwitch.getValue())
            .name(directoryNameField.getText())
            .url(ldapForm.getConnectionWidget().getUrl())
            .baseDn(ldapForm.getBaseDnField().getText().trim())
            .bindUserDn(ldapForm.getBindUserDnField().getText().trim())
            .bindUserSecret(ldapForm.getBindPasswordField().getText())
            .userRdnAttributeName(ldapForm.getUserRdnField().getText())
            .referralFollow(ldapForm.getSupportReferralsSwitch().getValue())
            .id(directoryIdField)
            .ldapAttributesMapping(
                attributeBuilder
                .groupSearch(groupSearch)
                .emailAttribute(ldapForm.getEmailField().getText())
                .uidAttribute(ldapForm.getUserIdentifierField().getText())
                .build())
            .groupRdns(ldapForm.getGroupSearchWidget().extractGroupRdns())
            .userAttributesSource(extractAttributeSource())
            .groupsToAttributesMapping(extractMapping())
            .connectionSecurity(ldapForm.getConnectionWidget().getEncryptionMode())
            .caContainerOrFile(sslCertificates.getCaContainerOrEmpty())
            .pkcs12ContainerOrFile(sslCertificates.getPkcs12ContainerOrEmpty())
            .certContainerOrFile(sslCertificates.getCertContainerOrEmpty())
            .keyContainerOrFile(sslCertificates.getKeyContainerOrEmpty());

        // Building does not change this widget's baseline. setData must be called again for later
        // comparisons to use the saved values.
        return configBuilder.build();
    }

    /**
     * Returns the unique DOM id assigned in the constructor, which stays the same for the life of
     * the widget.
     */
    @Override
    public String getWidgetId()
    {
        return getElement().getId();
    }

    /**
     * Null until setData() receives a config. The id field used by extractConfig() may differ for
     * a new config.
     */
    @Nullable
    public String getLdapConfigId()
    {
        return ldapConfig == null ? null : ldapConfig.getId();
    }

    /**
     * Checks run in order and stop at the first failure. An empty name only moves the focus to the
     * name field. A connection failure writes its message into warningLabel. The mapping editor's
     * check comes last.
     */
    @Override
    public boolean isValid()
    {
        warningLabel.setText("");

        if(Strings.isNullOrEmpty(directoryNameField.getText())) {
            directoryNameField.setFocus(true);
            return false;
        }

        final ValidationResult result =
            ldapForm.getConnectionWidget().validateAndGetMessage();
        if(!result.isValid()) {
            warningLabel.setText(result.getInvalidMessage());
            return false;
        }

        // The mapping editor reports its own problems. This method only passes on the result.
        if(!mappingEditor.isValid()) {
            return false;
        }

        return true;
    }

    /**
     * Any change at all, including one that needs no test. Switching an entry off is counted here,
     * although hasChangesWhichNeedVerificationByUser returns false while the switch is off.
     */
    @Override
    public boolean hasChanges()
    {
        boolean changes = false;

        // The switch shows "enabled", so it is equal to isDisabled() exactly when the user flipped
        // it. For example, switch on and stored disabled=true gives true == true, which is a
        // change.
        changes |= (ldapConfig != null
            && enableSwitch.getValue() == ldapConfig.isDisabled());

        // All verifiable changes are included, so a true from that check always makes this method
        // return true.
        changes |= hasChangesWhichNeedVerificationByUser();

        return changes;
    }

    /*
     * only changes relevant for users
     */
    @Override
    public boolean hasChangesWhichNeedVerificationByUser()
    {
        // This clears the warning as a side effect. Every keystroke and selection handler calls
        // this method, so a message set by isValid() disappears on the next edit.
        warningLabel.setText("");
        // Read once and used for both the size check and the containsAll check below.
        final List<String> groupRdns =
            ldapForm.getGroupSearchWidget().extractGroupRdns();

        boolean changes = false;
        // While the switch is off, nothing needs verification and the result is false, whatever
        // else was edited. A config with no stored original always needs verification once
        // enabled.
        if(enableSwitch.getValue()) {
            // A new entry, one with no baseline, always needs a test once it is switched on.
            if (ldapConfig == null) {
                changes |= true;
            } else {
                // Group RDNs are compared by size plus containsAll, so order is ignored. Any
                // difference in name, DNs, secret, RDN attribute, referral flag, group search,
                // connection, metadata source or role mapping counts as a change that must be
                // verified.
                changes |= ldapConfig.isDisabled()
                    || !directoryNameField.getText().equals(ldapConfig.getName())
                    || !ldapConfig.getBaseDn().equals(
                        ldapForm.getBaseDnField().getText())
                    || !ldapConfig.getBindUserDn().equals(
                        ldapForm.getBindUserDnField().getText())
                    || !ldapConfig.getBindUserSecret().equals(
                        ldapForm.getBindPasswordField().getText())
                    || !ldapConfig.getUserRdnAttributeName().equals(
                        ldapForm.getUserRdnField().getText())
                    || ldapConfig.getReferralFollowAsPrimitive() !=
                        ldapForm.getSupportReferralsSwitch().getValue()
                    || ldapForm.getGroupSearchWidget().hasChanges()
                    || ldapForm.getConnectionWidget().hasChanged()
                    || ldapConfig.getUserAttributesSource() != extractAttributeSource()
                    || ldapConfig.getGroupRdns().size() != groupRdns.size()
                    || !ldapConfig.getGroupRdns().containsAll(groupRdns)
                    || !mappingListsAreEqual(
                        ldapConfig.getGroupsToAttributesMapping(),
                        extractMapping());

                // Email and uid are compared separately from the main expression because the
                // stored mapping may be null.
                final LdapAttributesMapping ldapAttributesMapping =
                    ldapConfig.getLdapAttributesMapping();

                // The email and uid fields are compared against the mapping's defaults when they
                // are unset.
                if (ldapAttributesMapping != null) {
                    changes |= !ldapAttributesMapping
                        .getEmailAttributeOrDefault()
                        .equals(ldapForm.getEmailField().getText())
                        || !ldapAttributesMapping
                            .getUidAttributeOrDefault()
                            .equals(ldapForm.getUserIdentifierField().getText());
                } else {
                    // With no stored attribute mapping, the email and uid fields count as changed
                    // only when non-empty.
                    changes |= (!Strings.isNullOrEmpty(
                        ldapForm.getEmailField().getText()))
                        || (!Strings.isNullOrEmpty(
                            ldapForm.getUserIdentifierField().getText()));
                }
            }
        }

        // False whenever the enable switch is off, as the outer if shows.
        return changes;
    }

    /**
     * Sets the enable switch from outside this widget. Unlike setData, it passes true as the
     * second argument of setSwitchOn.
     */
    public void setConfigEnabled(boolean on)
    {
        enableSwitch.setSwitchOn(on, true);
    }

    /**
     * This form has no operator field, so both operator methods do nothing.
     */
    @Override
    public void showOperator(boolean show) { }

    @Override
    public void setOperatorValue(String operator) { }

    /**
     * Called only from the constructor. It creates and assigns every widget field that the other
     * methods use, and it wires every handler. No method that reads a field is safe to call before
     * it returns.
     */
    private Widget createLdapConfigForm()
    {
        final FlowPanel flowPanel = new FlowPanel();
        flowPanel.getElement().getStyle().setMarginTop(
            APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
        flowPanel.getElement().getStyle().setMarginBottom(
            APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);

        Label header = new Label(MESSAGES.ldapSettings());
        header.addStyleName(APPStyle.getCss().tableBoxHeader());
        flowPanel.add(header);

        // Grid layout: row 0 holds the name label, row 1 the name field and the delete button, row
        // 2 the login hint, and row 3 the enable switch.
        FlexTableExtended configRows = new FlexTableExtended(0);
        configRows.getElement().getStyle().setMarginTop(
            APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        flowPanel.add(configRows);

        Label directoryNameLabel = new Label(MESSAGES.directoryName());
        directoryNameLabel.addStyleName(APPStyle.getCss().label12_18_M_g());
        directoryNameLabel.getElement().getStyle().setPaddingBottom(
            APPStyle.getCss().marginItemAndTopLabel(), Style.Unit.PX);
        configRows.setWidget(0, 0, directoryNameLabel);

        directoryNameField = new TextBox();
        directoryNameField.addStyleName(APPStyle.getCss().inputField());
        directoryNameField.addStyleName(DirectoryConfigViewImpl.CSS.directoryNameField());
        // Starts with the default name, so the login hint built below and the tester's
        // default-name check begin from that value.
        directoryNameField.setText(MESSAGES.defaultDirectoryName(index));
        // Each keystroke in the name updates the tester, the observers and the login hint.
        directoryNameField.addKeyUpHandler(new KeyUpHandler()
        {
            @Override
            public void onKeyUp(KeyUpEvent event)
            {
                boolean hasChangesWhichNeedVerificationByUser = hasChangesWhichNeedVerificationByUser();
                LdapConfigWidget.this.ldapAuthenticationTesterWidget
                    .setVisible(hasChangesWhichNeedVerificationByUser);
                LdapConfigWidget.this.ldapAuthenticationTesterWidget.setDirctoryName(
                    directoryNameField.getText(),
                    MESSAGES.defaultDirectoryName(index).equals(directoryNameField.getText()));
                LdapConfigWidget.this.changeEntriesObservable
                    .notifyObservers(hasChangesWhichNeedVerificationByUser);
                directoryNameLabelComment.setText(MESSAGES.userCanLogin(directoryNameField.getText()));
            }
        });

        configRows.setWidget(1, 0, directoryNameField);

        // Built from the field's current text, which at this point is the default name.
        directoryNameLabelComment = new Label(MESSAGES.userCanLogin(directoryNameField.getText()));
        directoryNameLabelComment.addStyleName(APPStyle.getCss().label12_16_R_g());
        directoryNameLabelComment.getElement().getStyle().setPaddingLeft(
            APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);

        configRows.setWidget(2, 0, directoryNameLabelComment);

        deleteButton = new Button(MESSAGES.delete());
        deleteButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
        deleteButton.getElement().getStyle().setMarginLeft(
            APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);

        deleteButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                deleteObservable.notifyObservers(null);
            }
        });

        configRows.setWidget(1, 1, deleteButton);

        enableSwitch = new SwitchEntry(MESSAGES.enableConfig());
        enableSwitch.getElement().getStyle().setMarginTop(
            APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        // The switch starts on, so before setData runs the form is visible and the name is
        // editable.
        enableSwitch.setSwitchOn(true);
        // Toggling the switch shows or hides the form, updates name editability and recomputes
        // whether a test is required.
        enableSwitch.getSwitchWidget().addValueChangeHandler(
            new Observer<Boolean>()
        {
            @Override
            public void update(Boolean newValue)
            {
                // The handler uses ldapForm and the tester, which are created later in this
                // method. This works because the handler runs only on user events after
                // construction.
                ldapForm.setVisible(newValue);
                ldapAuthenticationTesterWidget.setVisible(
                    hasChangesWhichNeedVerificationByUser());
                directoryNameField.setEnabled(newValue);
                changeEntriesObservable.notifyObservers(
                    hasChangesWhichNeedVerificationByUser());
            }
        });

        configRows.setWidget(3, 0, enableSwitch);

        // Each keystroke in the form's fields reaches the typed-in observer registered below.
        ldapForm = new LdapFormWidget(true, true);
        ldapForm.getElement().getStyle().setMarginTop(
            APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        ldapForm.getElement().getStyle().setMarginLeft(41, Style.Unit.PX);
        // Typing in any LDAP form field recomputes whether a test is required.
        ldapForm.addTypedInFieldObserver(new Observer<Void>()
        {
            @Override
            public void update(Void data)
            {
                final boolean hasChangesWhichNeedVerificationByUser = hasChangesWhichNeedVerificationByUser();
                ldapAuthenticationTesterWidget
                    .setVisible(hasChangesWhichNeedVerificationByUser);
                changeEntriesObservable.notifyObservers(
                    hasChangesWhichNeedVerificationByUser);
            }
        });

        // A UUID is assigned at build time, so extractConfig() has an id even if setData() is
        // never called.
        directoryIdField = Tools.uuid();

        // The metadata-source table is appended after the form's existing rows.
        final int pos = ldapForm.getRowCount();

        // Holds the metadata-source radio box. It is inserted into the form after the form's
        // existing rows.
        final ConfigTable configTable = new ConfigTable(
            MESSAGES.userMetadatatSource(),
            MESSAGES.userMetadataSourceNotice(),
            true);
        configTable.getElement().getStyle().setPaddingTop(
            APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);

        // The table is inserted at pos, the row count taken just before, so it becomes the form's
        // last row.
        ldapForm.addCustomField(pos, configTable);

        userMetadataSourceBox = new RadioButtonBox(Tools.uuid());

        // Both tables must exist before the radio buttons that show them are added.
        tableLocalDb = createLocalDbTable();
        tableGroupMap = createGroupToRoleMapTable();

        // Each button pairs a display name, the enum name used as the key by
        // extractAttributeSource, and an optional panel. The LDAP attribute source has no panel.
        userMetadataSourceBox.addRadioButton(
            Tools.convertDataSourceToListBoxName(
                LdapServerConfig.DataSource.LOCAL_DATABASE),
            LdapServerConfig.DataSource.LOCAL_DATABASE.name(),
            tableLocalDb,
            true);

        userMetadataSourceBox.addRadioButton(
            Tools.convertDataSourceToListBoxName(
                LdapServerConfig.DataSource.LDAP_ATTRIBUTE),
            LdapServerConfig.DataSource.LDAP_ATTRIBUTE.name(),
            null,
            false);

        userMetadataSourceBox.addRadioButton(
            Tools.convertDataSourceToListBoxName(
                LdapServerConfig.DataSource.LDAP_GROUP_MEMBERSHIP),
            LdapServerConfig.DataSource.LDAP_GROUP_MEMBERSHIP.name(),
            tableGroupMap,
            false);

        // Changing the metadata source is a verifiable change, so the tester visibility and the
        // observers are refreshed.
        userMetadataSourceBox.addChangeObserver(new Observer<String>()
        {
            @Override
            public void update(String selected)
            {
                ldapAuthenticationTesterWidget
                    .setVisible(hasChangesWhichNeedVerificationByUser());
                changeEntriesObservable.notifyObservers(
                    hasChangesWhichNeedVerificationByUser());
            }
        });

        // The radio box becomes the only row of the metadata-source table.
        configTable.addRow(userMetadataSourceBox);

        flowPanel.add(ldapForm);

        // Written only by isValid when the connection check fails. It is cleared by setData and by
        // every change check.
        warningLabel = new Label();
        warningLabel.addStyleName(APPStyle.getCss().label14_21_R_g());
        warningLabel.addStyleName(APPStyle.getCss().labelError());
        warningLabel.addStyleName(CSS.warningLabel());
        flowPanel.add(warningLabel);

        /* Test LDAP client authentication for username and password.
         */
        ldapAuthenticationTesterWidget
            = new DirectoryConfigurationTester
            (MESSAGES.changesInConfig() + "<br>" + MESSAGES.ldapAuthPanelTitle(),
             MESSAGES.testLdapButton());
        // Forwards the tester's request. The user parameters are passed on unchanged.
        ldapAuthenticationTesterWidget.addTestConfigObserver(new Observer<UserParameter>()
        {
            @Override
            public void update(UserParameter user)
            {
                // The test request is forwarded only when the form validates, so observers never
                // receive a user for an incomplete config.
                if(!isValid()) return;

                testConfigObservable.notifyObservers(user);
            }
        });
        // The tester starts hidden and appears only when there are changes that need verification.
        ldapAuthenticationTesterWidget.setVisible(false);
        // Added last, so the tester appears below the form and the warning label.
        flowPanel.add(ldapAuthenticationTesterWidget);

        return flowPanel;
    }

    /**
     * Static help panel shown with the built-in database option. It has no inputs and needs no
     * handlers.
     */
    private FlexTableExtended createLocalDbTable()
    {
        FlexTableExtended table = new FlexTableExtended(0);

        final HTML message =
            new HTML(MESSAGES.builtInDataSourceHelp());
        message.addStyleName(APPStyle.getCss().label14_16_R());
        table.setWidget(0, 0, message);

        return table;
    }

    /**
     * Has a side effect: it assigns the mappingEditor field. The returned widget is the same
     * object and is also stored as tableGroupMap.
     */
    private Widget createGroupToRoleMapTable()
    {
        mappingEditor = new GroupToRoleMappingEditPanel(tenantResolver);
        // Mapping edits are re-evaluated against the stored config rather than taking the editor's
        // own change flag.
        mappingEditor.addChangeEntriesObserver(new Observer<Boolean>()
        {
            @Override
            public void update(Boolean changeState)
            {
                // The editor's own changeState is ignored. The whole form is compared against the
                // baseline instead.
                final boolean hasChangesWhichNeedVerificationByUser = hasChangesWhichNeedVerificationByUser();
                ldapAuthenticationTesterWidget
                    .setVisible(hasChangesWhichNeedVerificationByUser);
                changeEntriesObservable.notifyObservers(
                    hasChangesWhichNeedVerificationByUser);
            }
        });

        return mappingEditor;
    }

    /**
     * Returns null when no radio button is selected. The keys are the enum names registered in
     * createLdapConfigForm(), so valueOf succeeds for any of them.
     */
    private LdapServerConfig.DataSource extractAttributeSource()
    {
        // Null when nothing is selected. With no baseline, the change check reports a difference
        // only if the stored source is not null as well.
        final String selectedDataSource = userMetadataSourceBox.getSelectedKey();
        return selectedDataSource == null ? null : LdapServerConfig.DataSource.valueOf(selectedDataSource);
    }

    /**
     * Returns an empty list while mappingEditor has not been built yet.
     */
    private List<GroupsToAttributesMapping> extractMapping()
    {
        // Defaults to an empty list, so callers never receive null from here.
        List<GroupsToAttributesMapping> groupsToAttributesMapping =
            Lists.newArrayList();
        if(mappingEditor != null) {
            // Returns the editor's list as it is, with no copy made here.
            groupsToAttributesMapping = mappingEditor.getMapping();
        }
        return groupsToAttributesMapping;
    }

    /**
     * Compares two mapping lists by their toIdentifier() strings and treats a null list as empty.
     * For example, old null and new [] both give empty identifier lists, so the result is true.
     */
    private static boolean mappingListsAreEqual(
        List<GroupsToAttributesMapping> oldMapping,
        List<GroupsToAttributesMapping> newMapping)
    {
        List<String> oldMappingIdentifiers = Lists.newArrayList();
        List<String> newMappingIdentifiers = Lists.newArrayList();
        if (oldMapping != null) {
            for (GroupsToAttributesMapping mapping : oldMapping) {
                oldMappingIdentifiers.add(
                    mapping.toIdentifier());
            }
        }

        if (newMapping != null) {
            for (GroupsToAttributesMapping mapping : newMapping) {
                newMappingIdentifiers.add(
                    mapping.toIdentifier());
            }
        }

        // Order-insensitive comparison by identifier. removeAll drops every copy of a matching
        // identifier, so lists of equal size with different duplicate counts also compare equal.
        // For example, new [a, a, b] against old [a, b, b] leaves nothing behind and returns true.
        if(newMappingIdentifiers.size() == oldMappingIdentifiers.size()){
            newMappingIdentifiers.removeAll(oldMappingIdentifiers);
            // Every new identifier matched one in the old list, so the lists count as equal.
            return newMappingIdentifiers.size() == 0 ? true: false;
        } else {
            return false;
        }

    }
}
