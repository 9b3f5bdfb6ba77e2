package com.peldavik.ui.webconsole.client.ui.widgets.header;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * Builds the header of a list page cell by cell, from left to right.
 */
public class ListTabHeaderBuilder {

    private final ListTabHeader header = new ListTabHeader();

    public ListTabHeaderBuilder addCell(String title, int widthPx) {
        header.addCell(new Label(title), widthPx, null);
        return this;
    }

    /**
     * A cell holding a widget (e.g. the options box of the whole list) instead of its title.
     */
    public ListTabHeaderBuilder addCell(String title, int widthPx, Widget widget) {
        header.addCell(widget, widthPx, null);
        return this;
    }

    public ListTabHeaderBuilder addCell(String title, int widthPx, HeaderSortState sortState) {
        header.addCell(new Label(title), widthPx, sortState);
        return this;
    }

    public ListTabHeader createTableHeader() {
        return header;
    }
}
