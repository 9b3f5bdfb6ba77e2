/*
 * Counts, for a selection of rule uuids, the rules that are found in the given map and are not
 * default rules. Both queries answer from that count alone, so uuids missing from the map and
 * default rules act as if they were not selected.
 */
package com.peldavik.ui.webconsole.client.ui.policies.menu;

import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Tells which rule operations a selection allows: default rules can be neither edited nor
 * deleted.
 */
public class PolicyActionEnabler {

    /**
     * Number of selected uuids whose rule exists and is not a default rule; only getEnabler
     * changes it.
     */
    private int editableCount;

    private PolicyActionEnabler() {
    }

    public static PolicyActionEnabler getEnabler(Set<String> selection, Map<String, PolicyRule> rules) {
        PolicyActionEnabler enabler = new PolicyActionEnabler();
        for (String uuid : selection) {
            PolicyRule rule = rules.get(uuid);
            if (rule != null && !rule.getIsDefaultAsPrimitive()) {
                enabler.editableCount++;
            }
        }
        return enabler;
    }

    public static PolicyActionEnabler getEnabler(String uuid, PolicyRule rule) {
        // Single rule form: wraps the uuid and rule in one element collections and counts through
        // the set path, giving 0 or 1.
        return getEnabler(Collections.singleton(uuid), Collections.singletonMap(uuid, rule));
    }

    public boolean hasSinglePolicySelection() {
        return editableCount == 1;
    }

    public boolean hasSelection() {
        return editableCount > 0;
    }
}
