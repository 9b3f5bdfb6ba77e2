/*
 * Builds the boolean tree of a filter query from tokens that already carry their built conditions,
 * brackets and and/or actions, then matches elements against it. transformToTree runs a recursive
 * descent over the token list: or() calls and(), which calls operand(), which goes back to or()
 * inside brackets. That order of calls is what makes "and" bind tighter than "or". The Builder's
 * position is the only state shared between these steps, and it always points at the next unread
 * token. The resulting Connection nodes evaluate with Java's short-circuit operators.
 */
package com.peldavik.ui.webconsole.client.parser.filter.tree;

import com.peldavik.ui.webconsole.client.parser.filter.QueryParseException;
import com.peldavik.webconsole.parser.filter.Parser;

import java.util.Collections;
import java.util.List;

/**
 * The boolean tree of a filter query: "and" binds tighter than "or", brackets group. An empty
 * query matches every element.
 */
public class ParseTree<T> {
  private final Condition<T> root;

  private ParseTree(Condition<T> root) {
    this.root = root;
  }

  /**
   * For example, the tokens [c1, AND, c2, OR, c3] give Connection(Connection(c1, c2, and), c3,
   * or), so chains are grouped from the left.
   */
  public static <T> ParseTree<T> transformToTree(List<TokenEntity<T>> tokens) throws QueryParseException {
    if (tokens.isEmpty()) {
      return new ParseTree<>(null);
    }
    Builder<T> builder = new Builder<>(tokens);
    Condition<T> root = builder.or();
    // or() stops at the first token it cannot continue with, so any leftover token is an error.
    // For example, with [c1, c2], or() returns after c1 with position 1 of 2, and the message
    // names token 2.
    if (builder.position < tokens.size()) {
      throw builder.error();
    }
    return new ParseTree<>(root);
  }

  /**
   * A null root exists only for an empty token list, so an empty query matches every element.
   */
  public boolean evaluate(T element) {
    return root == null || root.evaluate(element);
  }

  private static class Builder<T> {
    private final List<TokenEntity<T>> tokens;
    private int position;

    Builder(List<TokenEntity<T>> tokens) {
      this.tokens = tokens;
    }

    Condition<T> or() throws QueryParseException {
      Condition<T> left = and();
      // The loop builds each "or" on top of the previous result. Because both operands come from
      // and(), a whole "and" chain is built before the "or" that joins it.
      while (next() != null && next().getAction() == Parser.Action.OR) {
        position++;
        left = new Connection<>(left, and(), false);
      }
      return left;
    }

    Condition<T> and() throws QueryParseException {
      Condition<T> left = operand();
      while (next() != null && next().getAction() == Parser.Action.AND) {
        position++;
        left = new Connection<>(left, operand(), true);
      }
      return left;
    }

    /**
     * Only a condition or a bracketed group can start an operand. An action, a right bracket or
     * the end of the tokens lands in error(), and so does a left bracket whose group is not
     * closed.
     */
    Condition<T> operand() throws QueryParseException {
      TokenEntity<T> token = next();
      if (token != null && token.getCondition() != null) {
        position++;
        return token.getCondition();
      }
      if (token != null && token.getKey() == Parser.Key.LEFT_BRACKET) {
        position++;
        Condition<T> inner = or();
        // Empty brackets fail before this check: or() calls operand() on the right bracket, and
        // that throws.
        if (next() != null && next().getKey() == Parser.Key.RIGHT_BRACKET) {
          position++;
          return inner;
        }
      }
      throw error();
    }

    TokenEntity<T> next() {
      return position < tokens.size() ? tokens.get(position) : null;
    }

    /**
     * The token number is 1-based. Past the end it is the list size plus one: "( c1" fails at
     * token 3. The column is always 0 and there are no suggestions, unlike the errors that carry a
     * column and a list of suggestions.
     */
    QueryParseException error() {
      return new QueryParseException("Malformed query at token " + (position + 1), 0,
          Collections.<String>emptyList());
    }
  }

  private static class Connection<T> implements Condition<T> {
    private final Condition<T> left;
    private final Condition<T> right;
    private final boolean and;

    Connection(Condition<T> left, Condition<T> right, boolean and) {
      this.left = left;
      this.right = right;
      this.and = and;
    }

    @Override
    public boolean evaluate(T element) {
      // Short-circuiting means the right side is skipped when the left side already decides the
      // result: false for "and", true for "or".
      return and ? left.evaluate(element) && right.evaluate(element)
          : left.evaluate(element) || right.evaluate(element);
    }
  }
}
