/*
 * Keeps a list group's id and expanded flag, and connects the controls in its own OptionsBox to
 * outside listeners. Selection-box changes are passed on to groupSelectedObservable. Expand-button
 * changes first update groupExpanded and then go to expandGroupPanelObservable. setGroupExpanded
 * and setGroupSelected push state the other way, from code into the box. Callers subscribe through
 * the add...Observer methods, each of which returns a registration that removes the listener.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.IdAndValue;

import javax.annotation.Nullable;

/**
 * Header of a group in a grouped list. It holds the group's id and expansion state; a subclass
 * shows them (e.g. in an OptionsBox, see getOptionsBox) and tells the user's actions through the
 * protected observables.
 */
public abstract class Group extends Composite {

    /**
     * Carries each new expand value only after groupExpanded has been updated, so listeners that
     * call isGroupExpanded already see the new value.
     */
    protected final Observable<Boolean> expandGroupPanelObservable = Observable.createObservable();
    protected final Observable<Boolean> groupSelectedObservable = Observable.createObservable();
    protected final Observable<Boolean> menuOpenObservable = Observable.createObservable();
    /**
     * Menu actions arrive as an IdAndValue of a MenuKey. Nothing in this class notifies this
     * observable or menuOpenObservable, so their events come only from code that calls them
     * directly.
     */
    protected final Observable<IdAndValue<MenuKey>> groupMenuActionObservable = Observable.createObservable();

    private final String groupId;
    private final boolean defaultGroupExpanded;
    private final OptionsBox optionsBox = new OptionsBox();
    /**
     * Starts at the default and changes afterwards only through the expand-button observer or
     * through setGroupExpanded.
     */
    private boolean groupExpanded;

    protected Group(String groupId, boolean defaultGroupExpanded) {
        this.groupId = groupId;
        this.defaultGroupExpanded = defaultGroupExpanded;
        this.groupExpanded = defaultGroupExpanded;
        // Set before the observers below are registered, so this starting value reaches the button
        // without being passed on to this group's listeners.
        optionsBox.setExpandButtonValue(defaultGroupExpanded);
        optionsBox.addSelectBoxObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean selected) {
                groupSelectedObservable.notifyObservers(selected);
            }
        });
        optionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean expanded) {
                // Updated before notifying, so the flag and the event never disagree while
                // listeners run.
                groupExpanded = expanded;
                expandGroupPanelObservable.notifyObservers(expanded);
            }
        });
    }

    /**
     * The select box and expand button of this group, for the subclass to place.
     */
    protected OptionsBox getOptionsBox() {
        return optionsBox;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isDefaultGroupExpanded() {
        return defaultGroupExpanded;
    }

    public boolean isGroupExpanded() {
        return groupExpanded;
    }

    /**
     * @param expanded null goes back to the default state
     */
    public void setGroupExpanded(@Nullable Boolean expanded) {
        // Example: with a default of true, null gives true and false gives false. No observer is
        // notified here; only the button is updated.
        groupExpanded = expanded == null ? defaultGroupExpanded : expanded;
        optionsBox.setExpandButtonValue(groupExpanded);
    }

    public void setGroupSelected(CheckboxState state) {
        // GWT's CheckBox.setValue without fireEvents raises no ValueChangeEvent, so this change
        // does not reach groupSelectedObservable.
        optionsBox.setSelectionBoxValue(state);
    }

    public HandlerRegistration addExpandGroupPanelObserver(Observer<Boolean> observer) {
        return expandGroupPanelObservable.registerObserver(observer);
    }

    public HandlerRegistration addGroupSelectedObserver(Observer<Boolean> observer) {
        return groupSelectedObservable.registerObserver(observer);
    }

    public HandlerRegistration addGroupMenuActionObserver(Observer<IdAndValue<MenuKey>> observer) {
        return groupMenuActionObservable.registerObserver(observer);
    }

    public HandlerRegistration addMenuOpenObserver(Observer<Boolean> observer) {
        return menuOpenObservable.registerObserver(observer);
    }
}
