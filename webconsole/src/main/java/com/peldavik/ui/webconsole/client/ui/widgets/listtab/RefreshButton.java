/*
 * Shows a clickable refresh glyph that tells observers to refresh and passes true. setLoading
 * swaps the glyph for the shared spinner markup and back again, on the same widget.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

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
 * Refresh icon; a click asks the observers for a forced refresh (true). While loading it shows a
 * spinner.
 */
public class RefreshButton extends Composite {

    private static final String REFRESH_ICON = "\u21BB";

    private final Observable<Boolean> refreshObservable = Observable.createObservable();
    private final HTML icon = new HTML(REFRESH_ICON);

    public RefreshButton() {
        icon.addStyleName(APPStyle.getCss().labelAsIcon());
        // The handler sits on the HTML widget itself, so clicks made while the spinner is shown
        // still notify the observers.
        icon.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                refreshObservable.notifyObservers(true);
            }
        });
        initWidget(icon);
    }

    public HandlerRegistration addRefreshObserver(Observer<Boolean> observer) {
        return refreshObservable.registerObserver(observer);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // The spinner is set as HTML markup, while the glyph is restored with setText, which
            // replaces that markup with plain text.
            icon.setHTML(SharedIcons.SPINNER);
        } else {
            icon.setText(REFRESH_ICON);
        }
    }
}
