/*
 * Builds a read-only details view for one volume as a GWT composite, with a row of accounting
 * charts on top and three fixed-width columns of labelled cells below. The constructor creates
 * every widget and keeps the ones that change in fields. The public setters later fill those
 * fields from separately supplied data: the volume descriptor, snapshots, mount clients, top
 * consumers, accounting usages, analyze-volume state and the latest audit event. Call
 * setVolumeDetails before setVolumeConsumption, because the latter reads the stored descriptor for
 * chart totals and drops non-empty input until one is stored. Clickable items do not navigate on
 * their own; they publish a target through one shared observable to observers registered with
 * addGoToTargetObserver, and the user's privileges, checked once at construction, decide which
 * cells exist.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiConstants;
import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.ui.policies.EffectivePolicyQuery;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.CompositeSpan;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.DetailsTable;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.LatestAuditLogCell;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.TabPanel;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.DownloadURL;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.MetricContants;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetric;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.volumes.AnalyzeVolumeInfo;
import com.peldavik.ui.webconsole.shared.volumes.AsyncReplicationProgress;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

public class VolumeDetails extends Composite {
  /**
   * Localized UI strings whose implementation GWT generates; each {n} placeholder is filled by the
   * method argument at position n.
   */
  public interface WidgetMessages extends Messages {
    @Description("Title for uuid")
    @DefaultMessage("Uuid")
    String uuidCellTitleLabel();

    @Description("Title for device spread")
    @DefaultMessage("Data devices")
    String deviceSpreadLabel();

    @Description("Title for replicaDeviceIdField")
    @DefaultMessage("Metadata devices")
    String replicaDeviceIdFieldTitleLabel();

    @Description("Title for volume configuration name")
    @DefaultMessage("Volume configuration")
    String configurationCellTitleLabel();

    /**
     * Both arguments are inserted as given, so location "reg" and volume "vol" produce
     * "mount.peldavik reg/vol /mnt".
     */
    @Description("Command string to mount volume")
    @DefaultMessage("mount.peldavik {0}/{1} /mnt")
    String mountCommand(String location, String volume);

    @Description("Title for mount command label")
    @DefaultMessage("Mount command")
    String mountCommandCellTitleLabel();

    @Description("Title for the cell showing the last successful scrub task time")
    @DefaultMessage("Last successful scrub at")
    String lastSuccessfulScrub();

    @Description("Title for the cell showing the mount information")
    @DefaultMessage("Mounted by")
    String mountPointCellTitleLabel();

    @Description("Filled star character")
    @DefaultMessage("★")
    String filledStar();

    @Description("Ratio label")
    @DefaultMessage("Additional access from")
    String restrictedToNetworks();

    @Description("Buckets label")
    @DefaultMessage("S3 buckets")
    String buckets();

    /**
     * The plural form is chosen by the count: 0 gives "no snapshots", 1 gives "1 snapshot", and 5
     * falls back to "5 snapshots". Only the zero case is used here, because setSnapshotsForVolume
     * builds its non-empty text itself.
     */
    @Description("Snapshot amount label")
    @DefaultMessage("{0} snapshots")
    @AlternateMessage({"=1", "1 snapshot",
        "=0", "no snapshots"})
    String snapshotsAmountLabel(@PluralCount int snapshots);

    @Description("Mirror state label")
    @DefaultMessage("Mirror state")
    String mirrorState();

    @Description("Mirror source label")
    @DefaultMessage("Mirror source")
    String mirrorSource();

    @Description("Mirror source label")
    @DefaultMessage("{0} at {1}")
    String mirrorSourceLabel(String uuid, String devices);

    @Description("Mirror state label")
    @DefaultMessage("This mirror is connecting to the source volume")
    String connecting();

    @Description("Mirror state label")
    @DefaultMessage("Mirror is initializing")
    String startUp();

    /**
     * Both arguments arrive preformatted as a medium date string and a grouped number, so this
     * message does no number formatting of its own.
     */
    @Description("Mirror state label")
    @DefaultMessage("In sync up to {0}, files in progress: {1}")
    String inSyncUntil(String until, String count);

    @Description("Mirror state label")
    @DefaultMessage("This mirror is in sync")
    String inSync();

    @Description("Mirror state label")
    @DefaultMessage("This mirror is not in sync, files in progress: {0}")
    String notInSync(String count);

    @Description("Policy rules label")
    @DefaultMessage("Policy rules")
    String policyRules();

    @Description("Policy rules label")
    @DefaultMessage("show effective policy rules")
    String effectiveRules();

    @Description("Title")
    @DefaultMessage("Labels")
    String labels();

    @Description("Counter text")
    @DefaultMessage("The volume contains {0} files and {1} directories, with a total size of {2}.")
    String counterText(String files, String directories, String volumeUsage);

    @Description("Counter text")
    @DefaultMessage("The tenant contains {0} files and {1} directories, with a total size of {2}.")
    String counterTextTenant(String files, String directories, String volumeUsage);

    @Description("Composed text")
    @DefaultMessage("They consume {0} on disk")
    String spaceUsage(String physicallyUsed);

    /**
     * Receives the disk-to-allocated ratio already formatted with at most two decimals, for
     * example "1.5" for a ratio of 1 : 1.5.
     */
    @Description("Ratio label")
    @DefaultMessage("this is a redundancy overhead of 1 : {0}.")
    String ratio(String physicalOverhead);

    /**
     * Filled from a snapshot accounting entry with the file count, logical bytes and physical
     * bytes, each preformatted by the caller.
     */
    @Description("Composed text")
    @DefaultMessage("Of these, {0} files with {1} are"
        + " in snapshots or are unlinked files (which will be deleted by tasks eventually). They consume {2} on disk.")
    String snapshotUsage(String files, String bytes, String physical);

    @Description("Label")
    @DefaultMessage("No volume report is available yet, as no \"analyze volume\" task has been run recently.")
    String noRecentVolumeReport();

    /**
     * This block and the next surround a clickable task id, so the sentence is split into two
     * messages instead of one message with a placeholder.
     */
    @Description("Label")
    @DefaultMessage("No volume report is available yet, since recent \"analyze volume\" task")
    String recentVolumeReportNotSuccessfulMessageBlock1();

    @Description("Label")
    @DefaultMessage("was not successful.")
    String recentVolumeReportNotSuccessfulMessageBlock2();

    /**
     * Ends with an opening parenthesis; setAnalyzeVolumeInfo appends the task id link and then
     * closes the parenthesis.
     */
    @Description("Label")
    @DefaultMessage("Volume report is being generated... (task #")
    String recentVolumeReportTaskRunningMessageBlock1();

    @Description("Label")
    @DefaultMessage("Find more information in the recent")
    String findMoreInReportBlock1();

    @Description("Label")
    @DefaultMessage("volume report")
    String volumeReport();

    @Description("Label")
    @DefaultMessage("Errors")
    String errors();

    @Description("Label")
    @DefaultMessage("{0} files on this volume have errors")
    String fileErrors(String fileErrorsCount);

    @Description("Label")
    @DefaultMessage("{0} files on this tenant have errors")
    String fileErrorsTenant(String fileErrorsCount);

    @Description("Label")
    @DefaultMessage("no file errors")
    String noFileErrors();
  }

  /**
   * A single localized message instance shared by every instance of this widget; it is public, so
   * other classes can read these strings too.
   */
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Bundles the widget stylesheet. The Css interface declares no accessors, so the sheet is only
   * injected and never queried by class name.
   */
  public static interface Resources extends ClientBundle {

    @Source("css/VolumeDetails.css")
    Css css();

    public interface Css extends CssResource {

    }
  }

  /**
   * Shared by every click handler in this widget and by the events forwarded from the latest audit
   * log cell; all navigation requests leave through it.
   */
  private final Observable<GoToTargetObserver.Target> goToTargetObservable =
      Observable.createObservable();
  /**
   * Pixel widths of the three detail columns. The column 1 width is also reused for the usage text
   * block, the failure-domain info and each analyze-volume message.
   */
  private final static int WIDTH_OF_COLUMN1 = 504;
  private final static int WIDTH_OF_COLUMN2 = 495;
  private final static int WIDTH_OF_COLUMN3 = 400;

  //Fields
  private static final Resources RES = GWT.create(Resources.class);
  /**
   * Obtained when the class loads; the static initializer below injects it, so the styles exist
   * before the first instance is attached.
   */
  public static final Resources.Css CSS = RES.css();
  private UserPrivileges userPrivileges;
  /**
   * Queried in setVolumeDetails with the volume uuid and tenant id; the quota it returns goes to
   * the quota summary widget unchanged.
   */
  private QuotaRepository quotaRepository;
  private Label uuidCellValueLabel;
  private Label lastSuccessfulScrubLabel;
  private Label mountLabel;
  private FlowPanel replicaDeviceIdField;
  private FlowPanel deviceSpreadField;
  private FlowPanel mountPointField;
  private Label restrictedToNetworksLabel;
  private Label bucketsLabel;
  private Label counterText;
  /**
   * The last descriptor passed to setVolumeDetails. It is null until then, and while it is null
   * setVolumeConsumption drops non-empty consumer lists.
   */
  private VolumeDescriptorDetails details;

  /**
   * Top-consumer charts for users and groups, one per resource type; setVolumeConsumption fills
   * them and resets them on empty input.
   */
  private ConsumerAccountingChart topLogicalUsageUsers;
  private ConsumerAccountingChart topPhysicalUsageUsers;
  private ConsumerAccountingChart topFileCountUsers;
  private ConsumerAccountingChart topLogicalUsageGroups;
  private ConsumerAccountingChart topPhysicalUsageGroups;
  private ConsumerAccountingChart topFileCountGroups;
  private ConsumerAccountingChart deviceAllocatedUsage;
  private ConsumerAccountingChart devicePhysicaldUsage;
  private QuotaUsageSummaryWidget quotaUsageSummaryWidget;
  private Label mirrorStateLabel;
  private Label mirrorSourceLabel;
  private DetailsCell mirrorSourceCell;
  /**
   * Stays null when the user lacks latest audit log access, so every use checks for null first.
   */
  private LatestAuditLogCell latestLogEvent;
  private Label labels;
  private Label usageText;
  private Label snapshotLabel;
  private Label snapshotUsage;
  /**
   * Cleared at the start of every setVolumeConsumption call and refilled only from failure-domain
   * file-count consumers.
   */
  private FailureDomainAccountingInfo failureDomainAccountingInfo;
  private FlowPanel analyzeVolumeReportPanel;
  /**
   * Rebuilt on every setVolumeDetails call, so repeated calls replace the old entries instead of
   * stacking them.
   */
  private FlowPanel fileErrorPanel;

  static {
    CSS.ensureInjected();
  }

  /**
   * Each observer receives a Target for every navigation click in this widget; the returned
   * registration removes that observer again.
   */
  public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  /**
   * The privileges and repository are assigned before any column is built, because the column
   * builders read userPrivileges to decide which cells to create. The charts go in the first row
   * of a vertical panel, and the three columns sit side by side in one row of a nested table. Each
   * column is aligned to the top, so columns of different heights start level.
   */
  public VolumeDetails(UserPrivileges userPrivileges, QuotaRepository quotaRepository) {
    this.userPrivileges = userPrivileges;
    this.quotaRepository = quotaRepository;

    VerticalPanel detailsFlexTable = new VerticalPanel();
    detailsFlexTable.setWidth("100%");
    detailsFlexTable.add(createDetailsAccountingChartsRow());

    FlexTableExtended layoutTable = new FlexTableExtended(0);
    detailsFlexTable.add(layoutTable);

    FlexTableExtended columnTable = new FlexTableExtended(0);
    layoutTable.setWidget(0, 0, columnTable);
    columnTable.setWidget(0, 0, createDetailsColumn1());
    columnTable.getCellFormatter().setVerticalAlignment(0, 0, HasAlignment.ALIGN_TOP);
    columnTable.setWidget(0, 1, createDetailsColumn2());
    columnTable.getCellFormatter().setVerticalAlignment(0, 1, HasAlignment.ALIGN_TOP);
    columnTable.setWidget(0, 2, createDetailsColumn3());
    columnTable.getCellFormatter().setVerticalAlignment(0, 2, HasAlignment.ALIGN_TOP);

    initWidget(detailsFlexTable);
  }

  /**
   * A null or empty registry leaves the label unchanged, so an earlier command, or the initial
   * empty text, stays visible.
   */
  public void setMountCommand(String downloadRegistry, String volumeName) {
    if (!Strings.isNullOrEmpty(downloadRegistry)) {
      mountLabel.setText(MESSAGES.mountCommand(downloadRegistry, volumeName));
    }
  }

  public void setVolumeMountPoints(List<Client> mountList) {
    generateMountPointField(mountList);
  }

  /**
   * Null and empty input both show the zero plural text. Otherwise the count is followed by the
   * age of the last element as "oldest" and, when there are at least two, the age of the first
   * element as "latest". Three snapshots give "3 (oldest: …, latest: …)", and one gives "1
   * (oldest: …)".
   */
  public void setSnapshotsForVolume(List<VolumeSnapshot> snapshots) {
    if (snapshots == null || snapshots.isEmpty()) {
      snapshotLabel.setText(MESSAGES.snapshotsAmountLabel(0));
    } else {
      List<String> snapshotGone = Lists.newArrayList();
      // List is sorted from the latest (0) to the oldest (size() - 1)
      snapshotGone.add("oldest: "
          + Tools.evaluateTimestampForTimeGone(snapshots.get(snapshots.size() - 1).getTimestamp()));
      if (snapshots.size() > 1) {
        snapshotGone.add(
            "latest: " + Tools.evaluateTimestampForTimeGone(snapshots.get(0).getTimestamp()));
      }
      snapshotLabel.setText(snapshots.size() + (snapshotGone.isEmpty() ? "" : " ("
          + Joiner.on(", ").join(snapshotGone) + ")"));
    }
  }

  /**
   * skipNulls drops null entries inside the collection, so ["a", null, "b"] gives "a, b". A null
   * or empty collection shows a dash.
   */
  public void setVolumeLabelNames(@Nullable Collection<String> labelNames) {
    if (labelNames != null && !labelNames.isEmpty()) {
      labels.setText(Joiner.on(", ").skipNulls().join(labelNames));
    } else {
      labels.setText("—");
    }
  }

  /**
   * Writes every cell driven by the descriptor and stores the descriptor for setVolumeConsumption.
   * The download click handler captures theDetails, so it uses the uuid of the descriptor that was
   * current when the error line was rebuilt.
   */
  public void setVolumeDetails(final VolumeDescriptorDetails theDetails) {
    this.details = theDetails;
    uuidCellValueLabel.setText(theDetails.getVolumeUuid());
    long usedAllocatedSpace = theDetails.getDynamicVolumeInfo().getUsedAllocatedSpaceInBytes();
    long usedDiskSpace = theDetails.getDynamicVolumeInfo().getUsedDiskSpaceBytes();
    long fileCount = theDetails.getDynamicVolumeInfo().getFileCount();
    // Counts use the grouped number format and the size uses the decimal byte format; the size
    // shown here is the allocated usage, not the disk usage.
    counterText.setText(MESSAGES.counterText(
        XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(fileCount),
        XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT
            .format(theDetails.getDynamicVolumeInfo().getDirectoryCount()),
        NumberUnitFormatter.getDecimalBytesFormat().format(usedAllocatedSpace)));
    // Stays null when nothing is on disk, which ends the sentence with a plain period instead of
    // the ratio. For example, 3,000,000,000 bytes on disk over 2,000,000,000 allocated gives 1.5,
    // printed through the "0.##" pattern as "1.5"; a ratio of 1.2345 would print as "1.23".
    Double physicalOverhead = null;
    if (usedDiskSpace != 0) {
      physicalOverhead = (double) usedDiskSpace / usedAllocatedSpace;
    }
    usageText.setText(MESSAGES.spaceUsage(NumberUnitFormatter.getDecimalBytesFormat().format(
        usedDiskSpace))
        + (physicalOverhead != null ? ", " + MESSAGES.ratio(NumberFormat.getFormat("0.##")
            .format(physicalOverhead)) : "."));

    // Looked up by both volume uuid and tenant id, then handed to the summary widget exactly as
    // the repository returns it.
    final Quota quota = quotaRepository.getQuotaForVolume(theDetails.getVolumeUuid(),
        theDetails.getTenantId());
    quotaUsageSummaryWidget.setQuota(quota);

    // A primary device id of 0 means there is none. The dash then matches the no-primary marker in
    // setAnchorLabelsForField, so no metadata device gets a star.
    String deviceId = "—";
    if (theDetails.getDynamicVolumeInfo().getPrimaryDeviceId() != 0) {
      deviceId = String.valueOf(theDetails.getDynamicVolumeInfo().getPrimaryDeviceId());
    }

    // Both lists are sorted numerically in place before display. The data device list passes the
    // dash, so it never has a starred entry.
    setAnchorLabelsForField(deviceSpreadField, presortAsNumber(theDetails.getDynamicVolumeInfo()
        .getDeviceSpread()), GoToTargetObserver.TargetType.DEVICE, "—");
    setAnchorLabelsForField(replicaDeviceIdField,
        presortAsNumber(theDetails.getReplicaDeviceUuid()), GoToTargetObserver.TargetType.DEVICE,
        deviceId);

    lastSuccessfulScrubLabel.setText(Tools.formatToDateMedium(theDetails
        .getLastSuccessfulScrubMs()));

    // A null or empty bucket list shows a dash; otherwise the names are joined with commas in
    // their given order.
    bucketsLabel.setText(theDetails.getBucketNames() == null
        || theDetails.getBucketNames().isEmpty() ? "—" : Joiner.on(", ").join(
        theDetails.getBucketNames()));

    // The latest-event title is only set with full or read-only audit log access, and only where
    // the latest-event cell exists (it needs latest audit log access).
    if (latestLogEvent != null && userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.AUDIT_LOG,
        UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
      latestLogEvent.setLatestLogEventTitleHtml(AuditEvent.SubjectType.VOLUME,
          theDetails.getVolumeUuid());
    }

    // Cleared first, so each call replaces the error line instead of appending to it.
    fileErrorPanel.clear();
    // A positive count produces, for example, "12 files on this volume have errors (download)". A
    // count of zero or less falls through to the plain no-errors label.
    if (details.getFileWithErrorCount() > 0) {
      CompositeSpan.Builder spanBuilder = new CompositeSpan.Builder();
      spanBuilder.appendTextEntryAsSpan(MESSAGES.fileErrors(XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT
          .format(details.getFileWithErrorCount())) + " (");
      spanBuilder.appendClickableTextEntry(Tools.decorateAsClickableHtml("download"),
          new ClickHandler() {
            @Override
            public void onClick(ClickEvent clickEvent) {
              // Suppresses the default link action so that only the replace call navigates.
              // Location.replace loads the download URL in the current window without adding a
              // history entry.
              clickEvent.preventDefault();
              String url = VolumeUtils.generateVolumeFilesErrorListDownloadUrl(theDetails.getVolumeUuid());
              Window.Location.replace(url);
            }
          });
      spanBuilder.appendTextEntryAsSpan(")");
      final CompositeSpan spanLabel = spanBuilder.build();
      spanLabel.addStyleName(APPStyle.getCss().label12_16_M());
      fileErrorPanel.add(spanLabel);
    } else {
      Label label = new Label(MESSAGES.noFileErrors());
      label.addStyleName(APPStyle.getCss().label12_16_M());
      fileErrorPanel.add(label);
    }

    // Hidden for non-mirrored volumes. The labels below then keep whatever text an earlier
    // mirrored descriptor left, but they are not shown.
    mirrorSourceCell.setVisible(details.isMirroredVolume());
    if (details.isMirroredVolume()) {
      List<String> registryTarget = details.getAsyncReplicationSource().getRemoteRegistryTarget();
      // A null or empty remote registry target prints the literal "unknown target" in quotes;
      // otherwise the non-null targets are joined with commas.
      mirrorSourceLabel.setText(MESSAGES.mirrorSourceLabel(details.getAsyncReplicationSource()
          .getRemoteVolumeUuid(), (registryTarget == null || registryTarget.isEmpty() ? "\"unknown target\"" : Joiner.on(", ").skipNulls().join(registryTarget))));
      // States are tested in priority order: disconnected, no directories yet, nothing in
      // progress, in progress with a known sync point, and finally not in sync. A missing progress
      // object is also shown as connecting.
      if (details.getAsyncReplicationProgress() != null) {
        AsyncReplicationProgress asyncReplicationProgress = details.getAsyncReplicationProgress();
        if (!asyncReplicationProgress.getConnected()) {
          mirrorStateLabel.setText(MESSAGES.connecting());
        } else if (details.getDynamicVolumeInfo().getDirectoryCount() == 0) {
          mirrorStateLabel.setText(MESSAGES.startUp());
        } else if (asyncReplicationProgress.getFilesInProgress() == 0) {
          mirrorStateLabel.setText(MESSAGES.inSync());
        } else if (asyncReplicationProgress.getFilesInProgress() > 0
            && asyncReplicationProgress.getInSyncUpToTimestampS() != 0) {
          // The sync point arrives in seconds and is multiplied by 1000 for the date formatter.
          // The files-in-progress figure is capped at the volume's file count, so 500 in progress
          // on a volume with 120 files shows 120.
          mirrorStateLabel.setText(MESSAGES.inSyncUntil(
              Tools.formatToDateMedium(1000L * asyncReplicationProgress.getInSyncUpToTimestampS()),
              XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(Math
                  .min(asyncReplicationProgress.getFilesInProgress(), fileCount))));
        } else {
          // Reached when the in-progress count is negative, or when it is positive with a sync
          // timestamp of 0; the same cap at the file count applies.
          mirrorStateLabel.setText(MESSAGES.notInSync(XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT
              .format(Math.min(asyncReplicationProgress.getFilesInProgress(), fileCount))));
        }
      } else {
        mirrorStateLabel.setText(MESSAGES.connecting());
      }
    }
  }

  /**
   * Null or empty input shows a dash, which is also the label's initial text.
   */
  public void setRestrictsToNetworks(String restrictsToNetworks) {
    restrictedToNetworksLabel.setText(Strings.isNullOrEmpty(restrictsToNetworks) ? "—"
        : restrictsToNetworks);
  }

  /**
   * Clears the failure-domain info on every call. Each consumer is routed to the chart that
   * matches its entity type and resource type. A later consumer with the same pair overwrites an
   * earlier one, and unmatched pairs are ignored. The chart totals come from the stored
   * descriptor.
   */
  public void setVolumeConsumption(List<TopConsumer> consumers) {
    failureDomainAccountingInfo.clear();
    // A null or empty list resets only the six user and group charts; the device usage charts are
    // reset by setVolumeAccounting.
    if (consumers == null || consumers.isEmpty()) {
      topLogicalUsageUsers.setTopConsumer(null, 0L);
      topPhysicalUsageUsers.setTopConsumer(null, 0L);
      topFileCountUsers.setTopConsumer(null, 0L);
      topLogicalUsageGroups.setTopConsumer(null, 0L);
      topPhysicalUsageGroups.setTopConsumer(null, 0L);
      topFileCountGroups.setTopConsumer(null, 0L);
    } else {
      // Without a descriptor there are no totals to compare against, so non-empty input is dropped
      // and the failure-domain info stays cleared.
      if (details == null) {
        return;
      }
      for (TopConsumer consumer : consumers) {
        final Entity.Type consumerType = consumer.getConsumerType();
        final AccountingResource.Type resourceType = consumer.getResourceType();
        if (consumerType == Entity.Type.USER
            && resourceType == AccountingResource.Type.LOGICAL_DISK_SPACE) {
          topLogicalUsageUsers.setTopConsumer(consumer, details.getDynamicVolumeInfo()
              .getUsedLogicalSpaceInBytes());
        }
        if (consumerType == Entity.Type.USER
            && resourceType == AccountingResource.Type.PHYSICAL_DISK_SPACE) {
          topPhysicalUsageUsers.setTopConsumer(consumer, details.getDynamicVolumeInfo()
              .getUsedDiskSpaceBytes());
        }
        if (consumerType == Entity.Type.USER
            && resourceType == AccountingResource.Type.FILE_COUNT) {
          topFileCountUsers.setTopConsumer(consumer, details
              .getDynamicVolumeInfo().getFileCount());
        }
        if (consumerType == Entity.Type.GROUP
            && resourceType == AccountingResource.Type.LOGICAL_DISK_SPACE) {
          topLogicalUsageGroups.setTopConsumer(consumer, details.getDynamicVolumeInfo()
              .getUsedLogicalSpaceInBytes());
        }
        if (consumerType == Entity.Type.GROUP
            && resourceType == AccountingResource.Type.PHYSICAL_DISK_SPACE) {
          topPhysicalUsageGroups.setTopConsumer(consumer, details.getDynamicVolumeInfo()
              .getUsedDiskSpaceBytes());
        }
        if (consumerType == Entity.Type.GROUP
            && resourceType == AccountingResource.Type.FILE_COUNT) {
          topFileCountGroups.setTopConsumer(consumer, details
              .getDynamicVolumeInfo().getFileCount());
        }
        // Only failure-domain entries for FILE_COUNT are forwarded, together with the volume uuid.
        if (consumerType == Entity.Type.FAILURE_DOMAIN
                && resourceType == AccountingResource.Type.FILE_COUNT) {
            failureDomainAccountingInfo.setData(consumer, details.getVolumeUuid(), null);
        }
      }
    }
  }

  /**
   * Handles two entity types: VOLUME entries feed the device charts, and VOLUME_SNAPSHOT entries
   * set the snapshot sentence; other types are skipped. If a non-empty collection holds no
   * snapshot entry, the previous snapshot text remains.
   */
  public void setVolumeAccounting(Collection<EntityUsage> usages) {
    if (usages == null || usages.isEmpty()) {
      deviceAllocatedUsage.setTopConsumer(null, 0L);
      devicePhysicaldUsage.setTopConsumer(null, 0L);

      snapshotUsage.setText("");
    } else {
      for (EntityUsage entityUsage : usages) {
        if (entityUsage.getEntity().getType() == Entity.Type.VOLUME) {
          // Converts the raw per-resource usages into allocated and physical consumptions, plus
          // their totals, for the two device charts.
          ResourceConsumption consumption = ResourceConsumption.convertToResourceConsumption(
              Entity.Type.VOLUME, entityUsage.getUsages());
          deviceAllocatedUsage.setTopConsumer(consumption.getAllocated(),
              consumption.getTotalAllocated());
          devicePhysicaldUsage.setTopConsumer(consumption.getPhysical(),
              consumption.getTotalPhysical());
        } else if (entityUsage.getEntity().getType() == Entity.Type.VOLUME_SNAPSHOT) {
          long files = entityUsage.getUsage(AccountingResource.Type.FILE_COUNT);
          // A snapshot file count of zero or less blanks the sentence instead of printing a zero
          // count.
          if (files > 0) {
            snapshotUsage.setText(MESSAGES.snapshotUsage(
                XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(files),
                NumberUnitFormatter.getDecimalBytesFormat().format(
                    entityUsage.getUsage(AccountingResource.Type.LOGICAL_DISK_SPACE)),
                NumberUnitFormatter.getDecimalBytesFormat().format(
                    entityUsage.getUsage(AccountingResource.Type.PHYSICAL_DISK_SPACE))));
          } else {
            snapshotUsage.setText("");
          }
        }
      }
    }
  }

  /**
   * Clears the panel, then picks a message by task state. FINISHED links to the HTML report in a
   * new tab. FAILED, CANCELING and CANCELED, like QUEUED, RUNNING and SCHEDULED, link the task id
   * to the maintenance task view through the observable. Any other state leaves the panel empty.
   */
  public void setAnalyzeVolumeInfo(final AnalyzeVolumeInfo analyzeVolumeInfo) {
    analyzeVolumeReportPanel.clear();
    if (analyzeVolumeInfo == null) {
      final HTML label = new HTML(MESSAGES.noRecentVolumeReport());
      label.addStyleName(APPStyle.getCss().label12_16_M());
      analyzeVolumeReportPanel.add(label);
      return;
    } else {
      CompositeSpan spanLabel = null;
      switch (analyzeVolumeInfo.getState()) {
      case FINISHED:
        CompositeSpan.Builder spanBuilderFinished = new CompositeSpan.Builder();
        // The trailing "&nbsp" separates this text from the report link that follows.
        spanBuilderFinished.appendTextEntryAsSpan(MESSAGES.findMoreInReportBlock1() + "&nbsp");
        spanBuilderFinished.appendClickableTextEntry(
            Tools.decorateAsClickableHtml(MESSAGES.volumeReport()), new ClickHandler() {
              @Override
              public void onClick(ClickEvent clickEvent) {
                clickEvent.preventDefault();
                String url = VolumeUtils.generateVolumeReportLink(
                    analyzeVolumeInfo.getVolumeUuid(),
                    analyzeVolumeInfo.getRecentTaskId(),
                    DownloadURL.AnalyzeVolumeFormat.HTML);
                // Opens the report in a new browsing context, so the console page stays loaded.
                Window.open(url, "_blank", "");
              }
            });
        spanBuilderFinished.appendTextEntryAsSpan(".");
        spanLabel = spanBuilderFinished.build();
        break;
      case FAILED:
      case CANCELING:
      case CANCELED:
        CompositeSpan.Builder spanBuilderNotSuccessful = new CompositeSpan.Builder();
        spanBuilderNotSuccessful.appendTextEntryAsSpan(MESSAGES.recentVolumeReportNotSuccessfulMessageBlock1()+ "&nbsp");
        spanBuilderNotSuccessful.appendClickableTextEntry(
            Tools.decorateAsClickableHtml(analyzeVolumeInfo.getRecentTaskId()+ "&nbsp"),
            new ClickHandler() {
              @Override
              public void onClick(ClickEvent clickEvent) {
                goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
                    GoToTargetObserver.TargetType.MAINTENANCE_TASK, analyzeVolumeInfo.getRecentTaskId()));
              }
            });
        // The second block is split at spaces, and each word is appended as its own span with a
        // trailing "&nbsp"; for example, "was not successful." becomes three spans.
        for (String entry: Splitter.on(" ").split(MESSAGES.recentVolumeReportNotSuccessfulMessageBlock2())) {
          spanBuilderNotSuccessful.appendTextEntryAsSpan(entry + "&nbsp");
        }
        spanLabel = spanBuilderNotSuccessful.build();
        break;
      case QUEUED:
      case RUNNING:
      case SCHEDULED:
        CompositeSpan.Builder spanBuilder = new CompositeSpan.Builder();
        spanBuilder.appendTextEntryAsSpan(MESSAGES.recentVolumeReportTaskRunningMessageBlock1());
        spanBuilder.appendClickableTextEntry(
            Tools.decorateAsClickableHtml(analyzeVolumeInfo.getRecentTaskId()),
            new ClickHandler() {
              @Override
              public void onClick(ClickEvent clickEvent) {
                goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
                    GoToTargetObserver.TargetType.MAINTENANCE_TASK, analyzeVolumeInfo.getRecentTaskId()));
              }
            });
        // Closes the parenthesis opened at the end of the running-task message.
        spanBuilder.appendTextEntryAsSpan(").&nbsp");
        spanLabel = spanBuilder.build();
        break;
      default:
        break;
      }
      // Null only for states without a case. Every message that is built gets the same style and a
      // fixed column 1 width.
      if (spanLabel != null) {
        spanLabel.addStyleName(APPStyle.getCss().label12_16_M());
        spanLabel.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
        spanLabel.getElement().getStyle()
            .setWidth(WIDTH_OF_COLUMN1, Style.Unit.PX);
        analyzeVolumeReportPanel.add(spanLabel);
      }
    }
  }

  /**
   * Does nothing without an event or without the latest-event cell. An action "Created volume"
   * gives "Created volume. " before the comment, an action that already ends in "." gets only a
   * space, and a null or empty action leaves just the comment.
   */
  public void setLatestLog(@Nullable AuditEvent latestLog) {
    if (latestLog == null || latestLogEvent == null) {
      return;
    }
    String firstLine = Strings.isNullOrEmpty(latestLog.getAction()) ? "" : (latestLog.getAction()
        + (latestLog.getAction().endsWith(".") ? " " : ". "));
    String trimmedSecondLine = firstLine.concat(latestLog.getComment());
    latestLogEvent.setLatestLogEvent(trimmedSecondLine);
  }

  /**
   * Accepts METADATA_OPERATIONS without changing the view; any other metric value throws an
   * IllegalStateException naming that metric.
   */
  public void setVolumeMetrics(SystemMetric systemMetric, MetricContants.VolumeMetric volumeMetric) {
    switch (volumeMetric) {
      case METADATA_OPERATIONS:
        break;
      default:
        throw new IllegalStateException("Unknown metric name: " + volumeMetric);
    }
  }

  // Column creation methods
  private Widget createDetailsColumn1() {
    // Rows are appended at getRowCount(), so the optional policy-rules row shifts later rows down
    // without leaving gaps. Every field created here exists regardless of privileges, so the
    // setters can write to it even when its row is not attached.
    FlexTableExtended usePanel = new FlexTableExtended(0);

    uuidCellValueLabel = new Label();
    usePanel.setWidget(usePanel.getRowCount(), 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.uuidCellTitleLabel(), uuidCellValueLabel, WIDTH_OF_COLUMN1));

    if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.POLICY_RULES,
        UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
      Label clickableLabel = new Label(MESSAGES.effectiveRules());
      clickableLabel.addStyleName(APPStyle.getCss().clickableLabel());
      clickableLabel.addClickHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent clickEvent) {
          // Builds the effective-policy filter from the V_ID prefix and the current text of the
          // uuid label, so before setVolumeDetails runs the query holds only the prefix.
          goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
              GoToTargetObserver.TargetType.POLICY_RULE_EFFECTIVE_FILTER,
              EffectivePolicyQuery.Prefix.V_ID.getValueWithSeparator() + uuidCellValueLabel.getText()));
        }
      });
      usePanel.setWidget(usePanel.getRowCount(), 0,
          new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.policyRules(), clickableLabel, 250));
    }
    labels = new Label();
    usePanel.setWidget(usePanel.getRowCount(), 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.labels(), labels, WIDTH_OF_COLUMN1));
    // Holds the three usage sentences: the counts, the disk usage with its ratio, and the snapshot
    // usage.
    final FlowPanel usageFields = new FlowPanel();
    usageFields.getElement().getStyle().setWidth(WIDTH_OF_COLUMN1, Style.Unit.PX);
    usageFields.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginBetweenConfigEntryRows(),
        Style.Unit.PX);
    usageFields.getElement().getStyle().setMarginTop(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
    counterText = new Label();
    counterText.addStyleName(APPStyle.getCss().label12_16_M());
    usageText = new Label();
    usageText.addStyleName(APPStyle.getCss().label12_16_M());
    snapshotUsage = new Label();
    snapshotUsage.addStyleName(APPStyle.getCss().label12_16_M());
    usageFields.add(counterText);
    usageFields.add(usageText);
    usageFields.add(snapshotUsage);
    usePanel.setWidget(usePanel.getRowCount(), 0, usageFields);
    // failure domain accounting
    final int failureDomainRow = usePanel.getRowCount();
    failureDomainAccountingInfo = new FailureDomainAccountingInfo(WIDTH_OF_COLUMN1);
    usePanel.setWidget(failureDomainRow, 0, failureDomainAccountingInfo);
    // The panel exists for every user, but its row is added only with task access; without that
    // access, setAnalyzeVolumeInfo fills a detached panel.
    final int analyzeVolumePanelRow = usePanel.getRowCount();
    analyzeVolumeReportPanel = new FlowPanel();
    if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.TASKS, UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
      analyzeVolumeReportPanel.getElement().getStyle().setMarginLeft(APPStyle.getCss().marginBetweenConfigEntryRows(),
          Style.Unit.PX);
      analyzeVolumeReportPanel.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginItemAndRightLabel(),
          Style.Unit.PX);
      analyzeVolumeReportPanel.getElement().getStyle().setWidth(WIDTH_OF_COLUMN1, Style.Unit.PX);
      usePanel.setWidget(analyzeVolumePanelRow, 0, analyzeVolumeReportPanel);
    }
    final int fileErrorsRow = usePanel.getRowCount();
    fileErrorPanel = new FlowPanel();
    usePanel.setWidget(fileErrorsRow, 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.errors(), fileErrorPanel, WIDTH_OF_COLUMN1));
    return usePanel;
  }

  /**
   * Uses fixed rows 0 to 3 for mounts, buckets, network restrictions and the mount command, then
   * appends the mirror cell as row 4, hidden until a mirrored descriptor arrives.
   */
  private Widget createDetailsColumn2() {
    FlexTableExtended usePanel = new FlexTableExtended(0);

    mountPointField = new FlowPanel();
    usePanel.setWidget(0, 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.mountPointCellTitleLabel(), mountPointField, WIDTH_OF_COLUMN2));

    bucketsLabel = new Label();
    usePanel.setWidget(1, 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.buckets(), bucketsLabel, WIDTH_OF_COLUMN2));

    // Starts as a dash, so the cell is not blank before setRestrictsToNetworks is called.
    restrictedToNetworksLabel = new Label("—");
    usePanel.setWidget(2, 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.restrictedToNetworks(), restrictedToNetworksLabel, WIDTH_OF_COLUMN2));

    FlexTableExtended mountCommandCopyPanel = new FlexTableExtended(0);
    mountLabel = new Label();
    mountLabel.addStyleName(APPStyle.getCss().label12_16_M());
    mountCommandCopyPanel.setWidget(0, 0, mountLabel);
    // The copy icon is bound to the mount label's element rather than to a fixed string.
    Widget copyIcon = Tools.createCopyToClipboardIcon(mountLabel.getElement(),
        APPStyle.getCss().label12_16_M());
    mountCommandCopyPanel.setWidget(0, 1, copyIcon);

    usePanel.setWidget(3, 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.mountCommandCellTitleLabel(),
        mountCommandCopyPanel, WIDTH_OF_COLUMN2));

    FlexTableExtended mirrorSourcePanel = new FlexTableExtended(0);
    this.mirrorSourceLabel = new Label();
    this.mirrorSourceLabel.addStyleName(APPStyle.getCss().label12_16_M());
    this.mirrorStateLabel = new Label();
    this.mirrorStateLabel.addStyleName(APPStyle.getCss().label12_16_M());
    mirrorSourcePanel.setWidget(0, 0, mirrorSourceLabel);
    mirrorSourcePanel.setWidget(1, 0, mirrorStateLabel);
    this.mirrorSourceCell = new DetailsCell(DetailsCell.CellStyle.PLAIN,
        MESSAGES.mirrorSource(), mirrorSourcePanel, WIDTH_OF_COLUMN2);
    mirrorSourceCell.setVisible(false);
    usePanel.setWidget(usePanel.getRowCount(), 0, mirrorSourceCell);

    return usePanel;
  }

  /**
   * The data and metadata device fields are created for everyone but attached only with device
   * access at the full, read-only or limited-actions level; setVolumeDetails fills them either
   * way.
   */
  private Widget createDetailsColumn3() {
    FlexTableExtended usePanel = new FlexTableExtended(0);

    deviceSpreadField = new FlowPanel();
    replicaDeviceIdField = new FlowPanel();
    if (userPrivileges.hasAccessToFeature(
        UserPrivileges.UiFeature.DEVICES,
        new UserPrivileges.AccessType[] {
            UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY,
            UserPrivileges.AccessType.LIMITED_ACTIONS })) {
      usePanel.setWidget(usePanel.getRowCount(), 0, new DetailsCell(
          DetailsCell.CellStyle.PLAIN, MESSAGES.deviceSpreadLabel(), deviceSpreadField, WIDTH_OF_COLUMN3));
      usePanel.setWidget(usePanel.getRowCount(), 0, new DetailsCell(
          DetailsCell.CellStyle.PLAIN, MESSAGES.replicaDeviceIdFieldTitleLabel(),
          replicaDeviceIdField, WIDTH_OF_COLUMN3));
    }

    lastSuccessfulScrubLabel = new Label();
    usePanel.setWidget(usePanel.getRowCount(), 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, MESSAGES.lastSuccessfulScrub(), lastSuccessfulScrubLabel,
        WIDTH_OF_COLUMN3));

    // The latest audit log cell exists only with this access, and the navigation targets it raises
    // are re-published through this widget's observable.
    if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.LATEST_AUDIT_LOG,
        UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
      latestLogEvent = new LatestAuditLogCell(WIDTH_OF_COLUMN3);
      latestLogEvent.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
        @Override
        public void update(GoToTargetObserver.Target target) {
          goToTargetObservable.notifyObservers(target);
        }
      });
      usePanel.setWidget(usePanel.getRowCount(), 0, latestLogEvent);
    }
    snapshotLabel = new Label();
    usePanel.setWidget(usePanel.getRowCount(), 0, new DetailsCell(
        DetailsCell.CellStyle.PLAIN, "Snapshots", snapshotLabel, WIDTH_OF_COLUMN3));

    return usePanel;
  }

  /**
   * Registers four chart tables in the container: user, group, device usage and quota. The user
   * and group tables each get logical, physical and file-count tabs with the first tab selected,
   * while the device table shows only the physical chart.
   */
  private Widget createDetailsAccountingChartsRow() {
    VolumeCharts.VolumeChartsContainer volumeChartsContainer = new VolumeCharts.VolumeChartsContainer();
    volumeChartsContainer.addStyleName(APPStyle.getCss().detailsChartContainer());

    // user accounting
    DetailsTable userPanel = VolumeCharts
        .createChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_USER);
    volumeChartsContainer.putChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_USER, userPanel);
    final TabPanel usersTabPanel = new TabPanel();
    usersTabPanel.getTabBar().setCellPaddingRightPx(16);
    userPanel.setWidget(usersTabPanel);
    topLogicalUsageUsers = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
    usersTabPanel.add(topLogicalUsageUsers,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.logical()));
    topPhysicalUsageUsers = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
    usersTabPanel.add(topPhysicalUsageUsers,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.physical()));
    topFileCountUsers = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.COUNTS);
    usersTabPanel.add(topFileCountUsers,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.files()));
    usersTabPanel.selectTab(0);
    // group accounting
    DetailsTable groupPanel = VolumeCharts
        .createChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_GROUP);
    volumeChartsContainer.putChartTable(VolumeCharts.VolumeChartType.ACCOUNTING_GROUP, groupPanel);
    TabPanel groupsTabPanel = new TabPanel();
    groupsTabPanel.getTabBar().setCellPaddingRightPx(16);
    groupPanel.setWidget(groupsTabPanel);
    topLogicalUsageGroups = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
    groupsTabPanel.add(topLogicalUsageGroups,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.logical()));
    topPhysicalUsageGroups = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
    groupsTabPanel.add(topPhysicalUsageGroups,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.physical()));
    topFileCountGroups = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.COUNTS);
    groupsTabPanel.add(topFileCountGroups,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.files()));
    groupsTabPanel.selectTab(0);
    // device usage accounting
    DetailsTable deviceUsagePanel = VolumeCharts
        .createChartTable(VolumeCharts.VolumeChartType.DEVICE_USAGE);
    volumeChartsContainer.putChartTable(VolumeCharts.VolumeChartType.DEVICE_USAGE, deviceUsagePanel);
    TabPanel deviceUsageTabPanel = new TabPanel();
    deviceUsageTabPanel.getTabBar().setCellPaddingRightPx(16);
    deviceUsagePanel.setWidget(deviceUsageTabPanel);
    // the allocated usage chart is filled but not shown as a tab
    deviceAllocatedUsage = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
    devicePhysicaldUsage = new ConsumerAccountingChart(ConsumerAccountingChart.Unit.BYTES);
    deviceUsageTabPanel.add(devicePhysicaldUsage,
        Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.physical()));
    deviceUsageTabPanel.selectTab(0);
    // Quota accounting
    DetailsTable quotaUsagePanel = VolumeCharts
        .createChartTable(VolumeCharts.VolumeChartType.QUOTA_USAGE);
    volumeChartsContainer.putChartTable(VolumeCharts.VolumeChartType.QUOTA_USAGE, quotaUsagePanel);

    quotaUsageSummaryWidget = new QuotaUsageSummaryWidget(QuotaUtils.SUPPORTED_QUOTA_RESOURCE_TYPES);
    // A fixed height of 150 px with vertical scrolling keeps a long quota list from stretching the
    // chart row.
    quotaUsageSummaryWidget.getElement().getStyle().setHeight(150, Style.Unit.PX);
    quotaUsageSummaryWidget.getElement().getStyle().setOverflowY(Style.Overflow.AUTO);
    quotaUsagePanel.setWidget(quotaUsageSummaryWidget);

    return volumeChartsContainer;
  }

  /**
   * Clears the container and shows a dash for a null or empty list. Otherwise each item becomes an
   * anchor followed by ", ", except the last, and the item equal to profiledEntry is moved to the
   * front and starred. For example, the sorted list ["3", "7", "12"] with primary "7" renders "★7,
   * 3, 12". The list passed in is reordered in place, and a dash as primary moves nothing.
   */
  private void setAnchorLabelsForField(FlowPanel container, List<String> items,
      final GoToTargetObserver.TargetType targetType, String profiledEntry) {
    container.clear();
    Label label = new Label("—");
    label.addStyleName(APPStyle.getCss().label12_16_M());
    if (!(items == null || items.isEmpty())) {
      if (!profiledEntry.equals("—")) {
        // move the primary entry to the front
        int primaryIndex = items.indexOf(profiledEntry);
        if (primaryIndex >= 0) {
          items.add(0, items.remove(primaryIndex));
        }
      }

      // The one-based counter identifies the last item, which gets no trailing separator.
      int index = 0;
      for (final String item : items) {
        index++;
        String starPrefix = "";
        if (item.equals(profiledEntry)) {
          starPrefix = MESSAGES.filledStar();
        }
        final Anchor anchor = new Anchor(starPrefix + item + ", ");
        anchor.addStyleName(APPStyle.getCss().label12_16_M());
        anchor.addStyleName(APPStyle.getCss().clickableLabel());
        if (index == items.size()) {
          anchor.setText(starPrefix + item);
        }
        container.add(anchor);
        anchor.addClickHandler(new ClickHandler() {
          @Override
          public void onClick(ClickEvent clickEvent) {
            // A click publishes a DEVICE target carrying the plain item, without the star prefix.
            goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
                GoToTargetObserver.TargetType.DEVICE, item));
          }
        });
      }
    } else {
      container.add(label);
    }
  }

  /**
   * Shows a dash for null or empty input; otherwise it adds one anchor per client as "user@host",
   * separated by ", ", with the mount point as the tooltip. Clicking an anchor publishes a CLIENT
   * target carrying that client's uuid.
   */
  private final void generateMountPointField(List<Client> clients) {
    mountPointField.clear();

    if (clients == null || clients.isEmpty()) {
      final Label label = new Label("—");
      label.addStyleName(APPStyle.getCss().label12_16_M());
      mountPointField.add(label);
    } else {
      int index = 0;
      for (final Client client : clients) {
        index++;
        final Anchor anchor = new Anchor(client.getMountUser() + "@"
            + client.getHostname() + ", ");
        anchor.addStyleName(APPStyle.getCss().label12_16_M());
        anchor.setTitle(client.getMountPoint());
        if (index == clients.size()) {
          anchor.setText(client.getMountUser() + "@" + client.getHostname());
        }
        mountPointField.add(anchor);
        anchor.addClickHandler(new ClickHandler() {
          @Override
          public void onClick(ClickEvent clickEvent) {
            goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(GoToTargetObserver.TargetType.CLIENT, client.getClientUuid()));
          }
        });
      }
    }
  }

  /**
   * Sorts the given list in place by integer value and returns the same list, so "10" follows "9"
   * instead of preceding it as it would in string order. Any entry that Integer.valueOf cannot
   * parse makes the sort throw a NumberFormatException.
   */
  private static List<String> presortAsNumber(List<String> stringListToSort)
  {
    Comparator<String> comparator = new Comparator<String>() {
      @Override
        public int compare(String o1, String o2) {
        Integer n1 = Integer.valueOf(o1);
        Integer n2 = Integer.valueOf(o2);
        return  n1.compareTo(n2);
      }
    };
    Collections.sort(stringListToSort, comparator);
    return stringListToSort;
  }
}
