package com.peldavik.ui.webconsole.client.ui.policies;

import com.google.common.base.Strings;

import javax.annotation.Nullable;

/**
 * Asks which policy rules are in effect for one volume or one tenant. Its text form is the prefix,
 * a colon and the id, e.g. "V_ID:0a1b...".
 */
public class EffectivePolicyQuery {

    public enum Prefix {
        V_ID, T_ID;

        public String getValueWithSeparator() {
            return name() + SEPARATOR;
        }
    }

    private static final String SEPARATOR = ":";

    private final Prefix prefix;
    private final String id;

    public EffectivePolicyQuery(Prefix prefix, String id) {
        this.prefix = prefix;
        this.id = id;
    }

    /**
     * @return the query of the text, null when the text holds none
     */
    @Nullable
    public static EffectivePolicyQuery parse(@Nullable String text) {
        if (Strings.isNullOrEmpty(text)) {
            return null;
        }
        for (Prefix prefix : Prefix.values()) {
            if (text.trim().toUpperCase().startsWith(prefix.getValueWithSeparator())) {
                String id = text.trim().substring(prefix.getValueWithSeparator().length()).trim();
                return id.isEmpty() ? null : new EffectivePolicyQuery(prefix, id);
            }
        }
        return null;
    }

    public Prefix getPrefix() {
        return prefix;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return prefix.getValueWithSeparator() + id;
    }
}
