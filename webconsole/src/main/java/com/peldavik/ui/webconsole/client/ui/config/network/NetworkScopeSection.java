/*
 * Keeps a list of network entries or pair entries in one scope cell, placed inside a ConfigTable
 * next to a button that appends an empty entry. setData replaces the entries and records their
 * text as a set of keys; hasChanges rebuilds that set from the current entries and compares the
 * two. Whether entries are single networks or pairs is fixed at construction. That choice decides
 * which widget is made and how each entry is cast when it is read back.
 */
package com.peldavik.ui.webconsole.client.ui.config.network;

import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.AddScopeEntryButton;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.ScopesContainer;
import com.peldavik.ui.webconsole.shared.configs.NetworkPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A titled list of networks (or network pairs) that the user can add to and remove from.
 */
class NetworkScopeSection extends ScopesContainer<NetworkScopeSection.Cell, RemovableScopeWidget> {

    /**
     * A single cell; all entries sit in it.
     */
    enum Cell {
        ENTRIES
    }

    private final boolean pairs;
    private final ConfigTable table;
    private final AddScopeEntryButton addButton;
    /**
     * Keys as of the last setData; empty before the first call.
     */
    private Set<String> loaded = new HashSet<String>();

    NetworkScopeSection(String title, String notice, String addLabel, boolean pairs) {
        super(false);
        this.pairs = pairs;
        addScopeCell(Cell.ENTRIES);
        table = new ConfigTable(title, notice, true);
        FlowPanel panel = new FlowPanel();
        // The list itself goes above the add button, in one table row.
        panel.add(this);
        addButton = new AddScopeEntryButton(addLabel) {
            @Override
            protected void processClick() {
                // A null value gives an empty, editable entry; in read-only mode the button is
                // hidden, so this is not reached.
                addEntry(null, false);
            }
        };
        addButton.addStyleName(APPStyle.getCss().primaryButtonSmall());
        panel.add(addButton);
        table.addRow(panel);
    }

    ConfigTable getTable() {
        return table;
    }

    private void addEntry(Object value, boolean readOnly) {
        // Values must match the mode: Strings for single networks and NetworkPairs for pairs;
        // anything else fails the cast.
        addScopeCellEntry(Cell.ENTRIES, pairs
                ? new NetworkPairScopeEntryWidget((NetworkPair) value, readOnly)
                : new NetworkScopeEntryWidget((String) value, readOnly));
    }

    /**
     * Shows the networks (Strings) or pairs (NetworkPairs) given; they are what hasChanges
     * compares with.
     */
    void setData(List<?> values, boolean readOnly) {
        clearScopeCells();
        if (values != null) {
            for (Object value : values) {
                addEntry(value, readOnly);
            }
        }
        addButton.setVisible(!readOnly);
        // Taken after the entries are built, from the widgets' trimmed text, so a value loaded
        // with spaces still matches later.
        loaded = keys();
    }

    List<RemovableScopeWidget> getEntries() {
        return getCellEntries(Cell.ENTRIES);
    }

    boolean isValid() {
        boolean valid = true;
        for (RemovableScopeWidget entry : getEntries()) {
            // &= evaluates every validate call and marks each bad entry; an empty list is valid.
            valid &= pairs ? ((NetworkPairScopeEntryWidget) entry).validate()
                    : ((NetworkScopeEntryWidget) entry).validate();
        }
        return valid;
    }

    boolean hasChanges() {
        // Sets ignore order and duplicates: reordering entries is not a change, and neither is
        // adding a second copy of a loaded network. Adding an empty entry adds the key "" and is a
        // change.
        return !loaded.equals(keys());
    }

    private Set<String> keys() {
        Set<String> keys = new HashSet<String>();
        for (RemovableScopeWidget entry : getEntries()) {
            if (pairs) {
                NetworkPair pair = ((NetworkPairScopeEntryWidget) entry).getNetworkPair();
                keys.add(pair.getFirstNetwork() + " " + pair.getSecondNetwork());
            } else {
                keys.add(((NetworkScopeEntryWidget) entry).getNetworkInCIDR());
            }
        }
        return keys;
    }
}
