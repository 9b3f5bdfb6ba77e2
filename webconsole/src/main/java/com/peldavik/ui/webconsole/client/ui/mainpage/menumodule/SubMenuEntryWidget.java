/*
 * Makes a styled Label clickable, and each click notifies the click observers with null. Unlike
 * MenuEntryWidget it has no disabled state, so every click is passed on. setActive marks the entry
 * by font weight alone.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Clickable entry of a submenu.
 */
public class SubMenuEntryWidget extends Composite {

    private final Observable<Void> clickObservable = Observable.createObservable();
    private final Label label;

    public SubMenuEntryWidget(String text) {
        label = new Label(text);
        label.addStyleName(APPStyle.getCss().label14_21_R());
        label.addStyleName(APPStyle.getCss().clickableLabel());
        label.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // There is no disabled check here; each click reaches the observers.
                clickObservable.notifyObservers(null);
            }
        });
        initWidget(label);
    }

    public HandlerRegistration addClickObserver(Observer<Void> observer) {
        return clickObservable.registerObserver(observer);
    }

    /**
     * Only this label changes; making another entry active does not reset this one, so the caller
     * must clear the previous entry.
     */
    public void setActive(boolean active) {
        label.getElement().getStyle().setFontWeight(active ? Style.FontWeight.BOLD : Style.FontWeight.NORMAL);
    }
}
