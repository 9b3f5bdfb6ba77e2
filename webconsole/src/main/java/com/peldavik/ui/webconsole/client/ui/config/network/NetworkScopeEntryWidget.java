/*
 * Edits one network as trimmed text in a box, with a remove button that notifies registered
 * observers; the owning list decides what removal does. validate checks the text as IPv4 or IPv6
 * CIDR and toggles the error style. Operator calls are accepted and ignored.
 */
package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;

/**
 * One network in CIDR notation, with a remove button.
 */
public class NetworkScopeEntryWidget extends Composite implements RemovableScopeWidget {

    private final Observable<Void> removeObservable = Observable.createObservable();
    private final TextBox networkField = new TextBox();
    private final Button removeButton = new Button();

    public NetworkScopeEntryWidget(String networkInCidr, boolean readOnly) {
        // The public form shows the remove button exactly when the field is editable.
        this(networkInCidr, readOnly, !readOnly);
    }

    NetworkScopeEntryWidget(String networkInCidr, boolean readOnly, boolean removable) {
        FlowPanel panel = new FlowPanel();
        networkField.addStyleName(APPStyle.getCss().inputField());
        // Null shows as an empty field, which fails validate until it is filled.
        networkField.setText(networkInCidr == null ? "" : networkInCidr);
        networkField.setEnabled(!readOnly);
        panel.add(networkField);
        removeButton.setHTML("&#x2715;");
        removeButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
        // Hidden rather than left out, so the button keeps its place in the panel and its handler.
        removeButton.setVisible(removable);
        removeButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Observers get null, because the event carries no value.
                removeObservable.notifyObservers(null);
            }
        });
        panel.add(removeButton);
        initWidget(panel);
    }

    public String getNetworkInCIDR() {
        // Trimmed, so surrounding spaces neither fail validation nor count as a change.
        return networkField.getText().trim();
    }

    /**
     * Marks the field when it holds no network in CIDR notation (IPv4 or IPv6 address/prefix).
     */
    boolean validate() {
        boolean valid = isCidr(getNetworkInCIDR());
        networkField.setStyleName(APPStyle.getCss().labelError(), !valid);
        return valid;
    }

    static boolean isCidr(String value) {
        return value.matches("(([01]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])\\.){3}([01]?[0-9]{1,2}|2[0-4][0-9]|25[0-5])/([0-2]?[0-9]|3[0-2])") || value.matches("[0-9a-fA-F:]*:[0-9a-fA-F:.]*/[0-9]{1,3}");
    }

    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return removeObservable.registerObserver(observer);
    }

    @Override
    public void showOperator(boolean show) { }

    @Override
    public void setOperatorValue(String operator) { }
}
