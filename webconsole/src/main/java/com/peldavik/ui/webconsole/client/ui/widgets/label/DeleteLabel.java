/*
 * Shows the shared close icon as a clickable HTML widget and forwards each click to the observers
 * added through registerObserver. The event carries no data.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.label;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedIcons;

/**
 * A delete (cross) icon; a click is sent to the observers.
 */
public class DeleteLabel extends Composite {

    private final Observable<Void> clickObservable = Observable.createObservable();

    public DeleteLabel() {
        HTML icon = new HTML(SharedIcons.CLOSE);
        icon.addStyleName(APPStyle.getCss().labelAsIcon());
        icon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The observable is typed Void, so the value passed is null; observers learn only
                // that a click happened.
                clickObservable.notifyObservers(null);
            }
        });
        initWidget(icon);
    }

    /**
     * The returned registration lets the caller stop listening.
     */
    public HandlerRegistration registerObserver(Observer<Void> observer) {
        return clickObservable.registerObserver(observer);
    }
}
