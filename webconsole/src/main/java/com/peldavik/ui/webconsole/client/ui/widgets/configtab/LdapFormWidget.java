/*
 * Builds an LDAP settings form from four ConfigTable sections (authentication, connection,
 * parameters and group search), placed in successive rows of one outer table. All user edits end
 * in typedInFieldObservable. Key-ups in the text fields and the attribute suggest boxes, and
 * suggestion picks, restart one shared 500 ms timer that notifies when it fires. The referrals
 * switch and the connection and group-search widgets notify at once. Callers register through
 * addTypedInFieldObserver and read or fill the fields through the getters. The static helpers
 * build suggest boxes and field-plus-help-icon tables.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.common.collect.ImmutableList;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.config.directory.LdapConnectionWidget;
import com.peldavik.ui.webconsole.client.ui.config.directory.LdapGroupSearchWidget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.QuestionIcon;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.SuggestBoxXssuiStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.textbox.PasswordTextBoxSecuredWithFocus;

import java.util.List;

import javax.annotation.Nullable;

public class LdapFormWidget extends Composite {


    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final Resources RES = GWT.create(Resources.class);

    public static final Resources.Css CSS = RES.css();

    static {
        // CssResource classes only take effect once the stylesheet is injected. The static block
        // does this once, when the class loads, before any field receives CSS.field().
        CSS.ensureInjected();
    }

    /**
     * Single change signal for the whole form. It carries no payload and is notified with null, so
     * observers must read the fields again to see what changed.
     */
    private Observable<Void> typedInFieldObservable = Observable.createObservable();

    /**
     * Shared debounce timer for the plain text fields and the three attribute suggest boxes. Each
     * key-up cancels and reschedules it, so it fires only after input pauses. For example, five
     * keys typed 100 ms apart give one notification, 500 ms after the last key.
     */
    private Timer timerLdapField = new Timer() {
        @Override
        public void run() {
            typedInFieldObservable.notifyObservers(null);
        }
    };

    private FlexTableExtended table;

    private TextBox baseDnField;
    private TextBox bindUserDnField;
    private TextBox bindPasswordField;
    private TextBox groupFilterField;

    private SuggestBoxXssuiStyle userRdnField;

    private SuggestBoxXssuiStyle userIdentifierField;

    private SuggestBoxXssuiStyle emailField;
    private SwitchEntry supportReferralsSwitch;

    private LdapGroupSearchWidget groupSearchWidget;
    private LdapConnectionWidget connectionWidget;

    /**
     * groupSearchSettingsEnabled is passed on to the group-search widget;
     * enableAutomaticSuggestions is used only to pick the email field's help text.
     */
    public LdapFormWidget(boolean groupSearchSettingsEnabled, boolean enableAutomaticSuggestions) {
        FlowPanel flowPanel = new FlowPanel();

        table = new FlexTableExtended(0);

        // Authentication table.
        int row = table.getRowCount();
        // row is read from the outer table's row count just before each section is placed, so the
        // four sections land in rows 0 to 3 in order. addCustomField then leaves row 0 without a
        // top margin and spaces the other rows.
        ConfigTable tableAuth = new ConfigTable(MESSAGES.authenticationTableTitle(),
                MESSAGES.authenticationTableNotice(), true);
        // This top padding belongs to the section itself and is applied in addition to the row
        // margin that addCustomField sets.
        tableAuth.getElement().getStyle().setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(),
                Style.Unit.PX);
        addCustomField(row, tableAuth);

        // Both authentication fields come from createField, so typing in either of them, the
        // password included, restarts the shared timer.
        bindUserDnField = createField(false);
        tableAuth.addRow(new ConfigEntry(MESSAGES.bindUserDn(),
                bindUserDnField, APPStyle.getCss().marginItemAndTopLabel()));

        bindPasswordField = createField(true);
        tableAuth.addRow(new ConfigEntry(MESSAGES.bindPassword(),
                bindPasswordField, APPStyle.getCss().marginItemAndTopLabel()));


        // Connection table.
        row = table.getRowCount();
        ConfigTable tableConnection = new ConfigTable(MESSAGES.connectionTableTitle(),
                MESSAGES.connectionTableNotice(), true);
        tableConnection.getElement().getStyle()
                .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
        addCustomField(row, tableConnection);

        connectionWidget = new LdapConnectionWidget();
        // Changes in the connection widget notify observers at once, without the typing delay.
        connectionWidget.addChangeEntriesObserver(new Observer<Void>() {
            @Override
            public void update(Void changed) {
                typedInFieldObservable.notifyObservers(null);
            }
        });
        tableConnection.addRow(connectionWidget);


        // Parameters table.
        row = table.getRowCount();
        ConfigTable tableParameters = new ConfigTable(MESSAGES.parametersTableTitle(),
                MESSAGES.parametersTableNotice(), true);
        tableParameters.getElement().getStyle()
                .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
        addCustomField(row, tableParameters);

        baseDnField = createField(false);
        tableParameters.addRow(new ConfigEntry(MESSAGES.baseDn(),
                createFieldWithQuestion(baseDnField, MESSAGES.baseDn(), MESSAGES.baseDnHelp()),
                APPStyle.getCss().marginItemAndTopLabel()));

        FlexTableExtended userRdnAttributeTable = new FlexTableExtended(0);
        // The user RDN, unique-ID and email boxes share timerLdapField with the text fields, so
        // typing in any of them restarts the same 500 ms countdown.
        userRdnField = createSuggestBoxWithKeyUpTimer(USER_RDN_SUGGESTIONS, timerLdapField, 500);
        tableParameters.addRow(userRdnAttributeTable);
        userRdnAttributeTable.setWidget(0, 0, new ConfigEntry(MESSAGES.userRdnAttribute(),
                createFieldWithQuestion(userRdnField, MESSAGES.userRdnAttribute(), MESSAGES.userRdnAttributeHelp()),
                APPStyle.getCss().marginItemAndTopLabel()));

        FlexTableExtended uniqueIdAttributeTable = new FlexTableExtended(0);
        userIdentifierField = createSuggestBoxWithKeyUpTimer(USER_ID_SUGGESTIONS, timerLdapField, 500);
        tableParameters.addRow(uniqueIdAttributeTable);
        uniqueIdAttributeTable.setWidget(0, 0, new ConfigEntry(MESSAGES.userIdentifierAttribute(), createFieldWithQuestion(userIdentifierField,
                MESSAGES.userIdentifierAttribute(), MESSAGES.userIdentifierAttributeHelp()), APPStyle.getCss().marginItemAndTopLabel()));

        emailField = createSuggestBoxWithKeyUpTimer(EMAIL_ATTR_SUGGESTIONS, timerLdapField, 500);
        String emailAttributeHelpText;
        if (enableAutomaticSuggestions) {
            // Add hint to user configuration
            emailAttributeHelpText = MESSAGES.emailAttributeUserConfigHelp();
        } else {
            emailAttributeHelpText = MESSAGES.emailAttributeHelp();
        }
        tableParameters.addRow(new ConfigEntry(MESSAGES.emailAttribute(),
                createFieldWithQuestion(emailField, MESSAGES.emailAttribute(), emailAttributeHelpText),
                APPStyle.getCss().marginItemAndTopLabel()));

        FlexTableExtended flexReferralsEntry = new FlexTableExtended(0);
        tableParameters.addRow(flexReferralsEntry);
        supportReferralsSwitch = new SwitchEntry(MESSAGES.supportReferrals());
        // The switch is set off before its handler is registered, so this initial setting never
        // reaches typedInFieldObservable through that handler.
        supportReferralsSwitch.setSwitchOn(false);
        // Toggling referrals notifies immediately rather than going through the timer.
        supportReferralsSwitch.getSwitchWidget().addValueChangeHandler(new Observer<Boolean>() {
            @Override
            public void update(Boolean changed) {
                typedInFieldObservable.notifyObservers(null);
            }
        });
        flexReferralsEntry.setWidget(0, 0, supportReferralsSwitch);
        flexReferralsEntry.setWidget(0, 1, new QuestionIcon(MESSAGES.supportReferrals(),
                MESSAGES.supportReferralsHelp()));


        // Group search table.
        row = table.getRowCount();
        ConfigTable tableGroupSearch = new ConfigTable(MESSAGES.groupSearchTableTitle(),
                MESSAGES.groupSearchTableNotice(), true);
        tableGroupSearch.getElement().getStyle()
                .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
        addCustomField(row, tableGroupSearch);

        groupSearchWidget = new LdapGroupSearchWidget(groupSearchSettingsEnabled);
        // Group-search changes also bypass the timer and notify directly.
        groupSearchWidget.addChangeEntriesObserver(new Observer<Void>() {
            @Override
            public void update(Void changed) {
                typedInFieldObservable.notifyObservers(null);
            }
        });
        tableGroupSearch.addRow(groupSearchWidget);

        FlexTableExtended flexGroupFilterEntry = new FlexTableExtended(0);
        // The group filter is built with createField like the other text fields, so its key-ups
        // also restart the shared timer. Its placeholder is set as a property on the underlying
        // input element.
        groupFilterField = createField(false);
        groupFilterField.getElement().setPropertyString("placeholder",
                MESSAGES.groupFilterFieldPlaceholder());
        groupFilterField.addStyleName(APPStyle.getCss().inputField());
        flexGroupFilterEntry.setWidget(0, 0, groupFilterField);
        flexGroupFilterEntry.setWidget(0, 1, new QuestionIcon(MESSAGES.groupResultRefinement(),
                MESSAGES.groupFilterFieldQuestion()));

        // The explanatory comment goes into row 1, column 0, directly below the filter field.
        Label groupFilterFieldComment = new Label(MESSAGES.groupFilterFieldComment());
        groupFilterFieldComment.addStyleName(APPStyle.getCss().label12_16_R_g());
        flexGroupFilterEntry.setWidget(1, 0, groupFilterFieldComment);

        flowPanel.add(table);
        // The outer table holding all four sections becomes the composite's content.
        initWidget(flowPanel);
    }


    /**
     * Observer which triggers when the user just finished typing in
     * the ldap search form.
     */
    public HandlerRegistration addTypedInFieldObserver(Observer<Void> observer) {
        // The returned registration lets the caller detach the observer again.
        return typedInFieldObservable.registerObserver(observer);
    }

    /**
     * Places a ConfigEntry in column 0 of the given row of the outer table. Row 0 gets a zero
     * margin and later rows the standard row margin, the same rule as addCustomField, so callers
     * can mix both on one grid.
     */
    public void addConfigEntry(int row, String title, Widget fieldWidget) {
        double marginBetweenEntryRows;
        if (row > 0) {
            marginBetweenEntryRows = APPStyle.getCss().marginBetweenConfigEntryRows();
        } else {
            marginBetweenEntryRows = 0;
        }
        table.setWidget(row, 0, new ConfigEntry(title, fieldWidget, marginBetweenEntryRows));
    }

    public HTMLTable.CellFormatter getCellFormatter() {
        // Exposes the outer table's cell formatter so callers can style the section cells
        // directly.
        return table.getCellFormatter();
    }

    /**
     * Every field made here, password or not, gets the input styles and the shared debounce
     * handler. Fields that callers create with it therefore also trigger typedInFieldObservable.
     */
    public TextBox createField(boolean isPassword) {
        TextBox field;
        if (isPassword) {
            field = new PasswordTextBoxSecuredWithFocus();
        } else {
            field = new TextBox();
        }

        field.addStyleName(APPStyle.getCss().inputField());
        field.addStyleName(CSS.field());

        field.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                // Cancelling and then scheduling restarts the 500 ms countdown from this key
                // press.
                timerLdapField.cancel();
                timerLdapField.schedule(500);
            }
        });
        return field;
    }

    /**
     * Custom widgets which uses the same grid like config entries.
     */
    public void addCustomField(int row, Widget widget) {
        // Row 0 gets no top margin so the first entry sits flush; later rows are pushed down by
        // marginBetweenConfigEntryRows.
        if (row > 0) {
            widget.getElement().getStyle()
                    .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        }
        table.setWidget(row, 0, widget);
    }


    public TextBox getBaseDnField() {
        return baseDnField;
    }

    public TextBox getBindUserDnField() {
        return bindUserDnField;
    }

    public TextBox getBindPasswordField() {
        return bindPasswordField;
    }

    public SuggestBoxXssuiStyle getUserRdnField() {
        return userRdnField;
    }

    public SuggestBoxXssuiStyle getUserIdentifierField() {
        return userIdentifierField;
    }

    public SuggestBoxXssuiStyle getEmailField() {
        return emailField;
    }

    public SwitchEntry getSupportReferralsSwitch() {
        return supportReferralsSwitch;
    }

    public LdapConnectionWidget getConnectionWidget() {
        return connectionWidget;
    }

    public TextBox getGroupFilterField() {
        return groupFilterField;
    }

    public LdapGroupSearchWidget getGroupSearchWidget() {
        return groupSearchWidget;
    }

    /**
     * Return number of rows in this table.
     */
    public int getRowCount() {
        return table.getRowCount();
    }

    /**
     * Some display strings carry a parenthesized hint, which the selection handler strips before
     * writing the value into the box.
     */
    private static final ImmutableList<String> USER_RDN_SUGGESTIONS =
            ImmutableList.of("uid (Unix, Linux)", "sAMAccountName (Active Directory)", "cn");

    private static final ImmutableList<String> USER_ID_SUGGESTIONS =
            ImmutableList.of("uidNumber (Unix, Linux)");

    private static final ImmutableList<String> EMAIL_ATTR_SUGGESTIONS =
            ImmutableList.of("mail", "email");

    /**
     * Suggest box without debounce: with a null timer, neither key-ups nor selections schedule
     * anything, and the delay of 0 is never used.
     */
    public static SuggestBoxXssuiStyle createSuggestBox(List<String> suggestions) {
        return createSuggestBoxWithKeyUpTimer(suggestions, null, 0);
    }

    /**
     * The timer may be shared by several fields, as the constructor does; timerDelayInMs only
     * matters when the timer is non-null.
     */
    public static SuggestBoxXssuiStyle createSuggestBoxWithKeyUpTimer(
            List<String> suggestions, @Nullable final Timer timer, final int timerDelayInMs) {
        final SuggestBoxXssuiStyle field = new SuggestBoxXssuiStyle();

        // The cast assumes the box's oracle is a MultiWordSuggestOracle; any other oracle type
        // throws ClassCastException here.
        MultiWordSuggestOracle oracle = (MultiWordSuggestOracle) field.getSuggestOracle();
        // After clear(), the oracle holds no words, only the default list set next.
        // MultiWordSuggestOracle returns those defaults for an empty query, so suggestions show
        // while the box is empty and none match once the user types.
        oracle.clear();
        oracle.setDefaultSuggestionsFromText(suggestions);
        field.addStyleName(APPStyle.getCss().inputField());

        field.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {
            @Override
            public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event) {
                // Drop the parenthesized hint, e.g. "uid (Unix, Linux)" becomes "uid".
                String selectedString = event.getSelectedItem().getDisplayString().replaceAll("\\(.*?\\)", "").trim();
                // The lazy pattern removes each parenthesized group separately. For example, "a
                // (x) b (y)" becomes "a  b": trim only removes the outer spaces and leaves the
                // inner double space. The cleaned text overwrites the box's current text.
                field.getValueBox().setText(selectedString);

                // A picked suggestion counts as an edit and restarts the same countdown as typing.
                if (timer != null) {
                    timer.cancel();
                    timer.schedule(timerDelayInMs);
                }
            }
        });

        field.getValueBox().addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                // Opening the list on focus shows the defaults without typing, because an empty
                // query is what returns them.
                field.showSuggestions();
            }
        });

        // Without a timer, no key-up handler is attached at all.
        if (timer != null) {
            field.addKeyUpHandler(new KeyUpHandler() {
                @Override
                public void onKeyUp(KeyUpEvent event) {
                    timer.cancel();
                    timer.schedule(timerDelayInMs);
                }
            });
        }

        return field;
    }

    /**
     * Create a table with Widget fields and a QuestionIcon placed in the second column.
     */
    public static FlexTableExtended createFieldWithQuestion(Widget field, java.lang.String tooltipHeader, java.lang.String tooltipText) {
        // The field goes in column 0 and the help icon in column 1 of the same row, so the icon
        // sits to the right of the field.
        FlexTableExtended table = new FlexTableExtended(0);
        table.setWidget(0, 0, field);
        table.setWidget(0, 1, new QuestionIcon(tooltipHeader, tooltipText));
        return table;
    }


    /**
     * Interface to define default internationalized strings for this form.
     */
    public interface WidgetMessages extends Messages {

        @DefaultMessage("Authentication")
        @Description("Title")
        String authenticationTableTitle();

        @DefaultMessage("Defines the settings for LDAP binding.")
        @Description("Notice")
        String authenticationTableNotice();

        @DefaultMessage("Bind User DN")
        @Description("Label for the bind user dn")
        String bindUserDn();

        @DefaultMessage("Bind User Password")
        @Description("Label for the bind password")
        String bindPassword();

        @DefaultMessage("Connection")
        @Description("Title")
        String connectionTableTitle();

        @DefaultMessage("Defines the connection to the LDAP server and its encryption mode.")
        @Description("Notice")
        String connectionTableNotice();

        @DefaultMessage("LDAP parameters")
        @Description("Title")
        String parametersTableTitle();

        @DefaultMessage("Specifies parameters and attributes for LDAP operations.")
        @Description("Notice")
        String parametersTableNotice();

        @DefaultMessage("Search base DN")
        @Description("Label for the base dn")
        String baseDn();

        @DefaultMessage("Specifies the starting point in the LDAP tree to be used for the search of users and groups.<br>" +
                        "Example: dc=example,dc=com")
        @Description("Help")
        String baseDnHelp();

        @DefaultMessage("User login attribute")
        @Description("Label")
        String userRdnAttribute();

        @DefaultMessage("User unique ID attribute")
        @Description("Label")
        String userIdentifierAttribute();

        @DefaultMessage("The attribute that defines the unique user identifier in the directory (e.g. uidNumber)")
        @Description("Help text")
        String userIdentifierAttributeHelp();

        @DefaultMessage("Email attribute")
        @Description("Label")
        String emailAttribute();

        /**
         * Chosen by the constructor when enableAutomaticSuggestions is true; otherwise the shorter
         * emailAttributeHelp text is used.
         */
        @DefaultMessage("Identifies the LDAP attribute that defines the email address (e.g. mail). " +
                        "Email addresses of LDAP users are fetched from the LDAP directory and can be used by Examplecorp monitoring " +
                        "for sending the notifications. Please check the email is configured in LDAP to ensure working notifications.")
        @Description("Help text")
        String emailAttributeUserConfigHelp();

        @DefaultMessage("Identifies the LDAP attribute that defines the e-mail address (e.g. mail).")
        @Description("Help text")
        String emailAttributeHelp();

        @DefaultMessage("Support LDAP referrals")
        @Description("Label")
        String supportReferrals();

        @DefaultMessage("Different LDAP installations can use different attributes for specifying the " +
                        "RDN of the user needed for user lookups in LDAP directory. For example: " +
                        "for RDN uid=unix_user or sAMAccountName=windows_user, attribute will be \"uid\" and \"sAMAccountName\" respectively.")
        @Description("Help text")
        String userRdnAttributeHelp();

        @DefaultMessage("Enable this option, if your organization has multiple LDAP servers, which do not " +
                        "share the same information. If you have only one LDAP server you may want to turn this " +
                        "option off to speed up user login.")
        @Description("Help text")
        String supportReferralsHelp();

        @DefaultMessage("LDAP group search")
        @Description("Title")
        String groupSearchTableTitle();

        /**
         * The doubled apostrophe is the message-format escape and renders as a single one. The
         * tags render as markup because ConfigTable shows notices through an HTML widget.
         */
        @DefaultMessage("Defines the method to retrieve the user''s groups. Dependent on LDAP installation and " +
                        "setup it can be chosen between two methods.<br><b>Search user object</b> method provides the LDAP " +
                        "groups based on the <i>user member</i> attribute. To resolve the primary group name based on the value of " +
                        "<i>group id</i> attribute you need " +
                        "additionally specify the LDAP <i>group object class</i> and the <i>group member</i> attribute.<br>" +
                        "<b>Search group object</b> method retrieves the groups of user " +
                        "by searching them in the LDAP group directory.<br>")
        @Description("Comment")
        String groupSearchTableNotice();

        @DefaultMessage("Filters to refine the group list result")
        @Description("Item label")
        String groupResultRefinement();

        @DefaultMessage("e.g. OU=Groups, MyDepartment")
        @Description("Placeholder")
        String groupFilterFieldPlaceholder();

        /**
         * The doubled apostrophes again render as single ones; this text is the tooltip of the
         * group filter's question icon.
         */
        @DefaultMessage("These filters work for cases, where the result of the group retrieval is a list of DNs.<br><br>" +
                        "Example:<br>if the user''s group membership is the following list<br>" +
                        "<i>cn=admin,OU=groups,OU=MyDepartment,DC=Company,DC=com<br>cn=user,OU=groups,OU=OtherDepartment,DC=Company,DC=com<br></i>" +
                        "then using keyword <i>OU=MyDepartment</i>, will return only the group <i>admin</i>")
        @Description("Placeholder")
        String groupFilterFieldQuestion();

        @DefaultMessage("comma-separated list of keywords (case sensitive)")
        @Description("Comment")
        String groupFilterFieldComment();
    }

    /*
     * Resources used by this form.
     */
    public interface Resources extends ClientBundle {
        /**
         * The method names in Css must match class names in this stylesheet, since CssResource
         * checks them when the resources are built.
         */
        @Source("css/LdapFormWidget.css")
        Css css();

        public interface Css extends CssResource {
            String field();
            String userRdnField();
            String supportRefferalsQuestion();
        }
    }

}
