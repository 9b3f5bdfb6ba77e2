/*
 * Filter for policy rules, created either from filter box text or from the URI fragment form, each
 * handed to FilterData with its format. test then matches a rule against the full text that
 * FilterData holds.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.client.utils.filter.FilterData;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

public class PolicyFilter extends FilterData {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Looks for matches in policy rule <i>name</i>, <i>uuid</i> and <i>description</i>.<br>"
                + "No filter prefixes available.")
        @Description("Dialog message")
        String filterHelpText();
    }

    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Private, so instances come only from the two factory methods, which fix the format.
     */
    private PolicyFilter(String text, FilterConstants.Format format) {
        super(text, format);
    }

    public static PolicyFilter parseTextFormat(String text) {
        return new PolicyFilter(text, FilterConstants.Format.FILTERBOX_TEXT);
    }

    public static PolicyFilter parseUrlFormat(String text) {
        return new PolicyFilter(text, FilterConstants.Format.URI_FRAGMENT);
    }

    /**
     * Case-insensitive substring match on name, uuid and description; an empty filter matches
     * every rule.
     */
    public boolean test(PolicyRule rule) {
        if (Strings.isNullOrEmpty(super.getFullText())) {
            return true;
        }
        String lowerText = super.getFullText().toLowerCase();
        // Both sides are lowercased, so the text "Vol" matches the name "my-volume". A null field
        // becomes an empty string, and since the text is not empty at this point, a null field
        // never matches.
        return Strings.nullToEmpty(rule.getName()).toLowerCase().indexOf(lowerText) >= 0
                || Strings.nullToEmpty(rule.getUuid()).toLowerCase().indexOf(lowerText) >= 0
                || Strings.nullToEmpty(rule.getDescription()).toLowerCase().indexOf(lowerText) >= 0;
    }
}
