package com.peldavik.ui.webconsole.client.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String helpers of the client's filters and lists.
 */
public final class StringUtil {

    private static final String QUOTE = "\"";

    private StringUtil() {
    }

    /**
     * True if an element of the list contains the value, ignoring case: the list of volume uuids
     * [ "AB-12" ] contains "b-1". Where the list holds whole prefix values typed by the user
     * (AlertFilter), this is an exact match unless a typed value holds the compared one. A null
     * list or value contains nothing.
     */
    public static boolean containsIgnoreCase(Collection<String> list, String value) {
        if (list == null || value == null) {
            return false;
        }
        String lowerCaseValue = value.toLowerCase();
        for (String element : list) {
            if (element != null && element.toLowerCase().contains(lowerCaseValue)) {
                return true;
            }
        }
        return false;
    }

    public static String quote(String text) {
        return QUOTE + text + QUOTE;
    }

    public static List<String> quotizeListElements(Collection<String> list) {
        List<String> quoted = new ArrayList<>();
        for (String element : list) {
            quoted.add(quote(element));
        }
        return quoted;
    }

    /**
     * Natural order: runs of digits compare by their number, everything else case-insensitively,
     * so "vol2" comes before "vol10". Null sorts first.
     */
    public static int compareAlphanumeric(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        while (i < first.length() && j < second.length()) {
            char a = first.charAt(i);
            char b = second.charAt(j);
            if (Character.isDigit(a) && Character.isDigit(b)) {
                int endA = endOfDigits(first, i);
                int endB = endOfDigits(second, j);
                String numberA = stripLeadingZeros(first.substring(i, endA));
                String numberB = stripLeadingZeros(second.substring(j, endB));
                int result = numberA.length() != numberB.length()
                        ? numberA.length() - numberB.length() : numberA.compareTo(numberB);
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                int result = Character.toLowerCase(a) - Character.toLowerCase(b);
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        int result = (first.length() - i) - (second.length() - j);
        return result != 0 ? result : first.compareTo(second);
    }

    private static int endOfDigits(String text, int start) {
        int end = start;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return end;
    }

    private static String stripLeadingZeros(String digits) {
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }
}
