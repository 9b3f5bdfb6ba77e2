/*
 * Edits the cleanup health-manager policy inside a shared PolicyTable. The table holds an enable
 * checkbox, a switch that limits tasks to the maintenance window, and a time box for the interval
 * between runs. setData records the loaded policy, or null, as the baseline. hasChanges compares
 * the widgets against that baseline, or against CleanupPolicy defaults when it is null, and
 * getPolicy rebuilds a policy from the widgets.
 */
package com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.healthmanager.CleanupPolicy;

public class CleanupPolicyTable extends Composite implements HasPolicyTable<CleanupPolicy> {
  public static interface WidgetMessages extends Messages {
    @LocalizableResource.Description("Title")
    @DefaultMessage("Cleanup")
    String cleanupPolicy();

    @LocalizableResource.Description("Item notice")
    @DefaultMessage("Regularly run CLEANUP to remove orphaned and deleted files from data devices.")
    String cleanupPolicyNote();


    @LocalizableResource.Description("Item notice")
    @DefaultMessage("Time between a successful CLEANUP and the scheduling of a new task (default: {0})")
    String intervalInSecCleanupNote(String defaultInterval);

  }

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  /**
   * Default policy used both for the interval hint text and as the comparison baseline when no
   * policy was loaded.
   */
  private static final CleanupPolicy DEFAULT_CONFIG = CleanupPolicy.getDefault();

  private PolicyTable policyTable;

  private SwitchEntry restrictToMaintenanceWindow;
  private TimeBox intervalInSecCleanup;

  /**
   * Loaded policy; null means none was loaded, so defaults serve as the baseline.
   */
  private CleanupPolicy data;

  public CleanupPolicyTable(int valueBoxWidthPx, int tableWidth) {
    policyTable = new PolicyTable(MESSAGES.cleanupPolicy(), MESSAGES.cleanupPolicyNote(), tableWidth);

    restrictToMaintenanceWindow = new SwitchEntry(SharedMessages.MESSAGES.scheduleTasks());
    restrictToMaintenanceWindow.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
    policyTable.addPolicyItem(new PolicyTable.PolicyItem(null, null, null, restrictToMaintenanceWindow));

    intervalInSecCleanup = new TimeBox(false, false, true, true, true);
    intervalInSecCleanup.getValueBoxElement().getStyle().setWidth(valueBoxWidthPx, Style.Unit.PX);

    // The hint embeds the default interval formatted by Tools.formatSeconds, fixed when the table
    // is constructed.
    policyTable.addPolicyItem(new PolicyTable.PolicyItem(
        MESSAGES.intervalInSecCleanupNote(Tools.formatSeconds(DEFAULT_CONFIG.getIntervalInSec(), false)),
        null, null, intervalInSecCleanup));
    initWidget(policyTable);
  }

  @Override
  public void setDefaults() {
    policyTable.setEnableCheckBox(DEFAULT_CONFIG.isEnable());
    restrictToMaintenanceWindow.setSwitchOn(DEFAULT_CONFIG.isRestrictToMaintenanceWindow());
    intervalInSecCleanup.setValue(DEFAULT_CONFIG.getIntervalInSec());
  }

  @Override
  public void setData(CleanupPolicy policy) {
    this.data = policy;
    // A null policy resets the widgets to defaults and leaves data null, so hasChanges compares
    // against defaults from then on.
    if (policy == null) {
      setDefaults();
      return;
    }

    policyTable.setEnableCheckBox(policy.isEnable());
    // The OrDefault getters fill unset fields, and hasChanges uses the same getters, so an unset
    // field that displays its default does not count as a change.
    restrictToMaintenanceWindow.setSwitchOn(policy.isRestrictToMaintenanceWindowOrDefault());
    intervalInSecCleanup.setValue(policy.getIntervalInSecOrDefault());
  }

  @Override
  public void setReadOnly(boolean flag) {
    policyTable.setReadOnly(flag);
    restrictToMaintenanceWindow.setEnabled(!flag);
    intervalInSecCleanup.setEnabled(!flag);
  }

  @Override
  public boolean hasChanges() {
    boolean hasChange = false;
    if (data == null) {
      hasChange = policyTable.getEnabled() != DEFAULT_CONFIG.isEnable()
          || restrictToMaintenanceWindow.getValue() != DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue()
          || !intervalInSecCleanup.getLongValue().equals(DEFAULT_CONFIG.getIntervalInSec());
    } else {
      hasChange |= (data.isEnable() != policyTable.getEnabled());
      hasChange |= data.isRestrictToMaintenanceWindowOrDefault().booleanValue() != restrictToMaintenanceWindow.getValue();
      hasChange |= !data.getIntervalInSecOrDefault().equals(intervalInSecCleanup.getLongValue());
    }
    return hasChange;
  }

  @Override
  public boolean isValid() {
    // Only the interval box can hold an invalid entry; the checkbox and switch always have a
    // usable value.
    return intervalInSecCleanup.isValid();
  }

  @Override
  public CleanupPolicy getPolicy() {
    // With no loaded policy and the checkbox off, this returns null, so an untouched disabled
    // policy produces nothing. Once a policy has been loaded, a policy is built even when
    // disabled.
    if (data != null || policyTable.getEnabled()) {
      CleanupPolicy policy = new CleanupPolicy.Builder()
          .enable(policyTable.getEnabled())
          .restrictToMaintenanceWindow(restrictToMaintenanceWindow.getValue())
          .intervalInSec(intervalInSecCleanup.getLongValue())
          .build();
      return policy;
    } else {
      return null;
    }
  }
}
