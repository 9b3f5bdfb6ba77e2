package com.peldavik.ui.webconsole.client.parser.filter.tree;

import com.peldavik.webconsole.parser.filter.Parser;

import java.util.Arrays;

/**
 * Compares an entity's field with a condition's value. Text compares ignoring case; a negated
 * condition inverts the result. An operator that does not fit the field's type, or a value that
 * is no number where one is needed, matches nothing, negated or not.
 */
public class Evaluator {
  private static final String[] DECIMAL_UNITS = {"b", "kb", "mb", "gb", "tb", "pb"};
  private static final String[] BINARY_UNITS = {"b", "kib", "mib", "gib", "tib", "pib"};

  /** A null field equals no value. */
  public static boolean evaluate(String actual, boolean negated, Parser.Operator operator, String value) {
    boolean result = false;
    switch (operator) {
      case EQUALS:
        result = actual != null && actual.equalsIgnoreCase(value);
        break;
      case NOT_EQUALS:
        result = actual == null || !actual.equalsIgnoreCase(value);
        break;
      case IN:
        for (String listValue : value.split(ConditionUtil.LIST_SEPARATOR)) {
          result |= actual != null && actual.equalsIgnoreCase(listValue);
        }
        break;
      default:
        return false;
    }
    return result != negated;
  }

  public static boolean evaluate(double actual, boolean negated, Parser.Operator operator, String value) {
    try {
      return value != null && compare(Double.compare(actual, Double.parseDouble(value.trim())), negated, operator);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static boolean evaluate(long actual, boolean negated, Parser.Operator operator, String value) {
    try {
      return value != null && compare(Long.compare(actual, Long.parseLong(value.trim())), negated, operator);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static boolean evaluate(boolean actual, boolean negated, Parser.Operator operator, boolean expected) {
    switch (operator) {
      case IS:
      case HAS:
      case EQUALS:
        return (actual == expected) != negated;
      case NOT_EQUALS:
        return (actual != expected) != negated;
      default:
        return false;
    }
  }

  /** The number of a percentage such as "80%", else null. */
  public static Double valueOfPercentage(String value) {
    String text = value.trim();
    if (!text.endsWith("%")) {
      return null;
    }
    try {
      return Double.parseDouble(text.substring(0, text.length() - 1).trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * The byte count of a size with unit: B, KB, MB, GB, TB, PB (powers of 1000) or KiB ... PiB
   * (powers of 1024), ignoring case. Null for anything else, also for a number without unit.
   */
  public static Long valueOfBytes(String value) {
    String text = value.trim();
    int unitStart = 0;
    while (unitStart < text.length() && !Character.isLetter(text.charAt(unitStart))) {
      unitStart++;
    }
    String unit = text.substring(unitStart).toLowerCase();
    int base = 1000;
    int power = Arrays.asList(DECIMAL_UNITS).indexOf(unit);
    if (power < 0) {
      base = 1024;
      power = Arrays.asList(BINARY_UNITS).indexOf(unit);
    }
    try {
      return power < 0 ? null : Math.round(Double.parseDouble(text.substring(0, unitStart).trim()) * Math.pow(base, power));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static boolean compare(int comparison, boolean negated, Parser.Operator operator) {
    boolean result;
    switch (operator) {
      case EQUALS:
        result = comparison == 0;
        break;
      case NOT_EQUALS:
        result = comparison != 0;
        break;
      case GREATER_THAN:
        result = comparison > 0;
        break;
      case GREATER_THAN_OR_EQUALS:
        result = comparison >= 0;
        break;
      case LESS_THAN:
        result = comparison < 0;
        break;
      case LESS_THAN_OR_EQUALS:
        result = comparison <= 0;
        break;
      default:
        return false;
    }
    return result != negated;
  }
}
