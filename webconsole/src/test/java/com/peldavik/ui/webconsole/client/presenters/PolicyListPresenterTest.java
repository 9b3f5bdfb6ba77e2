/*
 * Checks that PolicyListPresenter.sortAndFilter orders policy rules by scope and ordering number,
 * and applies a filter parsed from URL form.
 */
package com.peldavik.ui.webconsole.client.presenters;

import static org.junit.Assert.assertEquals;

import com.google.gwt.junit.GWTMockUtilities;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyFilter;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule.PriorScope;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PolicyListPresenterTest {

  @BeforeClass
  public static void disarm() {
    // GWTMockUtilities.disarm makes GWT.create return null, so client classes can load in a plain
    // JVM test.
    GWTMockUtilities.disarm();
  }

  /**
   * The name serves as the uuid too, which keeps every test rule distinct.
   */
  private static PolicyRule rule(String name, PriorScope scope, Integer orderingNumber) {
    return new PolicyRule.Builder().uuid(name).name(name).priorScope(scope)
        .orderingNumber(orderingNumber).build();
  }

  @Test
  public void rulesAreFilteredAndOrderedByScopeThenOrderingNumber() {
    List<PolicyRule> rules = Arrays.asList(
        rule("defaults", PriorScope.GLOBAL_DEFAULT, null),
        rule("global b", PriorScope.GLOBAL, 5),
        rule("volume", PriorScope.VOLUME, 7),
        rule("global a", PriorScope.GLOBAL, 2));

    List<String> names = new ArrayList<>();
    // An empty URL filter keeps all four rules. The order comes out VOLUME, then GLOBAL by
    // ascending ordering number (2 before 5), then the GLOBAL_DEFAULT rule with a null number.
    for (PolicyRule rule : PolicyListPresenter.sortAndFilter(rules, PolicyFilter.parseUrlFormat(""))) {
      names.add(rule.getName());
    }
    assertEquals(Arrays.asList("volume", "global a", "global b", "defaults"), names);

    // The filter text "GLOBAL " keeps two of the four rules.
    assertEquals(2, PolicyListPresenter.sortAndFilter(rules, PolicyFilter.parseUrlFormat("GLOBAL ")).size());
  }
}
