/*
 * Provides the settings panel for the recode policy: a PolicyTable with its enable checkbox, a
 * maintenance-window switch and one interval time box. setData loads a policy into the widgets and
 * keeps it in data, or loads the defaults when the policy is null. hasChanges compares the widgets
 * with the kept policy, or with DEFAULT_CONFIG when none is kept. getPolicy rebuilds a policy from
 * the widgets, returning null only when no policy is stored and the table is disabled.
 */
package com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.healthmanager.RecodePolicy;

public class RecodePolicyTable extends Composite implements HasPolicyTable<RecodePolicy> {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Reference values for setDefaults, for the no-policy branch of hasChanges and for the default
     * interval quoted in the note.
     */
    private static final RecodePolicy DEFAULT_CONFIG = RecodePolicy.getDefault();

    private PolicyTable policyTable;

    private SwitchEntry restrictToMaintenanceWindow;
    private TimeBox intervalInSecTiering;

    /**
     * Policy last passed to setData; null means no stored policy, and hasChanges and getPolicy
     * branch on it.
     */
    private RecodePolicy data;

    /**
     * boxWidth sets the pixel width of the interval input and policyItemWidth goes to the
     * PolicyTable; values are filled later by setData or setDefaults.
     */
    public RecodePolicyTable(int boxWidth, int policyItemWidth) {
        policyTable = new PolicyTable(MESSAGES.recodePolicy(), MESSAGES.recodePolicyNote(),
                policyItemWidth);

        restrictToMaintenanceWindow = new SwitchEntry(SharedMessages.MESSAGES.scheduleTasks());
        restrictToMaintenanceWindow.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
        policyTable.addPolicyItem(new PolicyTable.PolicyItem(null, null, null, restrictToMaintenanceWindow));

        intervalInSecTiering = new TimeBox(false, true, true, true, true);
        intervalInSecTiering.getValueBoxElement().getStyle().setWidth(boxWidth, Style.Unit.PX);
        // The note quotes the default interval as text produced by Tools.formatSeconds.
        policyTable.addPolicyItem(new PolicyTable.PolicyItem(MESSAGES.intervalInSecTieringNote(
                Tools.formatSeconds(DEFAULT_CONFIG.getIntervalInSec(), false)), null, null,
                intervalInSecTiering));

        this.initWidget(policyTable);
    }

    @Override
    public void setDefaults() {
        // Only the widgets are reset; data is kept, so hasChanges still compares against the
        // stored policy.
        policyTable.setEnableCheckBox(DEFAULT_CONFIG.isEnable());
        restrictToMaintenanceWindow
                .setSwitchOn(DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue());
        intervalInSecTiering.setValue(DEFAULT_CONFIG.getIntervalInSec());
    }

    @Override
    public void setData(RecodePolicy policy) {
        this.data = policy;

        // Null shows the defaults while data stays null, so hasChanges compares with
        // DEFAULT_CONFIG and getPolicy may return null.
        if (policy == null) {
            setDefaults();
            return;
        }

        policyTable.setEnableCheckBox(policy.isEnable());
        restrictToMaintenanceWindow
                .setSwitchOn(policy.isRestrictToMaintenanceWindowOrDefault().booleanValue());
        // The OrDefault getter supplies the default interval when the stored policy leaves it
        // unset.
        intervalInSecTiering.setValue(policy.getIntervalInSecOrDefault());
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        policyTable.setReadOnly(readOnly);
        restrictToMaintenanceWindow.setEnabled(!readOnly);
        intervalInSecTiering.setEnabled(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        if (data == null) {
            // With no stored policy, any field that differs from DEFAULT_CONFIG counts as a
            // change.
            return policyTable.getEnabled() != DEFAULT_CONFIG.isEnable()
                    || restrictToMaintenanceWindow
                            .getValue() != DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue()
                    || !intervalInSecTiering.getLongValue()
                            .equals(DEFAULT_CONFIG.getIntervalInSec());
        }

        // The non-short-circuit | evaluates all three comparisons; any difference from the stored
        // policy makes the result true.
        return data.isEnable() != policyTable.getEnabled()
                | data.isRestrictToMaintenanceWindowOrDefault()
                        .booleanValue() != restrictToMaintenanceWindow.getValue()
                | !data.getIntervalInSecOrDefault().equals(intervalInSecTiering.getLongValue());
    }

    @Override
    public boolean isValid() {
        // Only the interval box can hold an invalid entry; the switch holds only on or off.
        return intervalInSecTiering.isValid();
    }

    @Override
    public RecodePolicy getPolicy() {
        // No stored policy and the checkbox off means nothing to save, so null is returned.
        if (data == null && !policyTable.getEnabled()) {
            return null;
        }

        return new RecodePolicy.Builder().enable(policyTable.getEnabled())
                .restrictToMaintenanceWindow(restrictToMaintenanceWindow.getValue())
                .intervalInSec(intervalInSecTiering.getLongValue()).build();
    }

    /**
     * GWT Messages texts for this panel; {0} in the interval note is filled with the formatted
     * default from the constructor.
     */
    public interface WidgetMessages extends Messages {
        /****** RECODE POLICY *****/

        @DefaultMessage("Recode")
        @Description("Title")
        String recodePolicy();

        @DefaultMessage("Periodically run RECODE tasks on volumes that have a file recode policy rule defined.")
        @Description("Item notice")
        String recodePolicyNote();

        @DefaultMessage("Time between a successful RECODE and the scheduling of the next task (default: {0})")
        @Description("Item notice")
        String intervalInSecTieringNote(String defaultTime);
    }
}
