package com.peldavik.ui.webconsole.client.parser.filter;

import com.peldavik.webconsole.parser.filter.Parser;

/**
 * The parser's operator tokens and the prompt marker. The description is the token's image: the
 * text offered in suggestions, and for PROMPT the marker appended to a query to ask for them.
 */
public enum TokenId {
  EQUALS_OPERATOR(Parser.EQUALS),
  NOT_EQUALS_OPERATOR(Parser.NOT_EQUALS),
  IN_OPERATOR(Parser.IN),
  GREATER_THAN_OPERATOR(Parser.GREATER_THAN),
  GREATER_THAN_OR_EQUALS_OPERATOR(Parser.GREATER_THAN_OR_EQUALS),
  LESS_THAN_OPERATOR(Parser.LESS_THAN),
  LESS_THAN_OR_EQUALS_OPERATOR(Parser.LESS_THAN_OR_EQUALS),
  IS_OPERATOR(Parser.IS),
  HAS_OPERATOR(Parser.HAS),
  PROMPT(Parser.PROMPT);

  private final int kind;

  TokenId(int kind) {
    this.kind = kind;
  }

  public String getDescription() {
    return Parser.tokenImage[kind];
  }

  public static TokenId convertOperatorToTokenId(Parser.Operator operator) {
    return valueOfKind(operator.getKind());
  }

  /** Null for token kinds that are not listed here. */
  static TokenId valueOfKind(int kind) {
    for (TokenId id : values()) {
      if (id.kind == kind) {
        return id;
      }
    }
    return null;
  }
}
