package com.peldavik.ui.webconsole.client;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

/**
 * Branding shown above the login form: the vendor's logo, drawn by the logo style.
 */
public class VendorPanel extends Composite {

    public VendorPanel() {
        SimplePanel logo = new SimplePanel();
        logo.addStyleName(APPStyle.getCss().logo());
        logo.addStyleName(APPStyle.getCss().loginLogoTitle());
        initWidget(logo);
    }
}
