/*
 * Immutable id with its display name, equal and hashed by both fields with nulls allowed, so a set
 * keeps one pair per distinct id and name combination.
 */
package com.peldavik.ui.webconsole.client.utils;

/**
 * An id with its display name. Equal by both, as the pairs are kept in sets.
 */
public class IdNamePair {

    private final String id;
    private final String name;

    public IdNamePair(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdNamePair)) {
            return false;
        }
        IdNamePair pair = (IdNamePair) other;
        return (id == null ? pair.id == null : id.equals(pair.id))
                && (name == null ? pair.name == null : name.equals(pair.name));
    }

    @Override
    public int hashCode() {
        // ("a","x") and ("a","y") are unequal, so both stay in a set.
        return 31 * (id == null ? 0 : id.hashCode()) + (name == null ? 0 : name.hashCode());
    }
}
