package com.peldavik.ui.shared.utils;

/**
 * Receives the values that an {@link Observable} hands out.
 */
public interface Observer<T> {

    void update(T value);
}
