/*
 * Abstract layout for configuration pages: subclasses add their entries through
 * addConfigContainerEntry and implement validation, saving and discarding, while the base class
 * owns the Save and Discard buttons and routes their clicks. Save reaches saveConfiguration only
 * when isValid returns true; Discard calls discardChanges without a check. Subclasses may hide the
 * button row or disable Save, and clear enables Save again.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;

/**
 * Base of the configuration pages: the page's entries above a Save and a Discard button. Save
 * saves when isValid() holds; Discard drops the edits.
 */
public abstract class ConfigurationForm extends Composite {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Discard")
        String discard();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Entries go here instead of into the outer container, so entries added at any time stay above
     * the buttons.
     */
    private final FlowPanel configContainer = new FlowPanel();
    private final FlowPanel buttons = new FlowPanel();
    private final Button saveButton = new Button(SharedMessages.MESSAGES.save());
    private final Button discardButton = new Button(MESSAGES.discard());

    public ConfigurationForm() {
        FlowPanel container = new FlowPanel();
        container.addStyleName(APPStyle.getCss().configurationContainer());
        // Added before the button row, which fixes the order: entries above, buttons below.
        container.add(configContainer);
        saveButton.addStyleName(APPStyle.getCss().primaryButton());
        saveButton.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        saveButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // When isValid is false nothing happens here and no message is shown, so any
                // feedback must come from the subclass's isValid.
                if (isValid()) {
                    saveConfiguration();
                }
            }
        });
        discardButton.addStyleName(APPStyle.getCss().secondaryButton());
        discardButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                discardChanges();
            }
        });
        buttons.addStyleName(APPStyle.getCss().buttonsContainer());
        buttons.add(saveButton);
        buttons.add(discardButton);
        container.add(buttons);
        initWidget(container);
    }

    /**
     * Called on every Save click before saving.
     */
    protected abstract boolean isValid();

    protected abstract void saveConfiguration();

    protected abstract void discardChanges();

    protected void addConfigContainerEntry(Widget entry) {
        configContainer.add(entry);
    }

    /**
     * Returns the buttons to their start state: Save enabled. The entries stay.
     */
    public void clear() {
        // Only Save is affected. A button row hidden by setButtonsVisible stays hidden.
        saveButton.setEnabled(true);
    }

    protected void setButtonsVisible(boolean visible) {
        // Hides or shows the whole row, Save and Discard together.
        buttons.setVisible(visible);
    }

    protected void setSaveButtonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }
}
