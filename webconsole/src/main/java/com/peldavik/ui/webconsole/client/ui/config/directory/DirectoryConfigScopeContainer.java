package com.peldavik.ui.webconsole.client.ui.config.directory;

import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.ScopesContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The removable directory entries of the directory page, one cell per kind of directory.
 */
public class DirectoryConfigScopeContainer extends ScopesContainer<UserDirectory, RemovableScopeWidget> {

    public DirectoryConfigScopeContainer() {
        super(false);
    }

    /**
     * A new list of the cell's entries; the caller may add to it.
     */
    public List<DirectoryConfigEntry> getCellEntriesAsWidgets(UserDirectory directory) {
        List<DirectoryConfigEntry> result = new ArrayList<DirectoryConfigEntry>();
        for (RemovableScopeWidget entry : getCellEntries(directory)) {
            result.add((DirectoryConfigEntry) entry);
        }
        return result;
    }

    /**
     * The entry at index of the cell, or null if there is none.
     */
    public DirectoryConfigEntry getCellEntriyAsWidgets(UserDirectory directory, int index) {
        List<DirectoryConfigEntry> entries = getCellEntriesAsWidgets(directory);
        return index < entries.size() ? entries.get(index) : null;
    }
}
