/*
 * Wraps a single text box that turns its content into an EffectivePolicyQuery when Enter is
 * pressed. It passes the result, possibly null, to every observer registered through
 * addEffectivePolicyQuery. setQuery writes a query back into the box in its text form and sends
 * nothing, so the box can mirror a query set elsewhere without echoing it.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Text box for the effective policy query ("V_ID:uuid" or "T_ID:uuid"). Enter sends the query;
 * an empty or unreadable text sends null, which ends the query.
 */
public class EffectivePolicyQueryWidget extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Effective policies, e.g. V_ID:<volume uuid> or T_ID:<tenant id>")
        String placeholder();
    }

    private final Observable<EffectivePolicyQuery> queryObservable = Observable.createObservable();
    private final TextBox queryBox = new TextBox();

    public EffectivePolicyQueryWidget() {
        queryBox.addStyleName(APPStyle.getCss().inputField());
        queryBox.getElement().setPropertyString("placeholder", MESSAGES.placeholder());
        queryBox.setWidth("360px");
        queryBox.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                // Only Enter sends anything; other keys just edit the text.
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    // parse returns null for empty text, an unknown prefix or a missing id, and
                    // that null tells observers to end the query. For example, " v_id: abc " gives
                    // prefix V_ID with id "abc", while "abc" gives null.
                    queryObservable.notifyObservers(EffectivePolicyQuery.parse(queryBox.getValue()));
                }
            }
        });
        initWidget(queryBox);
    }

    public HandlerRegistration addEffectivePolicyQuery(Observer<EffectivePolicyQuery> observer) {
        return queryObservable.registerObserver(observer);
    }

    public void setQuery(EffectivePolicyQuery query) {
        // A null query empties the box.
        queryBox.setValue(query == null ? "" : query.toString());
    }
}
