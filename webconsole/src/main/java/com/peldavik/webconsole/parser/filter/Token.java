package com.peldavik.webconsole.parser.filter;

/**
 * One lexical token of a filter query. Columns are 1-based and inclusive, as in JavaCC. The tokens
 * of a query form a chain through next (and back through prev, which the error converters walk to
 * find the condition a prompt belongs to).
 */
public class Token {
  public int kind;
  public String image;
  public int beginColumn;
  public int endColumn;
  public Token next;
  public Token prev;

  public Token(int kind, String image, int beginColumn, int endColumn) {
    this.kind = kind;
    this.image = image;
    this.beginColumn = beginColumn;
    this.endColumn = endColumn;
  }

  public int getBeginColumn() {
    return beginColumn;
  }

  @Override
  public String toString() {
    return image;
  }
}
