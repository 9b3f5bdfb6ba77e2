package com.peldavik.ui.webconsole.client.ui.widgets.textbox;

import com.google.gwt.user.client.ui.PasswordTextBox;

/**
 * Password box that tells the browser whether it may fill in a stored password.
 */
public class PasswordTextBoxExtended extends PasswordTextBox {

    public PasswordTextBoxExtended(boolean autoComplete) {
        getElement().setAttribute("autocomplete", autoComplete ? "current-password" : "off");
    }
}
