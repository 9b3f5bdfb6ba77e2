package com.peldavik.ui.webconsole.client.ui.widgets.tables;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlexTable;

/**
 * FlexTable that can pad every cell on one side. A padding set once applies to the cells that
 * exist and to every cell created later.
 */
public class FlexTableExtended extends FlexTable {

    private Double paddingTopPx;
    private Double paddingRightPx;
    private Double paddingBottomPx;

    public FlexTableExtended() {
    }

    /**
     * Sets cell spacing and cell padding to the same value, e.g. 0 for a table that adds no space
     * of its own.
     */
    public FlexTableExtended(int spacingAndPadding) {
        setCellSpacing(spacingAndPadding);
        setCellPadding(spacingAndPadding);
    }

    public void setCellPaddingTopPx(double px) {
        paddingTopPx = px;
        padAllCells();
    }

    public void setCellPaddingRightPx(double px) {
        paddingRightPx = px;
        padAllCells();
    }

    public void setCellPaddingBottomPx(double px) {
        paddingBottomPx = px;
        padAllCells();
    }

    @Override
    protected void prepareCell(int row, int column) {
        super.prepareCell(row, column);
        padCell(getCellFormatter().getElement(row, column));
    }

    private void padAllCells() {
        for (int row = 0; row < getRowCount(); row++) {
            for (int column = 0; column < getCellCount(row); column++) {
                padCell(getCellFormatter().getElement(row, column));
            }
        }
    }

    private void padCell(Element cell) {
        Style style = cell.getStyle();
        if (paddingTopPx != null) {
            style.setPaddingTop(paddingTopPx, Style.Unit.PX);
        }
        if (paddingRightPx != null) {
            style.setPaddingRight(paddingRightPx, Style.Unit.PX);
        }
        if (paddingBottomPx != null) {
            style.setPaddingBottom(paddingBottomPx, Style.Unit.PX);
        }
    }
}
