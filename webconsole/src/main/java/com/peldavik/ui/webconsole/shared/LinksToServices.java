/*
 * Maps link titles to link targets for the menu, as a serializable value filled through the nested
 * Builder.
 */
package com.peldavik.ui.webconsole.shared;

import java.io.Serializable;
import java.util.Map;

/**
 * Links the menu offers to services outside the console, by title.
 */
public class LinksToServices implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The map is kept as the reference passed to the builder, and it is null when never set.
     */
    private Map<String, String> links;

    public LinksToServices() {
    }

    public LinksToServices(Builder builder) {
        this.links = builder.links;
    }

    public Map<String, String> getLinks() {
        return links;
    }

    public static class Builder {
        private Map<String, String> links;

        public Builder links(Map<String, String> links) {
            this.links = links;
            return this;
        }

        public LinksToServices build() {
            return new LinksToServices(this);
        }
    }
}
