/*
 * Runs device queries against three fixed devices and compares the ids that pass. Both the stub
 * repository and the helpers read the same device map, so the expected id lists depend on its
 * contents and order. The suggestion and error checks go through the validation of a prompt
 * request, which hands back the exception instead of throwing it.
 */
package com.peldavik.ui.webconsole.client.ui.devices.filter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.webconsole.parser.filter.TokenMgrException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query language end to end through the device filter: parsing, the tree, evaluation, and
 * the errors and suggestions the filter box shows.
 */
public class DeviceFilterTest {
  /**
   * A LinkedHashMap keeps the insertion order 1, 2, 3, so the helper returns ids in that order and
   * assertEquals can compare them with fixed lists.
   */
  private static final Map<String, DeviceDescriptor> DEVICES = new LinkedHashMap<>();

  static {
    for (DeviceDescriptor device : asList(
        new DeviceDescriptor.Builder().deviceId("1").hostname("a").usedSpaceInBytes(90).totalSpaceInBytes(100)
            .smartError(true).build(),
        new DeviceDescriptor.Builder().deviceId("2").hostname("a").usedSpaceInBytes(10).totalSpaceInBytes(100).build(),
        new DeviceDescriptor.Builder().deviceId("3").hostname("B.example").usedSpaceInBytes(2000)
            .totalSpaceInBytes(10000).build())) {
      DEVICES.put(device.getDeviceId(), device);
    }
  }

  /**
   * Returns the same device map for every group type, and fixed group ids "a" and "B.example",
   * which the in-list suggestion test expects in that order. Tags, models and serial numbers are
   * empty.
   */
  private static final DeviceRepository REPOSITORY = new DeviceRepository() {
    @Override
    public Map<String, DeviceDescriptor> getCompleteDataMap(DeviceDescriptor.DeviceGroupType groupType) {
      return DEVICES;
    }

    @Override
    public Collection<String> getGroupIds(DeviceDescriptor.DeviceGroupType groupType) {
      return asList("a", "B.example");
    }

    @Override
    public Collection<String> getPredefinedTagSet() {
      return Collections.emptyList();
    }

    @Override
    public Collection<String> getDeviceModels() {
      return Collections.emptyList();
    }

    @Override
    public Collection<String> getDeviceSerialNumbers() {
      return Collections.emptyList();
    }
  };

  /**
   * Parses the query once and tests each device in map order; a parse failure propagates out of
   * the test as an exception.
   */
  private static List<String> matching(String query) throws Exception {
    DeviceFilter filter = DeviceFilter.parse(query, REPOSITORY);
    List<String> ids = new ArrayList<>();
    for (DeviceDescriptor device : DEVICES.values()) {
      if (filter.test(device)) {
        ids.add(device.getDeviceId());
      }
    }
    return ids;
  }

  /** What the filter box gets for a suggestion request with the text typed so far. */
  private static Exception prompt(String typed) {
    // Returns the validation result instead of throwing: a QueryParseException carries a column
    // and suggestions, while a tokenizer failure comes back as another exception type.
    return DeviceFilter.validateQueryAction(new FilterAction(FilterAction.Action.PROMPT_QUERY, typed), REPOSITORY);
  }

  private static List<String> suggestions(String typed) {
    // Use only for text the prompt rejects with a QueryParseException; any other result makes the
    // cast fail.
    return ((QueryParseException) prompt(typed)).getSuggestions();
  }

  @Test
  public void conditionsCombineWithPrecedenceBracketsNegationAndLists() throws Exception {
    assertEquals(asList("1", "2", "3"), matching(""));
    // "and" binds tighter than "or", so this reads as id = 1 or (id = 2 and hostname = b.EXAMPLE).
    // Device 2 has hostname "a", so only device 1 passes.
    assertEquals(asList("1"), matching("id = 1 or id = 2 and hostname = b.EXAMPLE"));
    // Brackets override precedence, keywords are accepted in upper case, and a quoted value
    // compares like an unquoted one.
    assertEquals(asList("1", "2"), matching("(id = 1 OR id = 2) and hostname=\"a\""));
    // The double negation cancels out. "not hostname in ("a", x)" holds only for device 3, and the
    // list accepts the unquoted x.
    assertEquals(asList("1", "3"), matching("not not id = 1 or not hostname in (\"a\", x)"));
    // The device list's link form "ID:2" converts into a query that this parser accepts.
    assertEquals(asList("2"), matching(
        com.peldavik.ui.webconsole.client.ui.devices.DeviceFilter.toQuery("ID:2")));
  }

  @Test
  public void numbersAreComparedAsPercentagesByteSizesOrRatios() throws Exception {
    // Usage is used over total bytes: device 1 has 90/100 = 0.9, device 2 has 0.1 and device 3 has
    // 2000/10000 = 0.2. So 50% means 0.5, and only device 1 exceeds it.
    assertEquals(asList("1"), matching("usage > 50%"));
    // The bound is inclusive: device 3 sits exactly at 0.2 and passes.
    assertEquals(asList("2", "3"), matching("usage <= 0.2"));
    // With a byte-size value, usage is compared in used bytes. Only device 3, with 2000 bytes,
    // reaches 1.5 KB; devices 1 and 2 hold 90 and 10 bytes.
    assertEquals(asList("3"), matching("usage >= 1.5KB"));
    // 1 KiB is 1024 bytes, so 90 and 10 pass and 2000 does not.
    assertEquals(asList("1", "2"), matching("usedCapacity < 1KiB"));
  }

  @Test
  public void deviceStatesAreMatchedByKeyword() throws Exception {
    // A state of several words is given quoted; only device 1 was built with a SMART error.
    assertEquals(asList("1"), matching("device has \"smart errors\""));
    // Plain "errors" also covers device 1's SMART error, so its negation leaves devices 2 and 3.
    assertEquals(asList("2", "3"), matching("not device has errors"));
    // No device has file errors, so the negation keeps all three.
    assertEquals(asList("1", "2", "3"), matching("not device has \"file errors\""));
  }

  @Test
  public void promptSuggestsWhatMayFollowAndErrorsPointAtTheirColumn() {
    // With nothing typed, every parameter image is offered.
    assertEquals(DeviceCondition.Parameter.getListOfImages(), suggestions(""));
    // Hostname offers only equality and list operators, with no ordering comparisons.
    assertEquals(asList("=", "!=", "in"), suggestions("hostname "));
    assertEquals(asList("\"empty\"", "\"available\"", "\"formatted\"", "\"mounted\""), suggestions("device is "));
    // Inside an in-list, the values offered are the repository's group ids, in the stub's order.
    assertEquals(asList("a", "B.example"), suggestions("id = 1 and hostname in (\"x\", "));
    // After a complete condition inside an open bracket, the next token can join another condition
    // or close the bracket.
    assertEquals(asList("and", "or", ")"), suggestions("(id = 1 "));

    // The column counts from 1: "size" starts at index 11 of "id = 1 and size > ", so the column
    // is 12. An unknown parameter offers the full parameter list again.
    QueryParseException unknownParameter = (QueryParseException) prompt("id = 1 and size > ");
    assertEquals(12, unknownParameter.getColumn());
    assertEquals(DeviceCondition.Parameter.getListOfImages(), unknownParameter.getSuggestions());
    try {
      DeviceFilter.parse("hostname > a", REPOSITORY);
      fail();
    } catch (QueryParseException unsupportedOperator) {
      // In "hostname > a" the ">" sits at index 9, column 10. The error offers the operators
      // hostname does support.
      assertEquals(10, unsupportedOperator.getColumn());
      assertEquals(asList("=", "!=", "in"), unsupportedOperator.getSuggestions());
    }
    // An unterminated quote fails in the tokenizer, so the result is a TokenMgrException with no
    // suggestions.
    assertTrue(prompt("id = \"1") instanceof TokenMgrException);
  }
}
