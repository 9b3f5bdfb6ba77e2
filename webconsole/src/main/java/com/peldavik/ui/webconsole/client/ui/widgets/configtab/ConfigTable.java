/*
 * Builds a titled block that stacks a title label, an optional HTML notice and a one-column table
 * in a FlowPanel, in that order, so callers can append one widget per row. The constructor picks
 * the title style from the Header value. setNotice either updates the existing notice or creates
 * one on demand.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.configtab;

import com.google.common.base.Strings;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

public class ConfigTable extends Composite {

    private FlowPanel container = new FlowPanel();
    private Label titleLabel;
    private HTML noticeLabel;
    private FlexTableExtended table;

    /**
     * Title can be set to h1 or h2.
     */
    public enum Header {
        H1, H2;
    }

    /**
     * Shortcut for an H2 title that keeps the default title color.
     */
    public ConfigTable(String title, String notice) {
        this(title, notice, Header.H2, false);
    }

    public ConfigTable(String title, String notice, boolean noticeStyle2) {
        this(title, notice, Header.H2, noticeStyle2);
    }

    /**
     * Despite its name, noticeStyle2 only recolors the title text with gray1; the notice keeps the
     * two style classes that addNotice gives it.
     */
    public ConfigTable(String title, String notice, Header header, boolean noticeStyle2) {


        titleLabel = new Label(title);
        // H1 and H2 map to two different header classes; the default branch leaves the label
        // without a header class.
        switch (header) {
            case H1:
                titleLabel.addStyleName(APPStyle.getCss().contentBoxHeader());
                break;
            case H2:
                titleLabel.addStyleName(APPStyle.getCss().tableBoxHeader());
                break;
            default:
                break;
        }
        if (noticeStyle2) {
            titleLabel.getElement().getStyle().setColor(APPStyle.getCss().gray1());
        }

        container.add(titleLabel);

        // This runs before the table is added, so a notice given here sits between the title and
        // the table.
        addNotice(notice);

        table = new FlexTableExtended(0);
        container.add(table);

        initWidget(container);
    }

    /**
     * Add row in table with a {@link Widget}.
     *
     * @param widget that should be added in the column.
     */
    public void addRow(Widget widget) {
        int row = table.getRowCount();
        widget.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        table.setWidget(row, 0, widget);
    }

    /**
     * Set title of table.
     */
    public void setTitleLabel(String title) {
        titleLabel.setText(title);
    }

    /**
     * Set notice widget with html.
     */
    public void setNotice(String noticeHTML) {
        // If the constructor got a null or empty notice, the notice is created here; because the
        // table is already in the container, it is appended below the table. An empty string with
        // no existing notice changes nothing.
        if (noticeLabel == null) {
            addNotice(noticeHTML);
        } else {
            noticeLabel.setHTML(noticeHTML);
        }

    }


    private void addNotice(String notice) {
        // Null or empty text creates no widget and leaves noticeLabel null, which is the case
        // setNotice checks for.
        if (!Strings.isNullOrEmpty(notice)) {
            noticeLabel = new HTML(notice);
            noticeLabel.addStyleName(APPStyle.getCss().label12_18_M_g());
            noticeLabel.addStyleName(APPStyle.getCss().configTextField());
            container.add(noticeLabel);
        }
    }
}
