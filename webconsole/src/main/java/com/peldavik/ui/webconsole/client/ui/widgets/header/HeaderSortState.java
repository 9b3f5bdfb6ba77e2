package com.peldavik.ui.webconsole.client.ui.widgets.header;

/**
 * Sorting of a list header column: its sort key (none = not sortable), whether the list is sorted
 * by it, and in which direction.
 */
public class HeaderSortState {

    private String sortKey;
    private boolean active;
    private boolean ascending = true;

    public static class Builder {
        private final HeaderSortState state = new HeaderSortState();

        public Builder sortKey(String sortKey) {
            state.sortKey = sortKey;
            return this;
        }

        public Builder isActive(boolean active) {
            state.active = active;
            return this;
        }

        public Builder isAscending(boolean ascending) {
            state.ascending = ascending;
            return this;
        }

        public HeaderSortState build() {
            return state;
        }
    }

    public String getSortKey() {
        return sortKey;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAscending() {
        return ascending;
    }
}
