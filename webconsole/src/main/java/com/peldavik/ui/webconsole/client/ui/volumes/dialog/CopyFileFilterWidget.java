/*
 * Shows one filter row (attribute list, operator list, value box and remove icon) and turns the
 * current selection into a Filter on demand. getFilter builds the Filter from the selected enum
 * names and the trimmed text. validate calls getFilter and returns the first problem it finds as a
 * ValidationResult. Clicks on the remove icon reach observers through addRemoveClickObserver, and
 * the owner removes the row.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Filter;

/**
 * One file filter of a copy or move job: file attribute, operator and value. Names compare with
 * equal, not equal or matches (a pattern); sizes (bytes) and modification times with equal, not
 * equal, less than or greater than.
 */
public class CopyFileFilterWidget extends Composite implements RemovableScopeWidget {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Enter a value for each filter.")
        String missingValue();

        @DefaultMessage("A file size is a number of bytes.")
        String invalidSize();

        @DefaultMessage("The operator \"{0}\" does not apply to \"{1}\".")
        String invalidOperator(String operator, String type);
    }

    private final ListBoxExtended typeBox = new ListBoxExtended();
    private final ListBoxExtended operatorBox = new ListBoxExtended();
    private final TextBox valueField = new TextBox();
    private final DeleteLabel removeLabel = new DeleteLabel();

    public CopyFileFilterWidget() {
        // Each item shows the lower-cased enum name passed through replaceUnderscoresBySpace and
        // stores the exact enum name as its value. getFilter hands that stored value to valueOf,
        // which throws if it is not an exact enum name.
        for (Filter.Type type : Filter.Type.values()) {
            typeBox.addItem(Tools.replaceUnderscoresBySpace(type.name().toLowerCase()), type.name());
        }
        for (Filter.Operator operator : Filter.Operator.values()) {
            operatorBox.addItem(Tools.replaceUnderscoresBySpace(operator.name().toLowerCase()), operator.name());
        }
        typeBox.addStyleName(APPStyle.getCss().formBoxListBox());
        operatorBox.addStyleName(APPStyle.getCss().formBoxListBox());
        valueField.addStyleName(APPStyle.getCss().inputField());
        initWidget(new EntryRow.Builder().addWidget(typeBox, 140, 8, 0).addWidget(operatorBox, 130, 8, 0)
                .addWidget(valueField, 200, 8, 0).addWidget(removeLabel, 16, 0, 0).build());
    }

    public Filter getFilter() {
        // The value is trimmed here, so "  12 " becomes "12" before validate checks it.
        return new Filter.Builder().type(Filter.Type.valueOf(typeBox.getSelectedValueAsString()))
                .operator(Filter.Operator.valueOf(operatorBox.getSelectedValueAsString()))
                .value(valueField.getText().trim()).build();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty value, then an operator
     * that does not fit the type, then a size that is not numeric.
     */
    public ValidationResult validate() {
        Filter filter = getFilter();
        if (filter.getValue().isEmpty()) {
            return ValidationResult.createInvalid(MESSAGES.missingValue());
        }
        boolean byName = filter.getType() == Filter.Type.FILE_NAME;
        boolean ordering = filter.getOperator() == Filter.Operator.LESS_THAN
                || filter.getOperator() == Filter.Operator.GREATER_THAN;
        // Names refuse the ordering operators, and every other type refuses MATCHES. For example,
        // FILE_NAME with LESS_THAN fails, FILE_SIZE with MATCHES fails, and FILE_SIZE with
        // GREATER_THAN goes on to the size check.
        if (byName ? ordering : filter.getOperator() == Filter.Operator.MATCHES) {
            return ValidationResult.createInvalid(MESSAGES.invalidOperator(
                    operatorBox.getSelectedItemText(), typeBox.getSelectedItemText()));
        }
        // matches requires the whole value to be digits: "1024" passes, while "1k", "-5" and "1.5"
        // fail. Only FILE_SIZE is checked here, so other types that are not names accept any text
        // that is not empty.
        if (filter.getType() == Filter.Type.FILE_SIZE && !filter.getValue().matches("\\d+")) {
            return ValidationResult.createInvalid(MESSAGES.invalidSize());
        }
        return ValidationResult.createValid();
    }

    /**
     * Only reports the click; the widget does not remove itself.
     */
    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return removeLabel.registerObserver(observer);
    }

    @Override
    public void showOperator(boolean show) {
        // filters are always joined by "and"; no operator is shown
    }

    @Override
    public void setOperatorValue(String operator) {
        // see showOperator
    }
}
