/*
 * A GWT form composite that collects the bucket URL, access key and secret for an S3-compatible
 * storage location. In NEW mode a provider list box picks which of three URL sub-widgets is shown,
 * and validation, URL and prefix reads are passed to that sub-widget. In EDIT mode the picker and
 * sub-widgets are hidden, and a read-only label shows the URL from the data given to
 * setExternalStorageLocationS3Data. The access key and secret fields are used in both modes.
 * Observers registered through addShowCenteredObserver are notified after every visibility change.
 */
package com.peldavik.ui.webconsole.client.ui.config.storage.dialog;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.OperationType;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.ui.widgets.textbox.PasswordTextBoxSecuredWithFocus;
import com.peldavik.ui.webconsole.shared.storage.ExternalStorageLocationS3;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.S3Bucket;

public class S3BucketWidget extends Composite {

	/**
	 * Each constant's name() is stored as the list box item value, and valueOf on the selected
	 * value maps it back, so renaming a constant changes both sides at once.
	 */
	public static enum S3CompatibleStorageType {
		CUSTOM, AWS, GCS
	}

	public interface WidgetMessages extends Messages {
		@DefaultMessage("Bucket URL")
		@Description("Label")
		String s3Url();

		@DefaultMessage("Access key")
		@Description("Label")
		String s3AccessKeyId();

		@DefaultMessage("Secret key")
		@Description("Label")
		String s3AccessKeySecret();

		@DefaultMessage("Location name is missing")
		@Description("Error message")
		String missingName();

		@DefaultMessage("Invalid name, must not contain empty spaces")
		@Description("Error message")
		String invalidName();

		@DefaultMessage("Bucket URL is missing")
		@Description("Error message")
		String missingS3Url();

		@DefaultMessage("Invalid URL address")
		@Description("Error message")
		String invalidS3Url();

		@DefaultMessage("Access key is missing")
		@Description("Error message")
		String missingAccessKeyId();

		@DefaultMessage("Secret key is missing")
		@Description("Error message")
		String missingAccessKeySecret();

		@DefaultMessage("Storage provider")
		@Description("Error message")
		String storageProvider();

		@DefaultMessage("Amazon S3")
		@Description("Menu item")
		String aws();

		@DefaultMessage("Google Cloud Storage")
		@Description("Menu item")
		String gcs();

		@DefaultMessage("Custom")
		@Description("Menu item")
		String custom();
	}

	private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

	/**
	 * Fires with a null payload at the end of every setVisibilities call and again in the change
	 * handler, so one provider change notifies observers twice.
	 */
	private final Observable<Void> showCenteredObservable = Observable.createObservable();

	private ListBoxExtended storageProviderListBox;
	private DialogBoxEntry storageProviderEntry;

	private CustomS3UrlWidget customS3ServiceEntry;
	private AwsUrlWidget awsServiceEntry;
	private GceUrlWidget gceServiceEntry;

	private HTML objectStorageUrlLabel;
	private DialogBoxEntry objectStorageUrlEntry;

	private TextBox s3AccessKeyIdField;

	private PasswordTextBoxSecuredWithFocus S3AccessKeySecretField;

	/**
	 * Fixed at construction to NEW or EDIT; it decides which rows are visible, whether provider
	 * validation runs, and where the storage-location URL comes from.
	 */
	private OperationType mode;

	/**
	 * Only assigned by setExternalStorageLocationS3Data; in EDIT mode
	 * getExternalStorageLocationS3Url reads its URL, so that setter must run before
	 * extractExternalStorageS3 is called in EDIT mode.
	 */
	private ExternalStorageLocationS3 externalStorageLocationS3Data;

	public S3BucketWidget(int textboxWidth, int labelWidth, final OperationType mode) {
		// Any other OperationType makes Guava throw IllegalArgumentException with this message
		// before any widget is built.
		Preconditions.checkArgument(mode == OperationType.NEW || mode == OperationType.EDIT,
				"Unsupported S3BucketWidget mode: " + mode);

		this.mode = mode;

		FlowPanel panel = new FlowPanel();

		storageProviderListBox = new ListBoxExtended();
		storageProviderListBox.addStyleName(APPStyle.getCss().formBoxListBox());
		storageProviderListBox.getElement().getStyle().setWidth(textboxWidth, Unit.PX);

		storageProviderListBox.addItem(convertToMenuText(S3CompatibleStorageType.CUSTOM),
				S3CompatibleStorageType.CUSTOM.name());
		storageProviderListBox.addItem(convertToMenuText(S3CompatibleStorageType.AWS),
				S3CompatibleStorageType.AWS.name());
		storageProviderListBox.addItem(convertToMenuText(S3CompatibleStorageType.GCS),
				S3CompatibleStorageType.GCS.name());

		// Re-runs the visibility logic so only the sub-widget matching the new selection is shown,
		// then notifies observers.
		storageProviderListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				setVisibilities(mode);
				showCenteredObservable.notifyObservers(null);
			}
		});

		storageProviderEntry = new DialogBoxEntry(MESSAGES.storageProvider(), storageProviderListBox, labelWidth);
		panel.add(storageProviderEntry);

		customS3ServiceEntry = new CustomS3UrlWidget(textboxWidth, labelWidth);
		panel.add(customS3ServiceEntry);

		awsServiceEntry = new AwsUrlWidget(textboxWidth, labelWidth);
		panel.add(awsServiceEntry);

		gceServiceEntry = new GceUrlWidget(textboxWidth, labelWidth);
		panel.add(gceServiceEntry);

		objectStorageUrlLabel = new HTML();
		objectStorageUrlLabel.addStyleName(APPStyle.getCss().label14_17_M());
		objectStorageUrlLabel.addStyleName(APPStyle.getCss().wordBreak());
		objectStorageUrlLabel.getElement().getStyle().setMarginTop(7.0, Unit.PX);

		objectStorageUrlEntry = new DialogBoxEntry("Storage URL", objectStorageUrlLabel, labelWidth);
		panel.add(objectStorageUrlEntry);

		s3AccessKeyIdField = new TextBox();
		s3AccessKeyIdField.addStyleName(APPStyle.getCss().inputField());
		s3AccessKeyIdField.getElement().getStyle().setWidth(textboxWidth, Unit.PX);
		panel.add(new DialogBoxEntry(MESSAGES.s3AccessKeyId(), s3AccessKeyIdField, labelWidth));

		S3AccessKeySecretField = new PasswordTextBoxSecuredWithFocus();
		S3AccessKeySecretField.addStyleName(APPStyle.getCss().inputField());
		S3AccessKeySecretField.getElement().getStyle().setWidth(textboxWidth, Unit.PX);
		panel.add(new DialogBoxEntry(MESSAGES.s3AccessKeySecret(), S3AccessKeySecretField, labelWidth));

		// setVisibilities runs last because it toggles entries created above; no observer can be
		// registered yet, so its notification here reaches nobody.
		initWidget(panel);
		setVisibilities(mode);
	}

	public HandlerRegistration addShowCenteredObserver(Observer<Void> observer) {
		return showCenteredObservable.registerObserver(observer);
	}

	/**
	 * Re-applies visibility for the fixed mode, then copies the URL and access key into the form,
	 * with a null URL or key shown as an empty string.
	 */
	public void setExternalStorageLocationS3Data(ExternalStorageLocationS3 externalStorageLocationS3Data) {
		this.externalStorageLocationS3Data = externalStorageLocationS3Data;
		setVisibilities(mode);

		objectStorageUrlLabel.setText(
				externalStorageLocationS3Data.getUrl() != null ? externalStorageLocationS3Data.getUrl() : "");

		s3AccessKeyIdField.setText(
				externalStorageLocationS3Data.getAccessKeyId() != null ? externalStorageLocationS3Data.getAccessKeyId()
						: "");

		S3AccessKeySecretField.setText(externalStorageLocationS3Data.getAccessKeySecret());
	}

	/**
	 * In NEW mode the selected provider's sub-widget is checked first and its first failure is
	 * returned as is; EDIT mode skips this because the URL comes from stored data. Each field's
	 * setFocus gets the flag, so false asks the field to drop focus instead of skipping the call.
	 */
	public ValidationResult validate(boolean setfocus) {
		if (mode == OperationType.NEW) {
			S3CompatibleStorageType selectedType = S3CompatibleStorageType
					.valueOf(storageProviderListBox.getSelectedValueAsString());
			ValidationResult result;

			switch (selectedType) {
			case CUSTOM:
				result = customS3ServiceEntry.validate(setfocus);
				if (!result.isValid()) {
					return result;
				}
				break;
			case AWS:
				result = awsServiceEntry.validate(setfocus);
				if (!result.isValid()) {
					return result;
				}
				break;
			case GCS:
				result = gceServiceEntry.validate(setfocus);
				if (!result.isValid()) {
					return result;
				}
				break;
			default:
				// Cannot be reached while the enum has three constants; an unknown value string
				// would already fail in valueOf with IllegalArgumentException.
				throw new IllegalStateException("Unknown bucket service type: " + selectedType);

			}
		}

		// isNullOrEmpty does not trim, so a key of only spaces passes this check.
		if (Strings.isNullOrEmpty(s3AccessKeyIdField.getText())) {
			s3AccessKeyIdField.setFocus(setfocus);
			return ValidationResult.createInvalid(MESSAGES.missingAccessKeyId());
		}

		if (Strings.isNullOrEmpty(S3AccessKeySecretField.getText())) {
			S3AccessKeySecretField.setFocus(setfocus);
			return ValidationResult.createInvalid(MESSAGES.missingAccessKeySecret());
		}

		return ValidationResult.createValid();
	}

	public String getAccessKeyId() {
		return s3AccessKeyIdField.getText();
	}

	public String getAccessKeySecret() {
		return S3AccessKeySecretField.getText();
	}

	/**
	 * Reads the selected provider without checking mode and asks for the URL with getUrl(true),
	 * plus that sub-widget's prefix, so in EDIT mode it uses the hidden provider widgets and not
	 * the loaded URL.
	 */
	public S3Bucket extractS3Bucket() {
		return new S3Bucket.Builder().url(getS3BucketUrl()).accessKeyId(getAccessKeyId())
				.accessKeySecret(getAccessKeySecret()).prefix(getPrefix()).build();
	}

	/**
	 * Unlike extractS3Bucket this has no prefix, and its URL is getUrl(false) in NEW mode or the
	 * loaded URL in EDIT mode.
	 */
	public ExternalStorageLocationS3 extractExternalStorageS3() {
		return new ExternalStorageLocationS3.Builder().url(getExternalStorageLocationS3Url())
				.accessKeyId(getAccessKeyId()).accessKeySecret(getAccessKeySecret()).build();
	}

	/**
	 * For example, in EDIT mode with loaded data whose URL is null this returns null, since only
	 * the label, not this path, swaps null for an empty string.
	 */
	private String getExternalStorageLocationS3Url() {
		if (mode == OperationType.NEW) {
			S3CompatibleStorageType selectedType = S3CompatibleStorageType
					.valueOf(storageProviderListBox.getSelectedValueAsString());

			switch (selectedType) {
			case CUSTOM:
				return customS3ServiceEntry.getUrl(false);
			case AWS:
				return awsServiceEntry.getUrl(false);
			case GCS:
				return gceServiceEntry.getUrl(false);
			default:
				throw new IllegalStateException("Unknown bucket service type: " + selectedType);
			}
		}

		return externalStorageLocationS3Data.getUrl();
	}

	/**
	 * Same provider dispatch as getExternalStorageLocationS3Url but with getUrl(true) and with no
	 * EDIT branch.
	 */
	private String getS3BucketUrl() {
		S3CompatibleStorageType selectedType = S3CompatibleStorageType
				.valueOf(storageProviderListBox.getSelectedValueAsString());

		switch (selectedType) {
		case CUSTOM:
			return customS3ServiceEntry.getUrl(true);
		case AWS:
			return awsServiceEntry.getUrl(true);
		case GCS:
			return gceServiceEntry.getUrl(true);
		default:
			throw new IllegalStateException("Unknown bucket service type: " + selectedType);
		}
	}

	/**
	 * Each sub-widget supplies its own prefix; only extractS3Bucket uses it.
	 */
	private String getPrefix() {
		S3CompatibleStorageType selectedType = S3CompatibleStorageType
				.valueOf(storageProviderListBox.getSelectedValueAsString());

		switch (selectedType) {
		case CUSTOM:
			return customS3ServiceEntry.getPrefix();
		case AWS:
			return awsServiceEntry.getPrefix();
		case GCS:
			return gceServiceEntry.getPrefix();
		default:
			throw new IllegalStateException("Unknown bucket service type: " + selectedType);
		}
	}

	/**
	 * The parameter hides the field, but the shown callers pass either the constructor argument or
	 * the field, which hold the same value. An EDIT/NEW mismatch is impossible after the
	 * constructor check, and for any other value no row changes but observers are still notified.
	 */
	private void setVisibilities(OperationType mode) {
		if (mode == OperationType.EDIT) {
			objectStorageUrlEntry.setVisible(true);

			storageProviderEntry.setVisible(false);
			customS3ServiceEntry.setVisible(false);
			awsServiceEntry.setVisible(false);
			gceServiceEntry.setVisible(false);
		}

		else if (mode == OperationType.NEW) {
			objectStorageUrlEntry.setVisible(false);

			storageProviderEntry.setVisible(true);

			// Visibility follows the current list selection, so exactly one of the three
			// sub-widgets is shown in NEW mode.
			S3CompatibleStorageType selectedType = S3CompatibleStorageType
					.valueOf(storageProviderListBox.getSelectedValueAsString());
			customS3ServiceEntry.setVisible(selectedType == S3CompatibleStorageType.CUSTOM);
			awsServiceEntry.setVisible(selectedType == S3CompatibleStorageType.AWS);
			gceServiceEntry.setVisible(selectedType == S3CompatibleStorageType.GCS);
		}

		showCenteredObservable.notifyObservers(null);
	}

	/**
	 * Maps each provider to its localized menu label; only the constructor uses it, once per
	 * constant.
	 */
	private static String convertToMenuText(S3CompatibleStorageType type) {
		switch (type) {
		case CUSTOM:
			return MESSAGES.custom();
		case AWS:
			return MESSAGES.aws();
		case GCS:
			return MESSAGES.gcs();
		default:
			throw new IllegalStateException("Unknown storage provider: " + type);
		}
	}
}
