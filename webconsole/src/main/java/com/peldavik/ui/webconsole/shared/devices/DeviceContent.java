/*
 * Wraps a single content type for a device, set once through the Builder; the no-argument
 * constructor leaves it null.
 */
package com.peldavik.ui.webconsole.shared.devices;

import java.io.Serializable;

/**
 * One kind of content a device holds.
 */
public class DeviceContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum ContentType {
        DATA, METADATA, REGISTRY;

        /**
         * Lowercases the constant name, so METADATA yields "metadata" and REGISTRY yields
         * "registry".
         */
        public String getName() {
            return name().toLowerCase();
        }
    }

    private ContentType contentType;

    public DeviceContent() {
    }

    /**
     * A builder whose contentType was never called produces content with a null type.
     */
    public DeviceContent(Builder builder) {
        this.contentType = builder.contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public static class Builder {
        private ContentType contentType;

        public Builder contentType(ContentType contentType) {
            this.contentType = contentType;
            return this;
        }

        public DeviceContent build() {
            return new DeviceContent(this);
        }
    }
}
