/*
 * Edits a file-recode policy by picking one target redundancy from a dropdown. createPolicyWidget
 * adds one option per FileRecodePolicy.TargetRedundancy constant, with the constant's name() as
 * the option value and the PolicyUtils text as its label. setDefaults and setData select an option
 * by that name, and getPolicy turns the selected name back into a constant with valueOf. The
 * dropdown and the delete label are created in createPolicyWidget, so the other methods need it to
 * have run first.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.shared.policies.DefaultPolicies;
import com.peldavik.ui.webconsole.shared.policies.FileRecodePolicy;

public class FileRecodePolicyWidget extends PolicyWidget implements PolicyGeneric<FileRecodePolicy> {
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  private DeleteLabel deleteLabel;

  // creating widgets
  private ListBoxExtended targetListBox;

  @Override
  public HandlerRegistration addRemoveClickObserver(final Observer<Void> clickObserver) {
    // Valid only after createPolicyWidget has assigned deleteLabel, and the returned registration
    // removes the observer.
    return deleteLabel.registerObserver(clickObserver);
  }

  @Override
  public void setDefaults() {
    targetListBox.setSelectedValue(DefaultPolicies.FILE_RECODE.getTargetRedundancy().name());
  }

  @Override
  public void setData(FileRecodePolicy policy) {
    if (policy == null) {
      return;
    }
    // No null check is made on the redundancy, so getTargetRedundancy() must return a value,
    // because name() is called on it directly.
    targetListBox.setSelectedValue(policy.getTargetRedundancy().name());
  }

  @Override
  public String validate() {
    // Returns null without inspecting the selection, which can only be one of the option values
    // added in createPolicyWidget.
    return null;
  }

  @Override
  public FileRecodePolicy getPolicy() {
    // valueOf accepts only an exact constant name, and because the option values are those names,
    // a selection converts back to the same constant.
    return new FileRecodePolicy.Builder()
        .targetRedundancy(
            FileRecodePolicy.TargetRedundancy.valueOf(targetListBox.getSelectedValueAsString()))
        .build();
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
    int colNumber;

    // item label
    rowNumber = 0;
    colNumber = 0;
    Label redundancyName = new Label(MESSAGES.itemLabel());
    table.setWidget(rowNumber, colNumber, redundancyName);

    // target dropdown
    rowNumber = 0;
    colNumber = 1;
    FlexTableExtended widgetTable = new FlexTableExtended(0);
    table.setWidget(rowNumber, colNumber, widgetTable);
    targetListBox = new ListBoxExtended();
    targetListBox.addStyleName(APPStyle.getCss().formBoxListBox());
    targetListBox.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
    targetListBox.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
    // Options follow the declaration order of values(), one for each constant, and the value
    // stored for each option is the constant name that setData and getPolicy rely on.
    for (FileRecodePolicy.TargetRedundancy redundancy :
        FileRecodePolicy.TargetRedundancy.values()) {
      targetListBox.addItem(
          PolicyUtils.convertTargetRedundancyToText(redundancy), redundancy.name());
    }
    widgetTable.setWidget(0, 0, targetListBox);

    // Wraps widgetTable in a DialogBoxEntry labelled with the same itemLabel text and places it at
    // row 0, column 0.
    table.setWidget(
        0,
        0,
        new DialogBoxEntry(
            MESSAGES.itemLabel(),
            widgetTable,
            327));

    return baseLayout;
  }

  public interface WidgetMessages extends Messages {

    @DefaultMessage("File recode")
    String policyTitle();

    @DefaultMessage("")
    String policyDescription();

    // item title
    @DefaultMessage("Target redundancy")
    String itemLabel();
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
