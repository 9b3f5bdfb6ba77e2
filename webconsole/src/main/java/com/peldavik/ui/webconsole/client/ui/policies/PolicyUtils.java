package com.peldavik.ui.webconsole.client.ui.policies;

import com.peldavik.ui.webconsole.shared.policies.FileRecodePolicy;
import com.peldavik.ui.webconsole.shared.policies.FileRedundancyPolicy;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Rules and texts of the policy rule page.
 */
public final class PolicyUtils {

    private PolicyUtils() {
    }

    /**
     * Rules can be selected (to edit or delete them) only on an editable list, and neither default
     * rules nor the global default scope can.
     */
    public static boolean canBeSelected(boolean readOnly, boolean isDefaultRule, PolicyRule.PriorScope scope) {
        return !readOnly && !isDefaultRule && scope != PolicyRule.PriorScope.GLOBAL_DEFAULT;
    }

    /**
     * @return a new, modifiable list of the policy names not in used, in enum order
     */
    public static List<PolicyName> extractNotUsedPolicies(Set<PolicyName> used) {
        List<PolicyName> notUsed = new ArrayList<>();
        for (PolicyName name : PolicyName.values()) {
            if (!used.contains(name)) {
                notUsed.add(name);
            }
        }
        return notUsed;
    }

    public static String convertTargetRedundancyToText(FileRecodePolicy.TargetRedundancy redundancy) {
        return redundancy == FileRecodePolicy.TargetRedundancy.EC ? "erasure coding" : "replication";
    }

    public static String convertRedundancyToText(FileRedundancyPolicy.Redundancy redundancy) {
        if (redundancy == null) {
            return "";
        }
        switch (redundancy) {
            case AUTO_WRITE_SEQUENTIAL:
                return "automatic (replication, then erasure coding)";
            case EC:
                return "erasure coding";
            default:
                return "replication";
        }
    }

    /**
     * Replaces characters other than letters, digits, '-' and '_' by '_' and drops trailing '-'
     * and '_'; e.g. "Volume-my data-" gives "Volume-my_data".
     */
    public static String convertToValidPolicyName(String name) {
        String valid = name.replaceAll("[^A-Za-z0-9_-]", "_");
        return valid.replaceAll("[-_]+$", "");
    }
}
