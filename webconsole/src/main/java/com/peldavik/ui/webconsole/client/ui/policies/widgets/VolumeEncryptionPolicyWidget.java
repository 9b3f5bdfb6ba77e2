/*
 * Edits a VolumeEncryptionPolicy through a drop-down with one entry per Profile constant, shown
 * with underscores turned to spaces by Tools and valued by the constant's name. setDefaults and
 * setData select by that name, and getPolicy maps the selected value back with Profile.valueOf.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.policies.VolumeEncryptionPolicy;
import com.peldavik.ui.webconsole.shared.policies.VolumeEncryptionPolicy.Profile;

/**
 * Editor for a VolumeEncryptionPolicy: the encryption profile of new volumes.
 */
public class VolumeEncryptionPolicyWidget extends BlockPolicyWidget<VolumeEncryptionPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private ListBoxExtended profileListBox;

    public VolumeEncryptionPolicyWidget(PolicyWidgetStyle style, UserPrivileges userPrivileges) {
        // Style and privileges go straight to BlockPolicyWidget.
        super(style, userPrivileges);
    }

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        profileListBox = new ListBoxExtended();
        profileListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        profileListBox.addStyleName(APPStyle.getCss().dialogBoxPolicyListBox());
        for (Profile profile : Profile.values()) {
            // The value is the exact constant name, which is what lets getPolicy use valueOf; the
            // text is for display only.
            profileListBox.addItem(Tools.replaceUnderscoresBySpace(profile.name()), profile.name());
        }
        addEntry(MESSAGES.profile(), profileListBox);
    }

    @Override
    public void setDefaults() {
        // Entries are matched by value, so this relies on createInputs having added every
        // constant.
        profileListBox.setSelectedValue(Profile.SYSTEM_AES_256.name());
    }

    @Override
    public void setData(VolumeEncryptionPolicy policy) {
        // A null policy or null profile keeps the current selection.
        if (policy != null && policy.getProfile() != null) {
            profileListBox.setSelectedValue(policy.getProfile().name());
        }
    }

    @Override
    public VolumeEncryptionPolicy getPolicy() {
        return new VolumeEncryptionPolicy.Builder()
                .profile(Profile.valueOf(profileListBox.getSelectedValueAsString())).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Volume encryption")
        String policyTitle();

        @DefaultMessage("Encryption profile")
        String profile();
    }
}
