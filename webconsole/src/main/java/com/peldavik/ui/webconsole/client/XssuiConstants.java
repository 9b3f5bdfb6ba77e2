/*
 * Shared constants for the web console client: HTML attribute names, separators, a device tag
 * validation pattern, catch-all networks, chart and bar sizes, an input delay and a number format.
 */
package com.peldavik.ui.webconsole.client;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.regexp.shared.RegExp;

/**
 * Constants used in the web console.
 */
public final class XssuiConstants {

    /**
     * The class is final and the constructor is private, so the constants can be used only
     * statically.
     */
    private XssuiConstants() {
        // This class is not meant to be instantiated.
    }

    public static final String PELDAVIK_SUPPORT_MAIL = "support@vendor.example";
    public static final String SUPPORT_PHONE_USA = "+1 555-010-0000";
    public static final String SUPPORT_PHONE_EMEA = "+49 30-000 000 000";
    public static final String PELDAVIK_REGISTER_FREE_URL = "https://www.vendor.example/register-free";
    public static final String PELDAVIK_DEMO_URL = "https://www.vendor.example/demo";
    public static final String PELDAVIK_GET_STARTED_URL = "https://www.vendor.example/first-steps/";

    public static final String SPELLCHECK_HTML_PROPERTY = "spellcheck";
    public static final String PLACEHOLDER_HTML_PROPERTY = "placeholder";
    public static final String EMPTY_VALUE_PLACEHOLDER = "\u2014"; // EM DASH char
    /**
     * Used to split lists, so "a , b,c" becomes a, b and c with the surrounding spaces dropped.
     */
    public static final String REGEX_FOR_COMMA_WITH_ZERO_OR_MORE_SPACES = "\\s*,\\s*";
    public static final String ID_SEPARATOR = ":";
    public static final String LEFT_POSITION_FOR_VIEW_CONTENT_IN_INT = "contentLeftInInt";

    public static final String VALID_DEVICE_TAG_PATTERN = "[A-Za-z0-9_-]";
    /**
     * Anchors the single-character class and repeats it one or more times, so "dev_01-a" matches
     * but "" and "dev 1" do not.
     */
    public static final RegExp VALID_DEVICE_TAG_REGEX = RegExp.compile("^" + VALID_DEVICE_TAG_PATTERN + "+$");

    /**
     * A /0 prefix covers every address of the family.
     */
    public static final String ALL_IP4_NETWORK = "0.0.0.0/0";
    public static final String ALL_IP6_NETWORK = "::0/0";

    public static final double USAGE_BAR_WIDTH_PX = 200.0d;
    public static final double USAGE_BAR_HEIGHT_PX = 16.0d;

    public static final int DONUT_CHART_WIDTH = 146;
    public static final int DONUT_CHART_HEIGHT = 146;

    public static final int INPUT_FIELD_ENTRY_DELAY_IN_MS = 500;

    /**
     * Groups thousands and shows no decimals, so 1234567.8 formats as 1,234,568 with the current
     * locale's separators.
     */
    public static final NumberFormat DECIMAL_SEPARATOR_NUMBER_FORMAT = NumberFormat.getFormat("#,##0");
}
