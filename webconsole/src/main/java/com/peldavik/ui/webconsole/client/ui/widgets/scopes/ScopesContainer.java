/*
 * Container of entry cells, one FlowPanel per enum key, in the order the cells are added. Adding
 * an entry registers a remove-click observer on it; the click takes the entry out of its list and
 * panel, refreshes the cell and then tells the remove observers. updateCell runs after each add,
 * remove and clear: it shows operators on all entries but the first of the cell, and for a cell
 * with a limit it reports whether the limit is reached. A cell must be added before entries go
 * into it.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.scopes;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.EnumKeyAndValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cells of removable entries, one cell per key. An entry's remove click removes it and tells the
 * remove observers; a cell with a limit tells the limit observers when it reaches or leaves it.
 */
public class ScopesContainer<K extends Enum<K>, V extends RemovableScopeWidget> extends Composite {

    private final boolean showOperators;
    private final FlowPanel container = new FlowPanel();
    /**
     * Insertion order keeps the cells in the order they were added, which is the order
     * clearScopeCells walks them.
     */
    private final Map<K, FlowPanel> cells = new LinkedHashMap<K, FlowPanel>();
    private final Map<K, List<V>> entries = new HashMap<K, List<V>>();
    /**
     * Holds limits only for cells added with the two-argument addScopeCell; updateCell sends no
     * limit event for the other cells.
     */
    private final Map<K, Integer> limits = new HashMap<K, Integer>();
    private final Observable<EnumKeyAndValue<K, V>> removeObservable = Observable.createObservable();
    private final Observable<EnumKeyAndValue<K, Boolean>> limitObservable = Observable.createObservable();

    /**
     * @param showOperators shows the operator on every entry of a cell but the first
     */
    public ScopesContainer(boolean showOperators) {
        this.showOperators = showOperators;
        initWidget(container);
    }

    public void addScopeCell(K key) {
        FlowPanel cell = new FlowPanel();
        cells.put(key, cell);
        entries.put(key, new ArrayList<V>());
        container.add(cell);
    }

    public void addScopeCell(K key, int limit) {
        addScopeCell(key);
        limits.put(key, limit);
    }

    public void addScopeCellEntry(final K key, final V entry) {
        // Throws a NullPointerException when no cell was added for the key.
        entries.get(key).add(entry);
        cells.get(key).add(entry);
        entry.addRemoveClickObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                // remove returns false when the entry is no longer in the cell, e.g. after
                // clearScopeCells, so a later click on it changes nothing and notifies nobody.
                if (entries.get(key).remove(entry)) {
                    cells.get(key).remove(entry);
                    // The cell is refreshed before the observers hear of the removal, so they
                    // already see the new limit state.
                    updateCell(key);
                    removeObservable.notifyObservers(new EnumKeyAndValue<K, V>(key, entry));
                }
            }
        });
        updateCell(key);
    }

    protected List<V> getCellEntries(K key) {
        // A copy, so callers can change the returned list without touching the cell.
        return new ArrayList<V>(entries.get(key));
    }

    /**
     * Removes the entries of every cell; the cells stay.
     */
    public void clearScopeCells() {
        for (K key : cells.keySet()) {
            cells.get(key).clear();
            entries.get(key).clear();
            // Each limited cell reports again after clearing; with a positive limit, 0 entries
            // gives false.
            updateCell(key);
        }
    }

    public HandlerRegistration addRemoveScopeCellEntryObserver(Observer<EnumKeyAndValue<K, V>> observer) {
        return removeObservable.registerObserver(observer);
    }

    public HandlerRegistration addLimitIsReachedObserver(Observer<EnumKeyAndValue<K, Boolean>> observer) {
        return limitObservable.registerObserver(observer);
    }

    private void updateCell(K key) {
        List<V> cellEntries = entries.get(key);
        for (int index = 0; index < cellEntries.size(); index++) {
            // With operators on, the first entry never shows one; after the first entry is
            // removed, the new first one hides its operator.
            cellEntries.get(index).showOperator(showOperators && index > 0);
        }
        Integer limit = limits.get(key);
        if (limit != null) {
            // Sent on every update, not only when the state changes; e.g. with limit 3 the third
            // add reports true, and removing one then reports false.
            limitObservable.notifyObservers(new EnumKeyAndValue<K, Boolean>(key, cellEntries.size() >= limit));
        }
    }
}
