/*
 * Immutable holder of two values of any types; without equals or hashCode, pairs compare by
 * identity.
 */
package com.peldavik.ui.webconsole.client.utils;

/**
 * Two values handed on together.
 */
public class Pair<L, R> {

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }
}
