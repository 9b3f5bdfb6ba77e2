package com.peldavik.ui.webconsole.client.ui.widgets.listbox;

import com.google.gwt.user.client.ui.ListBox;

/**
 * ListBox that selects and reads its items by value.
 */
public class ListBoxExtended extends ListBox {

    public ListBoxExtended() {
    }

    /**
     * @return the value of the selected item, or null when none is selected
     */
    public String getSelectedValueAsString() {
        int index = getSelectedIndex();
        return index < 0 ? null : getValue(index);
    }

    /**
     * Selects the first item with the value; a value not in the list leaves the selection.
     */
    public void setSelectedValue(String value) {
        for (int index = 0; index < getItemCount(); index++) {
            if (getValue(index).equals(value)) {
                setSelectedIndex(index);
                return;
            }
        }
    }
}
