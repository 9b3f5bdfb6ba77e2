/*
 * Edits a deferred-close policy through a single time box inside a policy configuration block.
 * createPolicyWidget builds the layout and assigns both the delete label and the time box, so the
 * other methods need it to have run first; until then both fields are null. setDefaults and
 * setData write values into the box, and getPolicy reads the box text back into a new
 * DeferredClosePolicy. Click observers for the delete label are attached through
 * addRemoveClickObserver.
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
import com.peldavik.ui.webconsole.shared.policies.DeferredClosePolicy;

public class DeferredClosePolicyWidget extends PolicyWidget implements PolicyGeneric<DeferredClosePolicy> {
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  private DeleteLabel deleteLabel;

  // creating widgets
  private TimeBox deferCloseField;

  @Override
  public HandlerRegistration addRemoveClickObserver(final Observer<Void> clickObserver) {
    // The returned registration lets the caller detach the observer later, and deleteLabel must
    // already exist because createPolicyWidget creates it.
    return deleteLabel.registerObserver(clickObserver);
  }

  @Override
  public void setDefaults() {
    deferCloseField.setValue(DefaultPolicies.DEFERRED_CLOSE.getDeferCloseUpToS());
  }

  @Override
  public void setData(DeferredClosePolicy policy) {
    if (policy == null) {
      return;
    }

    // If the policy holds a null value, the box keeps whatever it already showed, so a caller who
    // wants a full reset should call setDefaults before this.
    if (policy.getDeferCloseUpToS() != null) {
      deferCloseField.setValue(policy.getDeferCloseUpToS());
    }
  }

  @Override
  public String validate() {
    // Nothing is checked here, so getPolicy is the only place where the box text is interpreted.
    return null;
  }

  @Override
  public DeferredClosePolicy getPolicy() {
    DeferredClosePolicy.Builder builder = new DeferredClosePolicy.Builder();

    // Text such as "30" becomes 30L, while empty or null text falls back to the default value. The
    // text must parse as a long, or Long.parseLong throws NumberFormatException.
    if (!Strings.isNullOrEmpty(deferCloseField.getValue())) {
      builder.deferCloseUpToS(Long.parseLong(deferCloseField.getValue()));
    } else {
      builder.deferCloseUpToS(DefaultPolicies.DEFERRED_CLOSE.getDeferCloseUpToS());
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

    // The table is freshly created and empty, so the entry lands in row 0.
    rowNumber = table.getRowCount();
    FlexTableExtended widgetTable = new FlexTableExtended(0);
    widgetTable.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());

    deferCloseField = new TimeBox(true, false, false, false, true);
    // The placeholder shows only while the box is empty, which is also the case where getPolicy
    // substitutes the default value.
    deferCloseField.getValueBoxElement().setPropertyString("placeholder", "off");
    deferCloseField.getValueBoxElement().getStyle().setWidth(57, Style.Unit.PX);
    widgetTable.setWidget(0, 0, deferCloseField);

    HTML betaLabel = new HTML("<font color='orange'>(Beta)</font>");
    widgetTable.setWidget(0, 1, betaLabel);
    widgetTable.getCellFormatter().addStyleName(0, 1, APPStyle.getCss().dialogBoxItemLabel());

    table.setWidget(
        rowNumber,
        colNumber,
        new DialogBoxEntry(
            MESSAGES.deferCloseField(),
            widgetTable,
            327));

    return baseLayout;
  }

  public interface WidgetMessages extends Messages {

    @DefaultMessage("Deferred close")
    String policyTitle();

    @DefaultMessage("")
    String policyDescription();

    // item title
    @DefaultMessage("Defer close up to")
    @Description("Item label")
    String deferCloseField();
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
