/*
 * Builds a three-cell row: a checkbox, an ExpandPlusButton and an empty slot for an action widget.
 * User changes to the checkbox go out through selectBoxObservable. Expand-button observers are
 * registered directly on the button, so the button alone decides what it reports. Setter methods
 * let owners such as Group push state into the controls, including a three-way selection in which
 * PARTIAL shows the browser's indeterminate mark.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.ExpandPlusButton;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * Controls at the start of a list row or header: a selection box, an expand button and a slot for
 * an action widget (e.g. a context menu). User changes go to the observers.
 */
public class OptionsBox extends Composite {

    private final Observable<Boolean> selectBoxObservable = Observable.createObservable();
    private final CheckBox selectBox = new CheckBox();
    private final ExpandPlusButton expandButton;
    private final SimplePanel actionSlot = new SimplePanel();

    public OptionsBox() {
        // Uses the TOGGLE kind of expand button when no kind is given.
        this(ExpandPlusButton.Extention.TOGGLE);
    }

    public OptionsBox(ExpandPlusButton.Extention extention) {
        expandButton = new ExpandPlusButton(extention);
        // ValueChangeEvent fires on user clicks. setSelectionBoxValue uses setValue without
        // firing, so values set in code never reach these observers.
        selectBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                selectBoxObservable.notifyObservers(event.getValue());
            }
        });
        FlexTableExtended table = new FlexTableExtended(0);
        table.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        table.setWidget(0, 0, selectBox);
        table.setWidget(0, 1, expandButton);
        table.setWidget(0, 2, actionSlot);
        initWidget(table);
    }

    public HandlerRegistration addSelectBoxObserver(Observer<Boolean> observer) {
        return selectBoxObservable.registerObserver(observer);
    }

    public HandlerRegistration addExpandButtonValueObserver(Observer<Boolean> observer) {
        // Nothing is relayed here, so which values arrive, and when, depends only on
        // ExpandPlusButton.
        return expandButton.addValueObserver(observer);
    }

    /**
     * PARTIAL shows the box as indeterminate.
     */
    public void setSelectionBoxValue(CheckboxState state) {
        // Example: PARTIAL gives checked false and indeterminate true, CHECKED gives true and
        // false, and any other state gives false and false.
        selectBox.setValue(state == CheckboxState.CHECKED);
        // The first child element of the CheckBox is taken to be its input. indeterminate exists
        // only as a DOM property, so it is set with setPropertyBoolean and not as an attribute.
        selectBox.getElement().getFirstChildElement().setPropertyBoolean("indeterminate", state == CheckboxState.PARTIAL);
    }

    public void setExpandButtonValue(boolean expanded) {
        expandButton.setValue(expanded);
    }

    public void enableSelectionBox(boolean enabled) {
        selectBox.setEnabled(enabled);
    }

    public void enableExpandButton(boolean enabled) {
        expandButton.setEnabled(enabled);
    }

    /**
     * Acts as a click on the expand button.
     */
    public void fireClickExpandButton() {
        expandButton.fireClick();
    }

    public void setActionWidget(Widget widget) {
        // A SimplePanel holds one widget, so a new one replaces the one set before.
        actionSlot.setWidget(widget);
    }

    public void setActionWidgetVisible(boolean visible) {
        // Hides the slot but keeps its widget, so it can be shown again without being set again.
        actionSlot.setVisible(visible);
    }
}
