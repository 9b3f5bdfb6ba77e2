/*
 * Carries the recipients, subject and body of one mail as a serializable value. A caller sets
 * fields on the nested Builder in any order, and build copies them into a new descriptor. The
 * no-argument constructor leaves every field null.
 */
package com.peldavik.ui.webconsole.shared;

import java.io.Serializable;
import java.util.List;

/**
 * A mail to send, for example the test mail of the SMTP configuration.
 */
public class EmailDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> recipientAddresses;
    private String subject;
    private String body;

    public EmailDescriptor() {
    }

    /**
     * Values are stored as they are, with no null check; the recipient list reference is shared
     * with the builder, not copied.
     */
    public EmailDescriptor(Builder builder) {
        this.recipientAddresses = builder.recipientAddresses;
        this.subject = builder.subject;
        this.body = builder.body;
    }

    public List<String> getRecipientAddresses() {
        return recipientAddresses;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    /**
     * A builder can be reused: each build call makes a new descriptor from the builder's current
     * values.
     */
    public static class Builder {
        private List<String> recipientAddresses;
        private String subject;
        private String body;

        public Builder recipientAddresses(List<String> recipientAddresses) {
            this.recipientAddresses = recipientAddresses;
            return this;
        }

        public Builder subject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public EmailDescriptor build() {
            return new EmailDescriptor(this);
        }
    }
}
