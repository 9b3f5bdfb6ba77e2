package com.peldavik.ui.webconsole.client.ui.setupwizard;

import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Frame of the setup wizard: the content panel, in which the activity manager shows the wizard.
 */
@Singleton
public class SetupWizardContainerWidget extends Composite {

    private final SimplePanel contentsPanel = new SimplePanel();

    @Inject
    public SetupWizardContainerWidget() {
        contentsPanel.addStyleName(APPStyle.getCss().container());
        initWidget(contentsPanel);
    }

    public AcceptsOneWidget getContentsPanel() {
        return contentsPanel;
    }
}
