/*
 * Bucket location at Google Cloud Storage, with a fixed endpoint and no fields of its own.
 */
package com.peldavik.ui.webconsole.client.ui.config.storage.dialog;

import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;

/**
 * Bucket location at Google Cloud Storage.
 */
public class GceUrlWidget extends S3UrlWidget {

    public GceUrlWidget(int textboxWidth, int labelWidth) {
        super(textboxWidth, labelWidth);
        // No provider entries are passed, so only the bucket and prefix are shown.
        addEntries();
    }

    @Override
    String getEndpoint() {
        return "https://storage.googleapis.com";
    }

    @Override
    ValidationResult validateProvider(boolean setFocus) {
        // Nothing to check here; the base class still requires the bucket name.
        return ValidationResult.createValid();
    }
}
