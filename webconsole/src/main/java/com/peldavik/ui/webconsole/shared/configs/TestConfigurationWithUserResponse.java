/*
 * Carries the outcome of a login test as a serializable value made of a status and a message,
 * built through the nested Builder.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Result of logging a user in against a directory configuration.
 */
public class TestConfigurationWithUserResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The two outcomes; a response built without status(...) has a null status, which is neither
     * of them.
     */
    public enum Status {
        SUCCESS, FAILURE
    }

    private Status status;
    /**
     * Free text next to the status; it is null unless message(...) is called.
     */
    private String message;

    public TestConfigurationWithUserResponse() {
    }

    public TestConfigurationWithUserResponse(Builder builder) {
        this.status = builder.status;
        this.message = builder.message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private Status status;
        private String message;

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Does no check that the status and message agree, and each call returns a new response.
         */
        public TestConfigurationWithUserResponse build() {
            return new TestConfigurationWithUserResponse(this);
        }
    }
}
