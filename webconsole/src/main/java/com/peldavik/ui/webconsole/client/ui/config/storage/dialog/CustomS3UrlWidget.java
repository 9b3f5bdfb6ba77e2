package com.peldavik.ui.webconsole.client.ui.config.storage.dialog;

import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;

/**
 * Bucket location at any S3 service, given by its endpoint URL.
 */
public class CustomS3UrlWidget extends S3UrlWidget {

    private final TextBox endpointField = createField();

    public CustomS3UrlWidget(int textboxWidth, int labelWidth) {
        super(textboxWidth, labelWidth);
        addEntries(createEntry("Endpoint URL", endpointField));
    }

    @Override
    String getEndpoint() {
        String endpoint = endpointField.getText().trim();
        return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    @Override
    ValidationResult validateProvider(boolean setFocus) {
        // Checks the trimmed, slash-stripped endpoint, so an empty field fails too.
        if (!getEndpoint().startsWith("http://") && !getEndpoint().startsWith("https://")) {
            if (setFocus) {
                endpointField.setFocus(true);
            }
            return ValidationResult.createInvalid("The endpoint URL must start with http:// or https://");
        }
        return ValidationResult.createValid();
    }
}
