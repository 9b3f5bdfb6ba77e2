/*
 * Edits a SpecialFilePlacementPolicy through two text boxes: a file name pattern and a
 * comma-separated list of required tags. setData joins the stored tags with ", " for display, and
 * getPolicy trims the pattern and hands the tag text to splitList to rebuild the list.
 */
package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.shared.policies.SpecialFilePlacementPolicy;

/**
 * Editor for a SpecialFilePlacementPolicy: a file name pattern and the device tags that its files
 * require, comma separated.
 */
public class SpecialFilePlacementPolicyWidget extends BlockPolicyWidget<SpecialFilePlacementPolicy> {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private TextBox patternBox;
    private TextBox tagsBox;

    @Override
    protected String getPolicyTitle() {
        return MESSAGES.policyTitle();
    }

    @Override
    protected void createInputs() {
        patternBox = new TextBox();
        addEntry(MESSAGES.fileNamePattern(), patternBox);
        tagsBox = new TextBox();
        addEntry(MESSAGES.requiredTags(), tagsBox);
    }

    @Override
    public void setDefaults() {
        // Both boxes start empty, so getPolicy then yields a null pattern.
        patternBox.setValue("");
        tagsBox.setValue("");
    }

    @Override
    public void setData(SpecialFilePlacementPolicy policy) {
        if (policy == null) {
            return;
        }
        // A null pattern shows as an empty box, but null tags leave the tags box unchanged.
        patternBox.setValue(Strings.nullToEmpty(policy.getFileNamePattern()));
        if (policy.getRequiredTags() != null) {
            // For example, the tags a and b show as "a, b".
            tagsBox.setValue(Joiner.on(", ").join(policy.getRequiredTags()));
        }
    }

    @Override
    public SpecialFilePlacementPolicy getPolicy() {
        return new SpecialFilePlacementPolicy.Builder()
                .fileNamePattern(Strings.emptyToNull(patternBox.getValue().trim()))
                .requiredTags(splitList(tagsBox.getValue())).build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Special file placement")
        String policyTitle();

        @DefaultMessage("File name pattern")
        String fileNamePattern();

        @DefaultMessage("Required tags")
        String requiredTags();
    }
}
