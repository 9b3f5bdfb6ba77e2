/*
 * Edits the ENFORCE_PLACEMENT health-manager policy in a PolicyTable. The table holds an enable
 * checkbox, a maintenance-window switch, an on-demand switch, and a periodic switch with an
 * interval box. The periodic switch has no field of its own in the policy; it is derived from
 * intervalInSec, where zero means no periodic runs. Value-change observers hide the on-demand
 * notice and the interval row while their switch is off. setData stores the baseline, hasChanges
 * compares the widgets with it or with defaults, and getPolicy writes zero as the interval when
 * the periodic switch is off.
 */
package com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.LocalizableResource;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.healthmanager.EnforcePlacementPolicy;

public class EnforcePlacementPolicyTable extends Composite implements HasPolicyTable<EnforcePlacementPolicy> {
  public static interface WidgetMessages extends Messages {
    @LocalizableResource.Description("Title")
    @DefaultMessage("Placement")
    String placementPolicy();

    @LocalizableResource.Description("Item notice")
    @DefaultMessage("Regularly run ENFORCE_PLACEMENT tasks to ensure that files and volumes are placed according to their policies.")
    String placementPolicyNote();

    @DefaultMessage("Run ENFORCE_PLACEMENT tasks on demand")
    String onDemand();
    @DefaultMessage("Run ENFORCE_PLACEMENT tasks when files are not conforming to their failure domain placement policy")
    String enableOnDemandNotice();

    @DefaultMessage("Run ENFORCE_PLACEMENT tasks periodically")
    String enableInterval();

    @LocalizableResource.Description("Item notice")
    @DefaultMessage("Time between a successful ENFORCE_PLACEMENT and the scheduling of a new task (default: {0})")
    String intervalInSecPlacementNote(String defaultInterval);

  }

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  private static final EnforcePlacementPolicy DEFAULT_CONFIG = EnforcePlacementPolicy.getDefault();
  /**
   * Periodic runs start off when no policy is loaded, matching the zero interval that setDefaults
   * writes into the box.
   */
  private static final boolean DEFAULT_ENABLE_INTERVAL_SWITCH = false;

  private PolicyTable policyTable;

  private SwitchEntry restrictToMaintenanceWindow;
  private SwitchEntry enableOnDemandPlacementSwitch;
  private SwitchEntry enableIntervalPlacementSwitch;
  private TimeBox intervalInSecPlacement;

  /**
   * Loaded policy, or null when none was loaded and defaults are the baseline.
   */
  private EnforcePlacementPolicy data;

  public EnforcePlacementPolicyTable(
      int valueBoxWidthPx,
      int tableWidth) {
    policyTable = new PolicyTable(MESSAGES.placementPolicy(), MESSAGES.placementPolicyNote(), tableWidth);

    restrictToMaintenanceWindow = new SwitchEntry(SharedMessages.MESSAGES.scheduleTasks());
    restrictToMaintenanceWindow.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
    policyTable.addPolicyItem(new PolicyTable.PolicyItem(null, null, null, restrictToMaintenanceWindow));

    enableOnDemandPlacementSwitch = new SwitchEntry(MESSAGES.onDemand());
    enableOnDemandPlacementSwitch.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
    policyTable.addPolicyItem(new PolicyTable.PolicyItem("", null, "", enableOnDemandPlacementSwitch));
    // Notice row shown only while the on-demand switch is on; the observer below sets its
    // visibility on every change of that switch.
    final FlexTableExtended enableOnDemandComment = policyTable
        .addPolicyItem(new PolicyTable.PolicyItem(MESSAGES.enableOnDemandNotice(), null, "", null));
    enableOnDemandPlacementSwitch.getSwitchWidget().addValueChangeHandler(new Observer<Boolean>() {
      @Override
      public void update(Boolean toggle) {
        enableOnDemandComment.setVisible(toggle);
      }
    });

    enableIntervalPlacementSwitch = new SwitchEntry(MESSAGES.enableInterval());
    enableIntervalPlacementSwitch.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
    policyTable.addPolicyItem(new PolicyTable.PolicyItem("", null, "", enableIntervalPlacementSwitch));

    intervalInSecPlacement = new TimeBox(false, false, true, true, true);
    intervalInSecPlacement.getValueBoxElement().getStyle().setWidth(valueBoxWidthPx, Style.Unit.PX);
    // Interval row, hidden by the observer below while the periodic switch is off.
    final FlexTableExtended intervalInSecPlacementItem = policyTable.addPolicyItem(new PolicyTable.PolicyItem(
        MESSAGES.intervalInSecPlacementNote(Tools.formatSeconds(DEFAULT_CONFIG.getIntervalInSec(), false)),
        null, null, intervalInSecPlacement));
    enableIntervalPlacementSwitch.getSwitchWidget().addValueChangeHandler(new Observer<Boolean>() {
      @Override
      public void update(Boolean toggle) {
        intervalInSecPlacementItem.setVisible(toggle);
      }
    });

    initWidget(policyTable);
  }

  @Override
  public void setDefaults() {
    policyTable.setEnableCheckBox(DEFAULT_CONFIG.isEnable());
    restrictToMaintenanceWindow.setSwitchOn(DEFAULT_CONFIG.isRestrictToMaintenanceWindow());
    // The two switches with visibility observers are set with a true second argument, unlike the
    // maintenance-window switch.
    enableOnDemandPlacementSwitch.setSwitchOn(DEFAULT_CONFIG.isOnDemand(), true);
    enableIntervalPlacementSwitch.setSwitchOn(DEFAULT_ENABLE_INTERVAL_SWITCH, true);
    // The box holds 0 while periodic runs are off; hasChanges treats 0 as the unchanged interval
    // when there is no baseline.
    intervalInSecPlacement.setValue(0L);
  }

  @Override
  public void setData(EnforcePlacementPolicy policy) {
    this.data = policy;
    if (policy == null) {
      setDefaults();
      return;
    }

    policyTable.setEnableCheckBox(policy.isEnable());
    restrictToMaintenanceWindow.setSwitchOn(policy.isRestrictToMaintenanceWindowOrDefault());
    enableOnDemandPlacementSwitch.setSwitchOn(policy.isOnDemandOrDefault(), true);
    // Example: a stored interval of 3600 turns the periodic switch on and shows 3600. A stored 0
    // turns it off and preloads the box with the default interval, so switching it on starts from
    // that value.
    enableIntervalPlacementSwitch.setSwitchOn(policy.getIntervalInSec() > 0, true);
    intervalInSecPlacement.setValue(
        policy.getIntervalInSec() > 0 ? policy.getIntervalInSec() : DEFAULT_CONFIG.getIntervalInSec());
  }

  @Override
  public void setReadOnly(boolean flag) {
    policyTable.setReadOnly(flag);
    restrictToMaintenanceWindow.setEnabled(!flag);
    enableOnDemandPlacementSwitch.setEnabled(!flag);
    enableIntervalPlacementSwitch.setEnabled(!flag);
    intervalInSecPlacement.setEnabled(!flag);
  }

  @Override
  public boolean hasChanges() {
    boolean hasChange = false;
    if (data == null) {
      // With no baseline, the interval is compared with the default when the periodic switch is on
      // and with 0 when it is off. The box holds 0 after setDefaults, so turning periodic on
      // without editing counts as a change unless the default interval is itself 0.
      hasChange = policyTable.getEnabled() != DEFAULT_CONFIG.isEnable()
          || restrictToMaintenanceWindow.getValue() != DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue()
          || enableOnDemandPlacementSwitch.getValue() != DEFAULT_CONFIG.isOnDemand().booleanValue()
          || (enableIntervalPlacementSwitch.getValue()
              ? !intervalInSecPlacement.getLongValue().equals(DEFAULT_CONFIG.getIntervalInSec())
              : !intervalInSecPlacement.getLongValue().equals(0L));
    } else {
      hasChange |= (data.isEnable() != policyTable.getEnabled());
      hasChange |= data.isRestrictToMaintenanceWindowOrDefault().booleanValue() != restrictToMaintenanceWindow.getValue();
      hasChange |= data.isOnDemandOrDefault().booleanValue() != enableOnDemandPlacementSwitch.getValue();
      // With a loaded policy and the periodic switch on, the stored interval is compared with the
      // box. With the switch off, it counts as a change only if the stored interval was non-zero.
      // Example: stored 0, switch turned on, box preloaded with the default gives a change
      // whenever that default differs from 0.
      if (enableIntervalPlacementSwitch.getValue()) {
        hasChange |= (data.getIntervalInSec() != intervalInSecPlacement.getLongValue());
      } else {
        hasChange |= (data.getIntervalInSec() != 0);
      }
    }
    return hasChange;
  }

  @Override
  public boolean isValid() {
    // The interval box is validated only while periodic runs are on, because getPolicy ignores its
    // value otherwise.
    return !enableIntervalPlacementSwitch.getValue() || intervalInSecPlacement.isValid();
  }

  @Override
  public EnforcePlacementPolicy getPolicy() {
    // Nothing loaded and the checkbox off gives null; otherwise a policy is built. The interval
    // becomes 0 when the periodic switch is off, whatever the hidden box still holds.
    if (data != null || policyTable.getEnabled()) {
      EnforcePlacementPolicy policy = new EnforcePlacementPolicy.Builder()
          .enable(policyTable.getEnabled())
          .restrictToMaintenanceWindow(restrictToMaintenanceWindow.getValue())
          .onDemand(enableOnDemandPlacementSwitch.getValue())
          .intervalInSec(
              enableIntervalPlacementSwitch.getValue() ? intervalInSecPlacement.getLongValue() : 0L)
          .build();
      return policy;
    } else {
      return null;
    }
  }
}
