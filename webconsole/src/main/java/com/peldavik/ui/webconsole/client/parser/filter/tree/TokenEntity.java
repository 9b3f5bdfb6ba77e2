package com.peldavik.ui.webconsole.client.parser.filter.tree;

import com.peldavik.webconsole.parser.filter.Parser;

/**
 * One query token with its condition built for the entity type T. Exactly one member is set.
 */
public class TokenEntity<T> {
  private Parser.Key key;
  private Condition<T> condition;
  private Parser.Action action;

  public TokenEntity(Parser.Key key) {
    this.key = key;
  }

  public TokenEntity(Condition<T> condition) {
    this.condition = condition;
  }

  public TokenEntity(Parser.Action action) {
    this.action = action;
  }

  public Parser.Key getKey() {
    return key;
  }

  public Condition<T> getCondition() {
    return condition;
  }

  public Parser.Action getAction() {
    return action;
  }
}
