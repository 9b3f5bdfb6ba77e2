package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

import java.util.List;

/**
 * A policy widget in block style: a titled block with a delete label and one labelled input per
 * field of the policy. Subclasses create their inputs in createInputs, which runs in the
 * constructor.
 */
public abstract class BlockPolicyWidget<T> extends PolicyWidget implements PolicyGeneric<T> {

    private static final int LABEL_WIDTH_PX = 327;

    private DeleteLabel deleteLabel;
    private FlexTableExtended table;

    protected BlockPolicyWidget() {
    }

    protected BlockPolicyWidget(PolicyWidgetStyle style, UserPrivileges userPrivileges) {
        super(style, userPrivileges);
    }

    /**
     * Called in the constructor: may use static members only.
     */
    protected abstract String getPolicyTitle();

    /**
     * Creates the inputs and adds them with addEntry; called in the constructor.
     */
    protected abstract void createInputs();

    protected void addEntry(String label, Widget field) {
        table.setWidget(table.getRowCount(), 0, new DialogBoxEntry(label, field, LABEL_WIDTH_PX));
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return deleteLabel.registerObserver(observer);
    }

    @Override
    public String validate() {
        return null;
    }

    @Override
    public void showOperator(boolean show) {
        // not supported
    }

    @Override
    public void setOperatorValue(String operator) {
        // not supported
    }

    @Override
    protected Widget createPolicyWidget(PolicyWidgetStyle style) {
        deleteLabel = new DeleteLabel();
        PolicyConfigBlockStyleEntryCell cell =
                new PolicyConfigBlockStyleEntryCell(getPolicyTitle(), "", deleteLabel);
        table = new FlexTableExtended(0);
        cell.addWidget(table);
        createInputs();
        return cell;
    }

    /**
     * @return null for empty text
     */
    protected static Long parseLong(String text) {
        return Strings.isNullOrEmpty(text) ? null : Long.valueOf(text.trim());
    }

    /**
     * @return the comma separated entries of the text, without empty ones
     */
    protected static List<String> splitList(String text) {
        return Lists.newArrayList(Splitter.on(',').trimResults().omitEmptyStrings()
                .split(Strings.nullToEmpty(text)));
    }
}
