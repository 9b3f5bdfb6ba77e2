package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.gwt.user.client.ui.IntegerBox;

/**
 * IntegerBox of the console's input fields.
 */
public class IntegerBoxExtended extends IntegerBox {
}
