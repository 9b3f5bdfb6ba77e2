package com.peldavik.ui.webconsole.client.utils.filter;

/**
 * Constants of the text filters.
 */
public final class FilterConstants {

    /**
     * Where a filter text comes from: the filter box, or the filter parameter of a place.
     */
    public enum Format {
        FILTERBOX_TEXT,
        URI_FRAGMENT
    }

    /**
     * Separates a prefix from its value, as in "ID:42".
     */
    public static final String PREFIX_SEPARATOR = ":";

    private FilterConstants() {
    }
}
