/*
 * Shows a confirmation dialog that lists volume snapshots with checkboxes, lets the user narrow
 * the list by a name substring or a date range, and on confirmation hands one erase request per
 * checked snapshot to registered observers. Filter input reaches decideForSelectionListRendering
 * either directly or through a shared debounce timer, and that method either shows every snapshot
 * or builds a predicate and rebuilds the inner table. The table's entries report checkbox changes
 * upward so the dialog can refresh its count message and enable the delete button only while
 * something is checked. Every rebuild replaces all rows, so checked state does not survive a
 * filter change.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import static com.google.gwt.dom.client.Style.Unit.PX;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.DateTimeFormat.PredefinedFormat;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.header.TableHeaderCellWidget;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow.Builder;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.Table;
import com.peldavik.ui.webconsole.client.ui.widgets.textbox.TextBoxWithEvent;
import com.peldavik.ui.webconsole.client.ui.widgets.textbox.TextChangeEvent;
import com.peldavik.ui.webconsole.client.ui.widgets.textbox.TextChangeEventHandler;
import com.peldavik.ui.webconsole.client.utils.IdAndBoolean;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.volumes.EraseSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.util.Date;
import java.util.List;

/** Allows selection from a list of snapshots for deletion. */
public class DeleteSnapshotDialogBox extends ConfirmationDialogBoxGeneric {

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();
  /* Delay in milliseconds before filtering after input.*/
  private static final int REACTION_TIME = 1100;
  /**
   * Width in pixels of the label column of the "Filter snapshots" footer entry.
   */
  private static final int FIRST_ROW_WIDTH_PX = 120;
  static {
    CSS.ensureInjected();
  }

  /**
   * Notified once per confirmation with the full list of erase requests; the dialog hides right
   * after notifying.
   */
  private final Observable<List<EraseSnapshotRequest>> eraseSnapshotObservable =
      Observable.createObservable();
  /**
   * The full, unfiltered list; every filter rebuild starts from it, and its size is the
   * "available" total in the selection message.
   */
  private List<VolumeSnapshot> snapshots;

  private ListBox filterTypeBox;
  private TextBoxWithEvent nameFilterField;
  private DateBox fromDate;
  private DateBox toDate;
  private HTML selectionMessage;
  private SnapshotTable table;
  private Timer timer;
  private FlexTableExtended dataPickersGrid;

  /**
   * The confirm button starts disabled and is re-enabled only by onSelection once at least one
   * entry is checked.
   */
  public DeleteSnapshotDialogBox(List<VolumeSnapshot> snapshots) {
    this.snapshots = snapshots;

    super.setText(MESSAGES.titlePanelLabelDeleteSnapshot());
    super.setDialogMessage(MESSAGES.dialogMessage());
    super.getConfirmButton().setText(SharedMessages.MESSAGES.deleteButton());
    super.getConfirmButton().addStyleName(APPStyle.getCss().secondaryButton());
    super.getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());
    super.getConfirmButton().setEnabled(false);

    renderDialogBox();

    // Created after renderDialogBox, which is fine because the key and text handlers read this
    // field only when they later fire; when it elapses it re-applies the current filter.
    timer = new Timer() {
      @Override
      public void run() {
        decideForSelectionListRendering();
      }
    };
  }

  /**
   * Constant names double as the ListBox item values and are parsed back with valueOf, so every
   * item value must equal a constant name.
   */
  public enum FilterType {
    NAME_CONTAINS,
    DATE,
  }

  public interface WidgetMessages extends Messages {

    @Description("Title for the dialog box to create a new snapshot")
    @DefaultMessage("Delete Snapshot")
    String titlePanelLabelDeleteSnapshot();

    @Description("Header")
    @DefaultMessage("Snapshot name")
    String nameHeader();

    @Description("Header")
    @DefaultMessage("Age")
    String ageHeader();

    @Description("Header")
    @DefaultMessage("Comment")
    String commentHeader();

    @Description("Header")
    @DefaultMessage("Pinned")
    String pinnedHeader();

    /**
     * The plural form follows count: 0 and 1 use the alternate texts, anything else the default,
     * e.g. selection(3, 10) gives "3 snaphots from 10 available selected for deletion."; total is
     * the unfiltered list size.
     */
    @Description("Selection message")
    @DefaultMessage("{0} snaphots from {1} available selected for deletion.")
    @AlternateMessage({
      "=0", "No snapshots selected from {1} available for deletion",
      "=1", "{0} snapshot selected from {1} available for deletion"
    })
    String selection(@PluralCount int count, int total);

    @Description("Text")
    @DefaultMessage("Filter snapshots")
    String filterSnapshots();

    @Description("List item text")
    @DefaultMessage("by name containing")
    String byName();

    @Description("List item text")
    @DefaultMessage("by date")
    String byDate();

    @Description("Warning text")
    @DefaultMessage("End date is earlier than start date")
    String endDateIsEarlier();

    @Description("Warning text")
    @DefaultMessage("End and start dates are the same.")
    String sameDate();

    @Description("Dialog text")
    @DefaultMessage("Select snapshots for deletion. Use filter to narrow the number of the"
        + " selectable snapshots.")
    String dialogMessage();

    @Description("Message")
    @DefaultMessage("No snapshots matched your filter criteria")
    String noSnapshots();
  }

  public interface Resources extends ClientBundle {
    @Source("../css/DeleteSnapshotDialogBox.css")
    Css css();

    public interface Css extends CssResource {
      public String commentLabel();

      public String nameLabel();

      public String timeGoneLabel();

      public String pinnedLabel();

      public String selectAll();

      public String nameFilter();

      public String dateField();
    }
  }

  /**
   * Observers receive the requests built in processOnConfirmation; the returned registration can
   * remove the observer.
   */
  public HandlerRegistration addEraseSnapshotObserver(Observer<List<EraseSnapshotRequest>>
      observer) {
    return eraseSnapshotObservable.registerObserver(observer);
  }

  @Override
  protected void processYesClick() {
    processOnConfirmation();
  }

  @Override
  protected void processNoClick() {
    // Cancelling only hides the dialog; no observer is notified.
    hide();
  }

  @Override
  protected boolean hasKeyEventConsumer(int keyCode) {
    return false;
  }

  /**
   * Builds the table first so its selection observer is wired before any data is set, then puts
   * the count message in footer row 0 and the filter controls in footer row 1, then does an
   * initial unfiltered render.
   */
  private void renderDialogBox() {
    table = new SnapshotTable();
    table.addSelectBoxObserver(new Observer<Void>() {

      @Override
      public void update(Void ignored) {
        onSelection();
      }
    });
    addDialogEntry(table);
    FlexTableExtended footerTable = new FlexTableExtended(0);
    addFooterEntry(footerTable);

    selectionMessage = new HTML();
    selectionMessage.addStyleName(APPStyle.getCss().label14_16_M());
    footerTable.setWidget(0, 0, selectionMessage);

    FlexTableExtended filterTable = new FlexTableExtended(0);

    filterTypeBox = new ListBox();
    filterTypeBox.addItem(MESSAGES.byName(), FilterType.NAME_CONTAINS.name());
    filterTypeBox.addItem(MESSAGES.byDate(), FilterType.DATE.name());
    filterTypeBox.addStyleName(APPStyle.getCss().formBoxListBox());
    filterTypeBox.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        handleSelectionTypeChange();
      }
    });
    filterTable.setWidget(0, 0, filterTypeBox);

    nameFilterField = new TextBoxWithEvent();
    nameFilterField.getElement().getStyle().setMarginLeft(APPStyle.getCss()
        .marginItemAndRightLabel(), PX);
    nameFilterField.addStyleName(APPStyle.getCss().inputField());
    nameFilterField.addStyleName(CSS.nameFilter());
    nameFilterField.setVisible(false);
    // Scheduling a GWT Timer that is already pending cancels it first, so each keystroke pushes
    // filtering back and it runs once typing pauses for REACTION_TIME.
    nameFilterField.addTextChangeEventHandler(new TextChangeEventHandler() {
      @Override
      public void onTextChange(TextChangeEvent event) {
        // start timer
        timer.schedule(REACTION_TIME);
      }
    });

    filterTable.setWidget(0, 1, nameFilterField);

    dataPickersGrid = createDatePickerFields();
    dataPickersGrid.getElement().getStyle().setMarginLeft(APPStyle.getCss()
        .marginItemAndRightLabel(), PX);
    dataPickersGrid.setVisible(false);
    filterTable.setWidget(0, 2, dataPickersGrid);

    footerTable.setWidget(1, 0, new DialogBoxEntry(MESSAGES.filterSnapshots(), filterTable,
        FIRST_ROW_WIDTH_PX));

    // A null predicate means every snapshot is listed.
    renderTable(snapshots, null);

    // A new ListBox selects its first item, the name filter, so this shows the name field and
    // hides the date grid.
    handleSelectionTypeChange();
  }

  /**
   * Re-centres the dialog on every rebuild because the row count can change its height;
   * onSelection then recounts, which after a rebuild is zero since new rows start unchecked, so
   * the delete button ends up disabled.
   */
  private void renderTable(List<VolumeSnapshot> snapshots, Predicate<VolumeSnapshot>
      predicate) {
    table.setData(snapshots, predicate);
    showCentered();
    onSelection();
  }

  /**
   * Counts checked entries among the rows currently shown and gates the delete button on that
   * count being above zero.
   */
  private void onSelection() {
    List<SnapshotEntry> selectedItems = table.getSelectedItems();
    int selectedSnapshotCount = selectedItems.size();
    if (selectionMessage != null) {
      selectionMessage.setText(MESSAGES.selection(selectedSnapshotCount,
          snapshots.size()));
    }

    super.getConfirmButton().setEnabled(selectedSnapshotCount > 0);
  }

  /**
   * Clears the error, name text and both dates before switching visibility, so a filter from the
   * other mode never stays applied invisibly; with all inputs empty the re-render shows every
   * snapshot.
   */
  private void handleSelectionTypeChange() {
    setErrorMessage("");
    nameFilterField.setText("");
    toDate.setValue(null);
    fromDate.setValue(null);
    FilterType filterType = FilterType.valueOf(filterTypeBox.getValue(filterTypeBox
        .getSelectedIndex()));
    nameFilterField.setVisible(filterType == FilterType.NAME_CONTAINS);
    dataPickersGrid.setVisible(filterType == FilterType.DATE);

    switch (filterType) {
      case DATE:
        decideForSelectionListRendering();
        break;
      case NAME_CONTAINS:
        decideForSelectionListRendering();
        break;
      default:
        throw new IllegalStateException("Unknown selection type: " + filterType);
    }
  }

  /**
   * Assigns the fromDate and toDate fields as a side effect, so it must run before
   * handleSelectionTypeChange, which dereferences them.
   */
  private FlexTableExtended createDatePickerFields() {
    FlexTableExtended dataPickersGrid = new FlexTableExtended(0);
    dataPickersGrid.setWidget(0, 0, new Label("from"));
    dataPickersGrid.getWidget(0, 0).addStyleName(APPStyle.getCss().label14_16_M());
    dataPickersGrid.getWidget(0, 0).getElement().getStyle().setMarginRight(APPStyle.getCss()
        .marginItemAndRightLabel(), PX);

    // The short date format follows the user's locale, both for display and for parsing typed
    // text.
    final DateTimeFormat format = DateTimeFormat.getFormat(PredefinedFormat.DATE_SHORT);
    fromDate = new DateBox();
    fromDate.addStyleName(APPStyle.getCss().inputField());
    fromDate.addStyleName(CSS.dateField());
    fromDate.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(),
        PX);
    fromDate.setFormat(new DateBox.DefaultFormat(format));
    dataPickersGrid.setWidget(0, 1, fromDate);

    dataPickersGrid.setWidget(0, 2, new Label("to"));
    dataPickersGrid.getWidget(0, 2).addStyleName(APPStyle.getCss().label14_16_M());
    dataPickersGrid.getWidget(0, 2).getElement().getStyle()
        .setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), PX);

    toDate = new DateBox();
    toDate.addStyleName(APPStyle.getCss().inputField());
    toDate.addStyleName(CSS.dateField());
    toDate.setFormat(new DateBox.DefaultFormat(format));
    dataPickersGrid.setWidget(0, 3, toDate);

    // Typed dates are debounced like the name field, so half-typed text is not parsed and applied
    // on every key.
    fromDate.getTextBox().addKeyUpHandler(new KeyUpHandler() {
      @Override
      public void onKeyUp(KeyUpEvent event) {
        // start timer
        timer.cancel();
        timer.schedule(REACTION_TIME);
      }
    });

    // A picked or parsed date applies at once, without waiting for the timer.
    fromDate.addValueChangeHandler(new ValueChangeHandler<Date>() {

      @Override
      public void onValueChange(ValueChangeEvent<Date> event) {
        decideForSelectionListRendering();
      }
    });

    toDate.getTextBox().addKeyUpHandler(new KeyUpHandler() {
      @Override
      public void onKeyUp(KeyUpEvent event) {
        // start timer
        timer.cancel();
        timer.schedule(REACTION_TIME);
      }
    });

    toDate.addValueChangeHandler(new ValueChangeHandler<Date>() {

      @Override
      public void onValueChange(ValueChangeEvent<Date> event) {
        decideForSelectionListRendering();
      }
    });
    return dataPickersGrid;
  }

  /**
   * Re-validates the date range first; an invalid range shows its error and keeps the dialog open.
   */
  private void processOnConfirmation() {
    if (!checkDialogFields()) {
      return;
    }

    List<EraseSnapshotRequest> requests = Lists.newArrayList();

    for (SnapshotEntry snapshot : table.getSelectedItems()) {
      // Each request identifies a snapshot by its volume UUID plus its name.
      requests.add(new EraseSnapshotRequest.Builder()
          .volumeUuid(snapshot.getVolumeUuid())
          .name(snapshot.getName())
          .build());
    }
    eraseSnapshotObservable.notifyObservers(requests);
    hide();
  }

  /**
   * Only date mode is checked; a missing start or end date counts as valid because the list is
   * then shown unfiltered. Example: from after to fails with the "earlier" message, from equal to
   * to fails with the "same" message, and any passing check clears an earlier error.
   */
  private boolean checkDialogFields() {
    // check time limits
    if (filterTypeBox.getValue(filterTypeBox.getSelectedIndex()).equals(FilterType.DATE.name())) {
      Date start = fromDate.getValue();
      Date end = toDate.getValue();
      if (start == null || end == null) {
        return true;
      }

      if (start.after(end)) {
        setErrorMessage(MESSAGES.endDateIsEarlier());
        return false;
      }
      // Equal dates are refused because the date predicate keeps start inclusive and end
      // exclusive, so equal bounds would match nothing.
      if (start.equals(end)) {
        setErrorMessage(MESSAGES.sameDate());
        return false;
      }
    }

    setErrorMessage("");
    return true;
  }

  /**
   * Builds the predicate for the mode selected in the list box; both predicates read the input
   * widgets when applied, not when built.
   */
  private Predicate<VolumeSnapshot> getFilterForSelectionType() {
    FilterType filterType = FilterType.valueOf(filterTypeBox.getValue(filterTypeBox
        .getSelectedIndex()));
    switch (filterType) {
      case DATE:
        return new Predicate<VolumeSnapshot>() {
          @Override
          public boolean apply(VolumeSnapshot input) {
            // Start inclusive, end exclusive, both compared as epoch milliseconds; if from and to
            // parse to midnight of days 1 and 3, snapshots taken on days 1 and 2 match and those
            // on day 3 do not. Both date values must be non-null here.
            return (input.getTimestamp() >= fromDate.getValue().getTime())
                && (input.getTimestamp() < toDate.getValue().getTime());
          }
        };
      case NAME_CONTAINS:
        return new Predicate<VolumeSnapshot>() {
          @Override
          public boolean apply(VolumeSnapshot input) {
            // Case-sensitive substring test, so "Daily" does not match "daily-01"; an empty filter
            // text matches every name.
            return input.getName().contains(nameFilterField.getText());
          }
        };
      default:
        throw new IllegalStateException("Unknown selection type: " + filterType);
    }
  }

  /**
   * Shows everything when the name text is empty and at least one date is missing; otherwise
   * filters only if checkDialogFields passes. An invalid date range leaves the previous rows in
   * place and shows its error instead.
   */
  private void decideForSelectionListRendering() {
    if (Strings.isNullOrEmpty(nameFilterField.getText())
        && (toDate.getValue() == null || fromDate.getValue() == null)) {
      // render everything
      renderTable(snapshots, null);
    } else if (checkDialogFields()) {
      // create the associated filter
      renderTable(snapshots, getFilterForSelectionType());
    }
  }

  /**
   * One table row: a checkbox plus name, age, comment and pinned labels; it keeps the name and
   * volume UUID needed to build an erase request.
   */
  static class SnapshotEntry extends Composite {
    private final Observable<IdAndBoolean> selectBoxObservable = Observable.createObservable();
    private Builder rowBuilder;
    private SimplePanel container;
    private CheckBox selectBox;
    private String name;
    private String volumeUuid;

    SnapshotEntry(VolumeSnapshot snapshot) {
      this.name = snapshot.getName();
      this.volumeUuid = snapshot.getVolumeUuid();

      rowBuilder = new EntryRow.Builder();
      container = new SimplePanel();

      selectBox = new CheckBox();
      selectBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        @Override
        public void onValueChange(ValueChangeEvent<Boolean> event) {
          // Runs for user clicks only; it syncs the row highlight with the new checkbox value.
          setSelected(event.getValue());
          // The payload carries the name and new value, but the table's observer ignores it and
          // only signals that the selection changed.
          selectBoxObservable.notifyObservers(new IdAndBoolean(name, event.getValue()));
        }
      });
      rowBuilder.addWidget(selectBox, 16, 8, 10);

      Label nameLabel = new Label(snapshot.getName());
      rowBuilder.addTableLabel(nameLabel, 270, 8, 8);

      // Age is shown as elapsed time from the snapshot timestamp, fixed when the row is built, so
      // it does not advance while the dialog stays open.
      Label ageLabel = new Label(Tools.evaluateElapsedTime(snapshot.getTimestamp()));
      rowBuilder.addTableLabel(ageLabel, 108, 8, 8);

      // An empty or missing comment shows a dash; the tooltip holds the raw comment.
      Label commentLabel = new Label(Strings.isNullOrEmpty(snapshot.getComment()) ? "—" : snapshot
          .getComment());
      commentLabel.setTitle(snapshot.getComment());
      rowBuilder.addTableLabel(commentLabel, 278, 8, 8);

      Label pinnedLabel = new Label(snapshot.isPinned() ? "✓" : "—");
      rowBuilder.addTableLabel(pinnedLabel, 14, 22, 20);

      container.add(rowBuilder.build());
      initWidget(container);
    }

    HandlerRegistration addSelectBoxObserver(Observer<IdAndBoolean> observer) {
      return selectBoxObservable.registerObserver(observer);
    }

    /**
     * GWT CheckBox.setValue with one argument fires no change event, so select-all can update many
     * rows and notify once itself instead of once per row.
     */
    void setSelected(boolean select) {
      selectBox.setValue(select);
      if (select) {
        getElement().getStyle().setBackgroundColor(APPStyle.getCss().selectedRowColor());
      } else {
        getElement().getStyle().clearBackgroundColor();
      }
    }

    boolean isSelected() {
      return selectBox.getValue();
    }

    String getName() {
      return name;
    }

    public String getVolumeUuid() {
      return volumeUuid;
    }
  }


  /**
   * Table of SnapshotEntry rows for the current filter; it collects per-row checkbox changes and
   * select-all into a single selection signal for the dialog.
   */
  static class SnapshotTable extends Table {

    private final Observable<Void> selectionObservable = Observable.createObservable();
    private CheckBox selectAllCheckBox;

    // Snapshots matching selection criteria
    private List<SnapshotEntry> snapshotEntries = Lists.newArrayList();

    SnapshotTable() {
      super(null);
    }

    HandlerRegistration addSelectBoxObserver(Observer<Void> observer) {
      return selectionObservable.registerObserver(observer);
    }

    /**
     * Replaces all rows: resets the base table and select-all, then adds an entry for each
     * snapshot passing the predicate, so earlier selections are dropped.
     */
    void setData(List<VolumeSnapshot> snapshots, Predicate<VolumeSnapshot> predicate) {
      super.reset();

      // New rows start unchecked, so the header checkbox must match; this relies on
      // generateHeaders having already created it.
      selectAllCheckBox.setValue(false);
      snapshotEntries.clear();
      for (VolumeSnapshot snapshot : snapshots) {
        if ((predicate == null) || ((predicate != null) && predicate.apply(snapshot))) {
          SnapshotEntry entry = new SnapshotEntry(snapshot);
          // Forwards each row change as a payload-free selection signal.
          entry.addSelectBoxObserver(new Observer<IdAndBoolean>() {
            public void update(IdAndBoolean value) {
              selectionObservable.notifyObservers(null);
            }
          });
          super.addRow(entry);
          snapshotEntries.add(entry);
        }
      }

      // With no matching snapshot a plain message row is added; it is not in snapshotEntries, so
      // it can never be selected or sent for deletion.
      if (snapshotEntries.isEmpty()) {
        Builder rowBuilder = new EntryRow.Builder();
        Label nameLabel = new Label(MESSAGES.noSnapshots());
        rowBuilder.addTableLabel(nameLabel, 400, 8, 8);
        super.addRow(rowBuilder.build());
      }

      super.updateTableElementVisibility();
    }

    @Override
    protected List<TableHeaderCellWidget> generateHeaders() {
      List<TableHeaderCellWidget> headers = Lists.newArrayList();

      // Assigns the field that setData and the select-all handler depend on.
      selectAllCheckBox = new CheckBox();
      TableHeaderCellWidget selectAllHeaderCell = createHeaderCell(selectAllCheckBox);
      selectAllCheckBox.addStyleName(CSS.selectAll());
      selectAllCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        @Override
        public void onValueChange(ValueChangeEvent<Boolean> event) {
          // Only the rows of the current filter are toggled; snapshots hidden by the filter are
          // not rows and stay unselected.
          for (SnapshotEntry entry : snapshotEntries) {
            entry.setSelected(event.getValue());
          }
          // One signal after all rows are set, so the dialog recounts once.
          selectionObservable.notifyObservers(null);
        }
      });
      headers.add(selectAllHeaderCell);

      TableHeaderCellWidget nameHeaderLabel = createHeaderCell(MESSAGES.nameHeader(), null);
      nameHeaderLabel.addHeaderLabelStyle(CSS.nameLabel());
      headers.add(nameHeaderLabel);

      TableHeaderCellWidget ageHeaderLabel = createHeaderCell(MESSAGES.ageHeader(), null);
      ageHeaderLabel.addHeaderLabelStyle(CSS.timeGoneLabel());
      headers.add(ageHeaderLabel);

      TableHeaderCellWidget commentHeaderLabel = createHeaderCell(MESSAGES.commentHeader(),
          null);
      commentHeaderLabel.addHeaderLabelStyle(CSS.commentLabel());
      headers.add(commentHeaderLabel);

      TableHeaderCellWidget backupStatusHeaderLabel = createHeaderCell(MESSAGES.pinnedHeader(),
          null);
      backupStatusHeaderLabel.addHeaderLabelStyle(CSS.pinnedLabel());
      headers.add(backupStatusHeaderLabel);

      return headers;
    }

    @Override
    protected void defineEmptyTableLabel(HTML emptyTableLabel) {
      // Kept blank because setData adds its own "no snapshots" row.
      emptyTableLabel.setHTML("");
    }

    @Override
    protected Widget createTotalRow() {
      return null;
    }

    /**
     * Returns a new list in row order with the checked entries of the current filter; it is empty
     * when none is checked.
     */
    List<SnapshotEntry> getSelectedItems() {
      List<SnapshotEntry> selected = Lists.newArrayList();
      for (SnapshotEntry entry : snapshotEntries) {
        if (entry.isSelected()) {
          selected.add(entry);
        }
      }

      return selected;
    }
  }
}
