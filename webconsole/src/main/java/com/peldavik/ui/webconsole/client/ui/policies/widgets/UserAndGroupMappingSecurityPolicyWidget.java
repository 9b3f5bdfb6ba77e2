/*
 * Edits a UserAndGroupMappingSecurityPolicy through two text boxes holding the user and group that
 * root is mapped to. setData shows null names as empty text and getPolicy turns blank text back
 * into null, so a missing name survives a round trip.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.shared.policies.UserAndGroupMappingSecurityPolicy;

/**
 * Editor for a UserAndGroupMappingSecurityPolicy: the user and group that root is mapped to.
 */
public class UserAndGroupMappingSecurityPolicyWidget
        extends BlockPolicyWidget<UserAndGroupMappingSecurityPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private TextBox userBox;
    private TextBox groupBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        userBox = new TextBox();
        addEntry(MESSAGES.mapRootUserTo(), userBox);
        groupBox = new TextBox();
        addEntry(MESSAGES.mapRootGroupTo(), groupBox);
    }

    @Override
    public void setDefaults() {
        // Both boxes are filled, so a default policy maps root to non-null names.
        userBox.setValue("nobody");
        groupBox.setValue("nogroup");
    }

    @Override
    public void setData(UserAndGroupMappingSecurityPolicy policy) {
        // Both boxes are overwritten even when a name is null, which clears a default such as
        // nobody.
        if (policy != null) {
            userBox.setValue(Strings.nullToEmpty(policy.getMapRootUserTo()));
            groupBox.setValue(Strings.nullToEmpty(policy.getMapRootGroupTo()));
        }
    }

    @Override
    public UserAndGroupMappingSecurityPolicy getPolicy() {
        return new UserAndGroupMappingSecurityPolicy.Builder()
                .mapRootUserTo(Strings.emptyToNull(userBox.getValue().trim()))
                .mapRootGroupTo(Strings.emptyToNull(groupBox.getValue().trim())).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("User and group mapping")
        String policyTitle();

        @DefaultMessage("Map root user to")
        String mapRootUserTo();

        @DefaultMessage("Map root group to")
        String mapRootGroupTo();
    }
}
