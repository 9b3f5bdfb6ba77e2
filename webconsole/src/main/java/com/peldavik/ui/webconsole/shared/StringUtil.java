package com.peldavik.ui.webconsole.shared;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

/**
 * String helpers shared by client and server. Quoted values are the form the query language
 * suggests and accepts for values with blanks.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Wraps the value in double quotes, for example {@code abc} becomes {@code "abc"}.
     */
    public static String quote(String value) {
        return "\"" + value + "\"";
    }

    /**
     * Quotes every element, keeping the order. A null collection gives an empty list.
     */
    public static Collection<String> quotizeListElements(Collection<String> values) {
        List<String> result = Lists.newArrayList();
        if (values != null) {
            for (String value : values) {
                result.add(quote(value));
            }
        }
        return result;
    }
}
