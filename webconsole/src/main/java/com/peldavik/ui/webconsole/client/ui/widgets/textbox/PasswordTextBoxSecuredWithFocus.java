/*
 * Text box for a secret whose input type switches between password while unfocused and text while
 * focused, so the value shows in clear only while it is being edited. The new-password
 * autocomplete value marks the field as a new password rather than one the browser should fill in.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.textbox;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.user.client.ui.TextBox;

/**
 * Text box for a secret: the text is masked, and shown in clear only while the box has the focus.
 */
public class PasswordTextBoxSecuredWithFocus extends TextBox {

    public PasswordTextBoxSecuredWithFocus() {
        setMasked(true);
        getElement().setAttribute("autocomplete", "new-password");
        addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                setMasked(false);
            }
        });
        addBlurHandler(new BlurHandler() {
            @Override
            public void onBlur(BlurEvent event) {
                setMasked(true);
            }
        });
    }

    /**
     * Changes the type attribute of the underlying input element, so the typed value stays in
     * place across the switch.
     */
    private void setMasked(boolean masked) {
        getElement().setAttribute("type", masked ? "password" : "text");
    }
}
