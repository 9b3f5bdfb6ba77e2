/*
 * Builds a GWT form of seven suggest-box fields that name the LDAP object classes and attributes
 * used to look up S3 access keys, laid out as three rows inside one ConfigTable. The constructor
 * creates and places every field. setData copies a LdapAttributesMapping into the fields and keeps
 * that mapping as the baseline, and hasChanges compares the current text against it, or against
 * the default mapping when no baseline is held. setEnabled switches all seven fields together, and
 * the getters return the typed text to whatever caller saves the config. The constructor must run
 * before any other method, because every method dereferences the fields it assigns.
 */
package com.peldavik.ui.webconsole.client.ui.config.s3;

import com.google.common.collect.ImmutableList;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.LdapFormWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.SuggestBoxXssuiStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.configs.LdapAttributesMapping;

/**
 * Composite wrapper whose only mutable state is the seven input fields and the baseline mapping
 * last passed to setData.
 */
public class S3LdapAccessKeySettingsWidget extends Composite {
    /**
     * GWT.create generates the implementation of this interface, and each method returns its
     * DefaultMessage text unless a localized resource supplies another. The help strings carry
     * HTML tags and entities, so they are written for a renderer that interprets markup.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("LDAP access key settings")
        @Description("Title")
        String accessKeyParamsTableTitle();

        @DefaultMessage("Defines access key relevant settings in LDAP directory. "
                + "Access key attributes are expected to be configured in the LDAP directory schema either as part "
                + "of a posix <i>user object class</i> or within a separate <i>access key object class</i>. "
                + "The usage of an <i>access key object class</i> allows definition of multiple access credentials "
                + "for the same user. "
                + "An LDAP entry will only be recognized if it has at least <i>access key ID</i>, <i>secret key</i> "
                + "and <i>user</i> values set. Entries will also be ignored if they are expired."
                + "<br>See the help messages associated with the input fields for more information.")
        @Description("Notice")
        String accessKeyParamsTableNotice();

        @DefaultMessage("User object class")
        @Description("Item label")
        String userObjectClass();

        @DefaultMessage("Specifies <i>user object class</i> in LDAP to retrieve the S3 user parameters. The "
              + "class is expected to include attributes defining <i>user</i> (like uid in a posix account class), "
              + "<i>default group ID</i> (e.g. gidNumber), <i>mail</i>, <i>Peldavik tenant ID</i>. In case, no "
              + "dedicated <i>access key object class</i> is configured in LDAP, then the user object class should "
              + "include also the access key related attributes: <i>access key ID</i>, <i>access key secret</i>, "
              + "<i>access key expiration</i>. <br>If the value is not defined here or in s3.cfg file, Peldavik will "
              + "look up for <b>posixAccount</b> attribute name."
              + "<br><br>Setting here takes precedence over "
              + "<i>constants.peldavik.s3.ldap.posixUserObjectClass</i> setting in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String userObjectClassHelp();

        @DefaultMessage("Access key object class")
        @Description("Item label")
        String accessKeyObjectClass();

        @DefaultMessage("Specifies <i>access key object class</i> in LDAP to retrieve the access key parameters:<br>"
                + "&nbsp&nbsp<i>access key ID</i>,<br>&nbsp&nbsp<i>access key secret</i>,"
                + "<br>&nbsp&nbsp<i>access key expiration</i>,<br>&nbsp&nbsp<i>group member</i> (e.g. memberUid as for "
                + "posix user),<br>&nbsp&nbsp<i>Peldavik tenant ID (where the user is member of)</i>."
                + "<br><br>If the value is not defined here or in s3.cfg file, Peldavik will look up for "
                + "<b>accesscredentials</b> class name. In case there is no <i>access key object class</i> defined "
                + "in the LDAP directory, use here the name of the <i>user object class</i>, defined in a \"<i>LDAP "
                + "user search</i>\" section or in a s3.cfg file. In that case the listed parameters will be gained "
                + "from the <i>user object class</i>, if it contains the related access key attributes."
                + "<br><br>Setting here takes precedence over <i>constants.peldavik.s3.ldap.accessKeyObjectClass</i> "
                + "setting in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String accessKeyObjectClassHelp();

        @DefaultMessage("Access key ID attribute")
        @Description("Item label")
        String accessKeyIdAttribute();

        @DefaultMessage("Identifies the LDAP attribute that defines the access key ID. If the value is not defined here "
                + "or in s3.cfg file, Peldavik will look up for <b>peldavikS3AccessKeyId</b> attribute name."
                + "<br><br>Setting here takes precedence over <i>constants.peldavik.s3.ldap.accessKeyIdAttribute</i> "
                + "setting in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String accessKeyIdAttributeHelp();

        @DefaultMessage("Access key secret attribute")
        @Description("Item label")
        String accessKeySecretAttribute();

        @DefaultMessage("Identifies the LDAP attribute that defines the access key secret. If the value is not defined here "
                + "or in s3.cfg file, Peldavik will look up for <b>peldavikS3Secret</b> attribute name."
                + "<br><br>Setting here takes precedence over <i>constants.peldavik.s3.ldap.secretAttribute</i> setting "
                + "in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String accessKeySecretAttributeHelp();

        @DefaultMessage("Access key expiration attribute")
        @Description("Item label")
        String accessKeyExpirationAttribute();

        @DefaultMessage("Identifies the LDAP attribute that defines the access key expiration. If the value is not "
                + "defined here or in s3.cfg file, Peldavik will look up for "
                + "<b>peldavikS3AccessKeyExpiration</b> attribute name."
                + "<br><br>Setting here takes precedence over "
                + "<i>constants.peldavik.s3.ldap.accessKeyExpirationAttribute</i> setting in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String accessKeyExpirationAttributeHelp();

        @DefaultMessage("Access key group member attribute")
        @Description("Item label")
        String accessKeyGroupMemberAttribute();

        @DefaultMessage("Identifies the LDAP attribute in the <i>access key object class</i>, that defines members "
                + "of groups in the directory service associated with the access key. This setting is "
                + "relevant only, if access key parameters are set within <i>access key object class</i>. In case of "
                + "<i>user object class</i> the group member attribute is defined as part of \"<i>LDAP group search"
                + "</i>\" setting. If the value is not defined here or in s3.cfg file, Peldavik will look up for "
                + "<b>memberUid</b> attribute name."
                + "<br><br>Setting here takes precedence over <i>constants.peldavik.s3.ldap.posixGroupMemberAttribute"
                + "</i> setting in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String accessKeyGroupMemberAttributeHelp();

        @DefaultMessage("Access key tenant attribute")
        @Description("Item label")
        String accessKeyTenantAttribute();

        @DefaultMessage("Identifies the LDAP attribute, that defines the tenant associated with the access key. "
                + "If the value is not defined here or in s3.cfg file, Peldavik will look up for "
                + "<b>peldavikMemberOfTenantId</b> attribute name."
                + "<br><br>Setting here takes precedence over <i>constants.ldap.memberOfTenantIdAttribute</i> "
                + "setting in /etc/peldavik/s3.cfg")
        @Description("Item help text")
        String accessKeyTenantAttributeHelp();
    }
    /**
     * Created once by deferred binding and shared by every instance of the widget.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Fallback baseline used only by the else branch of hasChanges, when setData has not supplied
     * a non-null mapping.
     */
    private static final LdapAttributesMapping DEFAULT_CONFIG = LdapAttributesMapping.getDefault();
    /**
     * Each suggestion list feeds LdapFormWidget.createSuggestBox for exactly one field. These
     * lists only offer choices, and nothing in this class copies them into a field's text.
     */
    private static final ImmutableList<String> USER_OBJECT_CLASS_SUGGESTIONS =
            ImmutableList.of("posixAccount");
    private static final ImmutableList<String> ACCESS_KEY_OBJECT_CLASS_SUGGESTIONS =
            ImmutableList.of("accessCredentials");
    private static final ImmutableList<String> KEY_ID_ATTRIBUTE_SUGGESTIONS =
            ImmutableList.of("quobyteS3AccessKeyId");
    private static final ImmutableList<String> KEY_SECRET_ATTRIBUTE_SUGGESTIONS =
            ImmutableList.of("quobyteS3Secret");
    private static final ImmutableList<String> KEY_EXPIRATION_ATTRIBUTE_SUGGESTIONS =
            ImmutableList.of("quobyteS3AccessKeyExpiration");
    /**
     * The only list with more than one entry, offering three group-membership attribute names.
     */
    private static final ImmutableList<String> GROUP_MEMBER_SUGGESTIONS =
            ImmutableList.of("memberUid", "member", "uniqueMember");
    private static final ImmutableList<String> TENANT_ATTRIBUTE_SUGGESTIONS =
            ImmutableList.of("peldavikMemberOfTenantId");

    /**
     * Each field is assigned once in the constructor, then read or written by setData, setEnabled,
     * hasChanges and the getters.
     */
    private SuggestBoxXssuiStyle userObjectClassField;
    private SuggestBoxXssuiStyle accessKeyObjectClassField;
    private SuggestBoxXssuiStyle accessKeyIdAttributeField;
    private SuggestBoxXssuiStyle accessKeySecretAttributeField;
    private SuggestBoxXssuiStyle accessKeyExpirationAttributeField;
    private SuggestBoxXssuiStyle accessKeyGroupMemberAttributeField;
    private SuggestBoxXssuiStyle accessKeyTenantAttributeField;
    /**
     * Baseline from the most recent setData call. It is null before the first call and after
     * setData(null), and it selects which branch of hasChanges runs.
     */
    private LdapAttributesMapping ldapAttributesMapping;

    /**
     * Creates S3 LDAP access key settings form
     */
    public S3LdapAccessKeySettingsWidget() {
        // Root container that initWidget turns into this Composite's widget at the end of the
        // constructor.
        FlowPanel panel = new FlowPanel();

        ConfigTable table = new ConfigTable(
                MESSAGES.accessKeyParamsTableTitle(),
                MESSAGES.accessKeyParamsTableNotice() , true);
        // Top padding comes from the shared app CSS resource in pixels, so the table's spacing
        // follows the theme rather than a literal value.
        table.getElement().getStyle().setPaddingTop(APPStyle
                .getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
        panel.add(table);

        // First row holds only the user object class entry, in cell (0,0).
        FlexTableExtended userObjectClassRow = new FlexTableExtended(0);
        userObjectClassField = LdapFormWidget.createSuggestBox(
                USER_OBJECT_CLASS_SUGGESTIONS);
        // Rows appear in the order they are added to the table: user object class, then the
        // access-key object class row, then the key attribute row. Reordering these addRow calls
        // reorders the form.
        table.addRow(userObjectClassRow);
        // Each ConfigEntry receives the label twice, once as its own caption and once for the
        // question-mark help popup created by createFieldWithQuestion.
        userObjectClassRow.setWidget(0, 0, new ConfigEntry(
                MESSAGES.userObjectClass(),
                LdapFormWidget.createFieldWithQuestion(
                        userObjectClassField,
                        MESSAGES.userObjectClass(),
                        MESSAGES.userObjectClassHelp()), 0.0));

        // Second row groups the access-key object class, group member and tenant entries in
        // columns 0, 1 and 2.
        FlexTableExtended accessKeyRow = new FlexTableExtended(0);
        accessKeyObjectClassField = LdapFormWidget.createSuggestBox(
                ACCESS_KEY_OBJECT_CLASS_SUGGESTIONS);
        table.addRow(accessKeyRow);
        accessKeyRow.setWidget(0, 0, new ConfigEntry(
                MESSAGES.accessKeyObjectClass(),
                LdapFormWidget.createFieldWithQuestion(
                        accessKeyObjectClassField,
                        MESSAGES.accessKeyObjectClass(),
                        MESSAGES.accessKeyObjectClassHelp()), 0.0));

        accessKeyGroupMemberAttributeField = LdapFormWidget.createSuggestBox(
                GROUP_MEMBER_SUGGESTIONS);
        accessKeyRow.setWidget(0, 1, new ConfigEntry(
                MESSAGES.accessKeyGroupMemberAttribute(),
                LdapFormWidget.createFieldWithQuestion(
                        accessKeyGroupMemberAttributeField,
                        MESSAGES.accessKeyGroupMemberAttribute(),
                        MESSAGES.accessKeyGroupMemberAttributeHelp()),
                0.0));
        // Only columns 1 and 2 get left padding, so the first entry of each row stays aligned with
        // the table edge while later entries are spaced by the theme's entry margin.
        accessKeyRow.getCellFormatter().getElement(0, 1).getStyle()
                .setPaddingLeft(APPStyle.getCss()
                        .marginBetweenConfigEntryRows(), Style.Unit.PX);

        accessKeyTenantAttributeField = LdapFormWidget.createSuggestBox(
                TENANT_ATTRIBUTE_SUGGESTIONS);
        accessKeyRow.setWidget(0, 2, new ConfigEntry(
                MESSAGES.accessKeyTenantAttribute(),
                LdapFormWidget.createFieldWithQuestion(
                        accessKeyTenantAttributeField,
                        MESSAGES.accessKeyTenantAttribute(),
                        MESSAGES.accessKeyTenantAttributeHelp()),
                0.0));
        // Same spacing rule as column 1, applied to the tenant entry in column 2.
        accessKeyRow.getCellFormatter().getElement(0, 2).getStyle()
                .setPaddingLeft(APPStyle.getCss()
                        .marginBetweenConfigEntryRows(), Style.Unit.PX);

        // Third row holds the access key ID, secret and expiration entries. It is added to the
        // table before its cells are filled, which works because setWidget on the row object
        // updates the row already in the table.
        FlexTableExtended accessKeyAttributesRow = new FlexTableExtended(0);
        table.addRow(accessKeyAttributesRow);
        accessKeyIdAttributeField = LdapFormWidget.createSuggestBox(
                KEY_ID_ATTRIBUTE_SUGGESTIONS);
        accessKeyAttributesRow.setWidget(0, 0, new ConfigEntry(
                MESSAGES.accessKeyIdAttribute(),
                LdapFormWidget.createFieldWithQuestion(
                        accessKeyIdAttributeField,
                        MESSAGES.accessKeyIdAttribute(),
                        MESSAGES.accessKeyIdAttributeHelp()), 0.0));

        accessKeySecretAttributeField = LdapFormWidget.createSuggestBox(
                KEY_SECRET_ATTRIBUTE_SUGGESTIONS);
        accessKeyAttributesRow.setWidget(0, 1, new ConfigEntry(
                MESSAGES.accessKeySecretAttribute(),
                LdapFormWidget.createFieldWithQuestion(
                        accessKeySecretAttributeField,
                        MESSAGES.accessKeySecretAttribute(),
                        MESSAGES.accessKeySecretAttributeHelp()), 0.0));
        // Left padding for the secret entry, matching the spacing used in the second row.
        accessKeyAttributesRow.getCellFormatter().getElement(0, 1).getStyle()
                .setPaddingLeft(APPStyle.getCss()
                        .marginBetweenConfigEntryRows(), Style.Unit.PX);

        accessKeyExpirationAttributeField = LdapFormWidget.createSuggestBox(
                KEY_EXPIRATION_ATTRIBUTE_SUGGESTIONS);
        accessKeyAttributesRow.setWidget(0, 2, new ConfigEntry(
                MESSAGES.accessKeyExpirationAttribute(),
                LdapFormWidget.createFieldWithQuestion(
                        accessKeyExpirationAttributeField,
                        MESSAGES.accessKeyExpirationAttribute(),
                        MESSAGES.accessKeyExpirationAttributeHelp()), 0.0));
        // Left padding for the expiration entry, completing the three-column layout of the third
        // row.
        accessKeyAttributesRow.getCellFormatter().getElement(0, 2).getStyle()
                .setPaddingLeft(APPStyle.getCss()
                        .marginBetweenConfigEntryRows(), Style.Unit.PX);

        // Composite requires initWidget exactly once before the widget is used, so this stays the
        // constructor's final step after the whole tree is built.
        initWidget(panel);
    }

    /**
     * Sets data to display in the form
     * @param ldapAttributesMapping attributes mapping to display
     */
    public void setData(LdapAttributesMapping ldapAttributesMapping) {
        // The assignment precedes the null check, so setData(null) clears the baseline while
        // leaving the fields' previous text in place. After that, hasChanges compares that
        // leftover text against DEFAULT_CONFIG.
        this.ldapAttributesMapping = ldapAttributesMapping;
        if (ldapAttributesMapping == null) {
            return;
        }
        // Fields are filled from the OrDefault getters, which hasChanges compares against. Keep
        // both lists in step, field by field, when adding or renaming an attribute.
        userObjectClassField.setText(ldapAttributesMapping.getUserObjectClassOrDefault());
        accessKeyObjectClassField.setText(ldapAttributesMapping.getAccessKeyObjectClassOrDefault());
        accessKeyIdAttributeField.setText(ldapAttributesMapping.getAccessKeyIdAttributeOrDefault());
        accessKeySecretAttributeField.setText(ldapAttributesMapping.getAccessKeySecretAttributeOrDefault());
        accessKeyExpirationAttributeField.setText(ldapAttributesMapping.getAccessKeyExpirationAttributeOrDefault());
        // The group member field is paired with the MemberUid getter of the mapping. hasChanges
        // uses the same pairing, so both places must change together.
        accessKeyGroupMemberAttributeField.setText(ldapAttributesMapping.getAccessKeyMemberUidAttributeOrDefault());
        accessKeyTenantAttributeField.setText(ldapAttributesMapping.getAccessKeyTenantAttributeOrDefault());
    }

    /**
     * Enables/disables fields
     * @param enabled view fields status
     */
    public void setEnabled(boolean enabled) {
        // Only editability changes here. The text and the baseline are untouched, so hasChanges
        // gives the same answer before and after the toggle.
        userObjectClassField.setEnabled(enabled);
        accessKeyObjectClassField.setEnabled(enabled);
        accessKeyIdAttributeField.setEnabled(enabled);
        accessKeySecretAttributeField.setEnabled(enabled);
        accessKeyExpirationAttributeField.setEnabled(enabled);
        accessKeyGroupMemberAttributeField.setEnabled(enabled);
        accessKeyTenantAttributeField.setEnabled(enabled);
    }

    /**
     * Returns true if config saving is needed according to attributes mapping
     * @return true/false
     */
    public boolean hasChanges() {
        // The baseline branch compares against the OrDefault getters, the same values setData
        // wrote into the fields. Right after setData with a non-null mapping, every term is false
        // and the method returns false until a field is edited.
        if (ldapAttributesMapping != null) {
            // The non-short-circuit | evaluates all seven comparisons but yields the same result
            // as ||. The mapping value is the equals receiver, so an OrDefault getter returning
            // null would throw NullPointerException. For example, if the user types a new secret
            // attribute name while the other six fields still match, only that term is true, and
            // the method returns true.
            return !ldapAttributesMapping.getUserObjectClassOrDefault()
                    .equals(userObjectClassField.getText())
                    | !ldapAttributesMapping.getAccessKeyObjectClassOrDefault()
                            .equals(accessKeyObjectClassField.getText())
                    | !ldapAttributesMapping.getAccessKeyIdAttributeOrDefault()
                            .equals(accessKeyIdAttributeField.getText())
                    | !ldapAttributesMapping.getAccessKeySecretAttributeOrDefault()
                            .equals(accessKeySecretAttributeField.getText())
                    | !ldapAttributesMapping.getAccessKeyExpirationAttributeOrDefault()
                            .equals(accessKeyExpirationAttributeField.getText())
                    | !ldapAttributesMapping.getAccessKeyMemberUidAttributeOrDefault()
                            .equals(accessKeyGroupMemberAttributeField.getText())
                    | !ldapAttributesMapping.getAccessKeyTenantAttributeOrDefault()
                            .equals(accessKeyTenantAttributeField.getText());
        } else {
            // Without a baseline, the field text is the equals receiver and each value is compared
            // with the plain getters of the default mapping. Evaluation stops at the first field
            // that differs, so editing only the first field returns true without checking the
            // rest.
            return !userObjectClassField.getText()
                    .equals(DEFAULT_CONFIG.getUserObjectClass())
                    || !accessKeyObjectClassField.getText()
                            .equals(DEFAULT_CONFIG.getAccessKeyObjectClass())
                    || !accessKeyIdAttributeField.getText()
                            .equals(DEFAULT_CONFIG.getAccessKeyIdAttribute())
                    || !accessKeySecretAttributeField.getText()
                            .equals(DEFAULT_CONFIG.getAccessKeySecretAttribute())
                    || !accessKeyExpirationAttributeField.getText()
                            .equals(DEFAULT_CONFIG.getAccessKeyExpirationAttribute())
                    || !accessKeyGroupMemberAttributeField.getText()
                            .equals(DEFAULT_CONFIG.getAccessKeyMemberUidAttribute())
                    || !accessKeyTenantAttributeField.getText()
                            .equals(DEFAULT_CONFIG.getAccessKeyTenantAttribute());
        }
    }

    /**
     * @return user object class value
     */
    public String getUserObjectClass() {
        // Returns the live field text, not the baseline, so unsaved edits are included. No
        // trimming or validation happens here.
        return userObjectClassField.getText();
    }

    /**
     * @return access key object class value
     */
    public String getAccessKeyObjectClass() {
        // Live text of the access-key object class field, taken as typed.
        return accessKeyObjectClassField.getText();
    }

    /**
     * @return access key ID attribute value
     */
    public String getAccessKeyIdAttribute() {
        // Live text of the access key ID attribute field, with the same no-validation rule as the
        // other getters.
        return accessKeyIdAttributeField.getText();
    }

    /**
     * @return access key secret attribute value
     */
    public String getAccessKeySecretAttribute() {
        // Live text of the secret attribute field. It holds an attribute name, not a secret value.
        return accessKeySecretAttributeField.getText();
    }

    /**
     * @return access key expiration attribute value
     */
    public String getAccessKeyExpirationAttribute() {
        // Live text of the expiration attribute field, taken as typed.
        return accessKeyExpirationAttributeField.getText();
    }

    /**
     * @return access key group member attribute value
     */
    public String getAccessKeyGroupMemberAttribute() {
        // Returns the field that setData and hasChanges pair with the MemberUid getter of
        // LdapAttributesMapping, despite the different getter name here.
        return accessKeyGroupMemberAttributeField.getText();
    }

    /**
     * @return access key tenant attribute value
     */
    public String getAccessKeyTenantAttribute() {
        // Live text of the tenant attribute field, the last of the seven values a caller reads
        // back when saving.
        return accessKeyTenantAttributeField.getText();
    }
}
