/*
 * Keeps paging state (direction, page size and start key) and converts it to and from a URL
 * parameter of the form "$d_<DIRECTION>$l_<limit>$k_<key>". Each setter keeps two derived rules
 * true: FIRST and LAST clear the key, and directionDependentLimit equals the limit plus 1 for
 * FIRST and NEXT or plus 2 for PREV and LAST. parseFromUrl starts from FIRST, 0 and an empty key
 * and applies the parameters in the order they appear. For example, NEXT, 20 and "abc" give
 * "$d_NEXT$l_20$k_abc" and a derived limit of 21.
 */
package com.peldavik.ui.webconsole.client.utils;

import com.google.common.base.Strings;

/**
 * Paging state that is passed as a '$' separated URL parameter.
 * The penultimate parameter is the limit and the last one is the key.
 */
public class Navigator {

    private final static String EMPTY_STRING = "";
    private final static String SEPARATOR = "$";
    private final static String LIMIT_PREFIX = "l_";
    private final static String KEY_PREFIX = "k_";
    private final static String DIR_PREFIX = "d_";

    /**
     * Added to the limit by updateDirectionDependentLimit: SHIFT_FOR_NEXT for FIRST and NEXT,
     * SHIFT_FOR_PREV for PREV and LAST.
     */
    private final static int SHIFT_FOR_NEXT = 1;
    private final static int SHIFT_FOR_PREV = 2;

    private String key;
    private Direction direction;
    private int limit;
    private int directionDependentLimit;

    public enum Direction {
        FIRST,
        PREV,
        NEXT,
        LAST,
    }


    /**
     * @param direction paging direction
     * @param limit number of elements
     * @param key key of the element to start from
     */
    public Navigator(Direction direction, int limit, String key) {
        this.direction = direction;
        this.limit = limit;
        this.key = key;
        this.directionDependentLimit = limit + SHIFT_FOR_NEXT;
        this.directionDependentLimit = limit + SHIFT_FOR_PREV;


        // These calls settle both rules after construction; updateDirectionDependentLimit replaces
        // any earlier derived value according to the direction.
        matchKeyIfNeeded();
        updateDirectionDependentLimit();
    }

    public String getKey() {
        return key;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getLimit() {
        return limit;
    }

    public int getDirectionDependentLimit() {
        return directionDependentLimit;
    }

    /**
     * A key set while the direction is FIRST or LAST is cleared at once.
     */
    public void setKey(String key) {
        this.key = key;

        matchKeyIfNeeded();
    }

    /**
     * Changing direction can both drop the key and change the derived limit, so both rules are
     * reapplied.
     */
    public void setDirection(Direction direction) {
        this.direction = direction;

        matchKeyIfNeeded();
        updateDirectionDependentLimit();
    }

    /**
     * Only the derived limit depends on the limit; the key stays as it is.
     */
    public void setLimit(int limit) {
        this.limit = limit;

        updateDirectionDependentLimit();
    }

    /**
     * Generates a '$' separated string that can be used as an URL parameter.
     */
    public static String parseToURL(Navigator navigator) {
        // A null or empty key is written as a bare "k_", which parseFromUrl reads back as an empty
        // key.
        String result =
                SEPARATOR
                        + DIR_PREFIX
                        + navigator.getDirection().name()
                        + SEPARATOR
                        + LIMIT_PREFIX
                        + String.valueOf(navigator.getLimit())
                        + SEPARATOR
                        + KEY_PREFIX
                        + (Strings.isNullOrEmpty(navigator.getKey()) ? EMPTY_STRING : navigator.getKey());

        return result;
    }

    public static Navigator parseFromUrl(String url) {
        // Defaults returned for input without parameters and kept for any parameter that fails to
        // parse.
        Navigator navigator = new Navigator(Direction.FIRST, 0, EMPTY_STRING);

        // Null, or text without "$" such as "page1", yields the defaults unchanged.
        if (url == null || !url.contains(SEPARATOR)) {
            return navigator;
        }

        // split takes a regular expression, so "$" is escaped; the leading "$" produces an empty
        // first element that matches no prefix and is skipped.
        String[] params = url.split("\\" + SEPARATOR);

        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            if (param.startsWith(LIMIT_PREFIX)) {
                // replace removes every "l_" in the parameter, e.g. "l_20" becomes "20"; a
                // non-numeric rest leaves the previous limit in place.
                String limitStr = param.replace(LIMIT_PREFIX, EMPTY_STRING);
                try {
                    navigator.setLimit(Integer.parseInt(limitStr));
                } catch (NumberFormatException e) {
                    continue;
                }
            } else if (param.startsWith(DIR_PREFIX)) {
                String directionStr = param.replace(DIR_PREFIX, EMPTY_STRING);
                try {
                    // Upper-casing accepts "d_next" as NEXT; an unknown name throws, and the catch
                    // keeps the previous direction. Because setDirection clears the key for FIRST
                    // or LAST, a key parsed earlier in the string can be lost.
                    navigator.setDirection(Direction.valueOf(directionStr.toUpperCase()));
                } catch (Exception e) {
                    continue;
                }
            } else if (param.startsWith(KEY_PREFIX)) {
                // The key is taken verbatim after its prefix and cannot contain "$", since the
                // input was split on it.
                navigator.setKey(param.substring(KEY_PREFIX.length()));
            }
        }

        return navigator;
    }

    private void matchKeyIfNeeded() {
        // The key is irrelevant for these directions
        if (direction == Direction.FIRST || direction == Direction.LAST) {
            key = EMPTY_STRING;
        }
    }

    /**
     * Example: limit 20 gives 21 for FIRST or NEXT and 22 for PREV or LAST.
     */
    private void updateDirectionDependentLimit() {
        switch (direction) {
        case NEXT:
            directionDependentLimit = limit + SHIFT_FOR_NEXT;
            break;
        case PREV:
            directionDependentLimit = limit + SHIFT_FOR_PREV;
            break;
        case LAST:
            directionDependentLimit = limit + SHIFT_FOR_PREV;
            break;
        case FIRST:
            directionDependentLimit = limit + SHIFT_FOR_NEXT;
            break;
        default:
            throw new IllegalStateException("Unknown navigator direction: " + direction);
        }
    }
}
