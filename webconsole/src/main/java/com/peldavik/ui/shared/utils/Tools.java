package com.peldavik.ui.shared.utils;

/**
 * Text helpers free of client classes; the client's Tools delegates to them.
 */
public final class Tools {

    private Tools() {
    }

    /**
     * "unauthorized user" gives "Unauthorized user"; null and empty text come back unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }
}
