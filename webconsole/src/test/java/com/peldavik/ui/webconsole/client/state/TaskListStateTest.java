/*
 * Tests TaskListState.Tokenizer: parsing place tokens into states, writing states back, copying
 * states, and comparing them. Covered are escaping, fallback to defaults on bad values, and which
 * parameters count as a change.
 */
package com.peldavik.ui.webconsole.client.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

public class TaskListStateTest {

    private final TaskListState.Tokenizer tokenizer = new TaskListState.Tokenizer();

    @Test
    public void tokenRoundTripsWithSeparatorsInValues() {
        // The f value decodes once to "ID:a&b=c". The e value is split on the single-encoded comma
        // %2C, and each part is decoded again, so "x%252Cy" becomes the one entry "x,y".
        String token = "f=ID:a%26b%3Dc&g=OWNER&s=pr:asc&e=x%252Cy%2Cz&eg=STATUS:20";
        TaskListState state = tokenizer.getPlace(token);

        assertEquals("ID:a&b=c", state.getFilter());
        assertEquals(TaskListState.GROUPBY_OWNER, state.getGroup());
        assertEquals("pr", state.getSortCriteria().getSortKey());
        assertTrue(state.getSortCriteria().isAscending());
        assertEquals(new HashSet<>(Arrays.asList("x,y", "z")), state.getExpandedEntries());
        assertEquals(Arrays.asList("STATUS:20"), state.getExpandedGroups());
        // Writing the parsed state back reproduces the token exactly, including parameter order
        // and both levels of escaping.
        assertEquals(token, tokenizer.getToken(state));

        // The copy is deep, and the expanded entries are the live set of the state.
        TaskListState copy = new TaskListState(state);
        // Removing from the copy's set changes only the copy's token.
        copy.getExpandedEntries().remove("z");
        assertEquals(token, tokenizer.getToken(state));
        assertEquals("f=ID:a%26b%3Dc&g=OWNER&s=pr:asc&e=x%252Cy&eg=STATUS:20", tokenizer.getToken(copy));
    }

    @Test
    public void badValuesFallBackToDefaults() {
        // The lowercase "status" is accepted, "s=pr" without a direction falls back to
        // DEFAULT_SORT, and the bare "junk" is ignored.
        TaskListState state = tokenizer.getPlace("g=status&s=pr&junk");

        assertEquals(TaskListState.GROUPBY_STATUS, state.getGroup());
        assertSame(TaskListState.DEFAULT_SORT, state.getSortCriteria());
        assertEquals("", state.getFilter());
        // An empty token means none of these values is written out.
        assertEquals("", tokenizer.getToken(state));
        // The unknown direction "up" also gives the shared DEFAULT_SORT instance.
        assertSame(TaskListState.DEFAULT_SORT, tokenizer.getPlace("s=pr:up").getSortCriteria());
    }

    @Test
    public void onlyFilterGroupAndSortCountAsDifference() {
        TaskListState state = tokenizer.getPlace("f=x&e=1");
        // Expanded entries (e) differ here, yet the states do not count as different. A changed
        // filter does.
        assertFalse(state.differsOnStateParameters(tokenizer.getPlace("f=x&e=2")));
        assertTrue(state.differsOnStateParameters(tokenizer.getPlace("f=y&e=1")));
    }
}
