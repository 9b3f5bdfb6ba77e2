/*
 * Edits the group list of an AdditionalPrivilegedGroupsSecurityPolicy in one text box. setData
 * joins the groups with a comma and a space, and getPolicy splits the text back with splitList,
 * which trims each entry and drops empty ones. So groups a and b show as "a, b", and the text " a,
 * ,b " yields a and b.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Joiner;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.shared.policies.AdditionalPrivilegedGroupsSecurityPolicy;

/**
 * Editor for an AdditionalPrivilegedGroupsSecurityPolicy: comma separated group names.
 */
public class AdditionalPrivilegedGroupsSecurityPolicyWidget
        extends BlockPolicyWidget<AdditionalPrivilegedGroupsSecurityPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private TextBox groupsBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        groupsBox = new TextBox();
        // The placeholder only shows the expected format; it is not part of the value getPolicy
        // reads.
        groupsBox.getElement().setPropertyString("placeholder", MESSAGES.placeholder());
        addEntry(MESSAGES.groups(), groupsBox);
    }

    @Override
    public void setDefaults() {
        groupsBox.setValue("");
    }

    @Override
    public void setData(AdditionalPrivilegedGroupsSecurityPolicy policy) {
        // A null policy or a null group list leaves the text as it was, so call setDefaults first
        // to start from an empty box.
        if (policy != null && policy.getGroups() != null) {
            groupsBox.setValue(Joiner.on(", ").join(policy.getGroups()));
        }
    }

    @Override
    public AdditionalPrivilegedGroupsSecurityPolicy getPolicy() {
        // Empty text yields an empty list, not null, since splitList always builds a new list.
        return new AdditionalPrivilegedGroupsSecurityPolicy.Builder()
                .groups(splitList(groupsBox.getValue())).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Additional privileged groups")
        String policyTitle();

        @DefaultMessage("Privileged groups")
        String groups();

        @DefaultMessage("group1, group2")
        String placeholder();
    }
}
