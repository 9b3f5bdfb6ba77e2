package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import java.io.Serializable;

/**
 * Endpoint of a job. It holds only a Peldavik part, and Job rejects a location whose Peldavik part
 * is null.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private Peldavik peldavik;

    @Deprecated
    public Location() {
    }

    public Location(Builder builder) {
        peldavik = builder.peldavik;
    }

    public Peldavik getPeldavik() {
        return peldavik;
    }

    public static class Builder {

        private Peldavik peldavik;

        public Builder peldavik(Peldavik peldavik) {
            this.peldavik = peldavik;

            return this;
        }

        public Location build() {
            return new Location(this);
        }
    }
}
