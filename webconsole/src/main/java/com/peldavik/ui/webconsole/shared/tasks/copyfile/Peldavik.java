/*
 * Holds the Peldavik part of a copy-file Location: an optional registry list, a volume and an
 * optional path, set once through the Builder. Job reads these fields to validate a location and
 * sanitize its path. The source must carry no registries, and both ends need a non-empty volume.
 */
package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class Peldavik implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> registries;

    private String volume;
    
    private String path;

    @Deprecated
    public Peldavik() {
    }

    /**
     * Takes the registries list by reference, so addRegistry after build() also changes this
     * instance's list.
     */
    public Peldavik(Builder builder) {
        registries = builder.registries;
        volume = builder.volume;
        path = builder.path;
    }

    public List<String> getRegistries() {
        return registries;
    }

    public String getVolume() {
        return volume;
    }
    
    public String getPath() {
        return path;
    }

    public static class Builder {

        private String volume;
        private String path;

        private List<String> registries;

        public Builder volume(String volume) {
            this.volume = volume;

            return this;
        }
        
        public Builder path(String path) {
            this.path = path;

            return this;
        }

        /**
         * Creates the list on first call; without any call registries stays null, which Job's
         * validation treats like an empty list.
         */
        public Builder addRegistry(String registry) {
            if (registries == null) {
                registries = Lists.newArrayList();
            }

            registries.add(registry);

            return this;
        }

        public Peldavik build() {
            return new Peldavik(this);
        }
    }
    
    @Override
    public String toString() {
        // Appears in Job's "Invalid Peldavik location" error message.
        return "Peldavik [registries=" + registries + ", volume=" + volume + ", path=" + path + "]";
    }
}
