package com.peldavik.ui.webconsole.client.ui.widgets.tables;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.header.TableHeaderCellWidget;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * A table of a header row, the rows added with addRow, and a total row; when there are no rows an
 * empty-table label stands instead. Clicking a sortable header sends the new sorting to the sort
 * observers; the owner sorts its data and shows it with updateHeaderBySorting.
 */
public abstract class Table extends Composite {

    private final Observable<SortingCriteria> sortByObservable = Observable.createObservable();
    private final Map<String, TableHeaderCellWidget> sortableHeaders = new HashMap<String, TableHeaderCellWidget>();
    private final FlowPanel rows = new FlowPanel();
    private final SimplePanel totalRowPanel = new SimplePanel();
    private final HTML emptyTableLabel = new HTML();
    private SortingCriteria currentSort;

    public Table(@Nullable SortingCriteria defaultSort) {
        FlowPanel container = new FlowPanel();
        FlowPanel header = new FlowPanel();
        for (TableHeaderCellWidget cell : generateHeaders()) {
            header.add(cell);
        }
        container.add(header);
        container.add(rows);
        container.add(totalRowPanel);
        emptyTableLabel.addStyleName(APPStyle.getCss().label14_18_R());
        defineEmptyTableLabel(emptyTableLabel);
        container.add(emptyTableLabel);
        initWidget(container);
        updateHeaderBySorting(defaultSort);
        updateTableElementVisibility();
    }

    protected abstract List<TableHeaderCellWidget> generateHeaders();

    /**
     * @return the row shown below the data rows, or null for none
     */
    protected abstract Widget createTotalRow();

    protected abstract void defineEmptyTableLabel(HTML emptyTableLabel);

    /**
     * A header cell with a title; a non-null sort makes it sortable by that key, starting in the
     * sort's direction.
     */
    protected TableHeaderCellWidget createHeaderCell(String title, @Nullable final SortingCriteria sort) {
        final TableHeaderCellWidget cell = createHeaderCell(new Label(title));
        if (sort != null) {
            sortableHeaders.put(sort.getSortKey(), cell);
            Label label = (Label) cell.getContent();
            label.addStyleName(APPStyle.getCss().clickableLabel());
            label.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // A click on the sorted column flips its direction.
                    boolean active = currentSort != null && sort.getSortKey().equals(currentSort.getSortKey());
                    sortByObservable.notifyObservers(new SortingCriteria(sort.getSortKey(),
                            active ? !currentSort.isAscending() : sort.isAscending()));
                }
            });
        }
        return cell;
    }

    protected TableHeaderCellWidget createHeaderCell(Widget content) {
        return new TableHeaderCellWidget(content);
    }

    public HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer) {
        return sortByObservable.registerObserver(observer);
    }

    public void addRow(Widget row) {
        rows.add(row);
    }

    /**
     * Removes the rows and the total row.
     */
    public void reset() {
        rows.clear();
        totalRowPanel.clear();
    }

    /**
     * Shows the rows with a fresh total row, or the empty-table label when there are none.
     */
    public void updateTableElementVisibility() {
        boolean empty = rows.getWidgetCount() == 0;
        rows.setVisible(!empty);
        emptyTableLabel.setVisible(empty);
        totalRowPanel.setWidget(empty ? null : createTotalRow());
    }

    public void updateHeaderBySorting(@Nullable SortingCriteria sort) {
        currentSort = sort;
        for (Map.Entry<String, TableHeaderCellWidget> entry : sortableHeaders.entrySet()) {
            boolean active = sort != null && entry.getKey().equals(sort.getSortKey());
            entry.getValue().setSortIndicator(active ? Boolean.valueOf(sort.isAscending()) : null);
        }
    }
}
