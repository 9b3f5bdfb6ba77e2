/*
 * Immutable outcome of a form check, created only through the two factories because the
 * constructor is private; a valid result carries a null message, and an invalid one carries
 * whatever message the caller passed, null included.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.shared;

/**
 * Outcome of a form check: valid, or invalid with the message to show.
 */
public class ValidationResult {

    private final boolean valid;
    private final String invalidMessage;

    private ValidationResult(boolean valid, String invalidMessage) {
        this.valid = valid;
        this.invalidMessage = invalidMessage;
    }

    public static ValidationResult createValid() {
        return new ValidationResult(true, null);
    }

    public static ValidationResult createInvalid(String message) {
        return new ValidationResult(false, message);
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Null for a valid result.
     */
    public String getInvalidMessage() {
        return invalidMessage;
    }
}
