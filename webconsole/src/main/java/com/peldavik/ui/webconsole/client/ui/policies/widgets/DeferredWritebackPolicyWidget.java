/*
 * Edits a deferred-writeback policy, which holds how long write back may be deferred after close,
 * through one time box in a policy configuration block. createPolicyWidget creates the delete
 * label and the box, and the other methods read or write those fields, so it must run before they
 * are used. setDefaults and setData load a value into the box, and getPolicy builds a fresh
 * DeferredWritebackPolicy from its text, using the default when the box is blank. Observers of the
 * delete label's clicks are registered through addRemoveClickObserver.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.DefaultPolicies;
import com.peldavik.ui.webconsole.shared.policies.DeferredWritebackPolicy;

public class DeferredWritebackPolicyWidget extends PolicyWidget
    implements PolicyGeneric<DeferredWritebackPolicy> {
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  private DeleteLabel deleteLabel;

  // creating widgets
  private TimeBox deferWritebackField;

  @Override
  public HandlerRegistration addRemoveClickObserver(final Observer<Void> clickObserver) {
    // The caller keeps the returned registration in order to remove the observer, and this call
    // depends on createPolicyWidget having set deleteLabel.
    return deleteLabel.registerObserver(clickObserver);
  }

  @Override
  public void setDefaults() {
    deferWritebackField.setValue(
        DefaultPolicies.DEFERRED_WRITEBACK.getDeferWritebackAfterCloseUpToS());
  }

  @Override
  public void setData(DeferredWritebackPolicy policy) {
    if (policy == null) {
      return;
    }

    // A null policy value changes nothing, so the box may still hold an earlier value unless
    // setDefaults ran first.
    if (policy.getDeferWritebackAfterCloseUpToS() != null) {
      deferWritebackField.setValue(policy.getDeferWritebackAfterCloseUpToS());
    }
  }

  @Override
  public String validate() {
    // Returns null without checking the box, so a value that does not parse surfaces only when
    // getPolicy calls Long.parseLong.
    return null;
  }

  @Override
  public DeferredWritebackPolicy getPolicy() {
    DeferredWritebackPolicy.Builder builder = new DeferredWritebackPolicy.Builder();

    // For example, "120" is stored as 120L, and "" or null yields the DEFERRED_WRITEBACK default.
    // Any text that is not a plain long makes parseLong throw NumberFormatException.
    if (!Strings.isNullOrEmpty(deferWritebackField.getValue())) {
      builder.deferWritebackAfterCloseUpToS(Long.parseLong(deferWritebackField.getValue()));
    } else {
      builder.deferWritebackAfterCloseUpToS(
          DefaultPolicies.DEFERRED_WRITEBACK.getDeferWritebackAfterCloseUpToS());
    }

    return builder.build();
  }

  @Override
  protected Widget createPolicyWidget(final PolicyWidgetStyle policyWidgetStyle) {
    deleteLabel = new DeleteLabel();

    PolicyConfigBlockStyleEntryCell baseLayout =
        new PolicyConfigBlockStyleEntryCell(
            MESSAGES.policyTitle(), MESSAGES.policyDescription(), deleteLabel);

    FlexTableExtended table = new FlexTableExtended(0);
    baseLayout.addWidget(table);

    int rowNumber;
    int colNumber = 0;

    // The table was just created with no rows, so this resolves to row 0.
    rowNumber = table.getRowCount();
    FlexTableExtended widgetTable = new FlexTableExtended(0);
    widgetTable.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());

    deferWritebackField = new TimeBox(true, false, false, false, true);
    // An empty box shows "off", and getPolicy maps that same empty state to the default value.
    deferWritebackField.getValueBoxElement().setPropertyString("placeholder", "off");
    deferWritebackField.getValueBoxElement().getStyle().setWidth(57, Style.Unit.PX);
    widgetTable.setWidget(0, 0, deferWritebackField);

    HTML betaLabel = new HTML("<font color='orange'>(Beta)</font>");
    widgetTable.setWidget(0, 1, betaLabel);
    widgetTable.getCellFormatter().addStyleName(0, 1, APPStyle.getCss().dialogBoxItemLabel());

    table.setWidget(
        rowNumber,
        colNumber,
        new DialogBoxEntry(
            MESSAGES.deferWritebackField(),
            widgetTable,
            327));

    return baseLayout;
  }

  public interface WidgetMessages extends Messages {

    @DefaultMessage("Deferred writeback")
    String policyTitle();

    @DefaultMessage("")
    String policyDescription();

    // item title
    @DefaultMessage("Defer file write back after close for")
    @Description("Item label")
    String deferWritebackField();
  }

  @Override
  public void showOperator(final boolean show) {
    // not supported
  }

  @Override
  public void setOperatorValue(final String operator) {
    // not supported
  }
}
