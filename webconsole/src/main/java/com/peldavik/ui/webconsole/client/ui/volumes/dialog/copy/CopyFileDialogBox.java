/*
 * Builds a confirmation dialog that starts a copy, move or recode task on volumes and turns the
 * filled-in form into a CreateTaskRequest. The constructor picks the layout from the operation.
 * Copy and move get source, filter, destination and file-setting sections for exactly one volume.
 * Recode lists the chosen volumes and offers a subdirectory only when there is one volume.
 * Confirming, by the button or by Enter in a text field, runs isValid and then
 * processOnConfirmation, which builds one Job per target volume, publishes the request to
 * observers added through addCreateTaskRequestObserver, and hides the dialog. Remote destination
 * volumes go out as registry lists through requestRemoteVolumesObservable and come back through
 * setRemoteVolumes.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog.copy;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.CopyFileFilterWidget;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.RemoteRegistryWidget;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxListWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.listbox.ListBoxExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.RemovableScopeWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.scopes.ScopesContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.VolumeSuggestionBox;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.EnumKeyAndValue;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.CopyFileSettings;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.DestinationFileSettings;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Job;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Location;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Peldavik;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget fields stay null when the chosen operation does not create them; for recode that covers
 * the list boxes, the filter container, the remote registry widget and the local destination
 * field, which is why later code tests filterContainer and localDestinationVolumeField for null
 * and reads the others only in copy and move branches.
 */
public class CopyFileDialogBox extends ConfirmationDialogBoxGeneric {
  /**
   * GWT deferred binding generates the implementation of this interface; each DefaultMessage text
   * is used when no localized property exists, and a {0} placeholder is filled from the method
   * argument.
   */
  public static interface WidgetMessages extends Messages {
    @DefaultMessage("The task will skip files that are currently being changed or have changed recently.")
    @Description("Title")
    String warning();
    
	  @DefaultMessage("Recode files of volume")
	  @Description("Title")
	  String recode();

    @DefaultMessage("Move files")
    @Description("Title")
    String move();

    @DefaultMessage("Copy files")
    @Description("Title")
    String copy();
	      
	  @DefaultMessage("File redundancy policy rules (erasure coding, replication) are only applied when a file "
	  + "is created, and do not affect any existing files. With a Recode maintenance task, you can enforce "
	  + "your current file redundancy rules against existing files. The task will recode any files whose "
	  + "redundancy scheme does not match the current policy rules in the background.")
	  @Description("Help message")
	  String recodeDialogMessage();
    
    @DefaultMessage("{0} files from the specified source to the local or remote destination.")
    @Description("Help message")
    String copyDialogMessage(String operationName);
	
	@DefaultMessage("Comment")
	@Description("Item")
	String comment();

  @DefaultMessage("Source")
  @Description("Header")
  String source();

  @DefaultMessage("Destination")
  @Description("Header")
  String destination();

  @DefaultMessage("Filter")
  @Description("Header")
  String filter();

  @DefaultMessage("Location")
  @Description("Item")
  String location();

  @DefaultMessage("Path to subdirectory")
  @Description("Item")
  String subDirectory();

  @DefaultMessage("Remote registry")
  @Description("Item")
  String remoteRegistry();

  @DefaultMessage("SRV-record name OR address")
  @Description("Label for item")
  String remoteHostsFieldPlaceholder();

  @DefaultMessage("Add filter")
  @Description("Item")
  String addFilter();

  @DefaultMessage("When enabled, files that were recently modified are not counted as errors and instead are just skipped")
  @Description("Notice")
  String doNotFailOnModifiedFilesSwitchNote();

  @DefaultMessage("Ignore errors on recently modified files")
  @Description("Item")
  String doNotFailOnModifiedFilesSwitch();

  @DefaultMessage("When enabled, the task will not abort when its error threshold is reached")
  @Description("Notice")
  String doNotFailOnAnyErrorSwitchNote();

  @DefaultMessage("Ignore all errors and finish task")
  @Description("Item")
  String doNotFailOnAnyErrorSwitch();

  @DefaultMessage("This cluster")
  @Description("Item")
  String peldavikLocal();

  @DefaultMessage("Source Volume")
  @Description("Item")
  String sourceVolumeLabel();

  @DefaultMessage("Destination Volume")
  @Description("Item")
  String destinationVolumeLabel();
	  
	  @DefaultMessage("Remote Peldavik cluster")
	  @Description("Item")
	  String peldavikRemote();
	  
	  @DefaultMessage("Insert the registry address of the destination cluster here. "
	  + "You can find it on the web console of the destination cluster, \"CLI and API\" dialog "
	  + "(open it from info menu on the left bottom corner).")
	  @Description("Notice")
	  String remoteRegistryHelp();
    
    @DefaultMessage("File create behaviour")
    @Description("Item")
    String createBehaviour();

    @DefaultMessage("File redundancy")
    @Description("Item")
    String redundancySetting();

    @DefaultMessage("Fail if file exists")
    @Description("Item")
    String failIfFileExists();

    @DefaultMessage("Overwrite existing file")
    @Description("Item")
    String overwriteExistingFile();

    @DefaultMessage("Overwrite existing file if older")
    @Description("Item")
    String overwriteExistingFileIfOlder();

    @DefaultMessage("Volume entry is missing")
    @Description("Item")
    String localVolumeMissing();

    @DefaultMessage("Unknown volume")
    @Description("Item")
    String unknownLocalVolume();

    @DefaultMessage("List of selected volumes")
    @Description("Placeholder message")
    String volumeSelectionHeader();
}

  /**
   * Created once and shared, so the static helpers at the end of the class can use it without an
   * instance.
   */
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * The label column and the input width add up to 170 + 338 = 508 px, leaving 32 px of this box
   * width for the rest of the row.
   */
  private static final int DIALOG_BOX_WIDTH_PX = 540;
  private static final int FIRST_COLUMN_WIDTH_PX = 170;
  private static final int INPUT_FIELD_WIDTH_PX = 338;

  /**
   * Constant names are stored as list box values and read back with valueOf, so a renamed constant
   * changes both sides together, while a value not matching any constant would make valueOf throw
   * IllegalArgumentException.
   */
  private enum LocationKey {
    PELDAVIK_LOCAL,
    PELDAVIK_REMOTE
  }

  //This should only be used for one scope_cell row
  private enum ScopeKey {
    FILE_FILTER
  }

  /**
   * The cast in getFilters depends on every entry in the FILE_FILTER cell being a
   * CopyFileFilterWidget, as the add-filter click handler creates; any other RemovableScopeWidget
   * placed there would throw ClassCastException.
   */
  private static class FilterContainer extends
      ScopesContainer<ScopeKey, RemovableScopeWidget> {
    public FilterContainer() {
      super(false);
    }

    /**
     * Returns a new list in the container's order on each call; the list is empty when no filter
     * has been added or all were removed.
     */
    public List<CopyFileFilterWidget> getFilters() {
      final List<RemovableScopeWidget> allWidgets = getCellEntries(ScopeKey.FILE_FILTER);
      final List<CopyFileFilterWidget> associationWidgets = new ArrayList<>();
      for(final RemovableScopeWidget singleWidget : allWidgets) {
        associationWidgets.add((CopyFileFilterWidget) singleWidget);
      }
      return associationWidgets;
    }
  }

  /**
   * Fires once per confirmation that passes isValid, carrying the fully built request.
   */
  private final Observable<CreateTaskRequest> createTaskObservable =
      Observable.createObservable();

  /**
   * Carries the registry list typed into RemoteRegistryWidget to outside listeners; their answer
   * is expected back through setRemoteVolumes.
   */
  private final Observable<List<String>> requestRemoteVolumesObservable =
      Observable.createObservable();

  private VolumeResolver volumeResolver;
  private VolumeActionKeys.OperationTypeCopyJob operation;
  /**
   * Volume UUIDs; copy and move require exactly one, recode accepts any number, and each UUID
   * becomes one job and one volume the task is restricted to.
   */
  private List<String> targetVolumes;

  private TextBox sourceSubdirectoryField;
  private FilterContainer filterContainer;
  private SwitchEntry doNotFailOnModifiedFilesSwitch;
  private SwitchEntry doNotFailOnAnyErrorSwitch;
  private TextBox commentField;
  private ListBoxExtended sourceSelectionListBox;
  private ListBoxExtended destinationSelectionListBox;
  private TextBox destinationSubdirectoryField;
  private ListBoxExtended createBehaviorListBox;
  private RemoteRegistryWidget remoteRegistryWidget;
  private ListBoxExtended redundancySettingListBox;
  private VolumeSuggestionBox localDestinationVolumeField;

  /**
   * The three fields are stored first because the switch below and the helpers createVolumeField
   * and addSelectedVolumesTable read them. Construction throws IllegalArgumentException for copy
   * or move with other than one volume, and IllegalStateException for an operation outside the
   * three handled ones.
   */
  public CopyFileDialogBox(final VolumeActionKeys.OperationTypeCopyJob operation,
      final List<String> targetVolumes, final VolumeResolver volumeResolver) {

    this.operation = operation;
    this.targetVolumes = targetVolumes;
    this.volumeResolver = volumeResolver;

    //common header
    super.setDialogBoxMaxWidthInPx(DIALOG_BOX_WIDTH_PX);

    // common bottom buttons
    super.getConfirmButton().setText(SharedMessages.MESSAGES.startTask());
    super.getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());
    super.getDenyButton().addStyleName(APPStyle.getCss().secondaryButton());

    //operation specific fields
    switch (operation) {
    // Copy and move share this whole layout; only the title and message here, and later the task
    // type and commit action, depend on which of the two it is.
    case COPY:
    case MOVE:
      //fall-through on purpose
      //header (warning)
      super.setText(operation == VolumeActionKeys.OperationTypeCopyJob.COPY
          ? MESSAGES.copy() : MESSAGES.move());
      // The operation name is lower-cased and then capitalized, so MOVE yields "Move files from
      // the specified source to the local or remote destination."
      super.setDialogMessage(ConfirmationDialogBoxGeneric.createWarningMessage(
          MESSAGES.copyDialogMessage(Tools.capitalizeFirstLetter(operation.name().toLowerCase())),
          MESSAGES.warning(), ""));

      // ====== source volume section ======
      Preconditions.checkArgument(targetVolumes.size() == 1, "Only one volume expected.");

      super.addDialogHeader(MESSAGES.source(), true);

      //source location
      sourceSelectionListBox = new ListBoxExtended();
      sourceSelectionListBox.addStyleName(APPStyle.getCss().formBoxListBox());
      sourceSelectionListBox.getElement().getStyle()
          .setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
      // The source offers only this cluster. That is why LocationKey.valueOf on this list always
      // yields PELDAVIK_LOCAL, and why the source location is always filled in when the job is
      // built.
      sourceSelectionListBox.addItem(
          convertLocationKeyToListBoxText(LocationKey.PELDAVIK_LOCAL), LocationKey.PELDAVIK_LOCAL.name());
      super.addDialogEntry(MESSAGES.location(),
          sourceSelectionListBox, FIRST_COLUMN_WIDTH_PX);

      //Source volume
      List<String> preSetVolumeUuidList = new ArrayList<>();
      // A one-element list lets presetValueIfOnlyOneSuggestion fill the field with the source
      // volume, and disabling it afterwards keeps the user from changing the source.
      preSetVolumeUuidList.add(targetVolumes.get(0));
      final VolumeSuggestionBox sourceVolumeField = createVolumeField(preSetVolumeUuidList);
      super.addDialogEntry(MESSAGES.sourceVolumeLabel(),
          sourceVolumeField, FIRST_COLUMN_WIDTH_PX);
      sourceVolumeField.setEnabled(false);

      //source subdirectory
      sourceSubdirectoryField = createInputField();
      super.addDialogEntry(MESSAGES.subDirectory(),
          sourceSubdirectoryField, FIRST_COLUMN_WIDTH_PX);

      // ====== filter section ======
      super.addDialogHeader(MESSAGES.filter(), false);
      // The scope cell must exist before the add-filter handler puts entries into FILE_FILTER; it
      // is created once, so every later filter lands in that same cell.
      filterContainer = new FilterContainer();
      filterContainer.addScopeCell(ScopeKey.FILE_FILTER);
      // Removing a filter shrinks the dialog, so it is centered again on each removal.
      filterContainer.addRemoveScopeCellEntryObserver(
          new Observer<EnumKeyAndValue<ScopeKey, RemovableScopeWidget>>() {
            @Override
            public void update(
                final EnumKeyAndValue<ScopeKey, RemovableScopeWidget> value) {
              //after the filter removal we must reposition the dialog box
              CopyFileDialogBox.this.showCentered();
            }
          });
      super.addDialogEntry("", filterContainer, 0);

      // A zero-padding table 32 px high that holds the "Add filter" link below the filter list.
      final FlexTableExtended anchor = new FlexTableExtended(0);
      anchor.getElement().getStyle().setHeight(32, Style.Unit.PX);
      super.addDialogEntry(anchor);

      final Label addFilterLabel = new Label(MESSAGES.addFilter());
      addFilterLabel.addStyleName(APPStyle.getCss().label14_18_R());
      addFilterLabel.addStyleName(APPStyle.getCss().clickableLabel());
      addFilterLabel.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(final ClickEvent event) {
          // Each click adds a new filter widget with the flash style, and there is no cap on how
          // many filters can be added.
          final CopyFileFilterWidget centeredWrapper = new CopyFileFilterWidget();
          CopyFileDialogBox.this.showCentered();
          centeredWrapper.setStyleName(APPStyle.getCss().dialogBoxPolicyFlash(), true);
          filterContainer.addScopeCellEntry(ScopeKey.FILE_FILTER, centeredWrapper);
        }
      });
      anchor.setWidget(0, 0, addFilterLabel);
      anchor.getCellFormatter().setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);

      // ====== destination volume section ======
      super.addDialogHeader(MESSAGES.destination(), false);

      // The visibility of the remote widget and of the local volume entry, and the enabled state
      // of the subdirectory field, are computed here from the current selection and recomputed
      // identically in the change handler below, so both places must change together.
      destinationSelectionListBox = new ListBoxExtended();
      destinationSelectionListBox.addStyleName(APPStyle.getCss().formBoxListBox());
      destinationSelectionListBox.getElement().getStyle()
          .setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
      destinationSelectionListBox.addItem(
          convertLocationKeyToListBoxText(LocationKey.PELDAVIK_LOCAL), LocationKey.PELDAVIK_LOCAL.name());
      destinationSelectionListBox.addItem(
          convertLocationKeyToListBoxText(LocationKey.PELDAVIK_REMOTE), LocationKey.PELDAVIK_REMOTE.name());
      super.addDialogEntry(MESSAGES.location(),
          destinationSelectionListBox, FIRST_COLUMN_WIDTH_PX);

      //Remote registry: visible if the remote cluster is selected
      remoteRegistryWidget =
          new RemoteRegistryWidget(FIRST_COLUMN_WIDTH_PX, INPUT_FIELD_WIDTH_PX,
          MESSAGES.remoteRegistryHelp());
      remoteRegistryWidget.setVisible(destinationSelectionListBox.getSelectedValueAsString()
          .equals(LocationKey.PELDAVIK_REMOTE.name()));

      //Request Volume list to display in the suggestion widget after registry input.
      remoteRegistryWidget.addRequestRemoteVolumesObserver(new Observer<List<String>>() {
        @Override
        public void update(final List<String> value) {
          // An empty registry list only clears the info line; a non-empty one shows the spinner
          // and forwards the list, and the reply through setRemoteVolumes replaces the spinner
          // with a count or an error.
          if (value.isEmpty()) {
            setInfoMessage("", false);
          } else {
            setInfoMessage(RemoteRegistryWidget.createSpinnerMessage(), false);
            requestRemoteVolumesObservable.notifyObservers(value);
          }
        }
      });

      super.addDialogEntry(remoteRegistryWidget);

      //"This" cluster - destination
      localDestinationVolumeField = new VolumeSuggestionBox(VolumeSuggestionBox.InputType.NAME);
      localDestinationVolumeField.addStyleName(APPStyle.getCss().inputField());
      localDestinationVolumeField.getValueBox().getElement().getStyle()
          .setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
      DialogBoxEntry localDestinationVolumeFieldEntry = super
          .addDialogEntry(MESSAGES.destinationVolumeLabel(),
          localDestinationVolumeField, FIRST_COLUMN_WIDTH_PX);
      //filter out source volume (only needed for local)
      final List<String> localVolumeUuids = Lists.newArrayList();
      // Example: if the resolver knows volumes A, B and C and the source is B, the suggestions
      // offer only A and C.
      for (String volumeUuid : volumeResolver.getVolumeUuidSet()) {
        if (!volumeUuid.equals(targetVolumes.get(0))) {
          localVolumeUuids.add(volumeUuid);
        }
      }
      localDestinationVolumeField.setOracle(
          localVolumeUuids, volumeResolver);
      // Presets the field when exactly one other volume remains, such as on a cluster with two
      // volumes.
      localDestinationVolumeField.presetValueIfOnlyOneSuggestion();
      localDestinationVolumeFieldEntry.setVisible(destinationSelectionListBox.getSelectedValueAsString()
          .equals(LocationKey.PELDAVIK_LOCAL.name()));

      //destination subdirectory
      destinationSubdirectoryField = createInputField();
      super.addDialogEntry(MESSAGES.subDirectory(),
          destinationSubdirectoryField, FIRST_COLUMN_WIDTH_PX);
      //subdirectory enabled for this cluster or an enabled remote volume
      destinationSubdirectoryField.setEnabled(destinationSelectionListBox.getSelectedValueAsString()
          .equals(LocationKey.PELDAVIK_LOCAL.name()) || remoteRegistryWidget.isRemoteVolumeEnabled());

      // Recomputes the three states derived from the location choice and re-centers, since showing
      // or hiding rows changes the dialog size.
      destinationSelectionListBox.addChangeHandler(new ChangeHandler() {
        @Override
        public void onChange(final ChangeEvent event) {
          remoteRegistryWidget
              .setVisible(destinationSelectionListBox.getSelectedValueAsString()
                  .equals(LocationKey.PELDAVIK_REMOTE.name()));
          localDestinationVolumeFieldEntry
            .setVisible(destinationSelectionListBox.getSelectedValueAsString()
              .equals(LocationKey.PELDAVIK_LOCAL.name()));
          destinationSubdirectoryField.setEnabled(destinationSelectionListBox.getSelectedValueAsString()
              .equals(LocationKey.PELDAVIK_LOCAL.name()) || remoteRegistryWidget.isRemoteVolumeEnabled());

          CopyFileDialogBox.this.showCentered();
        }
      });

      // ====== file settings section ======
      createBehaviorListBox = new ListBoxExtended();
      createBehaviorListBox.addStyleName(APPStyle.getCss().formBoxListBox());
      createBehaviorListBox.getElement().getStyle()
          .setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
      // One item per enum constant in declaration order, with the constant name as value;
      // convertCreateBehaviorToItemText throws for any constant it has no case for, so a new
      // constant needs a case there or the constructor fails.
      for (DestinationFileSettings.CreateBehavior createBehavior
          : DestinationFileSettings.CreateBehavior.values()) {
        createBehaviorListBox.addItem(
            convertCreateBehaviorToItemText(createBehavior), createBehavior.name());
      }

      super.addDialogEntry(MESSAGES.createBehaviour(),
          createBehaviorListBox, FIRST_COLUMN_WIDTH_PX);

      redundancySettingListBox = new ListBoxExtended();
      redundancySettingListBox.addStyleName(APPStyle.getCss().formBoxListBox());
      redundancySettingListBox.getElement().getStyle()
          .setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
      // The display text is the constant name with underscores turned into spaces, while the
      // stored value stays the exact name so processOnConfirmation can pass it to valueOf.
      for (DestinationFileSettings.RedundancySetting redundancySetting
          : DestinationFileSettings.RedundancySetting.values()) {
        redundancySettingListBox.addItem(
            Tools.replaceUnderscoresBySpace(redundancySetting.name()),
            redundancySetting.name());
      }
      super.addDialogEntry(MESSAGES.redundancySetting(),
          redundancySettingListBox, FIRST_COLUMN_WIDTH_PX);
      break;
    // Recode creates no location, destination, filter or file-setting widgets, so all of those
    // fields stay null.
    case RECODE:
	  //header
      super.setText(MESSAGES.recode());
      super.setDialogMessage(ConfirmationDialogBoxGeneric.createWarningMessage(
          MESSAGES.recodeDialogMessage(), MESSAGES.warning(), ""));

	  // ====== volume selection section ======
	  addSelectedVolumesTable();

      // ====== filter section ======
      super.addDialogHeader(MESSAGES.filter(), false);
      //add subdirectory for recode if single entry
      sourceSubdirectoryField = createInputField();
      // The field is created even for several volumes so processOnConfirmation can read it without
      // a null check; when it is not shown its text stays empty.
      if (targetVolumes.size() == 1) {
        super.addDialogEntry(MESSAGES.subDirectory(),
            sourceSubdirectoryField, FIRST_COLUMN_WIDTH_PX);
      }
      break;
    default:
      // Reached only for an operation constant this class has no layout for.
      throw new IllegalStateException("Unknown operation type: " + operation);
    }

    // The notes, switches and comment field below are shared by all three operations and are
    // appended after the operation-specific rows.
    final HTML doNotFailOnModifiedFilesSwitchNote =
        new HTML(MESSAGES.doNotFailOnModifiedFilesSwitchNote());
    doNotFailOnModifiedFilesSwitchNote.addStyleName(APPStyle.getCss().label12_18_M_g());
    doNotFailOnModifiedFilesSwitchNote.getElement().getStyle()
        .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
    super.addDialogEntry("", doNotFailOnModifiedFilesSwitchNote, 0);
    doNotFailOnModifiedFilesSwitch = new SwitchEntry(MESSAGES.doNotFailOnModifiedFilesSwitch());
    doNotFailOnModifiedFilesSwitch.getElement().getStyle()
        .setMarginTop(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
    super.addDialogEntry(doNotFailOnModifiedFilesSwitch);

    final HTML doNotFailOnAnyErrorSwitchNote =
        new HTML(MESSAGES.doNotFailOnAnyErrorSwitchNote());
    doNotFailOnAnyErrorSwitchNote.addStyleName(APPStyle.getCss().label12_18_M_g());
    doNotFailOnAnyErrorSwitchNote.getElement().getStyle()
        .setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
    super.addDialogEntry("", doNotFailOnAnyErrorSwitchNote, 0);
    doNotFailOnAnyErrorSwitch = new SwitchEntry(MESSAGES.doNotFailOnAnyErrorSwitch());
    doNotFailOnAnyErrorSwitch.getElement().getStyle()
        .setMarginTop(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
    super.addDialogEntry(doNotFailOnAnyErrorSwitch);

    // Built with createInputField, so Enter in the comment also submits the dialog.
    commentField = createInputField();
    final DialogBoxEntry commentFieldEntry =
        super.addDialogEntry(MESSAGES.comment(), commentField, FIRST_COLUMN_WIDTH_PX);
    commentFieldEntry.getElement().getStyle()
        .setMarginTop(APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
  }

  /**
   * The returned registration is the caller's handle for removing the observer.
   */
  public HandlerRegistration addCreateTaskRequestObserver(
      final Observer<CreateTaskRequest> observer) {
    return createTaskObservable.registerObserver(observer);
  }

  public HandlerRegistration addRequestRemoteVolumesObserver(
      final Observer<List<String>> observer) {
    return requestRemoteVolumesObservable.registerObserver(observer);
  }

  /**
   * A null list shows a no-connection error, an empty list shows an error with the count 0, and
   * otherwise an info line with the count. In every case the list, null included, is passed on to
   * the widget. Relies on remoteRegistryWidget, which only copy and move dialogs create.
   */
  public void setRemoteVolumes(final List<VolumeMappingInfo> requestedVolumeInfoList) {
    if (requestedVolumeInfoList == null) {
      //no connection to the remote registry
      this.setErrorMessage(SharedMessages.MESSAGES.remoteServerNoConnection());
    } else if (requestedVolumeInfoList.isEmpty()) {
      this.setErrorMessage(SharedMessages.MESSAGES.receivedRemoteVolumes(0));
    } else {
      this.setInfoMessage(SharedMessages
        .MESSAGES.receivedRemoteVolumes(requestedVolumeInfoList.size()), false);
    }
    remoteRegistryWidget.setRemoteVolumes(requestedVolumeInfoList);
  }

  /**
   * The confirm button takes the same path as Enter in a text field, so validation always runs
   * first.
   */
  @Override
  protected void processYesClick() {
    processOnConfirmation();
  }

  /**
   * Cancelling hides the dialog without notifying any observer.
   */
  @Override
  protected void processNoClick() {
    this.hide();
  }

  /**
   * Defers to the local destination suggestion box for the key; recode dialogs have no such field,
   * so the answer is false there.
   */
  @Override
  protected boolean hasKeyEventConsumer(final int keyValue) {
    return this.localDestinationVolumeField != null && this.localDestinationVolumeField.isKeyEventConsumer(keyValue);
  }

  /**
   * Every text field made here submits on Enter through processOnConfirmation, which leaves the
   * dialog open if validation fails.
   */
  private TextBox createInputField() {
    final TextBox field = new TextBox();
    field.addStyleName(APPStyle.getCss().inputField());
    field.getElement().getStyle().setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
    field.addKeyDownHandler(new KeyDownHandler() {
      @Override
      public void onKeyDown(final KeyDownEvent event) {
        if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
          processOnConfirmation();
        }
      }
    });
    return field;
  }

  /**
   * One row per target volume: the resolved name, or the UUID when the resolver returns null,
   * followed by the UUID itself.
   */
  private void addSelectedVolumesTable() {
    //== Volume section ==
    super.addDialogHeader(MESSAGES.volumeSelectionHeader(), true);

    //volume selection table
    for(final String volumeUuid: targetVolumes) {

      final String volumeName = volumeResolver.getVolumeName(volumeUuid);
      super.addDialogListEntry(
          Lists.newArrayList(
              new DialogBoxListWidget.RowEntryData(volumeName == null ? volumeUuid : volumeName,
                  150, 8, 8, false),
              new DialogBoxListWidget.RowEntryData(volumeUuid,
                  300, 8, 8, true)),
                  true);
    }
  }

  /**
   * Restricting the oracle to the given UUIDs and presetting when only one suggestion remains lets
   * a one-element list fill the field automatically.
   */
  private VolumeSuggestionBox createVolumeField(final List<String> volumeUuids) {
    final VolumeSuggestionBox field =
        new VolumeSuggestionBox(VolumeSuggestionBox.InputType.NAME);
    field.addStyleName(APPStyle.getCss().inputField());
    field.getValueBox().getElement().getStyle()
        .setWidth(INPUT_FIELD_WIDTH_PX, Style.Unit.PX);
    field.setOracle(volumeUuids, volumeResolver);
    field.presetValueIfOnlyOneSuggestion();
    return field;
  }

  /**
   * Steps run in a fixed order: validate, set the comment and volume restriction, build one job
   * per target volume, attach the settings, notify observers, then hide. Example: a recode of
   * volumes A and B yields two jobs, each with the same volume as source and destination.
   */
  private void processOnConfirmation() {
    if (!isValid()) {
      return;
    }

    final CreateTaskRequest.Builder createTaskRequestBuilder
        = new CreateTaskRequest.Builder();
    createTaskRequestBuilder.comment(this.commentField.getText());
    createTaskRequestBuilder.restrictToVolumes(targetVolumes);

    final CopyFileSettings.Builder copyFileSettingsBuilder
        = new CopyFileSettings.Builder();
    for (final String volumeUuid : targetVolumes) {
      final Job.Builder jobBuilder
          = new Job.Builder();
      // The switch values are read per job, so all jobs in one request share the same error
      // handling flags.
      jobBuilder.doNotFailOnModifiedFiles(doNotFailOnModifiedFilesSwitch.getValue());
      jobBuilder.doNotFailOnAnyError(doNotFailOnAnyErrorSwitch.getValue());

      // For recode this container is null, so recode jobs carry no filters.
      if (filterContainer != null) {
        // Filters only exist for copy and move jobs.
        for (final CopyFileFilterWidget singleFilterWidget : filterContainer.getFilters()) {
          jobBuilder.addFilter(singleFilterWidget.getFilter());
        }
      }

      // Recode jobs use the same volume as source and destination.
      switch (operation) {
      case COPY:
      case MOVE:
        //fall-through on purpose
        createTaskRequestBuilder.taskType(operation == VolumeActionKeys.OperationTypeCopyJob.COPY
            ? TaskInfo.TaskType.COPY_FILES : TaskInfo.TaskType.MOVE_FILES);

        // Only move sets a commit action that deletes the source file; copy leaves the job
        // builder's default.
        if (operation == VolumeActionKeys.OperationTypeCopyJob.MOVE) {
          jobBuilder.commitAction(Job.CommitAction.DELETE_SOURCE_FILE);
        }

        //source location
        final LocationKey sourceLocation =
                LocationKey.valueOf(sourceSelectionListBox.getSelectedValueAsString());
        final Location.Builder sourceLocationBuilder = new Location.Builder();
        if (sourceLocation == LocationKey.PELDAVIK_LOCAL) {
          //source volume
          final Peldavik.Builder localPeldavikBuilder = new Peldavik.Builder();
          localPeldavikBuilder.volume(volumeUuid);

          //source subdirectory
          localPeldavikBuilder.path(
              Job.sanitizePath(sourceSubdirectoryField.getText().trim()));
          sourceLocationBuilder.peldavik(localPeldavikBuilder.build());

          jobBuilder.source(sourceLocationBuilder.build());
        }

        // destination location
        final LocationKey destinationLocation =
            LocationKey.valueOf(destinationSelectionListBox.getSelectedValueAsString());
        // Read once and used by both the local and remote branches, even while the field is
        // disabled.
        final String destinationSubDirectory =
            Job.sanitizePath(destinationSubdirectoryField.getText().trim());
        final Location.Builder destinationLocationBuilder = new Location.Builder();
        if (destinationLocation == LocationKey.PELDAVIK_LOCAL) {
          //volume and subdirectory
          final Peldavik.Builder localPeldavikBuilder = new Peldavik.Builder();
          // isValid has already rejected an empty volume UUID for a local destination before this
          // point.
          localPeldavikBuilder.volume(localDestinationVolumeField.getValueAsVolumeUuid())
            .path(destinationSubDirectory);
          destinationLocationBuilder.peldavik(localPeldavikBuilder.build());
        }else if (destinationLocation == LocationKey.PELDAVIK_REMOTE){

          final Peldavik.Builder remotePeldavikBuilder = new Peldavik.Builder();
          remotePeldavikBuilder.volume(remoteRegistryWidget.getValueAsVolumeUuid())
                  .path(destinationSubDirectory);
          // Every registry entered is added to the remote destination.
          for (final String registry : remoteRegistryWidget.getRemoteRegistries()) {
            remotePeldavikBuilder.addRegistry(registry);
          }
          destinationLocationBuilder.peldavik(remotePeldavikBuilder.build());

        }
        jobBuilder.destination(destinationLocationBuilder.build());

        // destination settings
        jobBuilder.destinationFileSettings(
            new DestinationFileSettings.Builder()
                .createBehavior(DestinationFileSettings.CreateBehavior
                    .valueOf(createBehaviorListBox.getSelectedValue()))
                .redundancySetting(DestinationFileSettings.RedundancySetting
                    .valueOf(redundancySettingListBox.getSelectedValue()))
                .build());
        break;
      case RECODE:
        // Set on each pass through the loop, always to the same type, so repeated calls leave the
        // request unchanged.
        createTaskRequestBuilder.taskType(TaskInfo.TaskType.RECODE_FILES);

        //source
        final Location.Builder recodeSourceLocationBuilder = new Location.Builder();
        final Peldavik.Builder recodeSourcePeldavikBuilder = new Peldavik.Builder();
        recodeSourcePeldavikBuilder.volume(volumeUuid)
            .path(Job.sanitizePath(sourceSubdirectoryField.getText().trim()));
        recodeSourceLocationBuilder.peldavik(recodeSourcePeldavikBuilder.build());

        jobBuilder.source(recodeSourceLocationBuilder.build());

        //destination
        final Location.Builder recodeDestinationLocationBuilder = new Location.Builder();
        final Peldavik.Builder recodeDestinationPeldavikBuilder = new Peldavik.Builder();
        // The destination carries only the volume, with no path, unlike the source, which carries
        // the subdirectory.
        recodeDestinationPeldavikBuilder.volume(volumeUuid);
        recodeDestinationLocationBuilder.peldavik(recodeDestinationPeldavikBuilder.build());

        jobBuilder.destination(recodeDestinationLocationBuilder.build());
        break;
      default:
        throw new IllegalStateException("Unknown operation type: " + operation);
      }

      copyFileSettingsBuilder.addJob(jobBuilder.build());
    }
    createTaskRequestBuilder.copyFileSettings(copyFileSettingsBuilder.build());

    //send task request
    createTaskObservable.notifyObservers(createTaskRequestBuilder.build());

    // Observers are notified before the dialog hides, so they see the request while the dialog
    // still exists.
    this.hide();
  }

  /**
   * Clears any earlier error first, then checks the destination and after that each filter,
   * stopping at the first failure so only one message is shown.
   */
  private boolean isValid() {
    setErrorMessage("");
    //validate remote if needed
    switch (operation) {
    case COPY:
    case MOVE:
      // Only for copy and move. No Registry for recode.
      //validate destination: if remote-cluster
      final LocationKey destinationLocation =
              LocationKey.valueOf(destinationSelectionListBox.getSelectedValueAsString());
      // For a remote destination the registry widget decides validity and supplies the message
      // shown.
      if (destinationLocation == LocationKey.PELDAVIK_REMOTE) {
        final ValidationResult remoteDestinationResult =
                remoteRegistryWidget.validate();
        if (!remoteDestinationResult.isValid()) {
          setErrorMessage(remoteDestinationResult.getInvalidMessage());
          return false;
        }
      }else if (destinationLocation == LocationKey.PELDAVIK_LOCAL) {
        // Empty text means nothing was entered; text that resolves to no volume UUID, such as a
        // typed name that matches no volume, gets the unknown-volume message instead. Both cases
        // put the focus back on the field.
        if (Strings.isNullOrEmpty(localDestinationVolumeField.getText())) {
          localDestinationVolumeField.setFocus(true);
          setErrorMessage(MESSAGES.localVolumeMissing());
          return false;
        }
        if (Strings.isNullOrEmpty(localDestinationVolumeField.getValueAsVolumeUuid())) {
          localDestinationVolumeField.setFocus(true);
          setErrorMessage(MESSAGES.unknownLocalVolume());
          return false;
        }
      }
      break;
    // Recode has no destination to check and no filters, so it passes unless a later check
    // applies.
    case RECODE:
      break;
    default:
      throw new IllegalStateException("Unknown operation type: " + operation);
    }

    //validate filter
    if (filterContainer != null) {
      // Filters only exist for copy and move jobs.
      for (final CopyFileFilterWidget singleFilterWidget : filterContainer.getFilters()) {
        final ValidationResult filterValidationResult = singleFilterWidget.validate();
        if (!filterValidationResult.isValid()) {
          setErrorMessage(filterValidationResult.getInvalidMessage());
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Maps each location key to its list text; a key without a case throws IllegalStateException.
   */
  private static String convertLocationKeyToListBoxText(final LocationKey key) {
    switch (key) {
    case PELDAVIK_LOCAL:
      return MESSAGES.peldavikLocal();
    case PELDAVIK_REMOTE:
      return MESSAGES.peldavikRemote();

    default:
      throw new IllegalStateException("Unknown location key: " + key);
    }
  }

  /**
   * Maps each create behavior to its localized item text; the constructor calls this for every
   * constant, so a missing case surfaces as soon as the dialog is built.
   */
  private static String convertCreateBehaviorToItemText(
      final DestinationFileSettings.CreateBehavior createBehavior) {
    switch (createBehavior) {
    case FAIL_IF_FILE_EXISTS:
      return MESSAGES.failIfFileExists();
    case OVERWRITE_EXISTING_FILE:
      return MESSAGES.overwriteExistingFile();
    case OVERWRITE_EXISTING_FILE_IF_OLDER:
      return MESSAGES.overwriteExistingFileIfOlder();

    default:
      throw new IllegalStateException("Unknown file create behavior: " + createBehavior);
    }
  }

}
