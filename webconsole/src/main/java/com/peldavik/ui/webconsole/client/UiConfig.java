/*
 * Holds one shared page size, 100 entries until setNumberOfEntriesPerPage overwrites it; the
 * setter stores any int as given, zero and negative included.
 */
package com.peldavik.ui.webconsole.client;

import javax.inject.Singleton;

/**
 * Settings of the console that the server gives after login.
 */
@Singleton
public class UiConfig {

    private static final int DEFAULT_NUMBER_OF_ENTRIES_PER_PAGE = 100;

    private int numberOfEntriesPerPage = DEFAULT_NUMBER_OF_ENTRIES_PER_PAGE;

    public int getNumberOfEntriesPerPage() {
        return numberOfEntriesPerPage;
    }

    public void setNumberOfEntriesPerPage(int numberOfEntriesPerPage) {
        this.numberOfEntriesPerPage = numberOfEntriesPerPage;
    }
}
