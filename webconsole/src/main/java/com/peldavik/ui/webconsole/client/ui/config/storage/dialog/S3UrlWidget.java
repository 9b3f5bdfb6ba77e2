package com.peldavik.ui.webconsole.client.ui.config.storage.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;

/**
 * Entry of an S3 bucket's location at one provider: the provider's fields (see subclasses), the
 * bucket name and an optional prefix within the bucket.
 */
abstract class S3UrlWidget extends Composite {

    interface WidgetMessages extends Messages {
        @DefaultMessage("Bucket")
        String bucket();

        @DefaultMessage("Prefix (optional)")
        String prefix();

        @DefaultMessage("Enter the bucket name.")
        String emptyBucket();
    }

    static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final FlowPanel panel = new FlowPanel();
    private final TextBox bucketField;
    private final TextBox prefixField;
    private final int textboxWidth;
    private final int labelWidth;

    S3UrlWidget(int textboxWidth, int labelWidth) {
        this.textboxWidth = textboxWidth;
        this.labelWidth = labelWidth;
        bucketField = createField();
        prefixField = createField();
        initWidget(panel);
    }

    /**
     * Adds the provider's entries, then the bucket and prefix; subclasses call it once.
     */
    void addEntries(DialogBoxEntry... providerEntries) {
        for (DialogBoxEntry entry : providerEntries) {
            panel.add(entry);
        }
        panel.add(createEntry(MESSAGES.bucket(), bucketField));
        panel.add(createEntry(MESSAGES.prefix(), prefixField));
    }

    TextBox createField() {
        TextBox field = new TextBox();
        field.addStyleName(APPStyle.getCss().inputField());
        field.getElement().getStyle().setWidth(textboxWidth, Unit.PX);
        return field;
    }

    DialogBoxEntry createEntry(String label, TextBox field) {
        return new DialogBoxEntry(label, field, labelWidth);
    }

    /**
     * @return the provider's endpoint, e.g. https://storage.googleapis.com
     */
    abstract String getEndpoint();

    /**
     * @return an invalid result when the provider's own fields are not filled in
     */
    abstract ValidationResult validateProvider(boolean setFocus);

    public ValidationResult validate(boolean setFocus) {
        ValidationResult result = validateProvider(setFocus);
        if (result.isValid() && bucketField.getText().trim().isEmpty()) {
            if (setFocus) {
                bucketField.setFocus(true);
            }
            return ValidationResult.createInvalid(MESSAGES.emptyBucket());
        }
        return result;
    }

    /**
     * @param forBucket true for the bucket's URL, false for the storage location's URL, which
     *        includes the prefix
     */
    public String getUrl(boolean forBucket) {
        String url = getEndpoint() + "/" + bucketField.getText().trim();
        return forBucket || getPrefix().isEmpty() ? url : url + "/" + getPrefix();
    }

    public String getPrefix() {
        return prefixField.getText().trim();
    }
}
