/*
 * Enters a bucket location at Amazon S3 by region, building the endpoint from the region and
 * requiring a non-empty region.
 */
package com.peldavik.ui.webconsole.client.ui.config.storage.dialog;

import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;

/**
 * Bucket location at Amazon S3, given by its region.
 */
public class AwsUrlWidget extends S3UrlWidget {

    /**
     * Region entry, placed before the base class's bucket and prefix entries.
     */
    private final TextBox regionField = createField();

    public AwsUrlWidget(int textboxWidth, int labelWidth) {
        super(textboxWidth, labelWidth);
        addEntries(createEntry("Region", regionField));
    }

    @Override
    String getEndpoint() {
        return "https://s3." + regionField.getText().trim() + ".amazonaws.com";
    }

    @Override
    ValidationResult validateProvider(boolean setFocus) {
        if (regionField.getText().trim().isEmpty()) {
            // The focus moves only when the caller asks for it.
            if (setFocus) {
                regionField.setFocus(true);
            }
            return ValidationResult.createInvalid("Enter the region, e.g. eu-central-1.");
        }
        return ValidationResult.createValid();
    }
}
