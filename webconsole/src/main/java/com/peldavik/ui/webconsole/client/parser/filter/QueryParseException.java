package com.peldavik.ui.webconsole.client.parser.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A filter query error as shown by the filter box: the message, the 1-based column it points at
 * and what could be typed there instead (for prompt queries: the suggestions at the caret).
 */
public class QueryParseException extends Exception {
  private static final long serialVersionUID = 1L;

  private int column;
  private List<String> suggestions;

  public QueryParseException(String message, int column, Collection<String> suggestions) {
    super(message);
    this.column = column;
    this.suggestions = new ArrayList<>(suggestions);
  }

  public int getColumn() {
    return column;
  }

  public List<String> getSuggestions() {
    return suggestions;
  }
}
