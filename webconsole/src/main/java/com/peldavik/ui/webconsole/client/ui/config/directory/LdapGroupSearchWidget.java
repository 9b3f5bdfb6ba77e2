/*
 * Edits one LDAP group search setting as a GWT widget with two radio-selected panels: one reads
 * groups from an attribute on the user object, the other searches group objects. setData loads a
 * LdapGroupSearch into the panel it belongs to and keeps it as the baseline. getGroupSearch builds
 * a new value from the non-empty fields of whichever panel is selected, and hasChanges compares
 * that value with the baseline. Key-ups in the text boxes restart one shared 500 ms timer, and
 * change observers are notified when it fires or at once when the radio selection changes. The
 * comma-separated refinement filter sits only in the user-object panel and is read separately
 * through extractGroupRdns.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.QuestionIcon;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.LdapFormWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.RadioButtonBox;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.SuggestBoxXssuiStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.configs.LdapGroupSearch;

import java.util.List;

public class LdapGroupSearchWidget extends Composite {

  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Suggestion lists handed to the suggest boxes; the group lists below are shared by both panels,
   * so each panel offers the same choices.
   */
  private static final ImmutableList<String> USER_MEMBER_SUGGESTIONS =
      ImmutableList.of("memberOf", "isMemberOf", "groupMembership");
  private static final ImmutableList<String> GROUP_OBJECT_CLASS_SUGGESTIONS =
      ImmutableList.of("group", "posixGroup", "groupOfNames", "groupOfUniqueNames");
  private static final ImmutableList<String> GROUP_MEMBER_SUGGESTIONS =
      ImmutableList.of("member", "memberUid", "uniqueMember");
  private static final ImmutableList<String> GROUP_ID_SUGGESTIONS =
      ImmutableList.of("gidNumber", "primaryGroupId");

  /**
   * Keys of the two radio options; getGroupSearch treats only USER_OBJECT_TABLE_KEY as user-object
   * mode, so any other selected key builds a group-object search.
   */
  private static final String USER_OBJECT_TABLE_KEY = "userObject";
  private static final String GROUP_OBJECT_TABLE_KEY = "groupObject";

  /**
   * Carries Void, so observers are told only that something changed and must read the current
   * state through getGroupSearch, hasChanges or extractGroupRdns.
   */
  private final Observable<Void> changeEntriesObservable = Observable.createObservable();

  // Debounces key input so observers are notified once typing pauses.
  private Timer timerLdapField =
      new Timer() {

        @Override
        public void run() {
          // One timer serves every text field in both panels, so a pause after typing in any of
          // them yields a single notification and not one per field.
          changeEntriesObservable.notifyObservers(null);
        }
      };

  /**
   * Holds both panels, one per radio option; its selected key decides which field set
   * getGroupSearch reads.
   */
  private RadioButtonBox groupsearchBox = new RadioButtonBox(Tools.uuid());

  /**
   * Baseline for hasChanges, set by setData; it stays null until setData is called and becomes
   * null again if setData gets null.
   */
  private LdapGroupSearch groupSearch;

  /**
   * Fields of the user-object panel, assigned while createUserObjectTable runs, partly through
   * createGroupRow(true) and createGroupSearchBaseEntry(true).
   */
  private SuggestBoxXssuiStyle memberOfAttrField;
  private SuggestBoxXssuiStyle primaryGroupObjectClassField;
  private SuggestBoxXssuiStyle primaryGroupMemberAttrField;
  private SuggestBoxXssuiStyle primaryGroupIdAttrField;
  private TextBox primaryGroupSearchBaseDnField;

  /**
   * Fields of the group-object panel, assigned by createGroupRow(false) and
   * createGroupSearchBaseEntry(false); groupFilterField is the exception and is built in
   * createUserObjectTable.
   */
  private TextBox groupSearchBaseDnField;
  private TextBox groupFilterField;
  private SuggestBoxXssuiStyle groupObjectClassField;
  private SuggestBoxXssuiStyle groupMemberAttrField;
  private SuggestBoxXssuiStyle groupIdAttrField;

  /**
   * Both tables are built first because building them assigns every field; the radio buttons,
   * observer and initial selection all come after.
   */
  public LdapGroupSearchWidget(boolean retrieveFromUser) {
    FlexTableExtended userTable = createUserObjectTable();
    Widget groupTable = createGroupObjectTable();

    groupsearchBox.addRadioButton(MESSAGES.userObjectSearch(), USER_OBJECT_TABLE_KEY, userTable,
        true);
    groupsearchBox.addRadioButton(MESSAGES.groupObjectSearch(), GROUP_OBJECT_TABLE_KEY, groupTable,
        true);
    // A change of selection notifies straight away, without the debounce timer used for typing.
    groupsearchBox.addChangeObserver(new Observer<String>() {

      @Override
      public void update(String selectedKey) {
        changeEntriesObservable.notifyObservers(null);
      }
    });

    initWidget(groupsearchBox);
    // retrieveFromUser picks the panel shown first; setData later overrides it when it gets a
    // non-null value.
    groupsearchBox.setItemSelected(
        retrieveFromUser ? USER_OBJECT_TABLE_KEY : GROUP_OBJECT_TABLE_KEY, true);
  }

  /**
   * The returned registration lets the caller remove the observer again.
   */
  public HandlerRegistration addChangeEntriesObserver(Observer<Void> observer) {
    return changeEntriesObservable.registerObserver(observer);
  }

  /**
   * The filter text and baseline are stored even for a null groupSearch, which then returns early
   * and leaves the selection and all other fields untouched.
   */
  public void setData(LdapGroupSearch groupSearch, String groupFilter) {
    this.groupSearch = groupSearch;
    groupFilterField.setText(groupFilter);

    if (groupSearch == null) {
      return;
    }

    // Only the matching panel is filled; fields of the other panel keep whatever text they had
    // before.
    if (groupSearch.getRetrieveFromUser()) {
      groupsearchBox.setItemSelected(USER_OBJECT_TABLE_KEY, true);
      memberOfAttrField.setText(groupSearch.getUserMemberAttribute());
      primaryGroupObjectClassField.setText(groupSearch.getGroupObjectClass());
      primaryGroupMemberAttrField.setText(groupSearch.getGroupMemberAttribute());
      primaryGroupIdAttrField.setText(groupSearch.getGroupIdAttribute());
      primaryGroupSearchBaseDnField.setText(groupSearch.getGroupSearchBaseDn());
    } else {
      groupsearchBox.setItemSelected(GROUP_OBJECT_TABLE_KEY, true);
      groupObjectClassField.setText(groupSearch.getGroupObjectClass());
      groupMemberAttrField.setText(groupSearch.getGroupMemberAttribute());
      groupIdAttrField.setText(groupSearch.getGroupIdAttribute());
      groupSearchBaseDnField.setText(groupSearch.getGroupSearchBaseDn());
    }
  }

  public void setEnabled(boolean enabled) {
    groupsearchBox.setEnabled(enabled);
    groupFilterField.setEnabled(enabled);
    memberOfAttrField.setEnabled(enabled);
    primaryGroupObjectClassField.setEnabled(enabled);
    primaryGroupMemberAttrField.setEnabled(enabled);
    primaryGroupIdAttrField.setEnabled(enabled);
    groupObjectClassField.setEnabled(enabled);
    groupMemberAttrField.setEnabled(enabled);
    groupIdAttrField.setEnabled(enabled);
    primaryGroupSearchBaseDnField.setEnabled(enabled);
    groupSearchBaseDnField.setEnabled(enabled);
  }

  /**
   * Builds from the selected panel only; a field with empty text is not passed to the builder, so
   * that property keeps the builder's own default. For example, user mode with only "memberOf"
   * typed calls retrieveFromUser(true) and userMemberAttribute("memberOf") and nothing else.
   */
  public LdapGroupSearch getGroupSearch() {
    LdapGroupSearch.Builder builder = new LdapGroupSearch.Builder();

    // getSelectedKey must not be null here, since equals is called on it; the constructor always
    // selects an option first.
    if (groupsearchBox.getSelectedKey().equals(USER_OBJECT_TABLE_KEY)) {
      builder.retrieveFromUser(true);

      if (!Strings.isNullOrEmpty(memberOfAttrField.getText())) {
        builder.userMemberAttribute(memberOfAttrField.getText());
      }
      if (!Strings.isNullOrEmpty(primaryGroupObjectClassField.getText())) {
        builder.groupObjectClass(primaryGroupObjectClassField.getText());
      }
      if (!Strings.isNullOrEmpty(primaryGroupMemberAttrField.getText())) {
        builder.groupMemberAttribute(primaryGroupMemberAttrField.getText());
      }
      if (!Strings.isNullOrEmpty(primaryGroupIdAttrField.getText())) {
        builder.groupIdAttribute(primaryGroupIdAttrField.getText());
      }
      if (!Strings.isNullOrEmpty(primaryGroupSearchBaseDnField.getText())) {
        builder.groupSearchBaseDn(primaryGroupSearchBaseDnField.getText());
      }
    } else {
      // Group-object mode never sets userMemberAttribute, so any value stored in the user-object
      // field is dropped.
      builder.retrieveFromUser(false);

      if (!Strings.isNullOrEmpty(groupObjectClassField.getText())) {
        builder.groupObjectClass(groupObjectClassField.getText());
      }
      if (!Strings.isNullOrEmpty(groupMemberAttrField.getText())) {
        builder.groupMemberAttribute(groupMemberAttrField.getText());
      }
      if (!Strings.isNullOrEmpty(groupIdAttrField.getText())) {
        builder.groupIdAttribute(groupIdAttrField.getText());
      }
      if (!Strings.isNullOrEmpty(groupSearchBaseDnField.getText())) {
        builder.groupSearchBaseDn(groupSearchBaseDnField.getText());
      }
    }

    return builder.build();
  }

  /**
   * Each entry is trimmed after splitting on commas. So "OU=Groups, MyDepartment" gives
   * ["OU=Groups", "MyDepartment"], and "OU=My Dept" keeps its inner space. Empty text or stray
   * commas such as ",a,," produce no empty entries.
   */
  public List<String> extractGroupRdns() {
    // Reads only the filter field, whatever panel is selected, and returns a new list on every
    // call.
    return Lists.newArrayList(
        Splitter.on(",").trimResults().omitEmptyStrings().split(groupFilterField.getText()));
  }

  /**
   * Compares the form as getGroupSearch would build it against the setData baseline. The
   * refinement filter text is not part of this comparison.
   */
  public boolean hasChanges() {
    LdapGroupSearch groupSearch = getGroupSearch();
    String userMemberAttribute = groupSearch.getUserMemberAttribute();
    String groupMemberAttribute = groupSearch.getGroupMemberAttribute();
    String groupObjectClass = groupSearch.getGroupObjectClass();
    String groupIdAttribute = groupSearch.getGroupIdAttribute();
    String groupSearchBaseDn = groupSearch.getGroupSearchBaseDn();

    // A non-null current value counts as changed when it differs from the baseline; a null one
    // counts only when the baseline is non-empty, so an empty baseline and a cleared field match.
    // Example: baseline groupIdAttribute "gidNumber" and a cleared field (built value null) gives
    // true.
    if (this.groupSearch != null) {
      return !groupSearch.getRetrieveFromUser().equals(this.groupSearch.getRetrieveFromUser())
          || (userMemberAttribute != null
              && !userMemberAttribute.equals(this.groupSearch.getUserMemberAttribute()))
          || (userMemberAttribute == null
              && !Strings.isNullOrEmpty(this.groupSearch.getUserMemberAttribute()))
          || (groupMemberAttribute != null
              && !groupMemberAttribute.equals(this.groupSearch.getGroupMemberAttribute()))
          || (groupMemberAttribute == null
              && !Strings.isNullOrEmpty(this.groupSearch.getGroupMemberAttribute()))
          || (groupObjectClass != null
              && !groupObjectClass.equals(this.groupSearch.getGroupObjectClass()))
          || (groupObjectClass == null
              && !Strings.isNullOrEmpty(this.groupSearch.getGroupObjectClass()))
          || (groupIdAttribute != null
              && !groupIdAttribute.equals(this.groupSearch.getGroupIdAttribute()))
          || (groupIdAttribute == null
              && !Strings.isNullOrEmpty(this.groupSearch.getGroupIdAttribute()))
          || (groupSearchBaseDn != null
              && !groupSearchBaseDn.equals(this.groupSearch.getGroupSearchBaseDn()))
          || (groupSearchBaseDn == null
              && !Strings.isNullOrEmpty(this.groupSearch.getGroupSearchBaseDn()));
    } else {
      // With no baseline, user-object mode with every field empty counts as unchanged; switching
      // to group-object mode or typing any value reports a change. The unary not unboxes
      // getRetrieveFromUser.
      return !groupSearch.getRetrieveFromUser()
          || !Strings.isNullOrEmpty(userMemberAttribute)
          || !Strings.isNullOrEmpty(groupMemberAttribute)
          || !Strings.isNullOrEmpty(groupObjectClass)
          || !Strings.isNullOrEmpty(groupIdAttribute)
          || !Strings.isNullOrEmpty(groupSearchBaseDn);
    }
  }

  /**
   * Lays the user-object panel out as single-column rows: member attribute, the three-column group
   * row, search base DN, then the refinement filter with its help icon and comment.
   */
  private FlexTableExtended createUserObjectTable() {
    FlexTableExtended userTable = new FlexTableExtended(0);

    int row = 0;
    memberOfAttrField =
        LdapFormWidget.createSuggestBoxWithKeyUpTimer(
            USER_MEMBER_SUGGESTIONS, timerLdapField, 500);
    userTable.setWidget(
        row,
        0,
        new ConfigEntry(
            MESSAGES.userMemberAttribute(),
            LdapFormWidget.createFieldWithQuestion(
                memberOfAttrField, MESSAGES.userMemberAttribute(), MESSAGES.userMemberAttributeHelp()),
                    0));
    userTable
        .getCellFormatter()
        .getElement(row, 0)
        .getStyle()
        .setPaddingBottom(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);

    // Each next row index is read from getRowCount, so rows are appended in order; after row 0
    // this gives 1.
    row = userTable.getRowCount();
    FlexTableExtended groupRow = createGroupRow(true);
    groupRow.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginBetweenConfigEntryRows(),
        Unit.PX);
    userTable.setWidget(row, 0, groupRow);

    row = userTable.getRowCount();
    userTable.setWidget(row, 0, createGroupSearchBaseEntry(true));
    userTable
        .getCellFormatter()
        .getElement(row, 0)
        .getStyle()
        .setPaddingBottom(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);

    // The refinement entry holds its own nested table: the filter box and help icon go in row 0,
    // the comment label in row 1.
    row = userTable.getRowCount();
    FlexTableExtended refinementTable = new FlexTableExtended(0);
    userTable.setWidget(row, 0, new ConfigEntry(MESSAGES.groupResultRefinement(), refinementTable, 0));

    groupFilterField = new TextBox();
    groupFilterField.addStyleName(APPStyle.getCss().inputField());
    // Same debounce as the other fields: cancelling before scheduling means only the last key-up
    // within 500 ms leads to a notification.
    groupFilterField.addKeyUpHandler(new KeyUpHandler() {

      @Override
      public void onKeyUp(KeyUpEvent event) {
        timerLdapField.cancel();
        timerLdapField.schedule(500);
      }
    });
    groupFilterField.getElement().setPropertyString("placeholder", MESSAGES.groupFilterFieldPlaceholder());
    groupFilterField.addStyleName(APPStyle.getCss().inputField());
    groupFilterField.getElement().getStyle().setWidth(696, Unit.PX);
    refinementTable.setWidget(0, 0, groupFilterField);
    refinementTable.setWidget(0, 1, new QuestionIcon(MESSAGES.groupResultRefinement(),
        MESSAGES.groupFilterFieldQuestion()));

    final Label label = new Label(MESSAGES.groupFilterFieldComment());
    label.addStyleName(APPStyle.getCss().label10_16_R_g());
    refinementTable.setWidget(1, 0, label);

    return userTable;
  }

  /**
   * Puts the object class, member and ID suggest boxes in columns 0 to 2 of row 0, padding columns
   * 1 and 2 on the left. fromUser only decides which field set receives the new boxes; calling it
   * twice with the same flag would replace that set's fields with the later boxes.
   */
  private FlexTableExtended createGroupRow(boolean fromUser) {
    FlexTableExtended row = new FlexTableExtended(0);
    row.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);

    if (fromUser) {
      primaryGroupObjectClassField =
          LdapFormWidget.createSuggestBoxWithKeyUpTimer(
              GROUP_OBJECT_CLASS_SUGGESTIONS, timerLdapField, 500);
      row.setWidget(
          0,
          0,
          new ConfigEntry(
              MESSAGES.groupObjectClass(),
              LdapFormWidget.createFieldWithQuestion(
                  primaryGroupObjectClassField,
                  MESSAGES.groupObjectClass(),
                  MESSAGES.groupObjectClassHelp()),
              0));
      primaryGroupMemberAttrField =
          LdapFormWidget.createSuggestBoxWithKeyUpTimer(
              GROUP_MEMBER_SUGGESTIONS, timerLdapField, 500);
      row.setWidget(
          0,
          1,
          new ConfigEntry(
              MESSAGES.groupMemberAttribute(),
              LdapFormWidget.createFieldWithQuestion(
                  primaryGroupMemberAttrField,
                  MESSAGES.groupMemberAttribute(),
                  MESSAGES.groupMemberAttributeHelp()),
              0));
      row
          .getCellFormatter()
          .getElement(0, 1)
          .getStyle()
          .setPaddingLeft(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
      primaryGroupIdAttrField =
          LdapFormWidget.createSuggestBoxWithKeyUpTimer(GROUP_ID_SUGGESTIONS, timerLdapField, 500);
      row.setWidget(
          0,
          2,
          new ConfigEntry(
              MESSAGES.groupIdAttribute(),
              LdapFormWidget.createFieldWithQuestion(
                  primaryGroupIdAttrField,
                  MESSAGES.groupIdAttribute(),
                  MESSAGES.groupIdAttributeHelp()),
              0));
      row
          .getCellFormatter()
          .getElement(0, 2)
          .getStyle()
          .setPaddingLeft(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
    } else {
      // Same layout and suggestions as the branch above, but it stores the boxes in the
      // group-object fields.
      groupObjectClassField =
          LdapFormWidget.createSuggestBoxWithKeyUpTimer(
              GROUP_OBJECT_CLASS_SUGGESTIONS, timerLdapField, 500);
      row.setWidget(
          0,
          0,
          new ConfigEntry(
              MESSAGES.groupObjectClass(),
              LdapFormWidget.createFieldWithQuestion(
                  groupObjectClassField,
                  MESSAGES.groupObjectClass(),
                  MESSAGES.groupObjectClassHelp()),
              0));
      groupMemberAttrField =
          LdapFormWidget.createSuggestBoxWithKeyUpTimer(
              GROUP_MEMBER_SUGGESTIONS, timerLdapField, 500);
      row.setWidget(
          0,
          1,
          new ConfigEntry(
              MESSAGES.groupMemberAttribute(),
              LdapFormWidget.createFieldWithQuestion(
                  groupMemberAttrField,
                  MESSAGES.groupMemberAttribute(),
                  MESSAGES.groupMemberAttributeHelp()),
              0));
      row
          .getCellFormatter()
          .getElement(0, 1)
          .getStyle()
          .setPaddingLeft(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
      groupIdAttrField =
          LdapFormWidget.createSuggestBoxWithKeyUpTimer(GROUP_ID_SUGGESTIONS, timerLdapField, 500);
      row.setWidget(
          0,
          2,
          new ConfigEntry(
              MESSAGES.groupIdAttribute(),
              LdapFormWidget.createFieldWithQuestion(
                  groupIdAttrField,
                  MESSAGES.groupIdAttribute(),
                  MESSAGES.groupIdAttributeHelp()),
              0));
      row
          .getCellFormatter()
          .getElement(0, 2)
          .getStyle()
          .setPaddingLeft(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
    }

    return row;
  }

  /**
   * Group-object panel: the three-column group row in row 0 and the search base DN entry in row 1,
   * with no member attribute or refinement filter.
   */
  private Widget createGroupObjectTable() {
    FlexTableExtended table = new FlexTableExtended(0);

    FlexTableExtended groupRow = createGroupRow(false);
    groupRow.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginBetweenConfigEntryRows(),
        Unit.PX);
    table.setWidget(0, 0, groupRow);

    table.setWidget(1, 0, createGroupSearchBaseEntry(false));

    return table;
  }

  /**
   * Builds a base DN text box with the debounce handler and a help icon, stores it in
   * primaryGroupSearchBaseDnField or groupSearchBaseDnField according to primary, and returns it
   * wrapped in a labelled ConfigEntry.
   */
  private ConfigEntry createGroupSearchBaseEntry(boolean primary) {
    FlexTableExtended table = new FlexTableExtended(0);
    ConfigEntry entry = new ConfigEntry(MESSAGES.groupSearchBaseDn(), table, 0);

    TextBox box = new TextBox();
    box.addStyleName(APPStyle.getCss().inputField());
    box.addKeyUpHandler(new KeyUpHandler() {

      @Override
      public void onKeyUp(KeyUpEvent event) {
        timerLdapField.cancel();
        timerLdapField.schedule(500);
      }
    });
    box.getElement().getStyle().setWidth(696, Unit.PX);
    table.setWidget(0, 0, box);
    table.setWidget(
        0, 1, new QuestionIcon(MESSAGES.groupSearchBaseDn(), MESSAGES.groupSearchBaseDnQuestion()));

    if (primary) {
      primaryGroupSearchBaseDnField = box;
    } else {
      groupSearchBaseDnField = box;
    }

    return entry;
  }

  /**
   * Texts for labels, help icons and placeholders; the HTML in some defaults is meant to be
   * rendered by whatever shows it.
   */
  public interface WidgetMessages extends Messages {

    @DefaultMessage("Search user object for user-group relation")
    @Description("Title")
    String userObjectSearch();

    @DefaultMessage("Search group object for user-group relation")
    @Description("Title")
    String groupObjectSearch();

    @DefaultMessage("User member attribute")
    @Description("Title")
    String userMemberAttribute();

    @DefaultMessage(
        "Identifies the user object attribute that defines the group (DN), where the user is a member"
            + " (e.g. memberOf).")
    @Description("Help text")
    String userMemberAttributeHelp();

    @DefaultMessage("Group object class")
    @Description("Title")
    String groupObjectClass();

    @DefaultMessage(
        "Specifies the LDAP object class value that defines groups in the directory service (e.g."
            + " posixGroup)")
    @Description("Help text")
    String groupObjectClassHelp();

    @DefaultMessage("Group member attribute")
    @Description("Title")
    String groupMemberAttribute();

    @DefaultMessage(
        "Identifies the LDAP attribute that defines the users, which are member of the group (e.g."
            + " member).")
    @Description("Help text")
    String groupMemberAttributeHelp();

    @DefaultMessage("Group ID attribute")
    @Description("Title")
    String groupIdAttribute();

    @DefaultMessage("Identifies the LDAP attribute that defines the group ID (e.g. gidNumber).")
    @Description("Help text")
    String groupIdAttributeHelp();

    @DefaultMessage("Filters to refine the group list result")
    @Description("Item label")
    String groupResultRefinement();

    @DefaultMessage("e.g. OU=Groups, MyDepartment")
    @Description("Placeholder")
    String groupFilterFieldPlaceholder();

    /**
     * The doubled apostrophe in "user''s" follows GWT Messages quoting rules and is shown as a
     * single apostrophe.
     */
    @DefaultMessage(
        "These filters work for cases, where the result of the group retrieval is a list of DNs."
            + "<br><br>Example:<br>if the user''s group membership is the following list<br><i>cn=admin,OU=groups,OU=MyDepartment,DC=Company,DC=com<br>cn=user,OU=groups,OU=OtherDepartment,DC=Company,DC=com<br></i>"
            + "then using keyword <i>OU=MyDepartment</i>, will return only the group <i>admin</i>")
    @Description("Placeholder")
    String groupFilterFieldQuestion();

    @DefaultMessage("comma-separated list of keywords (case sensitive)")
    @Description("Comment")
    String groupFilterFieldComment();

    @DefaultMessage("Group search base DN")
    @Description("Item label")
    String groupSearchBaseDn();

    @DefaultMessage(
        "Defines the LDAP subtree in which groups are stored. If not set, the entry in <b>Search"
            + " base DN</b> field will be used for the group search.")
    @Description("Help text")
    String groupSearchBaseDnQuestion();
  }
}
