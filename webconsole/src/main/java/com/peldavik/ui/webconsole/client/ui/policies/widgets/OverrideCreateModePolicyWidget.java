/*
 * Edits an OverrideCreateModePolicy through two text boxes that show the file and directory create
 * modes as octal digits. setData converts the stored integers to octal text, getPolicy parses the
 * text back, and validate runs that same parse to report bad input. Callers should call validate
 * before getPolicy, because getPolicy throws NumberFormatException on text that is not octal.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.shared.policies.OverrideCreateModePolicy;

/**
 * Editor for an OverrideCreateModePolicy: the modes of new files and directories, in octal.
 */
public class OverrideCreateModePolicyWidget extends BlockPolicyWidget<OverrideCreateModePolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private TextBox fileModeBox;
    private TextBox directoryModeBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        fileModeBox = new TextBox();
        addEntry(MESSAGES.fileCreateMode(), fileModeBox);
        directoryModeBox = new TextBox();
        addEntry(MESSAGES.directoryCreateMode(), directoryModeBox);
    }

    @Override
    public void setDefaults() {
        // Octal text: "644" parses to 420 and "755" to 493.
        fileModeBox.setValue("644");
        directoryModeBox.setValue("755");
    }

    @Override
    public void setData(OverrideCreateModePolicy policy) {
        if (policy == null) {
            return;
        }
        if (policy.getFileCreateMode() != null) {
            // Stored modes are plain integers, e.g. 420 shows as "644"; a null mode leaves that
            // box as it was.
            fileModeBox.setValue(Integer.toOctalString(policy.getFileCreateMode()));
        }
        if (policy.getDirectoryCreateMode() != null) {
            directoryModeBox.setValue(Integer.toOctalString(policy.getDirectoryCreateMode()));
        }
    }

    @Override
    public String validate() {
        try {
            // The built policy is discarded; only whether parsing throws matters.
            getPolicy();
            return null;
        } catch (NumberFormatException e) {
            return MESSAGES.invalidMode();
        }
    }

    @Override
    public OverrideCreateModePolicy getPolicy() {
        return new OverrideCreateModePolicy.Builder()
                .fileCreateMode(parseOctal(fileModeBox.getValue()))
                .directoryCreateMode(parseOctal(directoryModeBox.getValue())).build();
    }

    private static Integer parseOctal(String text) {
        // Blank or whitespace-only text yields null; otherwise the trimmed text is read in base 8,
        // so "755" becomes 493 and "8" throws NumberFormatException.
        return Strings.isNullOrEmpty(text.trim()) ? null : Integer.valueOf(text.trim(), 8);
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Override create mode")
        String policyTitle();

        @DefaultMessage("File mode (octal)")
        String fileCreateMode();

        @DefaultMessage("Directory mode (octal)")
        String directoryCreateMode();

        @DefaultMessage("The file and directory modes must be octal numbers, e.g. 644.")
        String invalidMode();
    }
}
