/*
 * Checks turning "key:number" texts into an ordered map.
 */
package com.peldavik.ui.webconsole.client.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToolsTest {

    @Test
    public void keyByNumberTextsBecomeMapAndBadEntriesAreSkipped() {
        Map<String, Integer> expected = new LinkedHashMap<>();
        expected.put("RUNNING", 25);
        expected.put("a:b", 3);

        // "a:b:3" splits at its last colon, giving key "a:b". "FAILED:" has no number, ":7" has no
        // key and "99999999999" has no colon, so all three are skipped.
        assertEquals(expected, Tools.convertKeyByNumberTextToMap(
                Arrays.asList("RUNNING:25", "a:b:3", "FAILED:", ":7", "99999999999")));
        assertEquals(0, Tools.convertKeyByNumberTextToMap(null).size());
    }
}
