/*
 * Checks that a chained comparator uses a later comparator only to break ties of the earlier ones.
 */
package com.peldavik.ui.webconsole.client.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiComparatorTest {

    @Test
    public void laterComparatorsDecideOnlyTies() {
        Comparator<String> byLength = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Subtraction cannot overflow here because string lengths are never negative.
                return a.length() - b.length();
            }
        };
        Comparator<String> reversed = Collections.reverseOrder();
        List<String> values = new ArrayList<>(Arrays.asList("bb", "c", "aa", "ccc", "a"));

        Collections.sort(values, new MultiComparator.Builder<String>().add(byLength).add(reversed).build());

        // Length decides first. Among the length-1 strings, reverse order puts "c" before "a", and
        // among length 2 "bb" comes before "aa".
        assertEquals(Arrays.asList("c", "a", "bb", "aa", "ccc"), values);
    }
}
