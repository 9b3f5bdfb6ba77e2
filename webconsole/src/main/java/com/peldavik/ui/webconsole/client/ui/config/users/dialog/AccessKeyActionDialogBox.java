/*
 * A GWT dialog that gathers the settings for a new access key for one user, then shows the
 * credentials the server returns. The constructor builds the request form: a key-type list, a
 * tenant suggestion box and an expiration date picker. A valid confirm click publishes an
 * AccessKeyActionRequest to the observers registered through addAccessKeyActionRequest and
 * disables the confirm button. The caller then hands the outcome to setAccessKeyCreated, which
 * either shows an error and re-enables confirm, or swaps the form for the key ID and secret.
 * setSecurityConfig supplies the maximum key lifetime, which feeds the notice text, the date
 * picker's disabled days and validation.
 */
package com.peldavik.ui.webconsole.client.ui.config.users.dialog;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Cursor;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ShowRangeEvent;
import com.google.gwt.event.logical.shared.ShowRangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.google.gwt.user.datepicker.client.DateBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.TenantSuggestionBox;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.TenantSuggestionBox.InputType;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials.AccessKeyType;
import com.peldavik.ui.webconsole.shared.configs.SecurityConfig;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * The dialog has two phases on the same instance. First the request form, whose confirm button
 * sends a request. Then, after a non-null result, a read-only credentials view whose only button
 * closes the dialog.
 */
public class AccessKeyActionDialogBox extends ConfirmationDialogBoxGeneric {

    /**
     * GWT.create binds these interfaces at build time, so the messages and style class names
     * resolve to generated implementations.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final Resources RES = GWT.create(Resources.class);

    private static final Resources.Css CSS = RES.css();

    /**
     * Pixel widths: 565 caps the whole dialog and 260 is the label column passed to every form
     * entry.
     */
    private static final int MAX_WIDTH = 565;
    private static final int FIRST_COLUMN_WIDTH = 260;

    /**
     * Receives one AccessKeyActionRequest per confirm click that passes isValid.
     */
    final private Observable<AccessKeyActionRequest> accessKeyActionRequestObservable = Observable.createObservable();

    /**
     * Together with memberOfTenants, this decides which key types the list offers and which
     * warning is shown.
     */
    private boolean hasPrimaryGroup;

    /**
     * Created in renderRequestDialog; setSecurityConfig later replaces its text, so that setter
     * must not run before the constructor finishes.
     */
    private Label noticeOnEmptyField;

    private TenantSuggestionBox tenantDomain;
    /**
     * Null and empty are treated alike: no tenant membership, a disabled tenant box, and only
     * management keys offered.
     */
    private List<String> memberOfTenants;
    private TenantResolver tenantResolver;

    private DialogBoxEntry expiresOnEntry;
    private DialogBoxEntry tenantDomainEntry;
    private ListBoxExtended keyTypeListBox;
    private DialogBoxEntry keyTypeListBoxEntry;
    private DateBox expirationDateField;
    private String userId;

    /**
     * True while the secret label carries the distortion style; the label's click handler flips
     * it.
     */
    private boolean hidden;
    /**
     * Null until setSecurityConfig is called; null or a non-positive lifetime means no upper limit
     * on the expiration date.
     */
    private SecurityConfig securityConfig;

    static {
        // Injects the bundle's CSS once per class load so the tenantField and expirationDateField
        // class names actually style the widgets.
        CSS.ensureInjected();
    }

    /**
     * Fields are assigned before renderRequestDialog runs, because rendering reads
     * memberOfTenants, hasPrimaryGroup and tenantResolver.
     */
    public AccessKeyActionDialogBox(String userId, List<String> memberOfTenants, boolean hasPrimaryGroup,
                                    UserPrivileges userPrivileges, TenantResolver tenantResolver) {

        this.userId = userId;

        this.memberOfTenants = memberOfTenants;
        this.hasPrimaryGroup = hasPrimaryGroup;
        this.tenantResolver = tenantResolver;

        super.setDialogBoxMaxWidthInPx(MAX_WIDTH);

        super.setText(MESSAGES.titlePanelLabelCreateAccessKey());

        super.getConfirmButton().setText(MESSAGES.createKey());
        super.getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());
        super.getDenyButton().addStyleName(APPStyle.getCss().secondaryButton());

        renderRequestDialog();
    }

    /**
     * The returned registration lets the observer be removed again.
     */
    public HandlerRegistration addAccessKeyActionRequest(Observer<AccessKeyActionRequest> observer) {
        return accessKeyActionRequestObservable.registerObserver(observer);
    }

    /**
     * Callers pass null to report a failed creation. The dialog is re-centred only while it is
     * showing, because the content size changes; a hidden dialog stays hidden.
     */
    public void setAccessKeyCreated(AccessKeyCredentials accessKeyCredentials) {
        renderResponseDialog(accessKeyCredentials);
        if (isShowing()) {
            showCentered();
        }
    }

    /**
     * Example: a lifetime of 86400 sets the notice to limitedToMax("86400 s"). The same
     * positive-lifetime test in calculateLimitingDate drives the date picker and validation.
     */
    public void setSecurityConfig(SecurityConfig securityConfig) {
        this.securityConfig = securityConfig;
        if (securityConfig != null && securityConfig.getMaxAccessKeyLifetimeS() > 0) {
            noticeOnEmptyField.setText(MESSAGES.limitedToMax(securityConfig.getMaxAccessKeyLifetimeS() + " s"));
        } else {
            noticeOnEmptyField.setText(MESSAGES.dateNotice());
        }
    }

    @Override
    protected void processYesClick() {
        // isValid has already set the error message when it returns false.
        if (!isValid()) {
            return;
        }

        // List values were added as keyType.name(), so valueOf maps the selection straight back to
        // the enum. The list is never empty, since the management type is always allowed.
        AccessKeyType type = AccessKeyType.valueOf(keyTypeListBox.getSelectedValueAsString());
        // The lifetime is sent in days from today to the picked date, for example a date 30 days
        // ahead gives 30. An empty date gives 0, which the notice text presents as a permanent
        // key. A tenant ID is sent only for general and data keys.
        final AccessKeyActionRequest actionRequest = AccessKeyActionRequest
                .constructCreateAccessKeyRequest(type,
                        userId,
                        expirationDateField.getValue() != null ? CalendarUtil.getDaysBetween(new Date(), expirationDateField.getValue()) : 0,
                        needsTenantEntry(type.name()) ? tenantDomain.getValueAsTenantId() : null);

        accessKeyActionRequestObservable.notifyObservers(actionRequest);
        // Blocks repeated requests while waiting for the result; renderResponseDialog re-enables
        // the button only on failure.
        super.getConfirmButton().setEnabled(false);
    }

    @Override
    protected void processNoClick() {
        // In the response phase this same button is labelled Close, so closing also just hides the
        // dialog.
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Asks the tenant suggestion box whether it consumes this key code, so the base dialog can
        // leave that key press to the box.
        return tenantDomain.isKeyEventConsumer(keyCode);
    }

    private void renderRequestDialog() {

        final boolean hasMemberOfTenants = memberOfTenants != null && !memberOfTenants.isEmpty();
        // Picks a single reason for the warning. Both missing gives the combined text, otherwise
        // the one missing requirement; an empty string means nothing is missing and no warning is
        // shown.
        String missingRequirement = !hasPrimaryGroup && !hasMemberOfTenants
                ? MESSAGES.noPrimaryNoMember()
                : !hasPrimaryGroup
                ? MESSAGES.noPrimaryWarning()
                : !hasMemberOfTenants ? MESSAGES.noMemberWarning() : "";
        if (!missingRequirement.isEmpty()) {
            super.setDialogMessage(createWarningMessage(null,
                    MESSAGES.noGeneralAndAccessKeyOptionsWarning(missingRequirement), null));
        }

        keyTypeListBox = new ListBoxExtended();
        keyTypeListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        keyTypeListBox.getElement().getStyle().setWidth(370, Unit.PX);
        // Without both tenant membership and a primary group, only the management type is listed.
        for (AccessKeyType keyType : AccessKeyType.values()) {
            if (isTypeAllowed(keyType, hasMemberOfTenants, hasPrimaryGroup)) {
                keyTypeListBox.addItem(convertAccessKeyTypeToMenuText(keyType), keyType.name());
            }
        }

        keyTypeListBoxEntry = addDialogEntry(MESSAGES.accessType(), keyTypeListBox, FIRST_COLUMN_WIDTH);

        FlexTableExtended flexTableTenant = new FlexTableExtended(0);
        tenantDomain = new TenantSuggestionBox(InputType.NAME);
        tenantDomain.addStyleName(APPStyle.getCss().inputField());
        tenantDomain.addStyleName(CSS.tenantField());
        tenantDomain.setEnabled(true);

        // With a single candidate tenant, the box is filled in ahead of time so the user need not
        // type it.
        if (hasMemberOfTenants) {
            tenantDomain.setOracle(memberOfTenants, tenantResolver);
            tenantDomain.presetValueIfOnlyOneSuggestion();
        } else {
            tenantDomain.setEnabled(false);
            // The disabled placeholder text is never validated or sent, because the types that
            // need a tenant are not listed in this case.
            tenantDomain.setText("no tenant membership");
        }
        flexTableTenant.setWidget(0, 0, tenantDomain);

        Label tenantNoticeField = new Label(MESSAGES.tenantFieldNotice());
        tenantNoticeField.addStyleName(APPStyle.getCss().label12_16_R_g());
        flexTableTenant.setWidget(1, 0, tenantNoticeField);

        tenantDomainEntry = addDialogEntry(MESSAGES.tenantIdLabel(), flexTableTenant,
                FIRST_COLUMN_WIDTH);
        // Initial visibility follows the first listed type; the change handler below keeps it in
        // step with later selections.
        tenantDomainEntry.setVisible(needsTenantEntry(keyTypeListBox.getSelectedValueAsString()));

        keyTypeListBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                tenantDomainEntry.setVisible(needsTenantEntry(keyTypeListBox.getSelectedValueAsString()));
            }
        });

        FlexTableExtended flexTable = new FlexTableExtended(0);
        expirationDateField = new DateBox();
        expirationDateField.addStyleName(APPStyle.getCss().inputField());
        expirationDateField.addStyleName(CSS.expirationDateField());
        expirationDateField.setFormat(
                new DateBox.DefaultFormat(DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_SHORT)));
        // Each time the picker shows a range of days, every day that isValidDate rejects is greyed
        // out. Transient enabling lasts only for the current view, which is why it is redone on
        // every range change.
        expirationDateField.getDatePicker().addShowRangeHandler(new ShowRangeHandler<Date>() {
            @Override
            public void onShowRange(ShowRangeEvent<Date> event) {
                // Copies the start date so that advancing the loop does not change the event's own
                // date.
                Date date = CalendarUtil.copyDate(event.getStart());
                Date endDate = event.getEnd();
                final Date now = new Date();
                // Now and the limit are recomputed on each display, so a newly set securityConfig
                // takes effect without rebuilding the picker.
                final Date limitingDate = calculateLimitingDate(now, securityConfig);

                // Inclusive loop: the end day of the range is checked as well.
                while (!date.after(endDate)) {
                    // Only days visible in the picker are changed.
                    if (!isValidDate(date, now, limitingDate) && expirationDateField.getDatePicker().isDateVisible(date)) {
                        expirationDateField.getDatePicker().setTransientEnabledOnDates(false, date);
                    }
                    CalendarUtil.addDaysToDate(date, 1);
                }

            }
        });

        flexTable.setWidget(0, 0, expirationDateField);

        // Default notice; setSecurityConfig switches it to the maximum-lifetime text when a limit
        // exists.
        noticeOnEmptyField = new Label(MESSAGES.dateNotice());
        noticeOnEmptyField.addStyleName(APPStyle.getCss().label12_16_R_g());
        flexTable.setWidget(1, 0, noticeOnEmptyField);

        expiresOnEntry = addDialogEntry(MESSAGES.expiresOn(), flexTable, FIRST_COLUMN_WIDTH);
    }

    /**
     * On null, the request form stays in place with an error so the user can retry with the
     * re-enabled confirm button.
     */
    private void renderResponseDialog(AccessKeyCredentials accessKeyCredentials) {
        if (accessKeyCredentials == null) {
            super.setErrorMessage(MESSAGES.accessKeyCreationFailed());
            super.getConfirmButton().setEnabled(true);
            return;
        }

        // Switches to the credentials view: hides confirm, removes the three form entries and adds
        // a table holding the key ID and secret, each with a copy icon.
        super.getConfirmButton().setVisible(false);
        super.getDenyButton().setText(SharedMessages.MESSAGES.close());
        removeDialogEntry(expiresOnEntry);
        removeDialogEntry(keyTypeListBoxEntry);
        removeDialogEntry(tenantDomainEntry);
        super.setDialogMessage(DialogBoxGeneric.createDangerMessage(MESSAGES.success(), MESSAGES.successWarning(),
                null));

        FlexTableExtended flexTable = new FlexTableExtended(0);
        flexTable.setCellPaddingTopPx(APPStyle.getCss().marginBetweenConfigEntryRows());

        flexTable.setWidget(0, 0, new Label(MESSAGES.accessKeyIdTitle()));
        flexTable.getCellFormatter().addStyleName(0, 0, APPStyle.getCss().label14_17_M());
        // Each title cell is a 140 px inline block with a 32 px line height, matching the value
        // labels' labelLineHeight32 style.
        flexTable.getCellFormatter().getElement(0, 0).getStyle().setProperty("lineHeight", 32 + "px");
        flexTable.getCellFormatter().getElement(0, 0).getStyle().setDisplay(Display.INLINE_BLOCK);
        flexTable.getCellFormatter().getElement(0, 0).getStyle().setWidth(140, Unit.PX);

        final Label copyToClipboardValue1 = new Label(accessKeyCredentials.getAccessKeyId());
        copyToClipboardValue1.addStyleName(APPStyle.getCss().label14_21_R());
        copyToClipboardValue1.addStyleName(APPStyle.getCss().labelLineHeight32());
        flexTable.setWidget(0, 1, copyToClipboardValue1);
        flexTable.setWidget(0, 2, Tools.createCopyToClipboardIcon(copyToClipboardValue1.getElement(),
                APPStyle.getCss().label14_16_R()));
        flexTable.getCellFormatter().getElement(0, 2).getStyle()
                .setPaddingLeft(APPStyle.getCss().marginItemAndRightLabel(), Unit.PX);

        flexTable.setWidget(1, 0, new Label(MESSAGES.secretAccessKeyTitle()));
        flexTable.getCellFormatter().addStyleName(1, 0, APPStyle.getCss().label14_17_M());
        flexTable.getCellFormatter().getElement(1, 0).getStyle().setProperty("lineHeight", 32 + "px");
        flexTable.getCellFormatter().getElement(1, 0).getStyle().setDisplay(Display.INLINE_BLOCK);
        flexTable.getCellFormatter().getElement(1, 0).getStyle().setWidth(140, Unit.PX);

        // The secret starts distorted; each click on the label toggles the distortion style on and
        // off.
        hidden = true;
        final Label secretAccessKeyValue = new Label(accessKeyCredentials.getSecretAccessKey());
        secretAccessKeyValue.addStyleName(APPStyle.getCss().label14_21_R());
        secretAccessKeyValue.addStyleName(APPStyle.getCss().labelLineHeight32());
        // setStyleName with a boolean adds the style when it is true and removes it when it is
        // false.
        secretAccessKeyValue.setStyleName(APPStyle.getCss().sensitiveTextDistortion(), hidden);

        // hide secret by default and allow to show/hide
        secretAccessKeyValue.getElement().getStyle().setCursor(Cursor.POINTER);
        secretAccessKeyValue.setTitle("click to show/hide");
        secretAccessKeyValue.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                hidden = !hidden;
                secretAccessKeyValue.setStyleName(APPStyle.getCss().sensitiveTextDistortion(), hidden);
            }
        });

        flexTable.setWidget(1, 1, secretAccessKeyValue);
        flexTable.setWidget(1, 2, Tools.createCopyToClipboardIcon(secretAccessKeyValue.getElement(),
                APPStyle.getCss().label14_16_R()));

        flexTable.getCellFormatter().getElement(1, 2).getStyle()
                .setPaddingLeft(APPStyle.getCss().marginItemAndRightLabel(), Unit.PX);

        addDialogEntry(flexTable);
    }

    /**
     * Checks run in a fixed order: clear the old error, check the tenant, check the date text
     * parsed, accept an empty date, then check the date range. The first failure sets its message
     * and stops.
     */
    private boolean isValid() {
        super.setErrorMessage("");

        if (needsTenantEntry(keyTypeListBox.getSelectedValueAsString()) && Strings.isNullOrEmpty(tenantDomain.getValue())) {
            tenantDomain.setFocus(true);
            super.setErrorMessage("Information on tenant domain is missing");
            return false;
        }

        String expirationDate = expirationDateField.getTextBox().getText();
        Date date = expirationDateField.getValue();
        // Text present but no value means the DateBox could not parse the typed text.
        if (!Strings.isNullOrEmpty(expirationDate) && date == null) {
            super.setErrorMessage(MESSAGES.wrongDateFormat());
            return false;
        }

        // An empty date is valid and leads to a lifetime of 0 days in processYesClick.
        if (date == null) {
            return true;
        }

        Date now = new Date();

        // The failure is narrowed to a specific message: same day first, then past, else beyond
        // the maximum lifetime.
        if (!isValidDate(date, now, calculateLimitingDate(now, securityConfig))) {
            if (CalendarUtil.isSameDate(new Date(), date)) {
                super.setErrorMessage(MESSAGES.dateIsToday());
                return false;
            }

            if (date.getTime() < new Date().getTime()) {
                super.setErrorMessage(MESSAGES.dateInPast());
                return false;
            }

            super.setErrorMessage("Invalid date. Date is outside of maximal life time");
            return false;
        }

        return true;
    }

    /**
     * A date is valid only when it is on a later calendar day than now and, when a limit exists,
     * not after it. With no limit, any day from tomorrow on passes.
     */
    private static boolean isValidDate(Date date, Date now, Date limitingDate) {
        return !((CalendarUtil.isSameDate(date, now) ||
                date.before(now)) ||
                (limitingDate != null && date.after(limitingDate)));
    }

    @Nullable
    private static Date calculateLimitingDate(Date now, SecurityConfig securityConfig) {
        final Date limitingDate;
        if (securityConfig != null && securityConfig.getMaxAccessKeyLifetimeS() > 0) {
            limitingDate = CalendarUtil.copyDate(now);
            CalendarUtil.addDaysToDate(limitingDate,
                    (int) TimeUnit.SECONDS.toDays(securityConfig.getMaxAccessKeyLifetimeS()));
        } else {
            limitingDate = null;
        }
        return limitingDate;
    }

    /**
     * Maps each key type to its menu label; any other enum constant throws.
     */
    private static String convertAccessKeyTypeToMenuText(AccessKeyType accessKeyType) {
        switch (accessKeyType) {
            case GENERAL_ACCESS_KEY:
                return MESSAGES.noRestrictions();
            case DATA_ACCESS_KEY:
                return MESSAGES.restrictToData();
            case MANAGEMENT_ACCESS_KEY:
                return MESSAGES.restrictToManagement();
            default:
                throw new IllegalStateException("Unknown access key type: " + accessKeyType);
        }
    }

    /**
     * Management keys are always offered; general and data keys need both tenant membership and a
     * primary group.
     */
    private static boolean isTypeAllowed(AccessKeyType keyType, boolean hasMemberOfTenants, boolean hasPrimaryGroup) {
        switch (keyType) {
            case MANAGEMENT_ACCESS_KEY:
                return true;
            case DATA_ACCESS_KEY:
            case GENERAL_ACCESS_KEY:
                return hasMemberOfTenants && hasPrimaryGroup;
            default:
                throw new IllegalStateException("Unknown access key type: " + keyType);
        }
    }

    /**
     * Used for tenant-entry visibility, for validation and for deciding whether the request
     * carries a tenant ID; the argument is a type name as stored in the list box.
     */
    private static boolean needsTenantEntry(String textValue) {
        return textValue.equals(AccessKeyType.GENERAL_ACCESS_KEY.name()) || textValue
                .equals(AccessKeyType.DATA_ACCESS_KEY.name());
    }

    /**
     * GWT Messages interface; each method returns its default text with {0} replaced by the
     * argument.
     */
    public interface WidgetMessages extends Messages {
        @Description("Title for the dialog box to add new user")
        @DefaultMessage("Create Access Key")
        String titlePanelLabelCreateAccessKey();

        @Description("Button title")
        @DefaultMessage("Create new access key")
        String createKey();

        @Description("Warning")
        @DefaultMessage("In order to create the general or data access keys the user must {0}.")
        String noGeneralAndAccessKeyOptionsWarning(String reason);

        @Description("Warning")
        @DefaultMessage("have a primary group and be a member of a tenant")
        String noPrimaryNoMember();

        @Description("Warning")
        @DefaultMessage("have a primary group")
        String noPrimaryWarning();

        @Description("Warning")
        @DefaultMessage("be a member of a tenant")
        String noMemberWarning();

        @Description("Info message")
        @DefaultMessage(
                "You are about to create a new access key for user&nbsp<font color=\"black\">\"{0}\"</font>. Please select the access key type. If you want to create a temporary access key, please define the expiration date.")
        String infoMessage(String userName);

        @Description("Item label")
        @DefaultMessage("Expires on")
        String expiresOn();

        @Description("Notice")
        @DefaultMessage("leave empty for permanent key")
        String dateNotice();

        @Description("Error message")
        @DefaultMessage("Invalid date. Date is in the past")
        String dateInPast();

        @Description("Error message")
        @DefaultMessage("Wrong date format")
        String wrongDateFormat();

        @Description("Error message")
        @DefaultMessage("Invalid date. Date is set to today")
        String dateIsToday();

        @Description("Success message")
        @DefaultMessage(
                "Your access key (access key ID and secret access key) has been created successfully.")
        String success();

        @Description("Success message")
        @DefaultMessage(
                "Save your access key now. If you do not save it now, you will not be able to retrieve your secret access key again")
        String successWarning();

        @Description("Error message")
        @DefaultMessage("Access key creation failed.")
        String accessKeyCreationFailed();

        @Description("Item title")
        @DefaultMessage("Access key ID:")
        String accessKeyIdTitle();

        @Description("Item title")
        @DefaultMessage("Secret access key:")
        String secretAccessKeyTitle();

        /**
         * Receives the lifetime as already formatted by setSecurityConfig, in seconds with an " s"
         * suffix.
         */
        @Description("Notice")
        @DefaultMessage("leave empty for maximal access key life time of {0}")
        String limitedToMax(String maxAccessKeyLifetimeS);

        @Description("Item")
        @DefaultMessage("Access key type")
        String accessType();

        @Description("Item")
        @DefaultMessage("Tenant for file system and S3 access")
        String tenantIdLabel();

        @Description("List box item")
        @DefaultMessage("All uses")
        String noRestrictions();

        @Description("List box item")
        @DefaultMessage("Restrict to file system and S3 access")
        String restrictToData();

        @Description("List box item")
        @DefaultMessage("Restrict to API and Webconsole")
        String restrictToManagement();

        @Description("List box item")
        @DefaultMessage("tenant, where the user is member of")
        String tenantFieldNotice();
    }

    /**
     * Binds the dialog's CSS file; each Css method returns the generated class name for the rule
     * of that name.
     */
    public interface Resources extends ClientBundle {

        @Source("../css/AccessKeyActionDialogBox.css")
        Css css();

        interface Css extends CssResource {
            String accessKeyTypeItemLabel();

            String accessKeyTypeListBox();

            String expirationDateField();

            String tenantField();
        }
    }
}
