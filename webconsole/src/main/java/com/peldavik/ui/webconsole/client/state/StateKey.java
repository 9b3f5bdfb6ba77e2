package com.peldavik.ui.webconsole.client.state;

/**
 * Names of the parameters in the history tokens of the places.
 */
public enum StateKey {
    FILTER("f"),
    GROUP("g"),
    SORT("s"),
    EXPANDED_ENTRIES("e"),
    EXPANDED_GROUPS("eg"),
    OPEN_DETAILS("d"),
    EFFECTIVE_POLICY_QUERY("q"),
    SORT_ACCOUNTING("sa"),
    SORT_QUOTA("sq");

    private final String value;

    StateKey(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
