/*
 * Builds and runs a modal form for several volume operations: creating a volume (optionally fixed
 * to one tenant), creating a mirrored volume from a remote source, renaming a volume and picking
 * its configuration. The constructor receives the operation and lays out only the rows that
 * operation needs. Callers then feed data in through setDialogData, setUser, setRemoteVolumes and
 * setLabelsFromPolicies. Confirming, by the button or by Enter in a text field, runs
 * checkDialogFields, which shows the first failing rule as an error. On success
 * processOnConfirmation builds a request object, hands it to the registered observers and hides
 * the dialog; every outgoing request, including the remote volume lookup and navigation to policy
 * rules, leaves through an Observable.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import static com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeVolume.CREATE_MIRRORED_VOLUME;
import static com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeVolume.CREATE_VOLUME;
import static com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeVolume.CREATE_VOLUME_FOR_TENANT;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.policies.dialog.PoliciesEditPanel;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeVolume;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.IntegerBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.TenantSuggestionBox;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.TenantSuggestionBox.InputType;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.labels.Label.EntityType;
import com.peldavik.ui.webconsole.shared.policies.VolumeEncryptionPolicy;
import com.peldavik.ui.webconsole.shared.volumes.CreateMirroredVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Dialog to create volumes or mirrored volumes, and to rename volumes or select their configuration.
 */
public class ManageVolumeDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * All user-visible text of the dialog; setErrorMessage(ErrorCreateVolumeDialog) and
     * checkDialogFields pick from these, alongside a few shared messages.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Create New Volume")
        @Description("Title for the dialog box to create a new volume")
        String titlePanelLabelCreateVolume();

        @DefaultMessage("Rename Volume")
        @Description("Title for the dialog box to edit volume")
        String titlePanelLabelRenameVolume();

        @DefaultMessage("Select Volume Configuration")
        @Description("Title for the dialog box to edit volume")
        String titlePanelLabelEditVolumeConfig();

        @DefaultMessage("Create Mirrored Volume")
        @Description("Title for the dialog box to create a mirrored volume")
        String titlePanelLabelCreateMirroredVolume();

        @DefaultMessage("Detach Mirrored Volume from Remote Host")
        @Description("Title for the dialog box to detach a mirrored volume")
        String titlePanelLabelDetachVolume();

        @DefaultMessage("Volume name")
        @Description("Label for 'volume name' field in the 'create new volume' dialog box")
        String volumeNameDialog();

        /**
         * Empty text, so setErrorMessage(NONE) puts an empty string into the message area, e.g. at
         * construction and after a passing check.
         */
        @DefaultMessage("")
        @Description("Default info message")
        String defaultInfoMessage();

        @DefaultMessage("Enter volume name.")
        @Description("Error message appearing when volume name field is empty")
        String missingVolumeName();

        @DefaultMessage("Enter username (textual unix UID)")
        @Description("Error message appearing when owner name field is empty")
        String missingOwnerName();

        @DefaultMessage("Enter groupname (textual unix GID)")
        @Description("Error message appearing when group name field is empty")
        String missingGroupName();

        @DefaultMessage("Invalid characters used.")
        @Description("Error message appearing when invalid characters are used")
        String invalidCharachters();

        /**
         * States the same rules that isVolumeNameValid and INVALID_VOLUME_CHARS enforce; keep the
         * three in step when any of them changes.
         */
        @DefaultMessage("Invalid volume name. It must not contain characters \"#\\,@:=\" or start or end with \"/\" or end with \".\"")
        @Description("Error message appearing when invalid characters are used")
        String invalidVolumeName();

        @DefaultMessage("Numbers between 1 and 65536 are not allowed as username.")
        @Description("Error message appearing when invalid characters are used")
        String invalidUsernameEntry();

        @DefaultMessage("Invalid entry. Use only non-zero numbers.")
        @Description("Error message appearing when invalid characters are used")
        String invalidEntry();

        @DefaultMessage("Invalid POSIX access mode. Use only numeric values in the range 0000 - 0777.")
        @Description("Error message appearing when an invalid POSIX access mode is used")
        String invalidAccessMode();

        @DefaultMessage("Configuration field is empty.")
        @Description("Error message appearing when an configuration field was not set")
        String invalidConfiguration();

        @DefaultMessage("Volume UUID is missing.")
        @Description("Error message appearing when an volume uuid is not set.")
        String volumeUuidMissing();

        @DefaultMessage("Information on tenant domain is missing.")
        @Description("Error message appearing when tenant domain paramenter is not set.")
        String tenantDomainMissing();

        @DefaultMessage("Encryption is currently disabled. Key Store needs to be initialized.")
        @Description("Error message appearing when tenant domain paramenter is not set.")
        String initializeKeyStore();

        @DefaultMessage("Owner user name")
        @Description("Label for the username field")
        String ownerFieldLabel();

        @DefaultMessage("Owner group name")
        @Description("Label for the groupname field")
        String groupFieldLabel();

        @DefaultMessage("POSIX permission mask")
        @Description("Label for the access mode field")
        String accessModeFieldLabel();

        /**
         * The doubled quote is the Messages escape for one apostrophe, so the text shows as
         * doesn't; the same holds in copyRemoteRegistryHelp.
         */
        @DefaultMessage("Tenant domain doesn''t exist.")
        @Description("Error message")
        String tenantDomainUnknown();

        @DefaultMessage("root")
        @Description("Default entry for owner UID and GID")
        String defaultOwner();

        @DefaultMessage("0777")
        @Description("Default entry for the POSIX access mode field")
        String defaultAccessMode();

        @DefaultMessage("Volume configuration")
        @Description("Title for the volume configuration field")
        String volumeConfigurationTitle();

        @DefaultMessage("(octal format)")
        @Description("Note for access mode field")
        String accessModeNote();

        @DefaultMessage("Tenant")
        @Description("Label for item")
        String tenantDomainItemLabel();

        @DefaultMessage("Volume root directory")
        @Description("Label for item")
        String volumeRootDirectory();

        @DefaultMessage("Volume policies")
        @Description("Header")
        String volumePolicies();

        @DefaultMessage("Remote source volume")
        @Description("Label for item")
        String remoteConfig();

        @DefaultMessage("Mirrored volumes are read-only copies of existing volumes. Each mirrored volume is asynchronously replicated from a source volume residing on an arbitrary Peldavik installation.")
        @Description("Notice")
        String mirroringDescription();

        @DefaultMessage("Insert the Registry address of the source cluster here. You can find it on the source''s cluster webconsole, \"CLI and API\" dialog. Open it from info menu on the left bottom corner.")
        @Description("Notice")
        String copyRemoteRegistryHelp();

        /**
         * The span id must equal ID_FOR_LINK_TO_POLICY_RULES, because createDialogBox finds that
         * element by id and turns it into the clickable link.
         */
        @DefaultMessage("Optionally, along with the volume, you may create specific policy rules here. These rules will be restricted to be effective for this volume only. The created policy rules may be changed later in the <span id=createVolumePolicyTabLink>Policy Rules</span> tab.")
        @Description("Notice")
        String policyNotice();

        @DefaultMessage("Volume labels are user-defined metadata and can be used to match policy rules against volumes. They can be changed later via the volume menu.")
        @Description("Notice")
        String labelNotice();
    }

    /**
     * Stylesheet and icon bundle; each Css method name must match a class in the referenced
     * stylesheet, which GWT checks when compiling the bundle.
     */
    public interface Resources extends ClientBundle {
        @Source("../css/ManageVolumeDialogBox.css")
        Css css();
        @Source("../images/icon_tag.png")
        ImageResource tag();

        /**
         * Class names returned here are added to the input widgets by the add...Entry methods.
         */
        interface Css extends CssResource {
            String inputField();
            String ownerField();
            String groupField();
            String accessModeField();
            String volumeConfigurationListBox();
            String labelNamesLabel();
        }
    }

    private static final ManageVolumeDialogBox.Resources RES = GWT.create(ManageVolumeDialogBox.Resources.class);
    private static final ManageVolumeDialogBox.Resources.Css CSS = RES.css();

    static {
        // Injects the stylesheet once when the class loads, so the class names used by the
        // add...Entry methods take effect before any dialog is built.
        CSS.ensureInjected();
    }

    /**
     * Characters forbidden anywhere in a volume name; public, and also used to build
     * INVALID_VOLUME_NAME.
     */
    public static final String INVALID_VOLUME_CHARS = "#\\,@:=";

    /**
     * Error kinds turned into message text by setErrorMessage(ErrorCreateVolumeDialog).
     * INVALID_VALUE has no case there and would reach its default branch, which throws.
     */
    public enum ErrorCreateVolumeDialog {
        NONE, VOLUME_NAME, OWNER_NAME, GROUP_NAME, INVALID_NAME, INVALID_ENTRY, INVALID_VALUE, INVALID_NAME_NUMBER, INVALID_ACCESS_MODE, EMPTY_CONFIGURATION, ENCRYPTION_DISABLED, NO_VOLUME_UUID, MISSING_TENANT_DOMAIN, UNKNOWN_TENANT_DOMAIN, REMOTE_SERVERS_NO_CONNECTION, NO_REMOTE_VOLUMES
    }

    /**
     * Outgoing channels: observers registered through the add...Observer methods below receive a
     * finished request, the remote registry names to query, or a navigation target.
     */
    private final Observable<CreateVolumeRequest> createVolumeRequestObservable = Observable.createObservable();
    private final Observable<CreateMirroredVolumeRequest> createMirroredVolumeObservable = Observable.createObservable();
    private final Observable<List<String>> requestRemoteVolumeNames = Observable.createObservable();
    private final Observable<UpdateVolumeRequest> updateVolumeRequestObservable = Observable.createObservable();
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

    /**
     * Input widgets; each is created only by the add...Entry method of an operation that shows it,
     * so fields unused by the current operation stay null.
     */
    private TextBox nameField;
    private TextBox groupField;
    private TextBox accessModeField;
    private IntegerBoxExtended ownerField;
    private ListBox volumeConfigurationListBox;
    private TenantSuggestionBox tenantDomain;
    private LabelScopeEditPanel labelScopeEditPanel;
    private RemoteRegistryWidget remoteRegistryWidget;
    /**
     * Uuid given at construction; RENAME_VOLUME and SELECT_VOLUME_CONFIG requests carry this
     * value.
     */
    private String volumeUuid;
    private OperationTypeVolume operation;
    /**
     * Set by setDialogData; the rename and configuration checks require it non-null with a
     * non-empty uuid.
     */
    private VolumeDescriptor volume;
    private UserPrivileges userPrivileges;
    private TenantResolver tenantResolver;
    private PoliciesEditPanel policyEditPanel;
    /**
     * Null for edit dialogs; only an explicit false blocks the system encryption profiles in
     * checkDialogFields.
     */
    private Boolean isEncryptionEnabled;
    /**
     * When non-null, the tenant box is prefilled with this tenant and disabled, and setUser leaves
     * its suggestions alone.
     */
    private String tenantUuid;

    /**
     * The replace doubles the backslash so it stays escaped inside the character class; the class
     * matches any one of # \ , @ : =, e.g. "vol@1" matches.
     */
    private static final RegExp INVALID_VOLUME_NAME = RegExp.compile("[" + INVALID_VOLUME_CHARS.replace("\\", "\\\\") + "]+");
    /**
     * Matches any character other than ASCII letters, digits, underscore and hyphen, so the space
     * in "my group" is enough to fail.
     */
    private static final RegExp INVALID_CHARACHTERS = RegExp.compile("[^A-Za-z0-9_-]");
    /**
     * Matches a letter, the digit 8 or 9, underscore or hyphen; together with isAccessModeParsable
     * this limits access mode text to digits 0 to 7 plus whitespace, e.g. "0755" passes, "0778"
     * fails on the 8 and "-777" on the hyphen.
     */
    private static final RegExp INVALID_ACCESS_ENTRY = RegExp.compile("[A-Za-z8-9_-]");

    /**
     * Must match the span id inside the policyNotice message.
     */
    private static final String ID_FOR_LINK_TO_POLICY_RULES = "createVolumePolicyTabLink";
    /**
     * First column widths in pixels handed to addDialogEntry, chosen per operation in
     * createDialogBox.
     */
    private static final int CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX = 180;
    private static final int RENAME_VOLUME_FIRST_COLUMN_WIDTH_IN_PX = 120;
    private static final int CREATE_MIRRORED_VOLUME_FIRST_COLUMN_WIDTH_IN_PX = 180;

    /**
     * The returned registration can later remove the observer; the other add methods behave the
     * same way.
     */
    public HandlerRegistration addCreateVolumeRequestObserver(Observer<CreateVolumeRequest> observer) {
        return createVolumeRequestObservable.registerObserver(observer);
    }

    public HandlerRegistration addCreateMirroredVolumeObserver(Observer<CreateMirroredVolumeRequest> observer) {
        return createMirroredVolumeObservable.registerObserver(observer);
    }

    public HandlerRegistration addUpdateVolumeRequestObserver(Observer<UpdateVolumeRequest> observer) {
        return updateVolumeRequestObservable.registerObserver(observer);
    }

    /**
     * Observers receive the remote registry names to query; the answer is expected back through
     * setRemoteVolumes.
     */
    public HandlerRegistration addRequestRemoteVolumeNames(Observer<List<String>> observer) {
        return requestRemoteVolumeNames.registerObserver(observer);
    }


    /**
     * Notified with a POLICY_RULE target when the link inside the policy notice is clicked.
     */
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer){
        return goToTargetObservable.registerObserver(observer);
    }

    private ManageVolumeDialogBox(
            OperationTypeVolume operation, @Nullable String volumeUuid, @Nullable String tenantUuid, @Nullable Boolean isEncryptionEnabled,
            UserPrivileges userPrivileges, VolumeResolver resolver, TenantResolver tenantResolver) {
        this.operation = operation;
        this.volumeUuid = volumeUuid;
        this.tenantUuid = tenantUuid;
        this.isEncryptionEnabled = isEncryptionEnabled;
        this.userPrivileges = userPrivileges;
        this.tenantResolver = tenantResolver;

        // Created before createDialogBox, because addTenantNameEntry and setUser use it.
        this.tenantDomain = new TenantSuggestionBox(InputType.NAME);

        // selectDialogTitle throws for DELETE_VOLUME and any operation it does not list, so such a
        // dialog fails here before any rows are built.
        super.setText(selectDialogTitle(operation));
        super.getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());
        super.getDenyButton().addStyleName(APPStyle.getCss().secondaryButton());

        // Created for every operation so addVolumeConfigEntry, checkDialogFields and setDialogData
        // can use it without null checks.
        this.volumeConfigurationListBox = new ListBox();
        this.volumeConfigurationListBox.addStyleName(APPStyle.getCss().formBoxListBox());
        this.volumeConfigurationListBox.addStyleName(CSS.volumeConfigurationListBox());

        // Lays out the rows for the operation; must run after the list box and tenant box exist.
        createDialogBox(operation);

        setErrorMessage(ErrorCreateVolumeDialog.NONE);
        // scheduleDeferred runs the focus call after the current browser event has been handled,
        // not during construction; nameField is null for SELECT_VOLUME_CONFIG and for operations
        // that build no rows.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                if (nameField != null) {
                    nameField.setFocus(true);
                }
            }
        });
    }

    /**
     * A null or empty tenantUuid picks CREATE_VOLUME; anything else picks
     * CREATE_VOLUME_FOR_TENANT, with that tenant prefilled and locked.
     */
    public static ManageVolumeDialogBox createNewVolumeDialog(
            @Nullable String tenantUuid, Boolean isEncryptionEnabled, UserPrivileges privileges, VolumeResolver resolver,
            TenantResolver tenantResolver) {
        return new ManageVolumeDialogBox(
                Strings.isNullOrEmpty(tenantUuid) ? CREATE_VOLUME : CREATE_VOLUME_FOR_TENANT, null, tenantUuid, isEncryptionEnabled,
                privileges, resolver, tenantResolver);
    }

    /**
     * Passes no tenant and a null encryption flag, so the encryption rule in checkDialogFields is
     * skipped for these dialogs.
     */
    public static ManageVolumeDialogBox createEditVolumeDialogBox(
            OperationTypeVolume operation, @Nullable String volumeUuid, UserPrivileges privileges, VolumeResolver resolver, TenantResolver tenantResolver) {
        return new ManageVolumeDialogBox(operation, volumeUuid, null, null, privileges, resolver, tenantResolver);
    }

    @Override
    protected void processYesClick() {
        // The confirm button runs the same validation and dispatch as Enter in the text fields.
        processOnConfirmation();
    }

    @Override
    protected void processNoClick() {
        this.hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // For Enter or Escape in the create dialogs, returns true when the tenant box, the labels
        // panel (plain create) or the remote registry widget (mirrored) reports that it consumes
        // the key. Any other key or operation gives false, and those widgets exist only for these
        // operations.
        if (keyCode == KeyCodes.KEY_ENTER || keyCode == KeyCodes.KEY_ESCAPE) {
            if (operation == CREATE_VOLUME || operation == CREATE_VOLUME_FOR_TENANT) {
                return tenantDomain.isKeyEventConsumer(keyCode) || labelScopeEditPanel.isKeyEventConsumer(keyCode);
            }
            else if (operation == CREATE_MIRRORED_VOLUME) {
                return tenantDomain.isKeyEventConsumer(keyCode) || remoteRegistryWidget.isKeyEventConsumer(keyCode);
            }
        }
        return false;
    }

    private void createDialogBox(OperationTypeVolume operation) {
        // Rows are added in the order they are shown. Only the two create branches call setUser,
        // and only plain create calls setDefaultValues, which needs the owner, group and access
        // fields built just before.
        switch (operation) {
            case CREATE_VOLUME_FOR_TENANT:
            case CREATE_VOLUME:
                addVolumeNameEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                // The configuration row appears only with the policy engine off; checkDialogFields
                // and processOnConfirmation skip the list box in the same case.
                if (!userPrivileges.isPolicyEngineEnabled()) {
                    addVolumeConfigEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                }
                addTenantNameEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                addLabelsEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                addDialogHeader(MESSAGES.volumeRootDirectory(), false);
                addOwnerEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                addGroupEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                addAccessModeEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                // The policy section needs both the engine and full access to POLICY_RULES;
                // otherwise policyEditPanel stays null and later checks skip it.
                if (userPrivileges.isPolicyEngineEnabled() && userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
                        UserPrivileges.AccessType.FULL)) {
                    addDialogHeader(MESSAGES.volumePolicies(), false);
                    final HTML html = new HTML(MESSAGES.policyNotice());
                    html.addStyleName(APPStyle.getCss().label12_18_R_g());
                    html.getElement().getStyle().setWidth(594, Style.Unit.PX);
                    html.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
                    addDialogEntry(html);
                    addPoliciesEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                    // The lookup is deferred so the HTML widget has a chance to be in the
                    // document; if no element is found the notice stays plain text. The whole link
                    // setup is skipped in super dev mode.
                    if (!Tools.isSuperDevMode()) {

                        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
                            @Override
                            public void execute() {
                                final Element elementById = Document.get().getElementById(ID_FOR_LINK_TO_POLICY_RULES);
                                if (elementById != null) {
                                    final Label policyTabLabel = Label.wrap(elementById);
                                    policyTabLabel.addStyleName(APPStyle.getCss().clickableLabel());
                                    policyTabLabel.addClickHandler(new ClickHandler() {
                                        @Override
                                        public void onClick(ClickEvent event) {
                                            // Sends the POLICY_RULE target with an empty id, then
                                            // closes this dialog.
                                            goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(GoToTargetObserver.TargetType.POLICY_RULE, ""));
                                            hide();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
                super.getConfirmButton().setText(SharedMessages.MESSAGES.create());
        	    // setUser follows addTenantNameEntry because it fills the suggestions of the
        	    // tenant box placed there.
        	    setUser();
	            setDefaultValues();
                break;
            case CREATE_MIRRORED_VOLUME:
                // The mirrored layout is capped at 600 px and has no labels, root directory or
                // policy rows.
                super.setDialogBoxMaxWidthInPx(600);
                super.setDialogMessage(MESSAGES.mirroringDescription());
                addVolumeNameEntry(CREATE_MIRRORED_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                if (!userPrivileges.isPolicyEngineEnabled()) {
                    addVolumeConfigEntry(CREATE_MIRRORED_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                }
                addTenantNameEntry(CREATE_MIRRORED_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                addDialogHeader(MESSAGES.remoteConfig(), false);
                addRemoteServersEntry(CREATE_MIRRORED_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                super.getConfirmButton().setText(SharedMessages.MESSAGES.create());
        	    setUser();
                break;
            case RENAME_VOLUME:
                // Rename shows only the name field; setDialogData fills it with the current name.
                addVolumeNameEntry(RENAME_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                super.getConfirmButton().setText(SharedMessages.MESSAGES.save());
                break;
            case SELECT_VOLUME_CONFIG:
                addVolumeConfigEntry(CREATE_VOLUME_FIRST_COLUMN_WIDTH_IN_PX);
                super.getConfirmButton().setText(SharedMessages.MESSAGES.save());
                break;
            // These operations build no rows here; checkDialogFields returns false for them, so
            // confirming never sends anything.
            case DELETE_VOLUME:
            case DISCONNECT_MIRRORED_VOLUME:
            case EDIT_LABEL:
            case EDIT_QUOTA:
            case SET_VOLUME_ACCESS:
                break;
            default:
                // Reached only for enum constants not listed above.
                throw new IllegalStateException("Unknown volume operation: "+operation);
        }
    }

    private void addPoliciesEntry(final int width) {
        policyEditPanel = new PoliciesEditPanel(userPrivileges);
        // no rule yet: fills the add lists
        policyEditPanel.setData(null, new ArrayList<String>());

        // Re-centers the dialog whenever a rule row is added or removed, since the dialog's height
        // changes.
        policyEditPanel.addRemoveOrAddEntryObserver(new Observer<Void>() {
	        public void update(Void value) {
	            showCentered();
	        }
	    });
	    addDialogEntry(policyEditPanel);
    }

    private void addRemoteServersEntry(final int width) {
        this.remoteRegistryWidget = new RemoteRegistryWidget(width, 417, ManageVolumeDialogBox.MESSAGES.copyRemoteRegistryHelp());
        // An empty list clears the info message and nothing is sent; otherwise a spinner message
        // is shown and the names go to requestRemoteVolumeNames observers, whose answer is
        // expected through setRemoteVolumes, which replaces the message.
        this.remoteRegistryWidget.addRequestRemoteVolumesObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> volumeNames) {
                if (volumeNames.isEmpty()) {
                    setInfoMessage("", false);
                }
                else {
                    setInfoMessage(RemoteRegistryWidget.createSpinnerMessage(), false);
                    requestRemoteVolumeNames.notifyObservers(volumeNames);
                }
            }
        });

        this.remoteRegistryWidget.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        addDialogEntry(this.remoteRegistryWidget);
    }

    /**
     * Access mode box followed by the octal note in a one-row table; Enter submits the whole form,
     * as in the other text fields.
     */
    private void addAccessModeEntry(final int width) {
        accessModeField = new TextBox();
        accessModeField.addStyleName(APPStyle.getCss().inputField());
        accessModeField.addStyleName(CSS.accessModeField());
        accessModeField.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    processOnConfirmation();
                }
            }
        });

        Label label = new Label(ManageVolumeDialogBox.MESSAGES.accessModeNote());
        label.addStyleName(APPStyle.getCss().label12_18_R_g());
        label.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);

        FlexTableExtended table = new FlexTableExtended(0);

        table.setWidget(0, 0, accessModeField);
        table.setWidget(0, 1, label);
        addDialogEntry(MESSAGES.accessModeFieldLabel(), table, width);
    }

    /**
     * Group name is free text; checkDialogFields later limits it to letters, digits, underscore
     * and hyphen.
     */
    private void addGroupEntry(final int width) {
        groupField = new TextBox();
        groupField.addStyleName(APPStyle.getCss().inputField());
        groupField.addStyleName(CSS.groupField());
        groupField.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    processOnConfirmation();
                }
            }
        });
        addDialogEntry(MESSAGES.groupFieldLabel(), groupField,width);
    }

    /**
     * Owner box; checkDialogFields reads both its raw text and its numeric value, and
     * setDefaultValues fills it with the text root.
     */
    private void addOwnerEntry(final int width) {
        ownerField = new IntegerBoxExtended();
        ownerField.addStyleName(APPStyle.getCss().inputField());
        ownerField.addStyleName(CSS.ownerField());
        ownerField.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    processOnConfirmation();
                }
            }
        });
        addDialogEntry(MESSAGES.ownerFieldLabel(), ownerField,width);
    }

    /**
     * Notice text above the label editor in a two-row container; volumeUuid is null for create
     * dialogs, and the observer re-centers the dialog after entries change.
     */
    private void addLabelsEntry(final int width) {
        final HTML html = new HTML(ManageVolumeDialogBox.MESSAGES.labelNotice());
        html.addStyleName(APPStyle.getCss().label12_18_R_g());
        html.getElement().getStyle().setWidth(400, Style.Unit.PX);
        html.getElement().getStyle().setPaddingTop(6, Style.Unit.PX);
        html.getElement().getStyle().setPaddingBottom(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);

        final FlexTableExtended container = new FlexTableExtended(0);
        container.setWidget(0, 0, html);

        labelScopeEditPanel = new LabelScopeEditPanel(EntityType.VOLUME, volumeUuid, 152);
        labelScopeEditPanel.addRemoveAddEntryObserver(new Observer<Void>() {
            public void update(Void value) {
                showCentered();
            }
        });
        container.setWidget(1, 0, labelScopeEditPanel);

        addDialogEntry(SharedMessages.MESSAGES.labelNames(), container, width);
    }

    private void addTenantNameEntry(int width) {
        tenantDomain.addStyleName(APPStyle.getCss().inputField());
        tenantDomain.addStyleName(CSS.inputField());
        // Editable for users with TENANTS access or who administer at least one tenant; a null or
        // empty admin list counts as none.
        tenantDomain.setEnabled(userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.TENANTS)
                || (userPrivileges.getAdminOfTenants() != null && !userPrivileges.getAdminOfTenants().isEmpty()));;
        // A fixed tenant overrides the above: the box is disabled and shows the tenant's resolved
        // name.
        if (this.tenantUuid != null) {
            this.tenantDomain.setEnabled(false);
            this.tenantDomain.setText(this.tenantUuid, tenantResolver.getTenantName(tenantUuid));
        }
        addDialogEntry(MESSAGES.tenantDomainItemLabel(), tenantDomain, width);

    }

    /**
     * Adds the shared list box as a row; its selected item's text is the configuration name sent
     * in requests.
     */
    private void addVolumeConfigEntry(final int width) {
        addDialogEntry(MESSAGES.volumeConfigurationTitle(), volumeConfigurationListBox, width);
    }

    /**
     * Name row used by create, mirrored and rename; the deferred focus in the constructor targets
     * it.
     */
    private void addVolumeNameEntry(final int width) {
        nameField = new TextBox();
        nameField.addStyleName(APPStyle.getCss().inputField());
        nameField.addStyleName(CSS.inputField());
        nameField.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
                    processOnConfirmation();
                }
            }
        });
        addDialogEntry(MESSAGES.volumeNameDialog(), nameField, width);
    }

    @Deprecated
    private void setErrorMessage(ErrorCreateVolumeDialog error) {
        switch (error) {
            case ENCRYPTION_DISABLED:
                setErrorMessage(MESSAGES.initializeKeyStore());
                break;
            case EMPTY_CONFIGURATION:
                setErrorMessage(MESSAGES.invalidConfiguration());
                break;
            case GROUP_NAME:
                setErrorMessage(MESSAGES.missingGroupName());
                groupField.setFocus(true);
                break;
            case INVALID_ACCESS_MODE:
                setErrorMessage(MESSAGES.invalidAccessMode());
                break;
            case INVALID_ENTRY:
                setErrorMessage(MESSAGES.invalidEntry());
                break;
            case MISSING_TENANT_DOMAIN:
                setErrorMessage(MESSAGES.tenantDomainMissing());
                break;
            case NONE:
                setErrorMessage(MESSAGES.defaultInfoMessage());
                break;
            case INVALID_NAME_NUMBER:
                setErrorMessage(MESSAGES.invalidUsernameEntry());
                break;
            case INVALID_NAME:
                setErrorMessage(MESSAGES.invalidCharachters());
                break;
            case OWNER_NAME:
                setErrorMessage(MESSAGES.missingOwnerName());
                ownerField.setFocus(true);
                break;
            case NO_VOLUME_UUID:
                setErrorMessage(MESSAGES.volumeUuidMissing());
                break;
            case UNKNOWN_TENANT_DOMAIN:
                setErrorMessage(MESSAGES.tenantDomainUnknown());
                break;
            case VOLUME_NAME:
                setErrorMessage(MESSAGES.missingVolumeName());
                nameField.setFocus(true);
                break;
            case REMOTE_SERVERS_NO_CONNECTION:
                setErrorMessage(SharedMessages.MESSAGES.remoteServerNoConnection());
                break;
            case NO_REMOTE_VOLUMES:
                // Reuses the shared count message with a count of 0.
                setErrorMessage(SharedMessages.MESSAGES.receivedRemoteVolumes(0));
                break;
            default:
                throw new IllegalStateException("Unknown Error: "+error);
        }
    }

    /**
     * Returns true only when every rule for the current operation holds; the first failing rule
     * shows its message, usually focuses the offending field, and returns false. Rules run in a
     * fixed order, so with several wrong fields the user sees the earliest.
     */
    private boolean checkDialogFields() {
        switch (operation) {
            case SELECT_VOLUME_CONFIG:
                // With the policy engine there is no configuration to check, so this passes, and
                // processOnConfirmation then sends nothing and only hides.
                if (userPrivileges.isPolicyEngineEnabled()) {
                    return true;
                }
                else {
                    if (volumeConfigurationListBox.getItemCount() == 0) {
                        setErrorMessage(ErrorCreateVolumeDialog.EMPTY_CONFIGURATION);
                        return false;
                    }
                    else if (volume == null || Strings.isNullOrEmpty(volume.getUuid())) {
                        setErrorMessage(ErrorCreateVolumeDialog.NO_VOLUME_UUID);
                        return false;
                    }
                    setErrorMessage(ErrorCreateVolumeDialog.NONE);
                    return true;
                }

            case CREATE_MIRRORED_VOLUME:
                // Mirrored checks run as: name present, name valid, configuration present when
                // needed, tenant given and resolvable, then the remote registry widget's own
                // validation; there are no owner, group or access mode rules.
                if (nameField.getText().isEmpty()) {
                    setErrorMessage(MESSAGES.missingVolumeName());
                    nameField.setFocus(true);
                    return false;
                }

                // isVolumeNameValid returns true for a name that breaks a rule, so true leads to
                // the error.
                if (isVolumeNameValid(nameField.getText())) {
                    setErrorMessage(MESSAGES.invalidVolumeName());
                    nameField.setFocus(true);
                    return false;
                }
                else if (!userPrivileges.isPolicyEngineEnabled() && volumeConfigurationListBox.getItemCount() == 0) {
                    setErrorMessage(ErrorCreateVolumeDialog.EMPTY_CONFIGURATION);
                    return false;
                }
                else if (Strings.isNullOrEmpty(tenantDomain.getValue())) {
                    setErrorMessage(ErrorCreateVolumeDialog.MISSING_TENANT_DOMAIN);
                    tenantDomain.setFocus(true);
                    return false;
                }
                else if (tenantDomain.getValueAsTenantId() == null) {
                    setErrorMessage(ErrorCreateVolumeDialog.UNKNOWN_TENANT_DOMAIN);
                    tenantDomain.setFocus(true);
                    return false;
                }
                else {
                    final ValidationResult result = remoteRegistryWidget.validate();
                    if (!result.isValid()) {
                        setErrorMessage(result.getInvalidMessage());
                        return false;
                    }
                    else {
                        return true;
                    }
                }
            case CREATE_VOLUME_FOR_TENANT:
            case CREATE_VOLUME:
                // Label validation runs first, but its result is reported only after both name
                // checks pass.
                final ValidationResult result = labelScopeEditPanel.validateAndGetMessage();

                if (nameField.getText().isEmpty()){
                    setErrorMessage(MESSAGES.missingVolumeName());
                    nameField.setFocus(true);
                    return false;
                } if (isVolumeNameValid(nameField.getText())) {
                    setErrorMessage(MESSAGES.invalidVolumeName());
                    nameField.setFocus(true);
                    return false;
                }
                else if (!result.isValid()) {
                    setErrorMessage(result.getInvalidMessage());
                    return false;
                }
                else if (!userPrivileges.isPolicyEngineEnabled() && volumeConfigurationListBox.getItemCount() == 0) {
                    setErrorMessage(ErrorCreateVolumeDialog.EMPTY_CONFIGURATION);
                    return false;
                }
                else if (policyEditPanel != null && policyEditPanel.validate() != null) {
                    setErrorMessage(policyEditPanel.validate());
                    return false;
                }
                else if (policyEditPanel != null && policyEditPanel.getPolicies() != null && policyEditPanel.getPolicies().getVolumeEncryptionPolicy() != null &&
                        (policyEditPanel.getPolicies().getVolumeEncryptionPolicy().getProfile() == VolumeEncryptionPolicy.Profile.SYSTEM_AES_128 ||
                         policyEditPanel.getPolicies().getVolumeEncryptionPolicy().getProfile() == VolumeEncryptionPolicy.Profile.SYSTEM_AES_256) &&
                        (isEncryptionEnabled != null && !isEncryptionEnabled)) {
                    // Reached when the chosen encryption profile is SYSTEM_AES_128 or
                    // SYSTEM_AES_256 and the dialog was told encryption is disabled; a null flag
                    // skips this rule.
                    setErrorMessage(ErrorCreateVolumeDialog.ENCRYPTION_DISABLED);
                    return false;
                }
                else if (ownerField.getText().isEmpty()) {
                    setErrorMessage(ErrorCreateVolumeDialog.OWNER_NAME);
                    ownerField.setFocus(true);
                    return false;
                }
                else if ((ownerField.getValue() != null && ownerField.getValue() >= 0 && ownerField.getValue() <= 65536)) {
                    // If the box reads the owner as a number from 0 to 65536, e.g. 1000, it is
                    // refused; text such as root that gives no numeric value moves on to the
                    // character check.
                    setErrorMessage(ErrorCreateVolumeDialog.INVALID_NAME_NUMBER);
                    ownerField.setFocus(true);
                    return false;
                }
                else if (INVALID_CHARACHTERS.test(ownerField.getText())) {
                    // Owner names may use only letters, digits, underscore and hyphen.
                    setErrorMessage(ErrorCreateVolumeDialog.INVALID_NAME);
                    ownerField.setFocus(true);
                    return false;
                }
                else if (groupField.getText().isEmpty()) {
                    setErrorMessage(ErrorCreateVolumeDialog.GROUP_NAME);
                    groupField.setFocus(true);
                    return false;
                }
                else if (INVALID_CHARACHTERS.test(groupField.getText())) {
                    setErrorMessage(ErrorCreateVolumeDialog.INVALID_NAME);
                    groupField.setFocus(true);
                    return false;
                }
                else if (INVALID_ACCESS_ENTRY.test(accessModeField.getText()) || !isAccessModeParsable(accessModeField.getText())) {
                    // An empty access mode also lands here, since an empty string fails parsing.
                    setErrorMessage(ErrorCreateVolumeDialog.INVALID_ACCESS_MODE);
                    accessModeField.setFocus(true);
                    return false;
                }
                else if (Strings.isNullOrEmpty(tenantDomain.getValue())) {
                    setErrorMessage(ErrorCreateVolumeDialog.MISSING_TENANT_DOMAIN);
                    tenantDomain.setFocus(true);
                    return false;
                }
                else if (tenantDomain.getValueAsTenantId() == null) {
                    setErrorMessage(ErrorCreateVolumeDialog.UNKNOWN_TENANT_DOMAIN);
                    tenantDomain.setFocus(true);
                    return false;
                }
                else {
                    // Every create rule passed.
                    setErrorMessage(ErrorCreateVolumeDialog.NONE);
                    return true;
                }
            case RENAME_VOLUME:
                if (nameField.getText().isEmpty()) {
                    setErrorMessage(MESSAGES.missingVolumeName());
                    nameField.setFocus(true);
                    return false;
                }
                else if (isVolumeNameValid(nameField.getText())) {
                    setErrorMessage(MESSAGES.invalidVolumeName());
                    nameField.setFocus(true);
                    return false;
                }
                else if (volume== null || Strings.isNullOrEmpty(volume.getUuid())) {
                    // The rename check needs a volume set through setDialogData with a uuid, while
                    // the request itself is built from volumeUuid.
                    setErrorMessage(ErrorCreateVolumeDialog.NO_VOLUME_UUID);
                    return false;
                }
                setErrorMessage(ErrorCreateVolumeDialog.NONE);
                return true;
            case DISCONNECT_MIRRORED_VOLUME:
            case DELETE_VOLUME:
            case EDIT_QUOTA:
            case SET_VOLUME_ACCESS:
            case EDIT_LABEL:
                // These operations have no form here, so confirming stays blocked.
                return false;

        }
        // Reached only for an operation the switch does not list.
        throw new IllegalStateException("Uknown operation type: "+operation);
    }

    private void processOnConfirmation() {
        // A failed check leaves the dialog open with its error shown; after a passing check
        // exactly one request is published, or none for SELECT_VOLUME_CONFIG with the policy
        // engine, and the dialog hides.
        if (!checkDialogFields()) {
            return;
        }
        else if (operation == OperationTypeVolume.CREATE_VOLUME || operation == CREATE_VOLUME_FOR_TENANT) {
            CreateVolumeRequest.Builder builder = new CreateVolumeRequest.Builder()
                    .volumeName(nameField.getText())
                    .rootUserId(ownerField.getText())
                    .rootGroupId(groupField.getText());
            // The configuration name is the text of the selected list item, sent only when the
            // policy engine is off.
            if (!userPrivileges.isPolicyEngineEnabled()) {
                builder.configurationName(volumeConfigurationListBox.getItemText(volumeConfigurationListBox.getSelectedIndex()));
            }
            if (policyEditPanel != null) {
                builder.policies(policyEditPanel.getPolicies());
            }
            // Whitespace is removed and the text is parsed as a decimal int, so the default "0777"
            // is sent as 777; checkDialogFields has already made sure this parse succeeds.
            builder.accessMode(Integer.parseInt(accessModeField.getText().replaceAll("\\s", "")));
            builder.tenantId(tenantDomain.getValueAsTenantId());
            List<com.peldavik.ui.webconsole.shared.labels.Label> labels = labelScopeEditPanel.getLabels();
            // Labels are added only when the panel holds any.
            if (!labels.isEmpty()) {
                builder.addAllLabels(labels);
            }
            createVolumeRequestObservable.notifyObservers(builder.build());
        }
        else if (operation == OperationTypeVolume.RENAME_VOLUME) {
            updateVolumeRequestObservable.notifyObservers(new UpdateVolumeRequest.Builder()
                    .volumeUuid(volumeUuid)
                    .volumeName(nameField.getText())
                    .build());
        }
        else if (operation == OperationTypeVolume.SELECT_VOLUME_CONFIG && !userPrivileges.isPolicyEngineEnabled()) {
            updateVolumeRequestObservable.notifyObservers(new UpdateVolumeRequest.Builder()
                    .volumeUuid(volumeUuid)
                    .setConfigurationName(volumeConfigurationListBox.getItemText(volumeConfigurationListBox.getSelectedIndex()))
                    .build());
        }
        else if (operation == OperationTypeVolume.CREATE_MIRRORED_VOLUME) {
            // The remote volume uuid and registry targets come from the remote registry widget
            // that passed validation in checkDialogFields.
            CreateMirroredVolumeRequest.Builder builder = new CreateMirroredVolumeRequest.Builder()
                    .volumeName(nameField.getText())
                    .tenantId(tenantDomain.getValueAsTenantId())
                    .remoteVolumeUuid(remoteRegistryWidget.getValueAsVolumeUuid())
                    .remoteRegistryTargets(remoteRegistryWidget.getRemoteRegistries());
            if (!userPrivileges.isPolicyEngineEnabled()) {
                builder.configurationName(volumeConfigurationListBox.getItemText(volumeConfigurationListBox.getSelectedIndex()));
            }
            createMirroredVolumeObservable.notifyObservers(
                    builder.build());
        }

        // Reached after any passing check, whether or not a request was sent.
        this.hide();
    }

    /**
     * Stores the descriptor and, when it is non-null, copies its name into the name field and
     * selects the first list item whose text equals its configuration name; with no match the
     * selection is unchanged. A null descriptor is stored as is and later fails the rename and
     * configuration checks.
     */
    public void setDialogData(VolumeDescriptor volume) {
        this.volume = volume;

        if (volume != null) {
            if (nameField != null) {
                nameField.setText(volume.getVolumeName());
            }

            if (volumeConfigurationListBox != null && !userPrivileges.isPolicyEngineEnabled()) {
                for (int i = 0; i < volumeConfigurationListBox.getItemCount(); ++i) {
                    if (volumeConfigurationListBox.getItemText(i).equals(volume.getConfigurationName())) {
                        volumeConfigurationListBox.setSelectedIndex(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * With a fixed tenant nothing changes. Otherwise the suggestions are all known tenant ids for
     * users with TENANTS access, or else the tenants the user administers, and then
     * presetValueIfOnlyOneSuggestion is applied.
     */
    public void setUser() {
        if (tenantUuid != null) {
            return;
        }

        if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.TENANTS)) {
            tenantDomain.
                    setOracle(tenantResolver.getTenantIds(), tenantResolver);
            tenantDomain.presetValueIfOnlyOneSuggestion();
        } else {
            tenantDomain.
                    setOracle(userPrivileges.getAdminOfTenants(), tenantResolver);
            tenantDomain.presetValueIfOnlyOneSuggestion();
        }
    }

    /**
     * Ignored outside mirrored creation. A null list shows the no-connection error, an empty list
     * the zero-volume message, and otherwise an info message with the count; the list, null
     * included, is then passed on to the remote registry widget.
     */
    public void setRemoteVolumes(List<VolumeMappingInfo> remoteVolumes) {
        if (operation != CREATE_MIRRORED_VOLUME) {
            return;
        }
        else {

            if (remoteVolumes == null) {
                setErrorMessage(ErrorCreateVolumeDialog.REMOTE_SERVERS_NO_CONNECTION);
            }
            else if (remoteVolumes.isEmpty()) {
                setErrorMessage(ErrorCreateVolumeDialog.NO_REMOTE_VOLUMES);
            }
            else {
                setInfoMessage(SharedMessages.MESSAGES.receivedRemoteVolumes(remoteVolumes.size()), false);
            }
            remoteRegistryWidget.setRemoteVolumes(remoteVolumes);
        }
    }

    /**
     * Only the create dialogs build the labels panel, so for other operations this is a no-op.
     */
    public void setLabelsFromPolicies(final Set<String> labels) {
        if (labelScopeEditPanel != null) {
            labelScopeEditPanel.setLabelsFromPolicies(labels);
        }
    }

    /**
     * Owner and group both get the defaultOwner text and access mode gets "0777"; only the plain
     * create path calls this, after those fields exist.
     */
    private void setDefaultValues() {
        ownerField.setText(MESSAGES.defaultOwner());
        groupField.setText(MESSAGES.defaultOwner());
        accessModeField.setText(MESSAGES.defaultAccessMode());
	}

    private static String selectDialogTitle(OperationTypeVolume operation) {
        // DELETE_VOLUME is absent and reaches default, which throws; EDIT_LABEL, EDIT_QUOTA and
        // SET_VOLUME_ACCESS get an empty title.
        switch (operation) {
            case SELECT_VOLUME_CONFIG:
                return MESSAGES.titlePanelLabelEditVolumeConfig();
            case CREATE_VOLUME_FOR_TENANT:
            case CREATE_VOLUME:
                return MESSAGES.titlePanelLabelCreateVolume();
            case CREATE_MIRRORED_VOLUME:
                return MESSAGES.titlePanelLabelCreateMirroredVolume();
            case DISCONNECT_MIRRORED_VOLUME:
                return MESSAGES.titlePanelLabelDetachVolume();
            case RENAME_VOLUME:
                return MESSAGES.titlePanelLabelRenameVolume();
            case EDIT_LABEL:
            case EDIT_QUOTA:
            case SET_VOLUME_ACCESS:
                return "";
            default:
                throw new IllegalStateException("Unknown volume operation: "+operation);
        }
    }

    // Returns true if the access mode text, with whitespace stripped, parses as an int.
    private static boolean isAccessModeParsable(String text) {
        // Empty text fails, and so does overflow: "77777777777" has no 8 or 9 but exceeds the int
        // range, so parsing throws and this gives false.
        try {
            Integer.parseInt(text.replaceAll("\\s", ""));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // Returns true if the name is not acceptable as a volume name.
    private static final boolean isVolumeNameValid(String name) {
        // Examples: "a@b" hits the character class, "/data" and "data/" the slash rules, "v1." the
        // dot rule, while "v1.0" passes. An empty name gives false, so callers check for emptiness
        // first.
        return INVALID_VOLUME_NAME.test(name) || name.startsWith("/") || name.endsWith("/")  || name.endsWith(".");
    }
}
