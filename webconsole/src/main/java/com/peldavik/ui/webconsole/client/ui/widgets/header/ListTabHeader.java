/*
 * Lays out a list page's header cells in a row and keeps the sortable ones by sort key, so that
 * one arrow marks the current sorting. A click on a sortable cell computes the next
 * SortingCriteria, marks it through updateSorting, then notifies the sort observers. A call to
 * updateSorting from outside only marks the column and notifies no one.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.header;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header of a list page. A click on a sortable column sorts by it (a second click flips the
 * direction), marks it, and sends the sorting to the sort observers.
 */
public class ListTabHeader extends Composite {

    private final FlowPanel row = new FlowPanel();
    private final Map<String, TableHeaderCellWidget> sortableCells = new LinkedHashMap<String, TableHeaderCellWidget>();
    private final Observable<SortingCriteria> sortByObservable = Observable.createObservable();
    private SortingCriteria currentSort;

    /**
     * Package-private, so headers are created only within this package.
     */
    ListTabHeader() {
        row.addStyleName(APPStyle.getCss().headerContainer());
        initWidget(row);
    }

    void addCell(Widget content, int widthPx, final HeaderSortState sortState) {
        TableHeaderCellWidget cell = new TableHeaderCellWidget(content);
        cell.getElement().getStyle().setWidth(widthPx, Style.Unit.PX);
        row.add(cell);
        // A null state, or a state without a key, leaves a plain cell that cannot be clicked.
        if (sortState == null || sortState.getSortKey() == null) {
            return;
        }
        final String sortKey = sortState.getSortKey();
        // A second cell with a key already used replaces the first one in the map, so only the
        // later cell receives the arrow.
        sortableCells.put(sortKey, cell);
        if (sortState.isActive()) {
            updateSorting(new SortingCriteria(sortKey, sortState.isAscending()));
        }
        // The cast needs content that accepts click handlers; the builder's sortable addCell
        // always passes a Label.
        content.addStyleName(APPStyle.getCss().clickableLabel());
        ((HasClickHandlers) content).addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Clicking the sorted column flips its direction, while clicking another column
                // starts with that state's default. For example, with ascending as the default,
                // the first click sorts ascending, the second descending and the third ascending
                // again.
                boolean active = currentSort != null && sortKey.equals(currentSort.getSortKey());
                updateSorting(new SortingCriteria(sortKey,
                        active ? !currentSort.isAscending() : sortState.isAscending()));
                sortByObservable.notifyObservers(currentSort);
            }
        });
    }

    public HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer) {
        return sortByObservable.registerObserver(observer);
    }

    /**
     * Marks the column of the sorting.
     */
    public void updateSorting(SortingCriteria sort) {
        currentSort = sort;
        for (Map.Entry<String, TableHeaderCellWidget> entry : sortableCells.entrySet()) {
            // sort must not be null. A key that matches no cell hides every arrow.
            boolean active = entry.getKey().equals(sort.getSortKey());
            entry.getValue().setSortIndicator(active ? Boolean.valueOf(sort.isAscending()) : null);
        }
    }
}
