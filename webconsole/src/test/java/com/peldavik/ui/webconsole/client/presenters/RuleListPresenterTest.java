/*
 * Checks RuleListPresenter.filter on alert rules by identifier and description.
 */
package com.peldavik.ui.webconsole.client.presenters;

import static org.junit.Assert.assertEquals;

import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class RuleListPresenterTest {

  @Test
  public void filterMatchesIdentifierOrDescriptionIgnoringCase() {
    List<AlertRule> rules = Arrays.asList(
        new AlertRule.Builder().ruleIdentifier("volume/has_no_primary").build(),
        new AlertRule.Builder().ruleIdentifier("device/full").description("Volume device nearly full").build(),
        new AlertRule.Builder().ruleIdentifier("client/down").build());

    // " VOLUME" matches the first rule by identifier and the second by description, in either
    // case, despite the leading space.
    assertEquals(2, RuleListPresenter.filter(rules, " VOLUME").size());
    // An empty filter returns a list equal to the input.
    assertEquals(rules, RuleListPresenter.filter(rules, ""));
  }
}
