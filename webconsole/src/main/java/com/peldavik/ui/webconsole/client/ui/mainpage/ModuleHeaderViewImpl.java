/*
 * Shows the current module's name in a styled label that stays hidden until a non-empty title
 * arrives.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.google.common.base.Strings;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import javax.inject.Inject;

public class ModuleHeaderViewImpl extends Composite implements ModuleHeaderView {

    private final Label titleLabel = new Label();

    @Inject
    public ModuleHeaderViewImpl() {
        titleLabel.addStyleName(APPStyle.getCss().contentBoxHeader());
        titleLabel.addStyleName(APPStyle.getCss().label14_24_M());
        titleLabel.setVisible(false);
        initWidget(titleLabel);
    }

    @Override
    public void setModuleTitle(String title) {
        // nullToEmpty keeps the label text defined for null input, while visibility follows
        // whether the title had any content.
        titleLabel.setText(Strings.nullToEmpty(title));
        titleLabel.setVisible(!Strings.isNullOrEmpty(title));
    }
}
