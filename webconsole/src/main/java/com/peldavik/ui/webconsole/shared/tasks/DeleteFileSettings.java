/*
 * Serializable holder of a single path string, set through the nested Builder and read back
 * unchanged by getPath; it stays null when the builder never sets it.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;

/**
 * Which files a delete task removes.
 */
public class DeleteFileSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;

    public DeleteFileSettings() {
    }

    public DeleteFileSettings(Builder builder) {
        this.path = builder.path;
    }

    public String getPath() {
        return path;
    }

    public static class Builder {
        private String path;

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public DeleteFileSettings build() {
            return new DeleteFileSettings(this);
        }
    }
}
