/*
 * Checks alert filter text: prefixes are read in any case and written upper case in the URL form,
 * the URL form reads back to the same filter, and quoted words or words without a value stay free
 * text.
 */
package com.peldavik.ui.webconsole.client.utils.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gwt.junit.GWTMockUtilities;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertFilter;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FilterDataTest {

    // AlertFilter creates its messages with GWT.create, which gives null once disarmed.
    @BeforeClass
    public static void disarmGwtCreate() {
        GWTMockUtilities.disarm();
    }

    @AfterClass
    public static void restoreGwtCreate() {
        // Puts GWT.create back after the class, so later test classes in the same JVM get the
        // normal behaviour.
        GWTMockUtilities.restore();
    }

    private static FiringRule rule(String id, FiringRule.Severity severity) {
        return new FiringRule.Builder().ruleIdentifier(id).userMessage("Volume has no primary")
                .severity(severity).build();
    }

    @Test
    public void prefixesAreReadIgnoringCaseAndWrittenNormalised() {
        // Extra blanks are ignored. The two STATUS values act as alternatives, and the free word
        // "primary" must match as well.
        AlertFilter filter = AlertFilter.parseTextFormat("  status:error   Status:\"info\" primary ");

        assertTrue(filter.test(rule("volume/has_no_primary", FiringRule.Severity.ERROR)));
        // Matches although the id shares nothing with the text: "primary" is found in the user
        // message, and INFO is one of the statuses.
        assertTrue(filter.test(rule("client/x", FiringRule.Severity.INFO)));
        // WARNING is not one of the given statuses.
        assertFalse(filter.test(rule("volume/has_no_primary", FiringRule.Severity.WARNING)));
        // Prefixes become upper case, the quotes around info are dropped, and terms are joined by
        // single spaces.
        assertEquals("STATUS:error STATUS:info primary", filter.toUrlFormat());

        // The place keeps the URL form, and reading it back gives the same filter.
        AlertFilter fromUrl = AlertFilter.parseUrlFormat(filter.toUrlFormat());
        assertEquals(filter.toUrlFormat(), fromUrl.toTextFormat());
        // WARNING fails the status rule here too.
        assertFalse(fromUrl.test(rule("db/x", FiringRule.Severity.WARNING)));
    }

    @Test
    public void freeTextKeepsQuotedWordsAndWordsWithoutPrefix() {
        // "Subject:" has no value and "a b:c" is quoted: both are free text, not prefixes.
        AlertFilter filter = AlertFilter.parseTextFormat("Subject: \"a b:c\"");

        // Both terms are free text, so they are written back unchanged, quotes included.
        assertEquals("Subject: \"a b:c\"", filter.toUrlFormat());
        // The rule id contains both terms, "subject:" and "a b:c", ignoring case.
        assertTrue(filter.test(new FiringRule.Builder().ruleIdentifier("subject: a b:c/x")
                .userMessage("").severity(FiringRule.Severity.INFO).build()));
        assertFalse(filter.test(rule("volume/has_no_primary", FiringRule.Severity.INFO)));
        // A null URL form gives a filter that matches everything.
        assertTrue(AlertFilter.parseUrlFormat(null).test(rule("x", FiringRule.Severity.INFO)));
    }
}
