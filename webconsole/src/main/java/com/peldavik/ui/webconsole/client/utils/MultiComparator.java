package com.peldavik.ui.webconsole.client.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Compares by a chain of comparators: the first one that finds a difference decides.
 */
public class MultiComparator<T> implements Comparator<T> {

    private final List<Comparator<T>> comparators;

    private MultiComparator(List<Comparator<T>> comparators) {
        this.comparators = comparators;
    }

    @Override
    public int compare(T first, T second) {
        for (Comparator<T> comparator : comparators) {
            int result = comparator.compare(first, second);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public static class Builder<T> {

        private final List<Comparator<T>> comparators = new ArrayList<>();

        /**
         * Comparators are asked in the order they are added.
         */
        public Builder<T> add(Comparator<T> comparator) {
            comparators.add(comparator);
            return this;
        }

        public Comparator<T> build() {
            return new MultiComparator<T>(new ArrayList<>(comparators));
        }
    }
}
