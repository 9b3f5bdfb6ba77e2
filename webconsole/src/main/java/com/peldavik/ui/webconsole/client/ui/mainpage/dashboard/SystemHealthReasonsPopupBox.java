/*
 * Shows a modal single-button dialog that lists health reasons, one label per string in list
 * order. The dialog and every label share the 800 px width limit, and the button, whose text comes
 * from the shared close message, hides the dialog. An empty list gives a dialog with only the
 * title and the button.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OneButtonDialogBoxGeneric;

import java.util.List;

public class SystemHealthReasonsPopupBox extends OneButtonDialogBoxGeneric {
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();
    /**
     * Serves both as the dialog's maximum width and as each entry's fixed width, so entries span
     * the dialog.
     */
    private static final int MAX_WIDTH_PX = 800;

    static {
        CSS.ensureInjected();
    }

    /**
     * Configures the base dialog before adding content, then places all entries in one panel that
     * is added as a single dialog entry.
     */
    public SystemHealthReasonsPopupBox(List<String> healtReasons) {
        super();
        super.setModal(true);
        super.setText(MESSAGES.title());
        super.getButton().setText(SharedMessages.MESSAGES.close());
        super.setDialogBoxMaxWidthInPx(MAX_WIDTH_PX);

        FlowPanel dialogPanel = new FlowPanel();
        for (String reason : healtReasons) {
            Label reasonLabel = new Label(reason);
            reasonLabel.addStyleName(APPStyle.getCss().label14_16_R());
            reasonLabel.addStyleName(CSS.entry());
            reasonLabel.getElement().getStyle().setWidth(MAX_WIDTH_PX, Unit.PX);

            // The vertical gap between entries uses the shared spacing for config-entry rows.
            reasonLabel.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Unit.PX);
            dialogPanel.add(reasonLabel);
        }
        super.addDialogEntry(dialogPanel);
    }

    @Override
    protected void processOnClick() {
        // Closing the dialog is the button's only action.
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Returns false for every key code, so no key is reported as consumed.
        return false;
    }

    /**
     * Holds the title message used by the constructor.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Reasons for degraded fault-tolerance")
        @Description("Title for the popup box")
        String title();
    }

    public interface Resources extends ClientBundle {
        @Source("css/SystemHealthReasonsPopupBox.css")
        Css css();

        public interface Css extends CssResource {
            String entry();
        }
    }
}
