package com.peldavik.ui.webconsole.client.ui.widgets.dialogbox;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;

import javax.annotation.Nullable;

/**
 * Base of the console's dialogs: a caption, an optional message, the entries, a footer and the
 * buttons row. Enter and Escape go to the dialog unless a child field claims them through
 * hasKeyEventConsumer.
 */
public abstract class DialogBoxGeneric extends DialogBox {

    private final FlowPanel root = new FlowPanel();
    private final HTML dialogMessage = new HTML();
    private final FlowPanel entries = new FlowPanel();
    private final FlowPanel footer = new FlowPanel();
    private final FlowPanel buttons = new FlowPanel();

    protected DialogBoxGeneric() {
        super(false, true);
        setGlassEnabled(true);
        dialogMessage.setVisible(false);
        dialogMessage.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        buttons.addStyleName(APPStyle.getCss().buttonsContainer());
        root.addStyleName(APPStyle.getCss().container());
        root.add(dialogMessage);
        root.add(entries);
        root.add(footer);
        root.add(buttons);
        setWidget(root);
        // A dialog shows itself once the constructors of its subclasses have filled it.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                showCentered();
            }
        });
    }

    /**
     * HTML of a warning box: an optional bold title above the message, with an optional element id.
     */
    public static String createWarningMessage(@Nullable String title, String message, @Nullable String id) {
        return createMessage(title, message, id, APPStyle.getCss().yellow());
    }

    public static String createDangerMessage(String title, String message, @Nullable String id) {
        return createMessage(title, message, id, APPStyle.getCss().red());
    }

    private static String createMessage(@Nullable String title, String message, @Nullable String id, String color) {
        StringBuilder html = new StringBuilder("<div class='").append(APPStyle.getCss().dialogBoxPolicyFlash())
                .append("' style='border-left-color:").append(color).append("'");
        if (id != null && !id.isEmpty()) {
            html.append(" id='").append(SafeHtmlUtils.htmlEscape(id)).append("'");
        }
        html.append(">");
        if (title != null && !title.isEmpty()) {
            html.append("<b>").append(title).append("</b><br>");
        }
        return html.append(message).append("</div>").toString();
    }

    /**
     * @param html shown above the entries; empty hides it
     */
    public void setDialogMessage(String html) {
        dialogMessage.setHTML(html);
        dialogMessage.setVisible(html != null && !html.isEmpty());
    }

    public void setDialogBoxMaxWidthInPx(int px) {
        root.getElement().getStyle().setProperty("maxWidth", px + "px");
    }

    public void addDialogEntry(Widget widget) {
        entries.add(widget);
    }

    protected FlowPanel getEntries() {
        return entries;
    }

    protected FlowPanel getFooter() {
        return footer;
    }

    protected FlowPanel getButtons() {
        return buttons;
    }

    public void showCentered() {
        center();
    }

    /**
     * @return true when a child field handles the key, so the dialog leaves it alone
     */
    protected abstract boolean hasKeyEventConsumer(int keyCode);

    protected abstract void onEnterKey();

    protected abstract void onEscapeKey();

    @Override
    protected void onPreviewNativeEvent(Event.NativePreviewEvent event) {
        super.onPreviewNativeEvent(event);
        NativeEvent nativeEvent = event.getNativeEvent();
        if (event.getTypeInt() != Event.ONKEYDOWN || hasKeyEventConsumer(nativeEvent.getKeyCode())) {
            return;
        }
        if (nativeEvent.getKeyCode() == KeyCodes.KEY_ENTER) {
            onEnterKey();
        } else if (nativeEvent.getKeyCode() == KeyCodes.KEY_ESCAPE) {
            onEscapeKey();
        }
    }
}
