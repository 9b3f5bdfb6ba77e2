/*
 * Builds a panel of detail cells for one of two inputs: a preset, shown as its name and then its
 * policy summary, or bare policies, shown as the summary alone. Each added cell sets hasDetails,
 * so hasDetails tells whether the panel shows anything at all.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell.CellStyle;
import com.peldavik.ui.webconsole.shared.policies.Policies;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;

import javax.annotation.Nullable;

/**
 * The policies of a rule, its own or those of its preset.
 */
public class PolicyDetails extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Preset")
        String preset();

        @DefaultMessage("Policies")
        String policies();
    }

    private final FlowPanel panel = new FlowPanel();
    private boolean hasDetails;

    public PolicyDetails(PolicyPreset preset) {
        // A preset without a name gets no Preset cell but can still get a Policies cell.
        if (!Strings.isNullOrEmpty(preset.getName())) {
            addCell(MESSAGES.preset(), preset.getName());
        }
        addPolicies(preset.getPolicies());
        initWidget(panel);
    }

    public PolicyDetails(@Nullable Policies policies) {
        addPolicies(policies);
        initWidget(panel);
    }

    public boolean hasDetails() {
        return hasDetails;
    }

    private void addPolicies(@Nullable Policies policies) {
        // Null policies or an empty summary add no cell. A preset with neither a name nor a
        // summary therefore leaves hasDetails false.
        if (policies != null && !Strings.isNullOrEmpty(policies.getSummaryMessage())) {
            addCell(MESSAGES.policies(), policies.getSummaryMessage());
        }
    }

    private void addCell(String title, String text) {
        // The width of 1138 matches the cells of ScopeDetails.
        panel.add(new DetailsCell(CellStyle.PLAIN, title, new Label(text), 1138));
        hasDetails = true;
    }
}
