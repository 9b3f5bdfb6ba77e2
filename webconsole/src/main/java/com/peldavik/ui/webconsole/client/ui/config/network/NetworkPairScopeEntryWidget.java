/*
 * Edits one network pair as two single-network fields that share one remove action. The first
 * field is built without a remove button, and the second with one unless read-only, so observers
 * registered on the pair are attached to that second button. Operator calls are accepted and
 * ignored.
 */
package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.shared.configs.NetworkPair;

/**
 * A pair of networks in CIDR notation, with a remove button.
 */
public class NetworkPairScopeEntryWidget extends Composite implements RemovableScopeWidget {

    private final NetworkScopeEntryWidget first;
    private final NetworkScopeEntryWidget second;

    public NetworkPairScopeEntryWidget(NetworkPair pair, boolean readOnly) {
        FlowPanel panel = new FlowPanel();
        // A null pair, as the add button passes, starts with two empty fields.
        first = new NetworkScopeEntryWidget(pair == null ? "" : pair.getFirstNetwork(), readOnly, false);
        second = new NetworkScopeEntryWidget(pair == null ? "" : pair.getSecondNetwork(), readOnly);
        panel.add(first);
        panel.add(new Label("\u2194"));
        panel.add(second);
        initWidget(panel);
    }

    public NetworkPair getNetworkPair() {
        return new NetworkPair.Builder()
                .firstNetwork(first.getNetworkInCIDR())
                .secondNetwork(second.getNetworkInCIDR())
                .build();
    }

    boolean validate() {
        // The single & checks and marks both fields, not only the first.
        return first.validate() & second.validate();
    }

    /**
     * The remove button of the second network removes the pair.
     */
    @Override
    public HandlerRegistration addRemoveClickObserver(Observer<Void> observer) {
        return second.addRemoveClickObserver(observer);
    }

    @Override
    public void showOperator(boolean show) { }

    @Override
    public void setOperatorValue(String operator) { }
}
