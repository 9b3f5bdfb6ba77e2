package com.peldavik.ui.webconsole.client.ui.policies.widgets;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;

/**
 * Base of the widgets that edit one policy. The constructor builds the widget through
 * createPolicyWidget, before the fields of the subclass are initialized: fields set there must
 * have no initializer.
 */
public abstract class PolicyWidget extends Composite {

    /**
     * BLOCK: a titled block with its own delete label; INLINE: a row inside another widget.
     */
    public enum PolicyWidgetStyle {
        BLOCK, INLINE
    }

    protected UserPrivileges userPrivileges;

    public PolicyWidget() {
        this(PolicyWidgetStyle.BLOCK, null);
    }

    public PolicyWidget(PolicyWidgetStyle style, UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        initWidget(createPolicyWidget(style));
    }

    public abstract HandlerRegistration addRemoveClickObserver(Observer<Void> observer);

    public abstract void setDefaults();

    public abstract void showOperator(boolean show);

    public abstract void setOperatorValue(String operator);

    protected abstract Widget createPolicyWidget(PolicyWidgetStyle style);
}
