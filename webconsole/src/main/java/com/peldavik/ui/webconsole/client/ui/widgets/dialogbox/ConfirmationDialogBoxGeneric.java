/*
 * Base class for dialogs that end in a yes or no choice: subclasses implement processYesClick and
 * processNoClick, which both the buttons and the Enter and Escape keys call. The footer holds, in
 * this order, any footer entries, the error line and the info line. The confirm button starts
 * without text; subclasses set its label through getConfirmButton.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.dialogbox;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;

import java.util.List;

/**
 * Dialog with a confirm and a deny button, an error line and an info line. Enter confirms (while
 * the confirm button is enabled), Escape denies.
 */
public abstract class ConfirmationDialogBoxGeneric extends DialogBoxGeneric {

    /**
     * Created without a label; subclasses set one.
     */
    private final Button confirmButton = new Button();
    private final Button denyButton = new Button(SharedMessages.MESSAGES.cancelButtonText());
    private final HTML errorMessage = new HTML();
    private final HTML infoMessage = new HTML();

    public ConfirmationDialogBoxGeneric() {
        errorMessage.addStyleName(APPStyle.getCss().labelError());
        infoMessage.addStyleName(APPStyle.getCss().label14_18_R());
        // The error line and the info line are added first, in this order. addFooterEntry inserts
        // in front of the error line, so these two lines always stay last.
        getFooter().add(errorMessage);
        getFooter().add(infoMessage);
        confirmButton.addStyleName(APPStyle.getCss().primaryButton());
        confirmButton.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
        confirmButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                processYesClick();
            }
        });
        denyButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                processNoClick();
            }
        });
        getButtons().add(confirmButton);
        getButtons().add(denyButton);
    }

    protected abstract void processYesClick();

    protected abstract void processNoClick();

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button getDenyButton() {
        return denyButton;
    }

    public DialogBoxEntry addDialogEntry(String label, Widget field, int labelWidthPx) {
        DialogBoxEntry entry = new DialogBoxEntry(label, field, labelWidthPx);
        addDialogEntry(entry);
        return entry;
    }

    public void removeDialogEntry(DialogBoxEntry entry) {
        getEntries().remove(entry);
    }

    /**
     * @param isFirst the first header of the dialog gets no top margin
     */
    public void addDialogHeader(String title, boolean isFirst) {
        Label header = new Label(title);
        header.addStyleName(APPStyle.getCss().tableBoxHeader());
        if (!isFirst) {
            header.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
        }
        addDialogEntry(header);
    }

    public void addDialogListEntry(List<DialogBoxListWidget.RowEntryData> row, boolean withSeparator) {
        addDialogEntry(new DialogBoxListWidget(row, withSeparator));
    }

    /**
     * The footer sits below the entries, above the error and info lines.
     */
    public void addFooterEntry(Widget widget) {
        // The index of the error line is where the new widget goes. For example, a footer [error,
        // info] gives index 0 and becomes [widget, error, info]; a second call gives [w1, w2,
        // error, info].
        getFooter().insert(widget, getFooter().getWidgetIndex(errorMessage));
    }

    /**
     * @param text empty clears the line
     */
    public void setErrorMessage(String text) {
        // Set as text, so markup is not interpreted here, unlike the info line, which takes HTML.
        errorMessage.setText(text);
    }

    /**
     * @param asWarning shows the message in a warning box
     */
    public void setInfoMessage(String html, boolean asWarning) {
        // An empty html clears the line even when asWarning is true, instead of showing an empty
        // warning box.
        infoMessage.setHTML(asWarning && !html.isEmpty() ? createWarningMessage(null, html, null) : html);
    }

    @Override
    protected void onEnterKey() {
        // A subclass that disables or hides the confirm button therefore blocks Enter too. Escape
        // has no such check and always denies.
        if (confirmButton.isEnabled() && confirmButton.isVisible()) {
            processYesClick();
        }
    }

    @Override
    protected void onEscapeKey() {
        processNoClick();
    }
}
