package com.peldavik.ui.webconsole.client.ui.rules;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * Input of one parameter of an alert rule; the value travels as text.
 */
public interface RuleParameter extends IsWidget {

    boolean hasValue();

    void setValue(String valueAsString);

    String getValueAsString();

    void setEnabled(boolean enabled);
}
