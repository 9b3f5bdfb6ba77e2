/*
 * Provides the settings panel for the data rebalance policy: a PolicyTable with its enable
 * checkbox, a maintenance-window switch, a usage-band list box and two retry-period time boxes.
 * setData loads a policy into the widgets and keeps it in data, or loads the defaults when the
 * policy is null. hasChanges and getPolicy then read the widgets back and compare or rebuild
 * against that kept policy. Until setData is called, data is null and both methods treat the panel
 * as having no stored policy. The usage band travels as text: a stored fraction is formatted with
 * ONE_DEZIMAL_FORMAT to pick or compare a list item, and getPolicy parses the selected item value
 * back into a Float.
 */
package com.peldavik.ui.webconsole.client.ui.config.healthmanager.tables;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.TimeBox;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.healthmanager.RebalanceDataPolicy;

import java.util.LinkedHashMap;
import java.util.Map;

public class RebalanceDataPolicyTable extends Composite
        implements HasPolicyTable<RebalanceDataPolicy> {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Reference values for setDefaults, for the no-policy branch of hasChanges and for the
     * defaults quoted in the item notes.
     */
    private static final RebalanceDataPolicy DEFAULT_CONFIG = RebalanceDataPolicy.getDefault();
    /**
     * Rounds a fraction to at most one decimal so it can be compared as text with the list item
     * values in KEEP_USAGE_WITHIN_BAND_VALUES.
     */
    private static final NumberFormat ONE_DEZIMAL_FORMAT = NumberFormat.getFormat("#.#");

    /**
     * Keys are the labels shown in the list box and values are the item values; getPolicy parses a
     * value with Float.valueOf, so every value must be a plain number that ONE_DEZIMAL_FORMAT can
     * also produce.
     */
    private static final LinkedHashMap<String, String> KEEP_USAGE_WITHIN_BAND_VALUES = new LinkedHashMap<>();
    static {
        // Use LinkedHashMap to store the options order
        KEEP_USAGE_WITHIN_BAND_VALUES.put("Very balanced (10%)", "0.1");
        KEEP_USAGE_WITHIN_BAND_VALUES.put("Balanced (20%)", "0.2");
        KEEP_USAGE_WITHIN_BAND_VALUES.put("Balanced (30%)", "0.3");
        KEEP_USAGE_WITHIN_BAND_VALUES.put("Balanced (40%)", "0.4");
        KEEP_USAGE_WITHIN_BAND_VALUES.put("Unbalanced (50%)", "0.5");
    }

    private PolicyTable policyTable;

    private SwitchEntry restrictToMaintenanceWindow;
    private ListBox keepUsageWithinBandFractionListBox;
    private TimeBox retrySuccessfulPeriodBox;
    private TimeBox retryFailedPeriodBox;

    /**
     * Policy last passed to setData; null means no stored policy, which changes how hasChanges and
     * getPolicy decide.
     */
    private RebalanceDataPolicy data;

    /**
     * boxWidth sets the pixel width of both time box inputs and policyItemWidth goes to the
     * PolicyTable; the widgets start unfilled until setData or setDefaults is called.
     */
    public RebalanceDataPolicyTable(int boxWidth, int policyItemWidth) {
        policyTable = new PolicyTable(MESSAGES.dataRebalancePolicy(),
                MESSAGES.dataRebalancePolicyNote(), policyItemWidth);

        restrictToMaintenanceWindow = new SwitchEntry(SharedMessages.MESSAGES.scheduleTasks());
        restrictToMaintenanceWindow.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
        policyTable.addPolicyItem(new PolicyTable.PolicyItem(null, null, null, restrictToMaintenanceWindow));

        keepUsageWithinBandFractionListBox = new ListBox();

        for (Map.Entry<String, String> entry : KEEP_USAGE_WITHIN_BAND_VALUES.entrySet()) {
            keepUsageWithinBandFractionListBox.addItem(entry.getKey(), entry.getValue());
        }

        // The note quotes the default band as a percentage, so a default fraction of 0.2 is shown
        // as 20%.
        policyTable.addPolicyItem(
                new PolicyTable.PolicyItem(MESSAGES.keepUsageWithinBandFractionNote(NumberFormat
                        .getPercentFormat().format(DEFAULT_CONFIG.getKeepUsageWithinBandFraction())),
                        null, null, keepUsageWithinBandFractionListBox));

        retrySuccessfulPeriodBox = new TimeBox(false, true, true, true, true);
        retrySuccessfulPeriodBox.getValueBoxElement().getStyle().setWidth(boxWidth, Style.Unit.PX);
        // The note quotes the default retry period as text produced by Tools.formatSeconds from
        // the default seconds.
        policyTable
                .addPolicyItem(new PolicyTable.PolicyItem(MESSAGES.rebalanceRetrySuccessfulPeriodNote(Tools
                        .formatSeconds(DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec(), false)),
                        null, null, retrySuccessfulPeriodBox));

        retryFailedPeriodBox = new TimeBox(false, true, true, true, true);
        retryFailedPeriodBox.getValueBoxElement().getStyle().setWidth(boxWidth, Style.Unit.PX);
        policyTable
                .addPolicyItem(new PolicyTable.PolicyItem(MESSAGES.rebalanceRetryFailedPeriodNote(Tools
                        .formatSeconds(DEFAULT_CONFIG.getRetryFailedPeriodInSec(), false)),
                        null, null, retryFailedPeriodBox));

        // initWidget makes policyTable the widget this Composite wraps; GWT requires this call
        // before the composite is used.
        this.initWidget(policyTable);
    }

    @Override
    public void setDefaults() {
        // Only the widgets are reset; data is left as it is, so hasChanges still compares against
        // whatever policy setData stored.
        policyTable.setEnableCheckBox(DEFAULT_CONFIG.isEnable());
        restrictToMaintenanceWindow
                .setSwitchOn(DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue());
        setKeepUsageWithinBandFractionListBox(DEFAULT_CONFIG.getKeepUsageWithinBandFraction());
        retrySuccessfulPeriodBox.setValue(DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec());
        retryFailedPeriodBox.setValue(DEFAULT_CONFIG.getRetryFailedPeriodInSec());
    }

    @Override
    public void setData(RebalanceDataPolicy policy) {
        this.data = policy;

        // With no stored policy the widgets show the defaults, and data stays null so hasChanges
        // compares with DEFAULT_CONFIG and getPolicy may return null.
        if (policy == null) {
            setDefaults();
            return;
        }

        // The OrDefault getters supply the default for any field the stored policy leaves unset.
        policyTable.setEnableCheckBox(policy.isEnable());
        restrictToMaintenanceWindow
                .setSwitchOn(policy.isRestrictToMaintenanceWindowOrDefault().booleanValue());
        setKeepUsageWithinBandFractionListBox(policy.getKeepUsageWithinBandFractionOrDefault());
        retrySuccessfulPeriodBox.setValue(policy.getRetrySuccessfulPeriodInSecOrDefault());
        retryFailedPeriodBox.setValue(policy.getRetryFailedPeriodInSecOrDefault());
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Every input is toggled together so no field stays editable while the table is read-only.
        policyTable.setReadOnly(readOnly);
        restrictToMaintenanceWindow.setEnabled(!readOnly);
        keepUsageWithinBandFractionListBox.setEnabled(!readOnly);
        retrySuccessfulPeriodBox.setEnabled(!readOnly);
        retryFailedPeriodBox.setEnabled(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        // With no stored policy, any field that differs from DEFAULT_CONFIG counts as a change.
        if (data == null) {
            return policyTable.getEnabled() != DEFAULT_CONFIG.isEnable()
                    || restrictToMaintenanceWindow
                            .getValue() != DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue()
                    || !keepUsageWithinBandFractionListBox.getSelectedValue().equals(
                            ONE_DEZIMAL_FORMAT.format(DEFAULT_CONFIG.getKeepUsageWithinBandFraction()))
                    || !retrySuccessfulPeriodBox.getLongValue()
                            .equals(DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec())
                    || !retryFailedPeriodBox.getLongValue()
                            .equals(DEFAULT_CONFIG.getRetryFailedPeriodInSec());
        }

        // The non-short-circuit | evaluates every comparison; the result is true if any one field
        // differs from the stored policy, with the band compared as formatted text and the periods
        // compared with equals.
        return data.isEnable() != policyTable.getEnabled()
                | data.isRestrictToMaintenanceWindowOrDefault().booleanValue() != restrictToMaintenanceWindow.getValue()
                | !ONE_DEZIMAL_FORMAT.format(data.getKeepUsageWithinBandFractionOrDefault())
                        .equals(keepUsageWithinBandFractionListBox.getSelectedValue())
                | !data.getRetrySuccessfulPeriodInSecOrDefault()
                        .equals(retrySuccessfulPeriodBox.getLongValue())
                | !data.getRetryFailedPeriodInSecOrDefault()
                        .equals(retryFailedPeriodBox.getLongValue());
    }

    @Override
    public boolean isValid() {
        // The & checks both boxes even when the first is invalid; the switch and list box need no
        // check because they can only hold offered values.
        return retrySuccessfulPeriodBox.isValid() & retryFailedPeriodBox.isValid();
    }

    @Override
    public RebalanceDataPolicy getPolicy() {
        // No stored policy and the checkbox off means there is nothing to save, so null is
        // returned instead of a policy.
        if (data == null && !policyTable.getEnabled()) {
            return null;
        }

        // A new policy is built from the current widget values; the selected item value string is
        // parsed into the Float fraction.
        return new RebalanceDataPolicy.Builder().enable(policyTable.getEnabled())
                .restrictToMaintenanceWindow(restrictToMaintenanceWindow.getValue())
                .keepUsageWithinBandFraction(
                        Float.valueOf(keepUsageWithinBandFractionListBox.getSelectedValue()))
                .retrySuccessfulPeriodInSec(retrySuccessfulPeriodBox.getLongValue())
                .retryFailedPeriodInSec(retryFailedPeriodBox.getLongValue()).build();
    }

    /**
     * Selects the first item whose value equals the formatted fraction; if none matches, the
     * current selection is left unchanged.
     */
    private void setKeepUsageWithinBandFractionListBox(float keepUsageWithinBandFraction) {
        for (int i = 0; i < keepUsageWithinBandFractionListBox.getItemCount(); i++) {
            if (keepUsageWithinBandFractionListBox.getValue(i)
                    .equals(ONE_DEZIMAL_FORMAT.format(keepUsageWithinBandFraction))) {
                keepUsageWithinBandFractionListBox.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * GWT Messages texts for this panel; {0} in a note is filled with the formatted default passed
     * by the constructor.
     */
    public interface WidgetMessages extends Messages {
        /****** DATA REBALANCE POLICY *****/

        @DefaultMessage("Rebalance Data")
        @Description("Title")
        String dataRebalancePolicy();

        @DefaultMessage("Data device fills can become unbalanced. Regularly check all data devices and start REBALANCE tasks for the data devices.")
        @Description("Item notice")
        String dataRebalancePolicyNote();

        @DefaultMessage("Max allowed difference between the emptiest and fullest device to trigger a REBALANCE task (default: {0})")
        @Description("Item notice")
        String keepUsageWithinBandFractionNote(String defaultKeepUsageWithinBandFraction);

        @DefaultMessage("Minimum time between a successful REBALANCE task and the next try, if the device is still too full (default: {0})")
        @Description("Item notice")
        String rebalanceRetrySuccessfulPeriodNote(String defaultTime);

        @DefaultMessage("Minimum time between a REBALANCE task, which did not move any data, and the next try (default: {0})")
        @Description("Item notice")
        String rebalanceRetryFailedPeriodNote(String defaultTime);
    }
}
