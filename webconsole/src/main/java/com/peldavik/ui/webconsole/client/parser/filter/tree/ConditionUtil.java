package com.peldavik.ui.webconsole.client.parser.filter.tree;

import com.google.common.base.Preconditions;
import com.peldavik.webconsole.parser.filter.Parser;

/**
 * Helpers shared by the entity conditions.
 */
public class ConditionUtil {
  /** Separates the values of an "in" list in the text that extractValue returns. */
  static final String LIST_SEPARATOR = "\n";

  public static void checkPreconditions(Parser.ConditionBlock block) {
    Preconditions.checkNotNull(block, "Condition block must be set");
    Preconditions.checkNotNull(block.getParameter(), "Parameter must be set");
    Preconditions.checkNotNull(block.getOperator(), "Operator must be set");
    Preconditions.checkNotNull(block.getValue(), "Value must be set");
  }

  /**
   * The value without quotes and escapes; the values of an "in" list joined by LIST_SEPARATOR.
   */
  public static String extractValue(Parser.Value value) {
    StringBuilder result = new StringBuilder();
    for (String image : value.getImages()) {
      if (result.length() > 0) {
        result.append(LIST_SEPARATOR);
      }
      if (!image.startsWith("\"")) {
        result.append(image);
        continue;
      }
      for (int i = 1; i < image.length() - 1; i++) {
        if (image.charAt(i) == '\\') {
          i++;
        }
        result.append(image.charAt(i));
      }
    }
    return result.toString();
  }
}
