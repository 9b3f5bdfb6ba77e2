/*
 * Checks the policy helpers: which rules can be selected, which policy names are still unused, how
 * generated rule names are made valid, and how the text form of an effective-policy query is read.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldavik.ui.webconsole.shared.policies.PolicyRule.PriorScope;

import org.junit.Test;

import java.util.EnumSet;
import java.util.List;

public class PolicyUtilsTest {

  @Test
  public void onlyOwnRulesOfAnEditableListCanBeSelected() {
    // Selection needs both flags false and a scope other than GLOBAL_DEFAULT; setting either flag
    // alone blocks it.
    assertTrue(PolicyUtils.canBeSelected(false, false, PriorScope.VOLUME));
    assertFalse(PolicyUtils.canBeSelected(true, false, PriorScope.VOLUME));
    assertFalse(PolicyUtils.canBeSelected(false, true, PriorScope.GLOBAL));
    assertFalse(PolicyUtils.canBeSelected(false, false, PriorScope.GLOBAL_DEFAULT));
  }

  @Test
  public void notUsedPoliciesAreAModifiableListWithoutTheUsedOnes() {
    List<PolicyName> notUsed = PolicyUtils.extractNotUsedPolicies(
        EnumSet.of(PolicyName.FILE_RECODE));
    assertFalse(notUsed.contains(PolicyName.FILE_RECODE));
    // The remove succeeds, so the returned list is modifiable and held this name. After it the
    // size is all names minus the used one minus the removed one.
    assertTrue(notUsed.remove(PolicyName.ERASURE_CODING_PARITY));
    assertEquals(PolicyName.values().length - 2, notUsed.size());
  }

  @Test
  public void generatedRuleNamesAreMadeValid() {
    // A space becomes an underscore, and a trailing hyphen is dropped.
    assertEquals("Volume-my_data-encryption", PolicyUtils.convertToValidPolicyName("Volume-my data-encryption"));
    assertEquals("Volume-data", PolicyUtils.convertToValidPolicyName("Volume-data-"));
  }

  @Test
  public void effectivePolicyQueryReadsItsTextForm() {
    EffectivePolicyQuery query = EffectivePolicyQuery.parse(EffectivePolicyQuery.Prefix.T_ID.getValueWithSeparator() + "t1");
    assertEquals(EffectivePolicyQuery.Prefix.T_ID, query.getPrefix());
    assertEquals("t1", query.getId());
    // Surrounding blanks are trimmed, and the prefix is written back upper case with its
    // separator.
    assertEquals("V_ID:v1", EffectivePolicyQuery.parse(" v_id:v1 ").toString());
    // An empty id and an unknown prefix both give null rather than a query.
    assertNull(EffectivePolicyQuery.parse("V_ID:"));
    assertNull(EffectivePolicyQuery.parse("name:x"));
  }
}
