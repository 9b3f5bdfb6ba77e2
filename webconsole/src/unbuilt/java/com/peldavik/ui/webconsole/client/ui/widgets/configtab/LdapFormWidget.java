/*
 * Builds an LDAP settings form from four titled ConfigTable sections, passed to the inherited
 * addRowEntry in a fixed order: bind credentials, server connection, lookup parameters and group
 * search. The constructor creates every input once and stores it in a field. The getters hand
 * those same widgets to callers, who read or fill in the values. Edits in the connection widget,
 * the group search widget and the referrals switch are all forwarded to the inherited
 * typedInFieldObservable with a null payload, so listeners learn only that something changed. The
 * three suggest boxes share the inherited timer, each with a delay argument of 500.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.common.collect.ImmutableList;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.config.directory.LdapConnectionWidget;
import com.peldavik.ui.webconsole.client.ui.config.directory.LdapGroupSearchWidget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.QuestionIcon;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.SuggestBoxXssuiStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * LDAP setup form.
 */
public class LdapFormWidget extends ConfigFormWidget {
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

    @DefaultMessage("Specifies the starting point in the LDAP tree to be used for the search of users and groups."
        + "<br>Example: dc=example,dc=com")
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

    @DefaultMessage("The attribute that defines the email address (e.g. mail)."
        + " Email addresses of LDAP users are fetched from the LDAP directory and can be used by Peldavik monitoring to send notifications. "
        + "Please check the email is configured in LDAP to ensure working notifications.")
    @Description("Help text")
    String emailAttributeUserConfigHelp();

    @DefaultMessage("The attribute that defines the e-mail address (e.g. mail).")
    @Description("Help text")
    String emailAttributeHelp();

    @DefaultMessage("Support LDAP referrals")
    @Description("Label")
    String supportReferrals();

    @DefaultMessage("Different LDAP installations can use different attributes for specifying the RDN of the user needed for user lookups in the LDAP directory. For example: for RDN uid=unix_user or sAMAccountName=windows_user, the attributes will be \"uid\" and \"sAMAccountName\" respectively.")
    @Description("Help text")
    String userRdnAttributeHelp();

    @DefaultMessage("Enable this option if your organization has multiple LDAP servers which do not share the same information. " +
        "If you have only one LDAP server, you may want to turn this option off to speed up user login.")
    @Description("Help text")
    String supportReferralsHelp();

    @DefaultMessage("LDAP group search")
    @Description("Title")
    String groupSearchTableTitle();

    @DefaultMessage("Defines the method to retrieve the user''s groups. Dependent on LDAP installation and setup it can be chosen between two methods." +
        "<br><b>Search user object</b> method provides the LDAP groups based on the <i>user member</i> attribute. " +
        "To resolve the primary group name based on the value of <i>group id</i> attribute you need additionally specify the LDAP <i>group object class</i> and the <i>group member</i> attribute." +
        "<br><b>Search group object</b> method retrieves the groups of user by searching them in the LDAP group directory." +
        "<br>")
    @Description("Comment")
    String groupSearchTableNotice();

    @DefaultMessage("Filters to refine the group list result")
    @Description("Item label")
    String groupResultRefinement();

    @DefaultMessage("e.g. OU=Groups, MyDepartment")
    @Description("Placeholder")
    String groupFilterFieldPlaceholder();

    /**
     * In the example, only the first DN contains OU=MyDepartment, so filtering with that keyword
     * keeps just cn=admin and drops cn=user.
     */
    @DefaultMessage("These filters work for cases, where the result of the group retrieval is a list of DNs." +
        "<br>" +
        "<br>Example:" +
        "<br>if the user''s group membership is the following list"  +
        "<br><i>cn=admin,OU=groups,OU=MyDepartment,DC=Company,DC=com" +
        "<br>cn=user,OU=groups,OU=OtherDepartment,DC=Company,DC=com" +
        "<br></i>then using keyword <i>OU=MyDepartment</i>, will return only the group <i>admin</i>")
    @Description("Placeholder")
    String groupFilterFieldQuestion();

    @DefaultMessage("comma-separated list of keywords (case sensitive)")
    @Description("Comment")
    String groupFilterFieldComment();
  }

  /**
   * A single proxy is created at class initialization and shared by every form instance.
   */
  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  private static final Resources RES = GWT.create(Resources.class);
  /**
   * Public so other classes can use the class names from the same stylesheet that this widget
   * injects.
   */
  public static final Resources.Css CSS = RES.css();

  static {
    // Runs once when the class is initialized, before any constructor, so the stylesheet is in the
    // page before any widget uses its class names.
    CSS.ensureInjected();
  }

  /**
   * Entries are offered as display text that includes a parenthetical platform hint, e.g. "uid
   * (Unix, Linux)". How a chosen entry turns into the field value is decided by
   * SuggestBoxXssuiStyle.
   */
  private static final ImmutableList<String> USER_RDN_SUGGESTIONS = ImmutableList.of(
      "uid (Unix, Linux)", "sAMAccountName (Active Directory)", "cn");

  private static final ImmutableList<String> USER_ID_SUGGESTIONS = ImmutableList.of(
      "uidNumber (Unix, Linux)");

  private static final ImmutableList<String> EMAIL_ATTR_SUGGESTIONS = ImmutableList.of(
      "mail", "email");

  //fields
  private TextBox baseDnField;
  /**
   * Each of these is assigned once in the constructor and not reassigned, so the getters always
   * return the same widget instances.
   */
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
   * groupSearchEnabled is only passed to LdapGroupSearchWidget, and userConfigMode only chooses
   * the email help text. Widgets handed to appendCustomField later are added after the four
   * sections built here.
   */
  public LdapFormWidget(boolean groupSearchEnabled, boolean userConfigMode) {
    ConfigTable authTable =
        new ConfigTable(MESSAGES.authenticationTableTitle(),
                        MESSAGES.authenticationTableNotice(),
                        /* addTopPadding */ true);
    // All four section tables get this same top padding in pixels, taken from
    // marginBetweenConfigEntryColumns.
    authTable.getElement().getStyle()
        .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
    addRowEntry(authTable);
    this.bindUserDnField = createField(false);
    authTable.addRow(new ConfigEntry(
        MESSAGES.bindUserDn(),
        this.bindUserDnField, APPStyle.getCss().marginItemAndTopLabel()));

    // The password input is the only one built with createField(true); every other text field
    // passes false.
    this.bindPasswordField = createField(true);
    authTable.addRow(new ConfigEntry(
        MESSAGES.bindPassword(),
        this.bindPasswordField, APPStyle.getCss().marginItemAndTopLabel()));

    ConfigTable connectionTable =
        new ConfigTable(MESSAGES.connectionTableTitle(), MESSAGES.connectionTableNotice(),
            /* addTopPadding */ true);
    connectionTable.getElement().getStyle()
        .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
    addRowEntry(connectionTable);

    connectionWidget = new LdapConnectionWidget();
    // Re-raising the sub-widget's change through typedInFieldObservable lets code watching the
    // form see connection edits without subscribing to LdapConnectionWidget itself. The Void
    // argument carries no data.
    connectionWidget.addChangeEntriesObserver(new Observer<Void>() {
      @Override
      public void update(Void ignore) {
        LdapFormWidget.this.typedInFieldObservable.notifyObservers(null);
      }
    });
    connectionTable.addRow(connectionWidget);

    ConfigTable paramsTable =
        new ConfigTable(MESSAGES.parametersTableTitle(), MESSAGES.parametersTableNotice(),
            /* addTopPadding */ true);
    paramsTable.getElement().getStyle()
        .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
    addRowEntry(paramsTable);

    this.baseDnField = createField(false);
    // createRowWithQuestion gets the same label text twice, e.g. "Search base DN", once for the
    // entry and once with baseDnHelp beside the input.
    paramsTable.addRow(new ConfigEntry(MESSAGES.baseDn(),
        FlexTableExtended.createRowWithQuestion(baseDnField, MESSAGES.baseDn(), MESSAGES.baseDnHelp()),
        APPStyle.getCss().marginItemAndTopLabel()));

    FlexTableExtended userRdnTable = new FlexTableExtended(0);
    // All three suggest boxes pass the shared inherited timer and 500 as the delay argument, so
    // key-ups in any of them drive one timer.
    this.userRdnField = SuggestBoxXssuiStyle.createWithKeyUpTimerAndDefaults(USER_RDN_SUGGESTIONS,
        this.timer, 500);
    // The wrapper table is added before its cell is filled. This works because paramsTable holds
    // the same object, so the later setWidget call still lands in it.
    paramsTable.addRow(userRdnTable);
    userRdnTable.setWidget(0, 0,
        new ConfigEntry(MESSAGES.userRdnAttribute(),
            FlexTableExtended.createRowWithQuestion(userRdnField, MESSAGES.userRdnAttribute(),
                MESSAGES.userRdnAttributeHelp()), APPStyle.getCss().marginItemAndTopLabel()));

    FlexTableExtended userIdTable = new FlexTableExtended(0);
    this.userIdentifierField = SuggestBoxXssuiStyle.createWithKeyUpTimerAndDefaults(USER_ID_SUGGESTIONS,
        this.timer, 500);
    paramsTable.addRow(userIdTable);
    userIdTable.setWidget(0, 0,
        new ConfigEntry(MESSAGES.userIdentifierAttribute(),
            FlexTableExtended.createRowWithQuestion(userIdentifierField, MESSAGES.userIdentifierAttribute(),
                MESSAGES.userIdentifierAttributeHelp()), APPStyle.getCss().marginItemAndTopLabel()));

    this.emailField = SuggestBoxXssuiStyle.createWithKeyUpTimerAndDefaults(EMAIL_ATTR_SUGGESTIONS,
          this.timer, 500);
    // true selects the longer help text that ties the email attribute to notifications; false
    // gives the one-sentence variant.
    String attrHelpText = userConfigMode ? MESSAGES.emailAttributeUserConfigHelp() :
        MESSAGES.emailAttributeHelp();
    paramsTable.addRow(new ConfigEntry(
        MESSAGES.emailAttribute(),
        FlexTableExtended.createRowWithQuestion(emailField,
            MESSAGES.emailAttribute(), attrHelpText), APPStyle.getCss().marginItemAndTopLabel()));

    FlexTableExtended supportReferralsTable = new FlexTableExtended(0);
    paramsTable.addRow(supportReferralsTable);

    this.supportReferralsSwitch = new SwitchEntry(MESSAGES.supportReferrals());
    // The switch is turned off before its value-change handler is registered, so setting this
    // initial state cannot send a change notification.
    supportReferralsSwitch.setSwitchOn(false);
    // A flip is reported to form observers just like sub-widget edits; the new Boolean value
    // itself is not passed on.
    supportReferralsSwitch.getSwitchWidget().addValueChangeHandler(new Observer<Boolean>() {
      @Override
      public void update(Boolean value) {
        LdapFormWidget.this.typedInFieldObservable.notifyObservers(null);
      }
    });
    supportReferralsTable.setWidget(0, 0, supportReferralsSwitch);
    // The help icon sits in column 1 of row 0, next to the switch in column 0.
    supportReferralsTable.setWidget(0, 1, new QuestionIcon(MESSAGES.supportReferrals(),
        MESSAGES.supportReferralsHelp()));

    ConfigTable groupSearchTable =
        new ConfigTable(MESSAGES.groupSearchTableTitle(), MESSAGES.groupSearchTableNotice(),
            /* addTopPadding */ true);
    groupSearchTable.getElement().getStyle()
        .setPaddingTop(APPStyle.getCss().marginBetweenConfigEntryColumns(), Style.Unit.PX);
    addRowEntry(groupSearchTable);
    // What groupSearchEnabled toggles is up to LdapGroupSearchWidget; the form passes it through
    // unchanged.
    this.groupSearchWidget = new LdapGroupSearchWidget(groupSearchEnabled);
    this.groupSearchWidget.addChangeEntriesObserver(new Observer<Void>() {
      @Override
      public void update(Void ignore) {
        LdapFormWidget.this.typedInFieldObservable.notifyObservers(null);
      }
    });
    groupSearchTable.addRow(groupSearchWidget);

    // The layout is row 0 for the filter input with its help icon in column 1, and row 1 for the
    // hint label under the input.
    FlexTableExtended groupsTable = new FlexTableExtended(/* columns */ 0);
    this.groupFilterField = createField(false);
    // Set as the DOM placeholder property, so the example text appears only while the input is
    // empty.
    groupFilterField.getElement().setPropertyString("placeholder", MESSAGES.groupFilterFieldPlaceholder());
    groupFilterField.addStyleName(APPStyle.getCss().inputField());
    groupsTable.setWidget(0, 0, groupFilterField);
    QuestionIcon filterFieldQuestionIcon = new QuestionIcon(MESSAGES.groupResultRefinement(),
        MESSAGES.groupFilterFieldQuestion());
    groupsTable.setWidget(0, 1, filterFieldQuestionIcon);

    // The label text tells users the filter takes comma-separated, case-sensitive keywords.
    Label comma = new Label(MESSAGES.groupFilterFieldComment());
    comma.addStyleName(APPStyle.getCss().label12_16_R_g());
    groupsTable.setWidget(1, 0, comma);
  }

  /**
   * Add custom entry to LDAP form widget.
   */
  public void appendCustomField(Widget widget) {
    // Uses the same addRowEntry as the sections, so a custom widget follows the rows added before
    // it. When called after construction, that means after the group search table.
    addRowEntry(widget);
  }

  /**
   * These getters return the widgets themselves rather than their values, so callers read and set
   * content directly on them.
   */
  public TextBox getBaseDnField() {
    return baseDnField;
  }

  public TextBox getBindUserDnField() {
    return bindUserDnField;
  }

  /**
   * Returns the password input, the only field built with createField(true).
   */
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

  /**
   * The switch starts off; callers read or change its state through this object.
   */
  public SwitchEntry getSupportReferralsSwitch() {
    return supportReferralsSwitch;
  }

  /**
   * Connection settings live inside LdapConnectionWidget, so the whole widget is exposed instead
   * of single fields.
   */
  public LdapConnectionWidget getConnectionWidget() {
    return connectionWidget;
  }

  public TextBox getGroupFilterField() {
    return groupFilterField;
  }

  /**
   * The returned widget was built with the groupSearchEnabled value given to the constructor.
   */
  public LdapGroupSearchWidget getGroupSearchWidget() {
    return groupSearchWidget;
  }

  /**
   * Each method of Css maps to a class name in css/LdapFormWidget.css, and GWT requires the
   * stylesheet to define each one.
   */
  public interface Resources extends ClientBundle {
    @Source("css/LdapFormWidget.css")
    Css css();

    public interface Css extends CssResource {
      String field();
      String supportRefferalsQuestion();
      String userRdnField();
    }
  }
}
