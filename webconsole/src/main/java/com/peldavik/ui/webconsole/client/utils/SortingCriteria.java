package com.peldavik.ui.webconsole.client.utils;

/**
 * The column a list is sorted by, and its direction.
 */
public class SortingCriteria {

    private final String sortKey;
    private final boolean ascending;

    public SortingCriteria(String sortKey, boolean ascending) {
        this.sortKey = sortKey;
        this.ascending = ascending;
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isAscending() {
        return ascending;
    }
}
