package com.peldavik.ui.webconsole.client.parser.filter.tree;

/**
 * A node of a parsed filter query: one entity condition, or the connection of two nodes.
 */
public interface Condition<T> {
  boolean evaluate(T element);
}
