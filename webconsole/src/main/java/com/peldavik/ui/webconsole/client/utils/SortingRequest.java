package com.peldavik.ui.webconsole.client.utils;

import com.peldavik.ui.webconsole.client.state.StateKey;

/**
 * Sorting of one of several tables on a page: the state key names the table.
 */
public class SortingRequest {

    private final StateKey stateKey;
    private final SortingCriteria sortingCriteria;

    public SortingRequest(StateKey stateKey, SortingCriteria sortingCriteria) {
        this.stateKey = stateKey;
        this.sortingCriteria = sortingCriteria;
    }

    public StateKey getStateKey() {
        return stateKey;
    }

    public SortingCriteria getSortingCriteria() {
        return sortingCriteria;
    }
}
