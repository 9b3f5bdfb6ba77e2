/*
 * Provides the settings panel for the metadata rebalance policy: a PolicyTable with its enable
 * checkbox, a maintenance-window switch and two retry-period time boxes. setData loads a policy
 * into the widgets and keeps it in data, or loads the defaults when the policy is null. hasChanges
 * compares the widgets with that kept policy, or with DEFAULT_CONFIG when there is none. getPolicy
 * rebuilds a policy from the widgets, or returns null when no policy is stored and the table is
 * left disabled.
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
import com.peldavik.ui.webconsole.shared.healthmanager.RebalanceMetadataPolicy;

public class RebalanceMetadataPolicyTable extends Composite
        implements HasPolicyTable<RebalanceMetadataPolicy> {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Reference values for setDefaults, for the no-policy branch of hasChanges and for the
     * defaults quoted in the notes.
     */
    private static final RebalanceMetadataPolicy DEFAULT_CONFIG = RebalanceMetadataPolicy
            .getDefault();

    private PolicyTable policyTable;

    private SwitchEntry restrictToMaintenanceWindow;
    private TimeBox retrySuccessfulPeriodBox;
    private TimeBox retryFailedPeriodBox;

    /**
     * Policy last passed to setData; null means no stored policy, and hasChanges and getPolicy
     * branch on it.
     */
    private RebalanceMetadataPolicy data;

    /**
     * boxWidth sets the pixel width of both time box inputs and policyItemWidth goes to the
     * PolicyTable; values are filled later by setData or setDefaults.
     */
    public RebalanceMetadataPolicyTable(int boxWidth, int policyItemWidth) {
        policyTable = new PolicyTable(MESSAGES.metadataRebalancePolicy(),
                MESSAGES.metadataRebalancePolicyNote(), policyItemWidth);

        restrictToMaintenanceWindow = new SwitchEntry(SharedMessages.MESSAGES.scheduleTasks());
        restrictToMaintenanceWindow.getLabel().setStyleName(APPStyle.getCss().label14_16_R());
        policyTable.addPolicyItem(new PolicyTable.PolicyItem(null, null, null, restrictToMaintenanceWindow));

        retrySuccessfulPeriodBox = new TimeBox(false, true, true, true, true);
        retrySuccessfulPeriodBox.getValueBoxElement().getStyle().setWidth(boxWidth, Style.Unit.PX);
        // The note quotes the default retry period as text produced by Tools.formatSeconds.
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

        // initWidget makes policyTable the widget this Composite wraps, which GWT requires before
        // the composite is used.
        this.initWidget(policyTable);
    }

    @Override
    public void setDefaults() {
        // Only the widgets are reset; data is kept, so hasChanges still compares against the
        // stored policy.
        policyTable.setEnableCheckBox(DEFAULT_CONFIG.isEnable());
        restrictToMaintenanceWindow
                .setSwitchOn(DEFAULT_CONFIG.isRestrictToMaintenanceWindow().booleanValue());
        retrySuccessfulPeriodBox.setValue(DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec());
        retryFailedPeriodBox.setValue(DEFAULT_CONFIG.getRetryFailedPeriodInSec());
    }

    @Override
    public void setData(RebalanceMetadataPolicy policy) {
        this.data = policy;

        // Null shows the defaults while data stays null, so hasChanges compares with
        // DEFAULT_CONFIG and getPolicy may return null.
        if (policy == null) {
            setDefaults();
            return;
        }

        // The OrDefault getters supply the default for any field the stored policy leaves unset.
        policyTable.setEnableCheckBox(policy.isEnable());
        restrictToMaintenanceWindow
                .setSwitchOn(policy.isRestrictToMaintenanceWindowOrDefault().booleanValue());
        retrySuccessfulPeriodBox.setValue(policy.getRetrySuccessfulPeriodInSecOrDefault());
        retryFailedPeriodBox.setValue(policy.getRetryFailedPeriodInSecOrDefault());
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        // Every input is toggled together with the table so none stays editable in read-only mode.
        policyTable.setReadOnly(readOnly);

        restrictToMaintenanceWindow.setEnabled(!readOnly);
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
                    || !retrySuccessfulPeriodBox.getLongValue()
                            .equals(DEFAULT_CONFIG.getRetrySuccessfulPeriodInSec())
                    || !retryFailedPeriodBox.getLongValue()
                            .equals(DEFAULT_CONFIG.getRetryFailedPeriodInSec());
        }

        // The non-short-circuit | evaluates every comparison; the result is true if any field
        // differs from the stored policy, with periods compared with equals.
        return data.isEnable() != policyTable.getEnabled()
                | data.isRestrictToMaintenanceWindowOrDefault().booleanValue() != restrictToMaintenanceWindow.getValue()
                | !data.getRetrySuccessfulPeriodInSecOrDefault()
                        .equals(retrySuccessfulPeriodBox.getLongValue())
                | !data.getRetryFailedPeriodInSecOrDefault()
                        .equals(retryFailedPeriodBox.getLongValue());
    }

    @Override
    public boolean isValid() {
        // The & checks both boxes even when the first is invalid; the switch holds only on or off
        // and needs no check.
        return retrySuccessfulPeriodBox.isValid() & retryFailedPeriodBox.isValid();
    }

    @Override
    public RebalanceMetadataPolicy getPolicy() {
        // No stored policy and the checkbox off means nothing to save, so null is returned.
        if (data == null && !policyTable.getEnabled()) {
            return null;
        }

        // A new policy is built from the current widget values, regardless of whether they differ
        // from data.
        return new RebalanceMetadataPolicy.Builder().enable(policyTable.getEnabled())
                .restrictToMaintenanceWindow(restrictToMaintenanceWindow.getValue())
                .retrySuccessfulPeriodInSec(retrySuccessfulPeriodBox.getLongValue())
                .retryFailedPeriodInSec(retryFailedPeriodBox.getLongValue()).build();
    }

    /**
     * GWT Messages texts for this panel; {0} in a note is filled with the formatted default passed
     * by the constructor.
     */
    public interface WidgetMessages extends Messages {
        /****** METADATA REBALANCE POLICY *****/

        @DefaultMessage("Rebalance Metadata")
        @Description("Title")
        String metadataRebalancePolicy();

        @DefaultMessage("Regularly check all metadata devices for unbalanced fill and start REBALANCE tasks for the metadata devices.")
        @Description("Item notice")
        String metadataRebalancePolicyNote();

        @DefaultMessage("Minimum time between a successful REBALANCE task and the next try, if the device is still too full (default: {0})")
        @Description("Item notice")
        String rebalanceRetrySuccessfulPeriodNote(String defaultTime);

        @DefaultMessage("Minimum time between a REBALANCE task, which did not move any data, and the next try (default: {0})")
        @Description("Item notice")
        String rebalanceRetryFailedPeriodNote(String defaultTime);
    }
}
