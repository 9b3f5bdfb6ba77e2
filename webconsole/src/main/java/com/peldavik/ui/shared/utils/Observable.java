package com.peldavik.ui.shared.utils;

import com.google.gwt.event.shared.HandlerRegistration;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a value to every registered observer, synchronously and in the order of registration.
 */
public class Observable<T> {

    private final List<Observer<T>> observers = new ArrayList<>();

    public static <T> Observable<T> createObservable() {
        return new Observable<T>();
    }

    /**
     * The registration's removeHandler() takes the observer out again.
     */
    public HandlerRegistration registerObserver(final Observer<T> observer) {
        observers.add(observer);
        return new HandlerRegistration() {
            @Override
            public void removeHandler() {
                observers.remove(observer);
            }
        };
    }

    /**
     * Works on a copy, so an observer may register or remove observers while it is notified.
     */
    public void notifyObservers(T value) {
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.update(value);
        }
    }
}
