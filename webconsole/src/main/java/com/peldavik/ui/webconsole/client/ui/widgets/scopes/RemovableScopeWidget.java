package com.peldavik.ui.webconsole.client.ui.widgets.scopes;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;

/**
 * An entry of a ScopesContainer cell that the user can remove. Entries after the first of a cell
 * can show the operator that joins them to the entry before.
 */
public interface RemovableScopeWidget extends IsWidget {

    /**
     * The observers are told when the user clicks the entry's remove control.
     */
    HandlerRegistration addRemoveClickObserver(Observer<Void> observer);

    void showOperator(boolean show);

    void setOperatorValue(String operator);
}
