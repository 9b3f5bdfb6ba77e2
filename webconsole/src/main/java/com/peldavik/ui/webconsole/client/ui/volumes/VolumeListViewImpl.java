/*
 * Shows volumes grouped by tenant, with a header row per tenant, a row per volume and expandable
 * details panels, and turns user actions into notifications on observables that a presenter
 * registers to. setData stores the volumes, prunes the state kept for volumes and tenants that are
 * gone, and calls render, which builds all groups and rows again. The details widgets for volumes
 * and tenants are cached by id, so data delivered by the set methods lands in the same widget
 * whether it arrives before or after a render. Volume actions go to a VolumeActionProcessor; its
 * events are either forwarded into this view's observables or registered on it directly by the add
 * methods. The selection model, the expanded volumes and the collapsed groups live in fields that
 * every render reads, and an analyze query is bound to its volume by request order and then polled
 * by a timer until it ends.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.client.ui.config.encryption.ManageKeyStoreDialogBox;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys.OperationTypeTask;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.DeleteSnapshotDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.EditLabelsDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.dialog.TenantDialogBox;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.EncryptionActionKeys.OperationKeyStore;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeBucket;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeCopyJob;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeSnapshot;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeVolume;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionProcessor;
import com.peldavik.ui.webconsole.client.ui.widgets.buttons.ExpandPlusButton.Extention;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OperationOnListDialogBox;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.Group;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OptionsBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.ActionMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.BurgerContextMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuConstantKey;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.StatusBarWidget;
import com.peldavik.ui.webconsole.client.utils.EnumKeyAndValue;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.client.utils.ListSelection;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label.EntityType;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.MetricContants;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetric;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;
import com.peldavik.ui.webconsole.shared.queries.AnalyzeVolumeRequest;
import com.peldavik.ui.webconsole.shared.queries.GetQueryProgress;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.volumes.AnalyzeVolumeInfo;
import com.peldavik.ui.webconsole.shared.volumes.BucketRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateMirroredVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateTenantRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * The volumes grouped by tenant. A tenant's row shows its quota and usage, opens its details and
 * has the tenant menu; below it (unless the group is collapsed) a row per volume with its quota
 * usage, logical usage, state and labels, its menu and, when expanded, its details. The "Volume"
 * menu acts on the selected volumes, the "Tenant" menu creates tenants. The list is rendered anew
 * by setData; the details widgets are kept per id so that the answers arriving after it fill them.
 */
public class VolumeListViewImpl extends GenericListViewImpl implements VolumeListView {

    static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Column widths in pixels, shared by the header built in generateListHeader and by the cells
     * of TenantGroup and VolumeRow, so a change here moves the header and the rows together.
     */
    private static final int OPTIONS_WIDTH_PX = 91;
    private static final int NAME_WIDTH_PX = 300;
    private static final int USAGE_WIDTH_PX = 180;
    private static final int USED_WIDTH_PX = 140;
    private static final int TENANT_WIDTH_PX = 170;
    private static final int STATE_WIDTH_PX = 520;
    /**
     * The line count stored for a collapsed tenant group, both in groupLines and in the
     * "tenantId:lines" strings sent to the expand-group and collapse-all observers.
     */
    private static final int GROUP_LINES_COLLAPSED = 0;
    /**
     * Interval of the repeating timer that asks for the progress of a running analyze query.
     */
    private static final int QUERY_POLL_PERIOD_MS = 2000;

    /**
     * Tenant actions of the menus; the volume actions go to the VolumeActionProcessor.
     */
    private enum TenantOperation implements MenuKey {
        /**
         * CREATE_TENANT comes from the toolbar Tenant menu without a tenant id; the other three
         * come from the menu of a tenant group, which passes the group's id.
         */
        CREATE_TENANT, RENAME_TENANT, EDIT_TENANT_LABELS, DELETE_TENANT;

        @Override
        public String getKey() {
            return name();
        }
    }

    /**
     * Each observable below is exposed to the presenter through the matching add method; several
     * also receive events from the processor, the tenant dialogs or the details widgets through
     * forwardTo.
     */
    private final Observable<String> expandVolumeDetailsObservable = Observable.createObservable();
    private final Observable<List<String>> expandGroupObservable = Observable.createObservable();
    private final Observable<List<String>> collapseAllObservable = Observable.createObservable();
    private final Observable<CreateTenantRequest> createTenantObservable = Observable.createObservable();
    private final Observable<TenantConfig> updateTenantObservable = Observable.createObservable();
    private final Observable<List<String>> deleteTenantObservable = Observable.createObservable();
    /**
     * Raised with the tenant id when a group's details link is clicked; the answer comes back
     * through setTenantDetails.
     */
    private final Observable<String> showGroupDetailsObservable = Observable.createObservable();
    private final Observable<List<EraseSnapshotRequest>> eraseSnapshotObservable = Observable.createObservable();
    /**
     * Raised both by the processor for volume labels and by the tenant label edit; the answers
     * return through setLabelsDialogBox, which routes them by entity type.
     */
    private final Observable<GetLabelsRequest> requestLabelsObservable = Observable.createObservable();
    private final Observable<EntityType> requestLabelsFromPoliciesObservable = Observable.createObservable();
    private final Observable<SetLabelsRequest> setLabelObservable = Observable.createObservable();
    private final Observable<KeyStoreActionRequest> keyStoreActionObservable = Observable.createObservable();
    /**
     * Start an analyze query for a volume, ask the progress of a query id (sent by the polling
     * timer), and cancel a query id.
     */
    private final Observable<AnalyzeVolumeRequest> requestAnalyzeQueryObservable = Observable.createObservable();
    private final Observable<String> requestQueryProgressObservable = Observable.createObservable();
    private final Observable<String> cancelQueryObservable = Observable.createObservable();
    private final Observable<Target> goToTargetObservable = Observable.createObservable();

    /**
     * Read through hasAccess at each render and each time a menu is opened, not stored per widget.
     */
    private final UserPrivileges userPrivileges;
    private final VolumeResolver volumeResolver;
    private final TenantResolver tenantResolver;
    private final QuotaRepository quotaRepository;
    private final LabelResolver labelResolver;
    /**
     * Owns the volume dialogs; it gets a copy of the volume map on every setData and the dialog
     * answers through the setDialogs and setLabels methods.
     */
    private final VolumeActionProcessor volumeActionProcessor;
    /**
     * Made visible only by setKeyStoreStatus, when encryption access is full and the key store
     * needs initializing or unlocking.
     */
    private final Button keyStoreButton = new Button();

    // data of the last setData
    private final Map<String, VolumeDescriptor> volumeMap = new HashMap<String, VolumeDescriptor>();
    /**
     * Tenant id to its non-placeholder volumes, in the order each tenant first appears in the list
     * given to setData; the keys decide which groups are rendered, including tenants whose only
     * entry was a placeholder.
     */
    private final Map<String, List<UiVolume>> volumesByTenant = new LinkedHashMap<String, List<UiVolume>>();
    /**
     * Replaced by the map passed to setData; read by the tenant actions, the group rows and the
     * volume details.
     */
    private Map<String, TenantDescriptor> tenantsById = new HashMap<String, TenantDescriptor>();
    /**
     * Tenant id to the line count from the presenter; 0 means collapsed, and a tenant without an
     * entry leaves its group's expanded state unset.
     */
    private final Map<String, Integer> groupLines = new HashMap<String, Integer>();
    /**
     * Selected volume ids grouped by tenant; rebuilt on each setData, keeping only ids that still
     * exist.
     */
    private final ListSelection selection = new ListSelection();
    /**
     * Volume ids whose details came in the last setDetailsList; rows of these ids show their
     * details box.
     */
    private final Set<String> expandedVolumes = new HashSet<String>();
    /**
     * Tenant ids whose details panel is open, as set through setTenantDetails.
     */
    private final Set<String> openTenantDetails = new HashSet<String>();
    /**
     * Active task per volume from setTaskMonitor; emptied by every setData, so tasks must be sent
     * again after new data.
     */
    private final Map<String, TaskInfo> taskByVolume = new HashMap<String, TaskInfo>();

    // widgets kept across renders
    private final Map<String, VolumeDetailsBox> detailsById = new HashMap<String, VolumeDetailsBox>();
    /**
     * Tenant details widgets created on first use by getTenantDetails; setData drops those of
     * tenants that no longer have a group. The volume details boxes in detailsById are kept the
     * same way.
     */
    private final Map<String, TenantDetails> tenantDetailsById = new HashMap<String, TenantDetails>();
    /**
     * Query id to the volume it analyzes; an entry is added on the first call of a query in
     * setQueryProgress and removed by stopQuery.
     */
    private final Map<String, String> volumeByQueryId = new HashMap<String, String>();
    /**
     * Volumes whose analyze request was sent but whose query id has not arrived yet, in request
     * order; setQueryProgress takes them from the head.
     */
    private final LinkedList<String> volumesWaitingForQueryId = new LinkedList<String>();

    // rendered now
    private final Map<String, VolumeRow> renderedRows = new HashMap<String, VolumeRow>();
    /**
     * Groups and rows of the current render only; volumes in collapsed groups have no row here, so
     * updates for them change no visible row.
     */
    private final Map<String, TenantGroup> renderedGroups = new HashMap<String, TenantGroup>();

    /**
     * Null until setKeyStoreStatus; the key store button becomes visible only with a non-null
     * status, so its click handler always finds one.
     */
    private KeyStoreStatus keyStoreStatus;
    /**
     * The tenant label dialog opened last; label answers for entity type TENANT are delivered to
     * it.
     */
    private EditLabelsDialogBox tenantLabelsDialog;
    /**
     * Created by generateListHeader, which runs in the super constructor, so it has no initializer.
     */
    private OptionsBox allOptionsBox;

    /**
     * Wires the processor's outgoing events into this view's observables, then adds the Volume
     * menu, the Tenant menu and the key store button to the tools area in that order. The list
     * header and allOptionsBox already exist when this body runs.
     */
    @Inject
    public VolumeListViewImpl(EventBus eventBus, UserPrivileges userPrivileges, VolumeResolver volumeResolver,
            TenantResolver tenantResolver, QuotaRepository quotaRepository, LabelResolver labelResolver) {
        super(eventBus);
        this.userPrivileges = userPrivileges;
        this.volumeResolver = volumeResolver;
        this.tenantResolver = tenantResolver;
        this.quotaRepository = quotaRepository;
        this.labelResolver = labelResolver;

        volumeActionProcessor = new VolumeActionProcessor(userPrivileges, volumeResolver, tenantResolver,
                quotaRepository);
        // These processor events share their observables with this view's tenant and label
        // dialogs, so a presenter that registers once receives events from both.
        volumeActionProcessor.addUpdateTenantObserver(forwardTo(updateTenantObservable));
        volumeActionProcessor.addRequestLabelsObserver(forwardTo(requestLabelsObservable));
        volumeActionProcessor.addRequestLabelsFromPoliciesObserver(forwardTo(requestLabelsFromPoliciesObservable));
        volumeActionProcessor.addSetLabelObserver(forwardTo(setLabelObservable));
        volumeActionProcessor.addGoToTargetObserver(forwardTo(goToTargetObservable));

        // Entries are built each time the menu opens, from the current selection; the action gets
        // a copy of the selection, so later clicks in the list do not change the set being
        // processed.
        addToolsWidget(watchOpening(new ActionMenu(VolumeActionProcessor.MESSAGES.volume(), false) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                return createVolumeMenuEntries(selection.getSelection(), true);
            }
        }, new Observer<MenuKey>() {
            @Override
            public void update(MenuKey key) {
                volumeActionProcessor.processAction(key, new HashSet<String>(selection.getSelection()));
            }
        }));
        // The toolbar Tenant menu holds only Create tenant and passes no tenant id.
        addToolsWidget(watchOpening(new ActionMenu(MESSAGES.tenant(), false) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                return Collections.singletonList(new MenuEntry(TenantOperation.CREATE_TENANT,
                        MESSAGES.createTenant(), hasAccess(UiFeature.TENANTS)));
            }
        }, new Observer<MenuKey>() {
            @Override
            public void update(MenuKey key) {
                processTenantAction(key, null);
            }
        }));

        keyStoreButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
        keyStoreButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The dialog mode follows the same isEnabled test as the button text in
                // setKeyStoreStatus: an enabled key store is only unlocked, otherwise it is
                // initialized and unlocked.
                new ManageKeyStoreDialogBox(keyStoreStatus.isEnabled() ? OperationKeyStore.UNLOCK
                        : OperationKeyStore.INIT_AND_UNLOCK).addKeyStoreActionObserver(
                                forwardTo(keyStoreActionObservable));
            }
        });
        addToolsWidget(keyStoreButton);
        // after the display style, which would show it again
        keyStoreButton.setVisible(false);
    }

    /**
     * Relays every value given to the returned observer to the observable, letting events from
     * dialogs and child widgets reach the observers registered on this view.
     */
    private static <T> Observer<T> forwardTo(final Observable<T> observable) {
        return new Observer<T>() {
            @Override
            public void update(T value) {
                observable.notifyObservers(value);
            }
        };
    }

    /**
     * Holds the refreshes while the menu is open and hands the chosen entry to the action.
     */
    private Menu watchOpening(Menu menu, final Observer<MenuKey> action) {
        // The open and close handlers notify the inherited holdRefreshListObservable with true and
        // false, so every opening is paired with a release when the menu closes.
        menu.addOpenHandler(new OpenHandler<Menu>() {
            @Override
            public void onOpen(OpenEvent<Menu> event) {
                holdRefreshListObservable.notifyObservers(true);
            }
        });
        menu.addCloseHandler(new CloseHandler<Menu>() {
            @Override
            public void onClose(CloseEvent<Menu> event) {
                holdRefreshListObservable.notifyObservers(false);
            }
        });
        // A chosen entry arrives as a value change carrying the entry's MenuKey; the same menu is
        // returned so callers can add it inline.
        menu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                action.update(event.getValue());
            }
        });
        return menu;
    }

    /**
     * Only full access counts; any lesser access leaves the guarded menu entries disabled and the
     * selection boxes off.
     */
    private boolean hasAccess(UiFeature feature) {
        return userPrivileges.hasAccessToFeature(feature, AccessType.FULL);
    }

    /**
     * The volume actions, enabled by the number of volumes they act on and only where the
     * processor acts on one of them (e.g. only mirrored volumes can be disconnected).
     */
    private List<MenuEntry> createVolumeMenuEntries(Set<String> volumeIds, boolean withCreate) {
        // Worked case with full volume access and two ids: one is false and any is true, so
        // rename, config, labels, quota, access, publish, unpublish, snapshots, copy and move are
        // disabled, while delete, cancel erasure, disconnect (with replication), scrub, placement,
        // analyze and recode (with task and copy access) stay candidates for volumeEntry.
        int count = volumeIds.size();
        boolean full = hasAccess(UiFeature.VOLUMES);
        boolean one = full && count == 1;
        boolean any = full && count > 0;
        // Task entries need full volume access, task access and at least one id.
        boolean tasks = any && hasAccess(UiFeature.TASKS);
        // licensed features
        boolean snapshots = one && hasAccess(UiFeature.FEATURE_SNAPSHOTS);
        // mirrors does not depend on the count, so Create mirrored volume can be enabled with
        // nothing selected, while disconnect also needs at least one id.
        boolean mirrors = full && hasAccess(UiFeature.FEATURE_ASYNC_REPLICATION);
        boolean copies = tasks && hasAccess(UiFeature.FEATURE_COPY_WORKER);
        VolumeActionProcessor.WidgetMessages texts = VolumeActionProcessor.MESSAGES;
        List<MenuEntry> entries = new ArrayList<MenuEntry>();
        // withCreate is true only for the toolbar Volume menu; a row's menu acts on its own volume
        // and offers no create entries.
        if (withCreate) {
            entries.add(new MenuEntry(OperationTypeVolume.CREATE_VOLUME, texts.createVolume(), full));
            entries.add(new MenuEntry(OperationTypeVolume.CREATE_MIRRORED_VOLUME, texts.createMirroredVolume(), mirrors));
            // Separators are always enabled.
            entries.add(new MenuEntry(MenuConstantKey.SEPARATOR, "", true));
        }
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.RENAME_VOLUME, texts.renameVolumeItem(), one));
        // With the policy engine on, the config entry is left out of the menu rather than shown
        // disabled.
        if (!userPrivileges.isPolicyEngineEnabled()) {
            entries.add(volumeEntry(volumeIds, OperationTypeVolume.SELECT_VOLUME_CONFIG, texts.editVolumeItem(), one));
        }
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.EDIT_LABEL, texts.editVolumeLabelsItem(), one));
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.EDIT_QUOTA, texts.editVolumeQuotaItem(),
                one && hasAccess(UiFeature.QUOTAS)));
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.SET_VOLUME_ACCESS, texts.addVolumeRestriction(),
                one && hasAccess(UiFeature.TENANTS)));
        entries.add(volumeEntry(volumeIds, OperationTypeBucket.PUBLISH, texts.publishVolumeItem(), one));
        entries.add(volumeEntry(volumeIds, OperationTypeBucket.UNPUBLISH, texts.unpublishVolumeItem(), one));
        entries.add(volumeEntry(volumeIds, OperationTypeSnapshot.CREATE_SNAPSHOT, texts.createSnapshot(), snapshots));
        entries.add(volumeEntry(volumeIds, OperationTypeSnapshot.DELETE_SNAPSHOT, texts.deleteSnapshot(), snapshots));
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.DISCONNECT_MIRRORED_VOLUME, texts.disconnectMirroredVolume(), any && mirrors));
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.DELETE_VOLUME, texts.eraseVolumeItem(), any));
        entries.add(volumeEntry(volumeIds, OperationTypeVolume.CANCEL_VOLUME_ERASURE, texts.cancelEraseVolumeItem(), any));
        entries.add(new MenuEntry(MenuConstantKey.SEPARATOR, "", true));
        entries.add(volumeEntry(volumeIds, OperationTypeTask.SCRUB, texts.scrubVolume(), tasks));
        entries.add(volumeEntry(volumeIds, OperationTypeTask.ENFORCE_PLACEMENT, texts.enforceVolumePlacement(), tasks));
        entries.add(volumeEntry(volumeIds, OperationTypeTask.ANALYZE_VOLUMES, texts.analyzeVolume(), tasks));
        // Copy and move take exactly one volume; recode takes any number.
        entries.add(volumeEntry(volumeIds, OperationTypeCopyJob.COPY, texts.copyTask(), copies && count == 1));
        entries.add(volumeEntry(volumeIds, OperationTypeCopyJob.MOVE, texts.moveTask(), copies && count == 1));
        entries.add(volumeEntry(volumeIds, OperationTypeCopyJob.RECODE, texts.recodeTask(), copies));
        return entries;
    }

    /**
     * An entry that is enabled where allowed and the processor acts on one of the volumes.
     */
    private MenuEntry volumeEntry(Set<String> volumeIds, MenuKey key, String text, boolean allowed) {
        return new MenuEntry(key, text, allowed && volumeActionProcessor.actsOn(key, volumeIds));
    }

    /**
     * Handles keys from the toolbar Tenant menu, with tenant id null, and from a group's menu,
     * with that group's id.
     */
    private void processTenantAction(MenuKey key, @Nullable final String tenantId) {
        // This key is a volume operation, so it goes to the processor with the tenant id before
        // the cast to TenantOperation below, which only TenantOperation keys pass.
        if (key == OperationTypeVolume.CREATE_VOLUME_FOR_TENANT) {
            volumeActionProcessor.processAction(key, tenantId);
            return;
        }
        // tenant is null when no id is given or the id is not in the map of the last setData; only
        // RENAME_TENANT checks it.
        TenantDescriptor tenant = tenantId == null ? null : tenantsById.get(tenantId);
        switch ((TenantOperation) key) {
            case CREATE_TENANT:
                // A dialog without a tenant creates a new one, and its config is wrapped into a
                // CreateTenantRequest; rename instead forwards the edited config unchanged to the
                // update observable.
                new TenantDialogBox(null).addTenantObserver(new Observer<TenantConfig>() {
                    @Override
                    public void update(TenantConfig config) {
                        createTenantObservable.notifyObservers(new CreateTenantRequest.Builder().tenant(config).build());
                    }
                });
                break;
            case RENAME_TENANT:
                if (tenant != null) {
                    new TenantDialogBox(tenant.getTenant()).addTenantObserver(forwardTo(updateTenantObservable));
                }
                break;
            case EDIT_TENANT_LABELS:
                // The dialog is stored before the two requests go out, so the answers delivered
                // through setLabelsDialogBox and setLabelsFromPolicies find it.
                tenantLabelsDialog = new EditLabelsDialogBox(EntityType.TENANT, tenantId);
                tenantLabelsDialog.addSetLabelObserver(forwardTo(setLabelObservable));
                // Asks for the tenant's labels in the SYSTEM namespace; the policy labels for
                // tenants are asked for separately next.
                requestLabelsObservable.notifyObservers(new GetLabelsRequest.Builder()
                        .namespace(com.peldavik.ui.webconsole.shared.labels.Label.Namespace.SYSTEM)
                        .entityType(EntityType.TENANT).entityId(tenantId).build());
                requestLabelsFromPoliciesObservable.notifyObservers(EntityType.TENANT);
                break;
            case DELETE_TENANT:
                // The confirmation lists this one tenant by id and display name, and the confirm
                // result is forwarded to deleteTenantObservable, which carries a list of tenant
                // ids.
                new OperationOnListDialogBox(Collections.singleton(new IdNamePair(tenantId, tenantName(tenantId))),
                        MESSAGES.deleteTenantTitle(), MESSAGES.deleteTenantHelp(),
                        SharedMessages.MESSAGES.deleteButton(), SharedMessages.MESSAGES.cancelButtonText(),
                        MESSAGES.tenant(), true).addConfirmObserver(forwardTo(deleteTenantObservable));
                break;
            default:
                throw new IllegalStateException("Unknown tenant operation: " + key);
        }
    }

    private String tenantName(String tenantId) {
        return VolumeUtils.determineTenantNameOrReturnId(tenantId, tenantResolver);
    }

    /**
     * Names of the labels the resolver holds for the id, in its iteration order; an id without
     * labels (a null collection) gives an empty list, which callers join into an empty cell or
     * skip.
     */
    private List<String> labelNames(String entityId) {
        List<String> names = new ArrayList<String>();
        Collection<com.peldavik.ui.webconsole.shared.labels.Label> labels = labelResolver.getLabelsByEntityId(entityId);
        if (labels != null) {
            for (com.peldavik.ui.webconsole.shared.labels.Label label : labels) {
                names.add(label.getName());
            }
        }
        return names;
    }

    /**
     * A null usage gives a dash and passes null to the color helper. Otherwise the highest usage
     * fraction is shown as a rounded percent with the resource type name lower-cased and spaced:
     * 0.756 becomes 76%, and a type named A_B becomes "a b".
     */
    private static StatusBarWidget createUsageBar(@Nullable MaxQuotaUsage usage) {
        StatusBarWidget bar = new StatusBarWidget(90, 8);
        QuotaUtils.checkUsageAndApplyColor(bar, usage == null ? null : usage.getMaxQuotaUsage());
        bar.setRightSideValue(usage == null ? "—" : MESSAGES.quotaUsage(Math.round(usage.getMaxQuotaUsage() * 100),
                Tools.replaceUnderscoresBySpace(usage.getResourceType().name()).toLowerCase()));
        return bar;
    }

    /**
     * The tooltip repeats the text, so a value cut off by a narrow column can still be read.
     */
    private static Label createCell(String text) {
        Label label = new Label(text);
        label.setTitle(text);
        return label;
    }

    // data

    @Override
    public void setData(List<UiVolume> volumes, Map<String, TenantDescriptor> tenantsById,
            Map<String, Integer> expandedGroups) {
        // Only the reference is stored, so the caller's map is what the tenant actions and details
        // read until the next setData.
        this.tenantsById = tenantsById;
        volumeMap.clear();
        volumesByTenant.clear();
        taskByVolume.clear();
        // idsByTenant gets an entry for each tenant, even one with only a placeholder, so the
        // selection knows every group.
        Map<String, Set<String>> idsByTenant = new HashMap<String, Set<String>>();
        for (UiVolume volume : volumes) {
            List<UiVolume> group = volumesByTenant.get(volume.getTenantId());
            if (group == null) {
                group = new ArrayList<UiVolume>();
                volumesByTenant.put(volume.getTenantId(), group);
                idsByTenant.put(volume.getTenantId(), new HashSet<String>());
            }
            // A placeholder keeps its tenant's group in the list but adds no volume, so that group
            // shows zero volumes and a disabled selection box.
            if (!volume.isPlaceholder()) {
                group.add(volume);
                volumeMap.put(volume.getVolume().getUuid(), volume.getVolume());
                idsByTenant.get(volume.getTenantId()).add(volume.getVolume().getUuid());
            }
        }
        // The selection is copied before selection.setData rebuilds it; then only ids still
        // present are selected again, so a selected volume that disappeared is dropped.
        Set<String> selected = new HashSet<String>(selection.getSelection());
        selection.setData(idsByTenant);
        for (String uuid : selected) {
            if (volumeMap.containsKey(uuid)) {
                selection.selectItem(uuid, true);
            }
        }
        // The processor gets its own copy, so clearing volumeMap on the next setData does not
        // change the map it holds.
        volumeActionProcessor.setProcessor(new HashMap<String, VolumeDescriptor>(volumeMap));
        groupLines.clear();
        // groupLines takes the presenter's map; between calls the groups' expand observers add and
        // remove entries in it.
        groupLines.putAll(expandedGroups);
        // A details box of a volume that is gone stops its polling and shows the cancelled text
        // before it is dropped; no cancel request is sent for its query.
        for (Map.Entry<String, VolumeDetailsBox> entry : detailsById.entrySet()) {
            if (!volumeMap.containsKey(entry.getKey())) {
                entry.getValue().stopQuery(MESSAGES.queryCancelled());
            }
        }
        detailsById.keySet().retainAll(volumeMap.keySet());
        expandedVolumes.retainAll(volumeMap.keySet());
        // Tenant details of tenants that no longer have a group are dropped; a tenant still
        // present keeps its widget.
        tenantDetailsById.keySet().retainAll(volumesByTenant.keySet());
        render();
    }

    private void render() {
        // Everything is built anew: groups and rows are new widgets on each call, and
        // renderedGroups and renderedRows are filled as they are added.
        reset();
        boolean full = hasAccess(UiFeature.VOLUMES);
        // The header check box works only with full volume access and mirrors the state of the
        // whole selection.
        allOptionsBox.enableSelectionBox(full);
        allOptionsBox.setSelectionBoxValue(selection.getAllState());
        // Set when any volume is expanded or fewer groups have a line entry than there are groups;
        // with three tenants and two entries, 2 < 3 gives true.
        allOptionsBox.setExpandButtonValue(!expandedVolumes.isEmpty() || groupLines.size() < volumesByTenant.size());
        // With no tenant at all only the no-volumes label is shown; placeholders alone still
        // produce groups.
        if (volumesByTenant.isEmpty()) {
            addListWidget(new Label(MESSAGES.noVolumes()));
            return;
        }
        for (Map.Entry<String, List<UiVolume>> entry : volumesByTenant.entrySet()) {
            TenantGroup group = new TenantGroup(entry.getKey(), entry.getValue().size());
            renderedGroups.put(entry.getKey(), group);
            addListWidget(group);
            // Rows of a collapsed group are not created, so its volumes are absent from
            // renderedRows until the group is expanded and the list rendered again.
            if (!group.isGroupExpanded()) {
                continue;
            }
            for (UiVolume volume : entry.getValue()) {
                VolumeRow row = new VolumeRow(volume.getVolume());
                renderedRows.put(volume.getVolume().getUuid(), row);
                addListWidget(row);
            }
        }
    }

    @Override
    public void refreshLabels() {
        // Rendering again rebuilds the label cells of groups and rows; the cached details widgets
        // are not rebuilt, so their label names are pushed in the two loops below.
        render();
        for (Map.Entry<String, VolumeDetailsBox> entry : detailsById.entrySet()) {
            entry.getValue().details.setVolumeLabelNames(labelNames(entry.getKey()));
        }
        for (Map.Entry<String, TenantDetails> entry : tenantDetailsById.entrySet()) {
            entry.getValue().setTenantLabelNames(labelNames(entry.getKey()));
        }
    }

    @Override
    public void setTenantDetails(@Nullable String tenantId, @Nullable TenantDescriptor tenant) {
        // A null id closes every tenant's details, a null tenant closes only that one, and
        // otherwise the tenant is opened and its details, usage and labels are filled.
        if (tenantId == null) {
            openTenantDetails.clear();
        } else if (tenant == null) {
            openTenantDetails.remove(tenantId);
        } else {
            openTenantDetails.add(tenantId);
            TenantDetails details = getTenantDetails(tenantId);
            details.setTenantDetails(tenant);
            details.setTenantAccounting(tenant.getTenantUsage());
            details.setTenantLabelNames(labelNames(tenantId));
        }
        // Every rendered group is brought in line with openTenantDetails, which attaches or
        // detaches the cached widget.
        for (TenantGroup group : renderedGroups.values()) {
            group.showDetails(openTenantDetails.contains(group.getGroupId()));
        }
    }

    /**
     * Created on first use and kept, so data for a tenant can arrive before its details are shown,
     * and a re-render shows the same widget.
     */
    private TenantDetails getTenantDetails(String tenantId) {
        TenantDetails details = tenantDetailsById.get(tenantId);
        if (details == null) {
            details = new TenantDetails(userPrivileges, quotaRepository, tenantId);
            details.addGoToTargetObserver(forwardTo(goToTargetObservable));
            tenantDetailsById.put(tenantId, details);
        }
        return details;
    }

    @Override
    public void setTenantConsumption(List<GetTopConsumerResponse> consumption, Iterable<String> tenantIds) {
        for (String tenantId : tenantIds) {
            // The tenant whose id equals the default tenant domain text is matched against
            // responses with an empty scope identifier; every other tenant against its own id.
            String scopeId = tenantId.equals(SharedMessages.MESSAGES.defaultTenantDomain()) ? "" : tenantId;
            List<TopConsumer> consumers = new ArrayList<TopConsumer>();
            // All responses with a matching scope are merged, and those without consumers are
            // skipped.
            for (GetTopConsumerResponse response : consumption) {
                if (scopeId.equals(response.getScopeIdentifier()) && response.getTopConsumers() != null) {
                    consumers.addAll(response.getTopConsumers());
                }
            }
            TenantDescriptor tenant = tenantsById.get(tenantId);
            // Each listed tenant gets a details widget, created if needed, with its usage from the
            // last setData or an empty list.
            getTenantDetails(tenantId).setTenantConsumption(tenant == null || tenant.getTenantUsage() == null
                    ? new ArrayList<AccountingResource>() : tenant.getTenantUsage(), consumers);
        }
    }

    @Override
    public void setTenantMetrics(List<SystemMetricResponse> metrics) {
        for (SystemMetricResponse response : metrics) {
            // A metric name that TenantMetric does not know (a null result) and values for tenants
            // without a details widget are skipped; no widget is created here.
            MetricContants.TenantMetric metric = MetricContants.TenantMetric.fromString(response.getMetricName());
            for (SystemMetric value : response.getMetrics()) {
                TenantDetails details = tenantDetailsById.get(value.getQualifierValue());
                if (metric != null && details != null) {
                    details.setTenantMetrics(value, metric);
                }
            }
        }
    }

    /**
     * Created on first use and kept in detailsById; the set methods below call it, so data for a
     * volume is stored even before the volume is expanded.
     */
    private VolumeDetailsBox getDetailsBox(String volumeUuid) {
        VolumeDetailsBox box = detailsById.get(volumeUuid);
        if (box == null) {
            box = new VolumeDetailsBox(volumeUuid);
            detailsById.put(volumeUuid, box);
        }
        return box;
    }

    /**
     * The list holds the details of every expanded volume; volumes not in it collapse.
     */
    @Override
    public void setDetailsList(List<VolumeDescriptorDetails> detailsList) {
        // expandedVolumes is replaced, not merged, so a volume missing from this list collapses.
        expandedVolumes.clear();
        for (VolumeDescriptorDetails details : detailsList) {
            expandedVolumes.add(details.getVolumeUuid());
            VolumeDetails volumeDetails = getDetailsBox(details.getVolumeUuid()).details;
            volumeDetails.setVolumeDetails(details);
            volumeDetails.setVolumeLabelNames(labelNames(details.getVolumeUuid()));
            TenantDescriptor tenant = tenantsById.get(details.getTenantId());
            // The networks of the volume's tenant are joined with ", ", so n1 and n2 give "n1,
            // n2"; an unknown tenant or no restriction gives null.
            volumeDetails.setRestrictsToNetworks(tenant == null || tenant.getTenant().getRestrictToNetworks() == null
                    ? null : Joiner.on(", ").join(tenant.getTenant().getRestrictToNetworks()));
        }
        // Only rendered rows are updated here; rows built later read expandedVolumes in their
        // constructor.
        for (VolumeRow row : renderedRows.values()) {
            row.showDetails(expandedVolumes.contains(row.volume.getUuid()));
        }
        // Same test as in render, since the set of expanded volumes may have changed.
        allOptionsBox.setExpandButtonValue(!expandedVolumes.isEmpty() || groupLines.size() < volumesByTenant.size());
    }

    @Override
    public void setVolumeMountPoints(@Nullable List<Client> clients, String volumeUuid) {
        getDetailsBox(volumeUuid).details.setVolumeMountPoints(clients);
    }

    /**
     * The row shows the volume's running or scheduled task; other tasks are left out.
     */
    @Override
    public void setTaskMonitor(String volumeUuid, TaskInfo task) {
        // An inactive task removes the volume's entry, so a finished task drops out of the state
        // text.
        if (!task.isActive()) {
            taskByVolume.remove(volumeUuid);
        } else {
            taskByVolume.put(volumeUuid, task);
        }
        // Without a rendered row (collapsed group or unknown id) the task is only stored and shows
        // when a row is built, unless a setData clears it first.
        VolumeRow row = renderedRows.get(volumeUuid);
        if (row != null) {
            row.updateState();
        }
    }

    @Override
    public void setAnalyzeVolumeInfo(String volumeUuid, @Nullable AnalyzeVolumeInfo info) {
        getDetailsBox(volumeUuid).details.setAnalyzeVolumeInfo(info);
    }

    @Override
    public void setDirectoryServiceAddress(String address, String volumeUuid) {
        // The mount command needs the volume name, so an address for a volume unknown to the last
        // setData is ignored.
        VolumeDescriptor volume = volumeMap.get(volumeUuid);
        if (volume != null) {
            getDetailsBox(volumeUuid).details.setMountCommand(address, volume.getVolumeName());
        }
    }

    @Override
    public void setVolumeConsumption(List<GetTopConsumerResponse> consumption, Set<String> volumeUuids) {
        // Each listed volume gets the merged consumers of all responses whose scope is its id, or
        // an empty list if none match.
        for (String volumeUuid : volumeUuids) {
            List<TopConsumer> consumers = new ArrayList<TopConsumer>();
            for (GetTopConsumerResponse response : consumption) {
                if (volumeUuid.equals(response.getScopeIdentifier()) && response.getTopConsumers() != null) {
                    consumers.addAll(response.getTopConsumers());
                }
            }
            getDetailsBox(volumeUuid).details.setVolumeConsumption(consumers);
        }
    }

    @Override
    public void setVolumeMetrics(List<SystemMetricResponse> metrics) {
        for (SystemMetricResponse response : metrics) {
            // Unknown metric names and volumes without a details box are skipped; unlike
            // setVolumeConsumption, no box is created here.
            MetricContants.VolumeMetric metric = MetricContants.VolumeMetric.fromString(response.getMetricName());
            for (SystemMetric value : response.getMetrics()) {
                VolumeDetailsBox box = detailsById.get(value.getQualifierValue());
                if (metric != null && box != null) {
                    box.details.setVolumeMetrics(value, metric);
                }
            }
        }
    }

    @Override
    public void setVolumeAccounting(String volumeUuid, Collection<EntityUsage> usages) {
        getDetailsBox(volumeUuid).details.setVolumeAccounting(usages);
    }

    @Override
    public void setSnapshotsForVolume(@Nullable List<VolumeSnapshot> snapshots, String volumeUuid) {
        getDetailsBox(volumeUuid).details.setSnapshotsForVolume(snapshots);
    }

    @Override
    public void setKeyStoreStatus(KeyStoreStatus status) {
        // The processor gets the status too, even a null one.
        keyStoreStatus = status;
        volumeActionProcessor.setEncryptionStatus(status);
        // Offered when encryption access is full and the store is either not enabled, for
        // initialization, or enabled but in need of unlocking; a null status hides the button.
        boolean offer = status != null && hasAccess(UiFeature.FEATURE_ENCRYPTION)
                && (!status.isEnabled() || status.hasToBeUnlocked());
        keyStoreButton.setVisible(offer);
        if (offer) {
            keyStoreButton.setText(status.isEnabled() ? MESSAGES.unlockKeyStore() : MESSAGES.initKeyStore());
        }
    }

    @Override
    public void setLatestLogs(List<AuditEvent> events) {
        // Events are matched to existing details boxes by subject id; events for volumes without a
        // box are dropped.
        for (AuditEvent event : events) {
            VolumeDetailsBox box = detailsById.get(event.getSubjectId());
            if (box != null) {
                box.details.setLatestLog(event);
            }
        }
    }

    // dialogs

    @Override
    public void setDeleteSnapshotDialog(List<VolumeSnapshot> snapshots) {
        // Each call opens a new dialog; the erase requests chosen there are forwarded to
        // eraseSnapshotObservable.
        new DeleteSnapshotDialogBox(snapshots).addEraseSnapshotObserver(forwardTo(eraseSnapshotObservable));
    }

    @Override
    public void setDialogsRemoteVolumes(@Nullable List<VolumeMappingInfo> remoteVolumes) {
        // Answers for the processor's dialogs are passed on as they arrive.
        volumeActionProcessor.setRemoteVolumes(remoteVolumes);
    }

    @Override
    public void setDialogsTenant(@Nullable TenantConfig tenant) {
        volumeActionProcessor.setTenant(tenant);
    }

    @Override
    public void setLabelsDialogBox(EntityType entityType,
            @Nullable List<com.peldavik.ui.webconsole.shared.labels.Label> labels) {
        // Tenant labels go to the tenant label dialog opened last and are dropped if none was
        // opened; labels of every other entity type go to the processor.
        if (entityType == EntityType.TENANT) {
            if (tenantLabelsDialog != null) {
                tenantLabelsDialog.setDialogData(labels);
            }
        } else {
            volumeActionProcessor.setLabelsDialogBox(labels);
        }
    }

    @Override
    public void setLabelsFromPolicies(EnumKeyAndValue<EntityType, Set<String>> labels) {
        if (labels.getKey() == EntityType.TENANT) {
            if (tenantLabelsDialog != null) {
                tenantLabelsDialog.setLabelsFromPolicies(labels.getValue());
            }
        } else {
            volumeActionProcessor.setLabelsFromPolicies(labels.getValue());
        }
    }

    /**
     * A query's first call (progress null) belongs to the volume that asked first; from then on
     * its progress is requested until it has finished.
     */
    @Override
    public void setQueryProgress(String queryId, @Nullable GetQueryProgress progress) {
        // Worked case: analyze is clicked on A, then on B; the first call with null progress and
        // id q1 takes A from the queue and binds q1 to it, the next with q2 binds B. This relies
        // on ids arriving in request order; a null call with an empty queue is ignored.
        if (progress == null) {
            String volumeUuid = volumesWaitingForQueryId.poll();
            if (volumeUuid != null) {
                volumeByQueryId.put(queryId, volumeUuid);
                getDetailsBox(volumeUuid).startQuery(queryId);
            }
            return;
        }
        // Progress for an id that was never bound, or was already stopped, finds no volume and is
        // ignored.
        String volumeUuid = volumeByQueryId.get(queryId);
        if (volumeUuid != null) {
            getDetailsBox(volumeUuid).setQueryProgress(progress);
        }
    }

    // observers

    @Override
    public HandlerRegistration addExpandVolumeDetailsObserver(Observer<String> observer) {
        // Raised with the volume id when a row's expand button is clicked; the row does not open
        // itself, it opens when the presenter includes the volume in setDetailsList.
        return expandVolumeDetailsObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestTenantObserver(Observer<String> observer) {
        // Registrations for volume dialog results go straight to the processor, which raises these
        // events itself.
        return volumeActionProcessor.addRequestTenantObserver(observer);
    }

    @Override
    public HandlerRegistration addEraseVolumeObserver(Observer<EraseVolumeRequest> observer) {
        return volumeActionProcessor.addEraseVolumeObserver(observer);
    }

    @Override
    public HandlerRegistration addCreateVolumeObserver(Observer<CreateVolumeRequest> observer) {
        return volumeActionProcessor.addCreateVolumeObserver(observer);
    }

    @Override
    public HandlerRegistration addCreateMirroredVolumeObserver(Observer<CreateMirroredVolumeRequest> observer) {
        return volumeActionProcessor.addCreateMirroredVolumeObserver(observer);
    }

    @Override
    public HandlerRegistration addDisconnectMirroredVolumeObserver(Observer<List<String>> observer) {
        return volumeActionProcessor.addDisconnectMirroredVolumeObserver(observer);
    }

    @Override
    public HandlerRegistration addUpdateVolumeObserver(Observer<UpdateVolumeRequest> observer) {
        return volumeActionProcessor.addUpdateVolumeRequestObserver(observer);
    }

    @Override
    public HandlerRegistration addCreateTaskObserver(Observer<CreateTaskRequest> observer) {
        return volumeActionProcessor.addCreateTaskObserver(observer);
    }

    @Override
    public HandlerRegistration addExpandGroupObserver(Observer<List<String>> observer) {
        // Receives the "tenantId:lines" strings of every tenant in groupLines after a group is
        // expanded or collapsed.
        return expandGroupObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCollapseAllObserver(Observer<List<String>> observer) {
        // Receives "tenantId:0" for every tenant when the header's expand button is switched off.
        return collapseAllObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCreateTenantObserver(Observer<CreateTenantRequest> observer) {
        return createTenantObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addUpdateTenantObserver(Observer<TenantConfig> observer) {
        return updateTenantObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addDeleteTenantObserver(Observer<List<String>> observer) {
        return deleteTenantObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addUnpublishVolumeObserver(Observer<BucketRequest> observer) {
        return volumeActionProcessor.addUnpublishVolumeObserver(observer);
    }

    @Override
    public HandlerRegistration addShowGroupDetailsObserver(Observer<String> observer) {
        return showGroupDetailsObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCreateSnapshotObserver(Observer<CreateSnapshotRequest> observer) {
        return volumeActionProcessor.addCreateSnapshotObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestDeleteSnapshotDialogObserver(Observer<String> observer) {
        return volumeActionProcessor.addRequestDeleteSnapshotDialogObserver(observer);
    }

    @Override
    public HandlerRegistration addEraseSnapshotObserver(Observer<List<EraseSnapshotRequest>> observer) {
        return eraseSnapshotObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestRemoteVolumeNamesObserver(Observer<List<String>> observer) {
        return volumeActionProcessor.addRequestRemoteVolumeNamesObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestLabelsObserver(Observer<GetLabelsRequest> observer) {
        return requestLabelsObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestLabelsFromPoliciesObserver(Observer<EntityType> observer) {
        return requestLabelsFromPoliciesObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSetLabelObserver(Observer<SetLabelsRequest> observer) {
        return setLabelObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCancelErasureObserver(Observer<List<String>> observer) {
        return volumeActionProcessor.addCancelErasureObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveOrUpdateQuotaObserver(Observer<Quota> observer) {
        return volumeActionProcessor.addSaveOrUpdateQuotaObserver(observer);
    }

    @Override
    public HandlerRegistration addKeyStoreActionObserver(Observer<KeyStoreActionRequest> observer) {
        return keyStoreActionObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestAnalyzeQuery(Observer<AnalyzeVolumeRequest> observer) {
        return requestAnalyzeQueryObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addRequestQueryProgress(Observer<String> observer) {
        return requestQueryProgressObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addCancelQuery(Observer<String> observer) {
        return cancelQueryObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    // list base

    @Override
    protected ListTabHeader generateListHeader() {
        // The observers added here read instance fields such as volumesByTenant only when they
        // fire, after the constructor has finished.
        allOptionsBox = new OptionsBox(Extention.COLLAPSE);
        allOptionsBox.addStyleName(APPStyle.getCss().totalListOptionsBox());
        allOptionsBox.addSelectBoxObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean selected) {
                setAllSelected(selected);
            }
        });
        allOptionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean expand) {
                // Only switching the button off acts, sending every tenant with line count 0;
                // switching it on sends nothing.
                if (!expand) {
                    List<String> collapsed = new ArrayList<String>();
                    for (String tenantId : volumesByTenant.keySet()) {
                        // With tenants t1 and t2 the list is "t1:0", "t2:0", in volumesByTenant
                        // order.
                        collapsed.add(tenantId + ":" + GROUP_LINES_COLLAPSED);
                    }
                    collapseAllObservable.notifyObservers(collapsed);
                }
            }
        });
        // Header cells in the same order and widths as the row cells; each sortable cell carries
        // its sort key.
        return new ListTabHeaderBuilder()
                .addCell("", OPTIONS_WIDTH_PX, allOptionsBox)
                .addCell(MESSAGES.name(), NAME_WIDTH_PX, sortState(VolumeListState.SORTBY_NAME))
                .addCell(MESSAGES.quotaUsageTitle(), USAGE_WIDTH_PX, sortState(VolumeListState.SORTBY_USAGE))
                .addCell(MESSAGES.used(), USED_WIDTH_PX, sortState(VolumeListState.SORTBY_USED))
                .addCell(MESSAGES.tenantName(), TENANT_WIDTH_PX, sortState(VolumeListState.SORTBY_TENANT_NAME))
                .addCell(MESSAGES.tenantQuotaUsage(), TENANT_WIDTH_PX, sortState(VolumeListState.SORTBY_TENANT_USAGE))
                .addCell(MESSAGES.tenantUsed(), TENANT_WIDTH_PX, sortState(VolumeListState.SORTBY_TENANT_USED))
                .createTableHeader();
    }

    private static HeaderSortState sortState(SortingCriteria criteria) {
        // Only the default criterion is marked active; the direction comes from the criterion
        // itself.
        return new HeaderSortState.Builder().sortKey(criteria.getSortKey())
                .isActive(criteria == VolumeListState.DEFAULT_SORT).isAscending(criteria.isAscending()).build();
    }

    @Override
    protected void handleViewReset() {
        // Forgets the rendered widgets; the cached details widgets stay in detailsById and
        // tenantDetailsById.
        renderedRows.clear();
        renderedGroups.clear();
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // Changes the model first, then copies it into every visible box.
        selection.selectAll(selected);
        updateSelectionBoxes();
    }

    private void updateSelectionBoxes() {
        // Copies the selection model into every rendered row box, group box and the header box, so
        // all three agree after a change made in any one of them.
        for (VolumeRow row : renderedRows.values()) {
            row.optionsBox.setSelectionBoxValue(CheckboxState.parse(selection.isItemSelected(row.volume.getUuid())));
        }
        for (TenantGroup group : renderedGroups.values()) {
            group.setGroupSelected(selection.getGroupState(group.getGroupId()));
        }
        allOptionsBox.setSelectionBoxValue(selection.getAllState());
    }

    @Override
    protected String filterHelpText() {
        return VolumeFilter.MESSAGES.filterHelpText();
    }

    /**
     * Header row of a tenant: name and number of volumes, quota usage, logical usage, labels, a
     * link that opens the tenant's details below, and the tenant menu.
     */
    private class TenantGroup extends Group {

        private final SimplePanel detailsPanel = new SimplePanel();

        TenantGroup(final String tenantId, int volumeCount) {
            super(tenantId, true);
            // A missing entry passes null and leaves the group's default; 0 collapses it and any
            // other count expands it.
            Integer lines = groupLines.get(tenantId);
            setGroupExpanded(lines == null ? null : lines != GROUP_LINES_COLLAPSED);
            setGroupSelected(selection.getGroupState(tenantId));
            // A group without volumes cannot be selected, as it has no ids in the selection.
            getOptionsBox().enableSelectionBox(hasAccess(UiFeature.VOLUMES) && volumeCount > 0);
            getOptionsBox().setActionWidget(watchOpening(new BurgerContextMenu(false) {
                @Override
                protected List<MenuEntry> generateMenuEntries() {
                    boolean tenants = hasAccess(UiFeature.TENANTS);
                    List<MenuEntry> entries = new ArrayList<MenuEntry>();
                    entries.add(new MenuEntry(OperationTypeVolume.CREATE_VOLUME_FOR_TENANT,
                            VolumeActionProcessor.MESSAGES.createVolume(), hasAccess(UiFeature.VOLUMES)));
                    entries.add(new MenuEntry(TenantOperation.RENAME_TENANT, MESSAGES.renameTenant(), tenants));
                    entries.add(new MenuEntry(TenantOperation.EDIT_TENANT_LABELS, MESSAGES.editTenantLabels(), tenants));
                    entries.add(new MenuEntry(TenantOperation.DELETE_TENANT, MESSAGES.deleteTenant(), tenants));
                    return entries;
                }
            }, new Observer<MenuKey>() {
                @Override
                public void update(MenuKey key) {
                    processTenantAction(key, tenantId);
                }
            }));
            addExpandGroupPanelObserver(new Observer<Boolean>() {
                @Override
                public void update(Boolean expanded) {
                    // Expanding removes the entry and collapsing stores 0; then every remaining
                    // entry is sent as "tenantId:lines". With t2 already collapsed, collapsing t1
                    // sends t1:0 and t2:0, in HashMap order.
                    if (expanded) {
                        groupLines.remove(tenantId);
                    } else {
                        groupLines.put(tenantId, GROUP_LINES_COLLAPSED);
                    }
                    List<String> groups = new ArrayList<String>();
                    for (Map.Entry<String, Integer> entry : groupLines.entrySet()) {
                        groups.add(entry.getKey() + ":" + entry.getValue());
                    }
                    expandGroupObservable.notifyObservers(groups);
                }
            });
            addGroupSelectedObserver(new Observer<Boolean>() {
                @Override
                public void update(Boolean selected) {
                    // Selecting a group selects all its volumes in the model, then all boxes are
                    // refreshed.
                    selection.selectGroup(tenantId, selected);
                    updateSelectionBoxes();
                }
            });

            TenantDescriptor tenant = tenantsById.get(tenantId);
            long used = 0;
            // Logical usage is the value of the first LOGICAL_DISK_SPACE resource; a tenant
            // without usage shows 0 bytes.
            if (tenant != null && tenant.getTenantUsage() != null) {
                for (AccountingResource resource : tenant.getTenantUsage()) {
                    if (resource.getType() == AccountingResource.Type.LOGICAL_DISK_SPACE) {
                        used = resource.getValue();
                        break;
                    }
                }
            }
            Label name = createCell(MESSAGES.tenantTitle(tenantName(tenantId), volumeCount));
            name.addStyleName(APPStyle.getCss().label14_16_M());
            Label details = new Label(MESSAGES.details());
            details.addStyleName(APPStyle.getCss().clickableLabel());
            details.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    showGroupDetailsObservable.notifyObservers(tenantId);
                }
            });
            FlowPanel panel = new FlowPanel();
            panel.getElement().getStyle().setBackgroundColor(APPStyle.getCss().statePanelGray());
            panel.getElement().getStyle().setMarginTop(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
            // The name cell's last argument is 620 px (300 + 180 + 140), matching the volume name,
            // quota usage and logical usage columns; the labels cell is 68 px narrower than the
            // state column, matching the 60 + 8 px of the details link.
            panel.add(new EntryRow.Builder()
                    .addWidget(getOptionsBox(), OPTIONS_WIDTH_PX, 0, 0)
                    .addTableLabel(name, TENANT_WIDTH_PX, 0, NAME_WIDTH_PX + USAGE_WIDTH_PX + USED_WIDTH_PX)
                    .addWidget(createUsageBar(VolumeUtils.getMaxQuotaUsage(quotaRepository.getQuotaForTenant(tenantId))),
                            TENANT_WIDTH_PX, 0, 0)
                    .addTableLabel(createCell(NumberUnitFormatter.getDecimalBytesFormat().format(used)), TENANT_WIDTH_PX, 0, 0)
                    .addWidget(details, 60, 8, 0)
                    .addTableLabel(createCell(Joiner.on(", ").join(labelNames(tenantId))), STATE_WIDTH_PX - 68, 0, 0)
                    .build());
            panel.add(detailsPanel);
            initWidget(panel);
            // The group is built with its details open if the tenant was opened through
            // setTenantDetails before this render.
            showDetails(openTenantDetails.contains(tenantId));
        }

        void showDetails(boolean show) {
            // Placing the cached widget here moves it into the new group after a re-render; null
            // detaches it.
            detailsPanel.setWidget(show ? getTenantDetails(getGroupId()) : null);
        }
    }

    /**
     * Row of a volume: its quota usage, logical usage, state (erasure, mirror, running task) and
     * labels, its menu, and below it the details when expanded.
     */
    private class VolumeRow extends Composite {

        private final VolumeDescriptor volume;
        private final OptionsBox optionsBox = new OptionsBox();
        private final Label stateLabel = createCell("");
        private final SimplePanel detailsPanel = new SimplePanel();

        VolumeRow(final VolumeDescriptor volume) {
            this.volume = volume;
            final String uuid = volume.getUuid();
            optionsBox.enableSelectionBox(hasAccess(UiFeature.VOLUMES));
            // The box starts in the model's state, so a selection survives a re-render.
            optionsBox.setSelectionBoxValue(CheckboxState.parse(selection.isItemSelected(uuid)));
            optionsBox.addSelectBoxObserver(new Observer<Boolean>() {
                @Override
                public void update(Boolean selected) {
                    selection.selectItem(uuid, selected);
                    updateSelectionBoxes();
                }
            });
            // The button only notifies the presenter; showDetails later sets it back to match what
            // setDetailsList decided.
            optionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {
                @Override
                public void update(Boolean expanded) {
                    expandVolumeDetailsObservable.notifyObservers(uuid);
                }
            });
            optionsBox.setActionWidget(watchOpening(new BurgerContextMenu(false) {
                @Override
                protected List<MenuEntry> generateMenuEntries() {
                    // The row menu acts on this one volume and has no create entries.
                    return createVolumeMenuEntries(Collections.singleton(uuid), false);
                }
            }, new Observer<MenuKey>() {
                @Override
                public void update(MenuKey key) {
                    volumeActionProcessor.processAction(key, uuid);
                }
            }));
            // Without full volume access the row shows no menu at all.
            optionsBox.setActionWidgetVisible(hasAccess(UiFeature.VOLUMES));
            Label name = createCell(volume.getVolumeName());
            name.addStyleName(APPStyle.getCss().label14_16_M());
            FlowPanel panel = new FlowPanel();
            // The state cell's last argument is 510 px, three tenant columns of 170 px, which a
            // volume row leaves empty.
            panel.add(new EntryRow.Builder()
                    .addWidget(optionsBox, OPTIONS_WIDTH_PX, 0, 0)
                    .addTableLabel(name, NAME_WIDTH_PX, 0, 0)
                    .addWidget(createUsageBar(VolumeUtils.getMaxQuotaUsage(
                            quotaRepository.getQuotaForVolume(uuid, volume.getTenantId()))), USAGE_WIDTH_PX, 0, 0)
                    .addTableLabel(createCell(NumberUnitFormatter.getDecimalBytesFormat()
                            .format(volume.getUsedLogicalSpaceInBytes())), USED_WIDTH_PX, 0, 0)
                    .addTableLabel(stateLabel, STATE_WIDTH_PX, 0, 3 * TENANT_WIDTH_PX)
                    .build());
            panel.add(detailsPanel);
            initWidget(panel);
            // The state is computed here and again by setTaskMonitor; other changes to the volume
            // need a new render.
            updateState();
            showDetails(expandedVolumes.contains(uuid));
        }

        void updateState() {
            // Parts are joined with " · ": a volume scheduled for deletion, mirrored and with a
            // task at fraction 0.42 shows the deletion text, "mirrored", and the task name with
            // its state in lower case and (42%); a task without progress shows 0%.
            List<String> state = new ArrayList<String>();
            if (volume.isScheduledForDeletion()) {
                state.add(MESSAGES.scheduledForDeletion());
            }
            if (volume.isMirroredVolume()) {
                state.add(MESSAGES.mirrored());
            }
            if (volume.getBucketNames() != null && !volume.getBucketNames().isEmpty()) {
                state.add(MESSAGES.buckets(Joiner.on(", ").join(volume.getBucketNames())));
            }
            TaskInfo task = taskByVolume.get(volume.getUuid());
            if (task != null) {
                state.add(MESSAGES.task(Tools.convertTaskTypeToName(task.getTaskType()),
                        task.getTaskState().name().toLowerCase(),
                        task.getProgress() == null ? 0 : Math.round(task.getProgress().getFractionDone() * 100)));
            }
            List<String> labels = labelNames(volume.getUuid());
            if (!labels.isEmpty()) {
                state.add(MESSAGES.labels(Joiner.on(", ").join(labels)));
            }
            stateLabel.setText(Joiner.on(" · ").join(state));
            stateLabel.setTitle(stateLabel.getText());
        }

        void showDetails(boolean show) {
            optionsBox.setExpandButtonValue(show);
            // The box comes from detailsById, so it keeps its data and any running query between
            // renders.
            detailsPanel.setWidget(show ? getDetailsBox(volume.getUuid()) : null);
        }
    }

    /**
     * The details of a volume and, with full volume access, the analyze query: start, progress,
     * cancel.
     */
    private class VolumeDetailsBox extends Composite {

        private final VolumeDetails details = new VolumeDetails(userPrivileges, quotaRepository);
        private final Button analyzeButton = new Button(MESSAGES.analyzeNow());
        private final Button cancelButton = new Button(SharedMessages.MESSAGES.cancelButtonText());
        private final Label queryLabel = new Label();
        private String queryId;
        private Timer poller;

        VolumeDetailsBox(final String volumeUuid) {
            details.addGoToTargetObserver(forwardTo(goToTargetObservable));
            analyzeButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
            cancelButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
            // Clicking disables the button until stopQuery, appends the volume to the waiting
            // queue and requests a query; the query id arrives later through setQueryProgress with
            // null progress.
            analyzeButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    analyzeButton.setEnabled(false);
                    queryLabel.setText(MESSAGES.queryStarting());
                    volumesWaitingForQueryId.add(volumeUuid);
                    requestAnalyzeQueryObservable.notifyObservers(
                            new AnalyzeVolumeRequest.Builder().volumeUuid(volumeUuid).build());
                }
            });
            cancelButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The cancel request goes out for the current id, and the box stops at once
                    // without waiting for an answer.
                    cancelQueryObservable.notifyObservers(queryId);
                    stopQuery(MESSAGES.queryCancelled());
                }
            });
            queryLabel.addStyleName(APPStyle.getCss().label12_16_M());
            FlowPanel query = new FlowPanel();
            // Without full volume access the analyze controls are hidden, while the details still
            // show.
            query.setVisible(hasAccess(UiFeature.VOLUMES));
            for (Widget widget : new Widget[] {analyzeButton, cancelButton, queryLabel}) {
                widget.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
                widget.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
                query.add(widget);
            }
            // after the display style, which would show it again
            cancelButton.setVisible(false);
            FlowPanel panel = new FlowPanel();
            panel.add(details);
            panel.add(query);
            initWidget(panel);
        }

        /**
         * Binds the id, shows 0% and starts polling; the repeating timer sends its first progress
         * request after one period of QUERY_POLL_PERIOD_MS.
         */
        void startQuery(final String id) {
            queryId = id;
            cancelButton.setVisible(true);
            queryLabel.setText(MESSAGES.queryProgress(0));
            poller = new Timer() {
                @Override
                public void run() {
                    requestQueryProgressObservable.notifyObservers(id);
                }
            };
            poller.scheduleRepeating(QUERY_POLL_PERIOD_MS);
        }

        void setQueryProgress(GetQueryProgress progress) {
            // A non-empty error message takes precedence over the finished flag; both end the
            // query, and any other answer only updates the percent.
            if (progress.getErrorMessage() != null && !progress.getErrorMessage().isEmpty()) {
                stopQuery(MESSAGES.queryFailed(progress.getErrorMessage()));
            } else if (progress.isFinished()) {
                stopQuery(MESSAGES.queryFinished());
            } else {
                queryLabel.setText(MESSAGES.queryProgress(progress.getProgressPercent()));
            }
        }

        /**
         * Cancels the timer if one was started, unbinds the id so late answers for it are ignored,
         * and makes the box ready for a new analysis.
         */
        private void stopQuery(String text) {
            if (poller != null) {
                poller.cancel();
            }
            volumeByQueryId.remove(queryId);
            cancelButton.setVisible(false);
            analyzeButton.setEnabled(true);
            queryLabel.setText(text);
        }
    }

    /**
     * GWT message interface; placeholders {0}, {1} and {2} take the arguments in order, and the
     * number format renders counts and percents for the current locale.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("No volumes.")
        String noVolumes();

        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Quota usage")
        String quotaUsageTitle();

        @DefaultMessage("Logical usage")
        String used();

        @DefaultMessage("Tenant name")
        String tenantName();

        @DefaultMessage("Tenant quota usage")
        String tenantQuotaUsage();

        @DefaultMessage("Tenant logical usage")
        String tenantUsed();

        /**
         * quotaUsage(76, "a b") reads "76% a b".
         */
        @DefaultMessage("{0}% {1}")
        String quotaUsage(long percent, String resourceType);

        /**
         * tenantTitle("t1", 3) reads "t1 (3 volumes)".
         */
        @DefaultMessage("{0} ({1,number} volumes)")
        String tenantTitle(String tenantName, int volumeCount);

        @DefaultMessage("details")
        String details();

        @DefaultMessage("Tenant")
        String tenant();

        @DefaultMessage("Create tenant")
        String createTenant();

        @DefaultMessage("Rename tenant")
        String renameTenant();

        @DefaultMessage("Edit tenant labels")
        String editTenantLabels();

        @DefaultMessage("Delete tenant")
        String deleteTenant();

        @DefaultMessage("Delete Tenant Domain")
        String deleteTenantTitle();

        @DefaultMessage("The tenant domain is deleted. Only tenant domains without volumes can be deleted.")
        String deleteTenantHelp();

        @DefaultMessage("Initialize key store")
        String initKeyStore();

        @DefaultMessage("Unlock key store")
        String unlockKeyStore();

        @DefaultMessage("scheduled for deletion")
        String scheduledForDeletion();

        @DefaultMessage("mirrored")
        String mirrored();

        @DefaultMessage("bucket {0}")
        String buckets(String bucketNames);

        /**
         * task("X", "running", 42) reads "X running (42%)".
         */
        @DefaultMessage("{0} {1} ({2,number}%)")
        String task(String taskType, String state, long percent);

        @DefaultMessage("labels: {0}")
        String labels(String labelNames);

        @DefaultMessage("Analyze now")
        String analyzeNow();

        @DefaultMessage("Starting the analysis...")
        String queryStarting();

        @DefaultMessage("Analyzing: {0,number}%")
        String queryProgress(int percent);

        @DefaultMessage("Analysis finished.")
        String queryFinished();

        @DefaultMessage("Analysis failed: {0}")
        String queryFailed(String error);

        @DefaultMessage("Analysis cancelled.")
        String queryCancelled();
    }
}
