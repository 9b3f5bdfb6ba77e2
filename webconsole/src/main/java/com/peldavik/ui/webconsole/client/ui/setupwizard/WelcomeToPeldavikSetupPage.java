/*
 * Welcome screen with a title, a text and a start button. A click on the button notifies the start
 * observers with null, and what follows is up to them. The page sends nothing else and holds no
 * other state.
 */
package com.peldavik.ui.webconsole.client.ui.setupwizard;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Welcome page shown when the cluster has no users yet; its start button starts the wizard.
 */
public class WelcomeToPeldavikSetupPage extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> startObservable = Observable.createObservable();

    /**
     * Uses the same container, label and button styles as the wizard form, so both screens look
     * alike.
     */
    public WelcomeToPeldavikSetupPage() {
        FlowPanel panel = new FlowPanel();
        panel.addStyleName(APPStyle.getCss().loginContainer());
        Label title = new Label(MESSAGES.title());
        title.addStyleName(APPStyle.getCss().formBoxTitle());
        panel.add(title);
        Label text = new Label(MESSAGES.text());
        text.addStyleName(APPStyle.getCss().label14_21_R());
        panel.add(text);
        Button startButton = new Button(MESSAGES.start());
        startButton.addStyleName(APPStyle.getCss().primaryButton());
        startButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Void has no instances, so null is the only value there is to send.
                startObservable.notifyObservers(null);
            }
        });
        panel.add(startButton);
        initWidget(panel);
    }

    /**
     * Returns the registration, through which the observer can be removed again.
     */
    public HandlerRegistration addStartObserver(Observer<Void> observer) {
        return startObservable.registerObserver(observer);
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Welcome")
        String title();

        @DefaultMessage("The cluster has no users yet. Create the first super user to log in.")
        String text();

        @DefaultMessage("Start")
        String start();
    }
}
