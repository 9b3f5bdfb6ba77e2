/*
 * A message line with a severity icon at its left, built as a two-row table: row 0 holds the icon
 * and the message text, row 1 holds an explaining text under the message that stays hidden until
 * non-empty text is set.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.shared;

import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedIcons;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * A message with a severity icon, and an optional explaining text below it.
 */
public class SeverityMessage extends Composite {

    public enum Level {
        WARNING, DANGER
    }

    private final Label message;
    private final Label explainingMessage = new Label();

    public SeverityMessage(String text, Level level) {
        FlexTableExtended table = new FlexTableExtended(0);
        // DANGER gets the warning-square icon in red; WARNING gets the info-square icon in yellow.
        SafeHtml icon = level == Level.DANGER ? SharedIcons.WARNING_SQUARE_ICON : SharedIcons.INFO_SQUARE_ICON;
        HTML iconHtml = new HTML(icon);
        iconHtml.getElement().getStyle().setColor(level == Level.DANGER ? APPStyle.getCss().red() : APPStyle.getCss().yellow());
        table.setWidget(0, 0, iconHtml);
        // Keeps the icon at the top of its cell, so it stays at the first line when the message
        // wraps or the explaining text shows.
        table.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        table.setCellPaddingRightPx(APPStyle.getCss().marginItemAndRightLabel());
        message = new Label(text);
        message.addStyleName(APPStyle.getCss().label14_18_R());
        table.setWidget(0, 1, message);
        explainingMessage.addStyleName(APPStyle.getCss().label12_18_R_g());
        explainingMessage.setVisible(false);
        // Column 1 of row 1 lines the explaining text up under the message text, not under the
        // icon.
        table.setWidget(1, 1, explainingMessage);
        initWidget(table);
    }

    public void setExplainingMessage(String text) {
        explainingMessage.setText(text);
        // A null or empty text hides the row again, so the message shows alone.
        explainingMessage.setVisible(text != null && !text.isEmpty());
    }

    public void addStyleToMessage(String style) {
        message.addStyleName(style);
    }
}
