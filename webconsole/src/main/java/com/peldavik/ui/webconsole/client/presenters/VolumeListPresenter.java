/*
 * Drives the volume list page by wiring observers on the view that turn user actions into place
 * changes or asynchronous RPC calls. It reloads page data when the place changes, when a repeating
 * timer fires, and when another page reports a change in volume state. Each reload walks a chained
 * sequence of cache requests: quotas, then labels, then tenants, then volumes. The final step
 * builds filtered and sorted rows and then sends many parallel detail requests for expanded
 * volumes and opened tenants. Navigation state lives in VolumeListState places, which are copied
 * and changed before each goTo, and most mutating actions end with a status message and a forced
 * refresh.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.inject.Inject;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.DirectoryServiceDataCache;
import com.peldavik.ui.webconsole.client.data.LabelDataCache;
import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.QuotaDataCache;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.data.TaskDataCache;
import com.peldavik.ui.webconsole.client.data.TenantDataCache;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeMappingDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.events.DataChangeEvent;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.volumes.MaxQuotaUsage;
import com.peldavik.ui.webconsole.client.ui.volumes.UiVolume;
import com.peldavik.ui.webconsole.client.ui.volumes.VolumeFilter;
import com.peldavik.ui.webconsole.client.ui.volumes.VolumeListView;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar.MessageType;
import com.peldavik.ui.webconsole.client.utils.EnumKeyAndValue;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.MultiComparator;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.GetLatestEventRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.MetricContants;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
import com.peldavik.ui.webconsole.shared.policies.CreatePolicyRuleRequest;
import com.peldavik.ui.webconsole.shared.policies.FilterPolicyRulesRequest;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyScope;
import com.peldavik.ui.webconsole.shared.policies.VolumeEncryptionPolicy;
import com.peldavik.ui.webconsole.shared.policies.VolumeScope;
import com.peldavik.ui.webconsole.shared.queries.AnalyzeVolumeRequest;
import com.peldavik.ui.webconsole.shared.queries.GetQueryProgress;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaRequest;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.tasks.GetTaskListRequest;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.volumes.AnalyzeVolumeInfo;
import com.peldavik.ui.webconsole.shared.volumes.BucketRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateMirroredVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateTenantRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.GetTenantResponse;
import com.peldavik.ui.webconsole.shared.volumes.GetVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.TenantDomainRequest;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Presenter of the volume list page.
 */
public class VolumeListPresenter extends AbstractListPresenter {

  /**
   * Localized notification texts created through GWT deferred binding; {0} and {1} in each default
   * message are replaced by the method arguments in their order.
   */
  public interface WidgetMessages extends Messages {

    @Description("Notification message")
    @DefaultMessage("Tenant domain configuration \"{0}\" successfully deleted.")
    String deleted(String tenantId);

    @Description("Notification message")
    @DefaultMessage("Tenant domain configuration \"{0}\" successfully updated.")
    String updatedTenant(String tenantName);

    @Description("Notification message")
    @DefaultMessage("Tenant domain configuration \"{0}\" successfully created.")
    String createdTenant(String tenantName);

    @Description("Notification message")
    @DefaultMessage("Tenant domain \"{0}\" already exists. Choose another name.")
    String domainNameExists(String tenantName);

    @Description("Notification message")
    @DefaultMessage("Volume \"{0}\" successfully unpublished")
    String unpublished(String volume);

    @Description("Notification message")
    @DefaultMessage("Volume \"{0}\" successfully updated.")
    String updatedVolume(String volume);

    @Description("Notification message")
    @DefaultMessage("Snapshot \"{1}\" for volume \"{0}\" successfully created.")
    String snapshotCreated(String volumeName, String snapshotName);

    @Description("Notification message")
    @DefaultMessage("Erase snapshot {1} for volume \"{0}\" task successfully submitted.")
    String snapshotDeleted(String volumeName, String snapshotName);

    @Description("Notification message")
    @DefaultMessage("Volume successfully created.")
    String createVolume();

    @Description("Notification message")
    @DefaultMessage("Remote volume successfully mirrored.")
    String createMirroredVolume();

    @Description("Notification message")
    @DefaultMessage("Mirrored volume {0} successfully disconnected.")
    String disconnectSuccess(String volume);

    @Description("Notification message")
    @DefaultMessage("Volume(s) successfully scheduled for deletion and data erasure.")
    String eraseSuccess();

    /**
     * {0} is either empty or a phrase that starts with a space, such as ' for volume "data"',
     * built in the label observer below, so the sentence reads correctly either way.
     */
    @Description("Notification message")
    @DefaultMessage("Labels{0} successfully updated.")
    String labelsUpdated(String entityName);

    @Description("Notification message")
    @DefaultMessage("Scheduled erasure of volume(s) successfully cancelled")
    String cancelEraseSuccess();

    /**
     * Gives the default policy rule name for a new volume; for example, volume "data" with the tag
     * "encryption_redundancy" yields Volume-data-encryption_redundancy, which createVolume then
     * passes through PolicyUtils.
     */
    @Description("Policy name")
    @DefaultMessage("Volume-{0}-{1}")
    String name(String volumeName, String encountedDesiredPolicies);

    @Description("Policy description")
    @DefaultMessage("This policy rule was created via the volume creation dialog.")
    String policyDescription();

    @Description("Message")
    @DefaultMessage("Key Store successfully initialized and unlocked")
    String initAndUnlockKeyStore();

    @Description("Message")
    @DefaultMessage("Key Store successfully initialized")
    String initKeyStore();

    @Description("Message")
    @DefaultMessage("Key Store successfully unlocked")
    String unlockKeyStore();
  }

  /**
   * Mutable token passed through callData that records which cache request comes next and carries
   * the tenant list from the TENANT step to the VOLUME step. A fresh instance has a null call
   * type, which callData treats as the first step, QUOTA.
   */
  public static class SequentialCall {

    public enum CallType {
      QUOTA,
      TENANT,
      VOLUME,
      LABEL;
    }

    /**
     * Set by the TENANT step; it stays null when the tenant response is null, and then the VOLUME
     * step adds no tenant placeholder rows and builds an empty tenant map.
     */
    private List<TenantDescriptor> tenants;
    private CallType callType;

    public List<TenantDescriptor> getTenants() {
      return tenants;
    }

    public CallType getCallType() {
      return callType;
    }

    public void setTenants(List<TenantDescriptor> tenants) {
      this.tenants = tenants;
    }

    public void setCallType(CallType callType) {
      this.callType = callType;
    }
  }

  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Identifies this presenter to the data caches and in DataChangeEvents, so the handler
   * registered in start can tell its own events apart and ignore them.
   */
  private final static String CALLER_ID =
      VolumeListPresenter.class.getSimpleName();

  /**
   * Auto-refresh period in milliseconds for the repeating GWT timer, so a forced reload happens
   * every 30 seconds while the page is shown; the manual refresh observer reuses it to restart the
   * period.
   */
  private final static int ENTRY_TTL_MS = 30000;

  public final static String NO_VOLUME_LIST = "no volume list available";

  /**
   * Lifetime handed to the directory service cache in the constructor, also 30 seconds, so the
   * address is fetched again at most about twice a minute unless a refresh is forced.
   */
  private final static int CACHE_TTL_MS = 30000;

  /**
   * Maximum number of top consumers asked for in each tenant or volume consumption request.
   */
  private static final int TOP_CONSUMER_LIMIT = 10;

  /**
   * Consumer kinds included in tenant top-consumer requests; the list is filled once in the static
   * block below and shared by all instances.
   */
  private final static List<Entity.Type> ONLY_CONSUMER_TYPES_TENANT =
      Lists.newArrayList();

  static {
    ONLY_CONSUMER_TYPES_TENANT.add(Entity.Type.USER);
    ONLY_CONSUMER_TYPES_TENANT.add(Entity.Type.GROUP);
    ONLY_CONSUMER_TYPES_TENANT.add(Entity.Type.FAILURE_DOMAIN);
  }

  /**
   * Consumer kinds for volume-scoped top-consumer requests; they hold the same three types as the
   * tenant list but are kept as a separate list.
   */
  private final static List<Entity.Type> ONLY_CONSUMER_TYPES_VOLUME =
      Lists.newArrayList();

  static {
    ONLY_CONSUMER_TYPES_VOLUME.add(Entity.Type.USER);
    ONLY_CONSUMER_TYPES_VOLUME.add(Entity.Type.GROUP);
    ONLY_CONSUMER_TYPES_VOLUME.add(Entity.Type.FAILURE_DOMAIN);
  }

  /**
   * Resources reported in both tenant and volume consumption requests: logical disk space,
   * physical disk space and file count.
   */
  private final static List<AccountingResource.Type> ONLY_RESOURCE_TYPES = Lists.newArrayList();

  static {
    ONLY_RESOURCE_TYPES.add(AccountingResource.Type.LOGICAL_DISK_SPACE);
    ONLY_RESOURCE_TYPES.add(AccountingResource.Type.PHYSICAL_DISK_SPACE);
    ONLY_RESOURCE_TYPES.add(AccountingResource.Type.FILE_COUNT);
  }

  private final PlaceController placeController;

  private final VolumeListView view;

  private final IsWidget mainPageWidget;

  private final VolumeDataCache volumeDataCache;

  private final TaskDataCache taskDataCache;

  private final DirectoryServiceDataCache directoryServiceDataCache;

  private final TenantDataCache tenantDataCache;

  private final QuotaDataCache quotaDataCache;

  private final XssuiServiceAsync rpcService;

  private final RpcErrorHandler rpcErrorHandler;

  private final UserPrivileges userPrivileges;

  private final NotificationBar notificationPanel;

  /**
   * Place last passed to onNewApplicationState; it is null until the first place arrives, and
   * refresh does nothing while it is null.
   */
  private VolumeListState currentState;

  /**
   * State seen at the last needViewReset call, used to detect a filter or sort change between two
   * data deliveries; null means no delivery has reset the view yet.
   */
  private VolumeListState previousState;

  /**
   * Created anew by autoRefresh on each start and cancelled in onStop; the manual refresh observer
   * reschedules it.
   */
  private Timer autoRefreshTimer;

  /**
   * Maps tenant ids to names for filter parsing, label messages and related lookups.
   */
  private TenantResolver tenantResolver;

  private VolumeResolver volumeResolver;

  private VolumeMappingDataCache volumeMappingDataCache;

  private LabelDataCache labelDataCache;

  private LabelResolver labelResolver;

  /**
   * Registration of the DataChangeEvent handler; it is non-null only between start and onStop,
   * which is what lets start skip a second registration.
   */
  private HandlerRegistration dataChangedEventHandler;

  /**
   * Event bus received in start and used to fire data change events for other pages; it is null
   * before the first start.
   */
  private EventBus eventBus;

  /**
   * Flag set by the view if the GUI refresh should be stopped.
   */
  private boolean holdRefresh;

  /**
   * Stores the injected collaborators, sets the directory service cache lifetime, and registers
   * one observer for each view action. The observers run only when the view fires them, so no data
   * is loaded here; loading begins in start.
   */
  @Inject
  public VolumeListPresenter(
      VolumeListView view,
      @VolumeListView.VolumeListWidget IsWidget mainPageWidget,
      final GoToTargetObserver observer,
      VolumeDataCache volumeDataCache,
      TaskDataCache taskDataCache,
      QuotaDataCache quotaDataCache,
      VolumeMappingDataCache volumeMappingDataCache,
      DirectoryServiceDataCache directoryServiceDataCache,
      LabelDataCache labelDataCache,
      LabelResolver labelResolver,
      TenantResolver tenantResolver,
      VolumeResolver volumeResolver,
      XssuiServiceAsync rpcService,
      TenantDataCache tenantDataCache,
      PlaceController placeController,
      final UserPrivileges userPrivileges,
      NotificationBar notificationPanel,
      final RpcErrorHandler rpcErrorHandler) {
    this.view = view;
    this.mainPageWidget = mainPageWidget;
    this.volumeDataCache = volumeDataCache;
    this.volumeMappingDataCache = volumeMappingDataCache;
    this.taskDataCache = taskDataCache;
    this.quotaDataCache = quotaDataCache;
    this.tenantDataCache = tenantDataCache;
    this.tenantResolver = tenantResolver;
    this.volumeResolver = volumeResolver;
    this.directoryServiceDataCache = directoryServiceDataCache;
    this.labelDataCache = labelDataCache;
    this.notificationPanel = notificationPanel;
    this.rpcService = rpcService;
    this.rpcErrorHandler = rpcErrorHandler;
    this.placeController = placeController;
    this.userPrivileges = userPrivileges;

    /*
     * The directory service address is cached for the list view.
     */
    this.directoryServiceDataCache
        .setCacheLifeTimeInMs(CACHE_TTL_MS);

    this.labelResolver = labelResolver;

    // The view switches this flag while the user interacts with it, so timer-driven and
    // event-driven reloads return early in refresh until it is cleared.
    view.addHoldRefreshListObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean value) {
        holdRefresh = value;
      }
    });

    // Toggles a volume's expanded state by copying the current place, adding the UUID when absent
    // or removing it when present, and navigating to the copy, so expansion is kept in the place
    // rather than in the view.
    view.addExpandVolumeDetailsObserver(new Observer<String>() {
      @Override
      public void update(String volumeUUID) {
        VolumeListState newState = new VolumeListState(
            (VolumeListState) placeController.getWhere());
        Set<String> volumeSet = newState.getExpandedEntries();
        if (volumeSet.contains(volumeUUID)) {
          volumeSet.remove(volumeUUID);
        } else {
          volumeSet.add(volumeUUID);
        }
        // A new list is built because the setter takes a list while the state hands out a set.
        newState.setExpandedEntries(new ArrayList<String>(volumeSet));
        placeController.goTo(newState);
      }
    });

    // Loads a single tenant on demand to fill a dialog; see requestTenantForId.
    view.addRequestTenantObserver(new Observer<String>() {
      @Override
      public void update(final String tenantId) {
        requestTenantForId(tenantId);
      }
    });
    view.addSortByObserver(new Observer<SortingCriteria>() {
      @Override
      public void update(SortingCriteria value) {
        VolumeListState newState = new VolumeListState(
            (VolumeListState) placeController.getWhere());
        newState.setSortCriteria(value);
        placeController.goTo(newState);
      }
    });
    // The filter text typed by the user is parsed with the tenant and label resolvers and stored
    // in the place in URL format; the VOLUME step of callData parses it back and gives the view
    // the text form again.
    view.addFilterObserver(new Observer<FilterAction>() {
      @Override
      public void update(FilterAction value) {
        VolumeListState newState = new VolumeListState(
            (VolumeListState) placeController.getWhere());
        newState.setFilter(VolumeFilter.parseTextFormat(value.getValue(),
            tenantResolver, labelResolver).toUrlFormat());
        placeController.goTo(newState);
      }
    });
    // Manual refresh reloads, with or without forcing the caches, and then reschedules the
    // repeating timer, which restarts the 30-second period so an automatic reload does not follow
    // right after the manual one.
    view.addRefreshObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean refreshCaches) {
        refresh(refreshCaches);
        autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
      }
    });
    // Each erase request goes to the server as one call; see eraseVolumeAssistant.
    view.addEraseVolumeObserver(new Observer<EraseVolumeRequest>() {
      @Override
      public void update(EraseVolumeRequest value) {
        eraseVolumeAssistant(value);
      }
    });
    view.addCreateVolumeObserver(new Observer<CreateVolumeRequest>() {
      @Override
      public void update(CreateVolumeRequest value) {
        createVolume(value);
      }
    });
    view.addCreateMirroredVolumeObserver(new Observer<CreateMirroredVolumeRequest>() {
      @Override
      public void update(CreateMirroredVolumeRequest value) {
        createMirroredVolume(value);
      }
    });
    // Disconnects run one at a time through the list's iterator, and the progress object is sized
    // to the number of volumes so the notification bar can count successes and failures.
    view.addDisconnectMirroredVolumeObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> value) {
        NotificationBar.ActionProgress progress =
            new NotificationBar.ActionProgress("Disconnect of mirrored volume", value.size());
        disconnectMirroredVolumes(value.iterator(), progress);
      }
    });
    view.addUpdateVolumeObserver(new Observer<UpdateVolumeRequest>() {
      @Override
      public void update(UpdateVolumeRequest value) {
        updateVolume(value);
      }
    });
    view.addCreateTaskObserver(new Observer<CreateTaskRequest>() {
      @Override
      public void update(CreateTaskRequest value) {
        processCreateTaskRequest(value);
      }
    });
    // Replaces the expanded groups held in the place with the list sent by the view.
    view.addExpandGroupObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> value) {
        VolumeListState newState = new VolumeListState(
            (VolumeListState) placeController.getWhere());
        newState.setExpandedGroups(value);
        placeController.goTo(newState);
      }
    });
    // Clears every expanded volume entry; the expanded groups are replaced only when the view
    // passes a non-null list, and otherwise the current groups stay.
    view.addCollapseAllObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> value) {
        VolumeListState newState = new VolumeListState(
            (VolumeListState) placeController.getWhere());
        newState.setExpandedEntries(new ArrayList<String>());
        if(value != null) {
          newState.setExpandedGroups(value);
        }
        placeController.goTo(newState);
      }
    });
    view.addCreateTenantObserver(new Observer<CreateTenantRequest>() {
      @Override
      public void update(CreateTenantRequest value) {
        requestCreateTenant(value);
      }
    });
    view.addUpdateTenantObserver(new Observer<TenantConfig>() {
      @Override
      public void update(TenantConfig value) {
        requestTenantUpdate(value);
      }
    });
    // Each tenant is deleted by its own call, and every success shows a message and forces a
    // refresh, so deleting three tenants gives three messages and three reloads. A failure for one
    // tenant does not stop the calls for the others.
    view.addDeleteTenantObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> value) {
        for (final String tenantId : value) {
          tenantDataCache.deleteTenant(tenantId, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
              rpcErrorHandler.handleRpcError(caught);
            }
            @Override
            public void onSuccess(Void result) {
              notificationPanel.showMessage(MESSAGES.deleted(tenantId),
                  MessageType.STATUS);
              refresh(true);
            }
          });
        }
      }
    });
    // After unpublishing, the message uses the resolved name of the request's volume UUID.
    view.addUnpublishVolumeObserver(new Observer<BucketRequest>() {
      @Override
      public void update(final BucketRequest value) {
        rpcService.unpublishVolume(value, new AsyncCallback<Void>() {

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(Void result) {
            notificationPanel.showMessage(
                MESSAGES.unpublished(volumeResolver.getVolumeName(value.getVolumeUuid())),
                MessageType.STATUS);
             refresh(true);
          }
        });
      }
    });

    // Toggles whether a tenant's details panel is open by working on a set copy of the list held
    // by the place, then navigates to the changed copy.
    view.addShowGroupDetailsObserver(new Observer<String>() {
      @Override
      public void update(String tenantId) {
        VolumeListState state = new VolumeListState((VolumeListState)placeController.getWhere());
        Set<String> tenants = Sets.newHashSet(state.getTenantsWithOpenDetails());
        if (tenants.contains(tenantId)) {
          tenants.remove(tenantId);
        } else {
          tenants.add(tenantId);
        }
        state.setTenantsWithOpenDetails(Lists.newArrayList(tenants));
        placeController.goTo(state);
      }
    });

    // Creates a snapshot and shows the name returned by the server; the volume UUID stands in for
    // the volume name when the resolver returns null or empty.
    view.addCreateSnapshotObserver(new Observer<CreateSnapshotRequest>() {

      @Override
      public void update(final CreateSnapshotRequest value) {
        rpcService.createSnapshot(
            value.getVolumeUuid(),
            value.getName(),
            value.getComment(),
            value.isPinned(),
            new AsyncCallback<String>() {
              @Override
              public void onFailure(Throwable throwable) {
                rpcErrorHandler.handleRpcError(throwable);
              }

              @Override
              public void onSuccess(String snapshotName) {
                String volumeName = volumeResolver.getVolumeName(value.getVolumeUuid());
                notificationPanel.showMessage(MESSAGES.snapshotCreated(
                    Strings.isNullOrEmpty(volumeName) ? value.getVolumeUuid() : volumeName,
                    snapshotName), MessageType.STATUS);
                refresh(true);
              }
            }
        );
      }
    });

    // Loads a volume's snapshots for the delete dialog, sorted newest first in place before they
    // are handed over.
    view.addRequestDeleteSnapshotDialogObserver(new Observer<String>() {
      @Override
      public void update(final String volumeUuid) {
        rpcService.getSnapshotList(volumeUuid, new AsyncCallback<List<VolumeSnapshot>>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(List<VolumeSnapshot> result) {
            Collections.sort(result, SORT_BY_NEWEST_SNAPSHOT);
            view.setDeleteSnapshotDialog(result);
          }
        });
      }
    });

    // Erases the selected snapshots sequentially; eraseSnapshots handles progress, per-item
    // messages and the single final refresh.
    view.addEraseSnapshotObserver(new Observer<List<EraseSnapshotRequest>>() {
      @Override
      public void update(List<EraseSnapshotRequest> values) {
        NotificationBar.ActionProgress progress =
            new NotificationBar.ActionProgress("Erase snapshot", values.size());
        eraseSnapshots(values.iterator(), progress);
      }
    });

    // On failure the view gets null, so the mirror dialog shows no remote volumes rather than
    // older ones.
    view.addRequestRemoteVolumeNamesObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> volumeUuids) {
        rpcService.listRemoteVolumeNames(volumeUuids,
            new AsyncCallback<List<VolumeMappingInfo>>() {
              @Override
              public void onFailure(Throwable caught) {
                // mirror dialog gets no remote volumes
                view.setDialogsRemoteVolumes(null);
              }

              @Override
              public void onSuccess(List<VolumeMappingInfo> result) {
                view.setDialogsRemoteVolumes(result);
              }
            });
      }
    });

    // The dialog is always answered, with null labels for the requested entity type when the call
    // fails.
    view.addRequestLabelsObserver(new Observer<GetLabelsRequest>() {
      @Override
      public void update(final GetLabelsRequest value) {
        rpcService.getLabels(value, new AsyncCallback<List<Label>>() {
          @Override
          public void onFailure(Throwable caught) {
            view.setLabelsDialogBox(value.getEntityType(), null);
          }

          @Override
          public void onSuccess(List<Label> result) {
            view.setLabelsDialogBox(value.getEntityType(), result);
          }
        });
      }
    });

    // Collects the label names referenced by policy rule scopes so the labels dialog can offer
    // them. Without read access to policy rules nothing is requested and the view is not answered.
    view.addRequestLabelsFromPoliciesObserver(new Observer<Label.EntityType>() {
      @Override
      public void update(final Label.EntityType entityType) {
        if (!userPrivileges.hasAccessToFeature(
            UiFeature.POLICY_RULES, AccessType.FULL, AccessType.READONLY)) {
          return;
        }
        rpcService.getPolicyRules(new FilterPolicyRulesRequest.Builder().build(),
                new AsyncCallback<List<PolicyRule>>() {
          @Override
          public void onFailure(
              Throwable caught) {
            // A failure is only logged, and the view receives nothing.
            Tools.log("Failed to fetch the policy rules: " + caught.getMessage());
          }

          @Override
          public void onSuccess(List<PolicyRule> result) {
            // A set is used so that a label referenced by several rules appears once. Rules
            // without a scope are skipped, and entity types other than tenant and volume
            // contribute nothing, which leaves an empty set.
            Set<String> labels = new HashSet<>();
            for (PolicyRule policyRule : result) {
              PolicyScope policyScope = policyRule.getScope();
              if (policyScope == null) {
                continue;
              }
              if (entityType == Label.EntityType.TENANT) {
                List<String> tenantLabels = policyScope.extractTenantLabelNames();
                if (tenantLabels != null && !tenantLabels.isEmpty()) {
                  labels.addAll(tenantLabels);
                }
              } else if (entityType == Label.EntityType.VOLUME) {
                List<String> volumeLabels = policyScope.extractVolumeLabelNames();
                if (volumeLabels != null && !volumeLabels.isEmpty()) {
                  labels.addAll(volumeLabels);
                }
              }
            }
            view.setLabelsFromPolicies(new EnumKeyAndValue<>(entityType, labels));
          }
        });
      }
    });


    // Saves labels, then force-reloads the label cache for tenants and volumes so the view can
    // redraw its labels, and shows a message naming the entity of the first label.
    view.addSetLabelObserver(new Observer<SetLabelsRequest>() {
      @Override
      public void update(final SetLabelsRequest value) {
        rpcService.setLabels(value, new AsyncCallback<Void>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(Void result) {
            labelDataCache.sendRequest(true, CALLER_ID,
                new GetLabelsRequest.Builder()
                    .scope(GetLabelsRequest.RequestScope.TENANT_AND_VOLUME).build(),
                new AbstractDataModel.ResponseCallback<List<Label>>() {
              @Override
              public void onSuccess(List<Label> response) {
                view.refreshLabels();
              }

              @Override
              public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
              }

              @Override
              public void onCancelled() {
              }
            });
            // Example: the first label belongs to a volume whose name the resolver cannot find, so
            // entityName becomes ' for volume "<uuid>"'. No message is shown when the request
            // holds no labels.
            String entityName = "";
            if (value != null && !value.getLabels().isEmpty()) {
              Label label = value.getLabels().get(0);
              if (label.getEntityType() == Label.EntityType.VOLUME) {
                String volumeName = volumeResolver.getVolumeName(label.getEntityId());
                entityName = " for volume \"" + (volumeName == null ? label.getEntityId() : volumeName) + "\"";
              } else if (label.getEntityType() == Label.EntityType.TENANT) {
                String tenantName = tenantResolver.getTenantName(label.getEntityId());
                entityName = " for tenant \"" + (tenantName == null ? label.getEntityId() : tenantName) + "\"";
              }
              notificationPanel.showMessage(MESSAGES.labelsUpdated(
                      Strings.isNullOrEmpty(entityName)? "" : entityName),
                  MessageType.STATUS);
            }
          }
        });
      }
    });

    view.addCancelErasureObserver(new Observer<List<String>>() {
      @Override
      public void update(List<String> value) {
        rpcService.cancelVolumeErasure(value, new AsyncCallback<Void>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(Void result) {
            notificationPanel.showMessage(MESSAGES.cancelEraseSuccess(),
                MessageType.STATUS);
            refresh(true);
          }
        });
      }
    });

    // A single quota is wrapped in a list because setQuota takes a list; success forces a refresh
    // so usage and quota values are loaded again.
    view.addSaveOrUpdateQuotaObserver(new Observer<Quota>() {
      @Override
      public void update(Quota value) {
        rpcService.setQuota(Lists.newArrayList(value), new AsyncCallback<Void>() {
              @Override
              public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
              }

              @Override
              public void onSuccess(Void result) {
                refresh(true);
              }
            });
      }
    });

    // Each of the three handled key store actions has its own success message; any other action
    // succeeds without a message.
    view.addKeyStoreActionObserver(new Observer<KeyStoreActionRequest>() {
      @Override
      public void update(final KeyStoreActionRequest value) {
        rpcService.requestKeyStoreAction(value,
            new AsyncCallback<Void>() {
              @Override
              public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
              }

              @Override
              public void onSuccess(Void result) {
                if (value.getAction() == KeyStoreActionRequest.KeystoreAction.INIT_AND_UNLOCK) {
                  notificationPanel.showMessage(MESSAGES.initAndUnlockKeyStore(),
                      MessageType.STATUS);
                } else if (value.getAction() ==
                    KeyStoreActionRequest.KeystoreAction.CREATE_MASTER_KEY) {
                  notificationPanel.showMessage(MESSAGES.initKeyStore(),
                      MessageType.STATUS);
                } else if (value.getAction() == KeyStoreActionRequest.KeystoreAction.UNLOCK) {
                  notificationPanel.showMessage(MESSAGES.unlockKeyStore(),
                      MessageType.STATUS);
                }
              }
            });
      }
    });

    // Starts an analyze query; the string returned by the server is handed to the view as the
    // query identifier, with no progress yet, and later progress requests pass that string back.
    view.addRequestAnalyzeQuery(new Observer<AnalyzeVolumeRequest>() {
      @Override
      public void update(@Nullable AnalyzeVolumeRequest value) {
        rpcService.analyzeVolume(value, new AsyncCallback<String>() {
          @Override
          public void onSuccess(String response) {
            view.setQueryProgress(response, null);
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }
        });
      }
    });

    // Polls the progress of one query and gives the view the identifier together with the result.
    view.addRequestQueryProgress(new Observer<String>() {
      @Override
      public void update(@Nullable final String value) {
        rpcService.getQueryProgress(value, new AsyncCallback<GetQueryProgress>() {
          @Override
          public void onSuccess(GetQueryProgress response) {
            view.setQueryProgress(value, response);
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }
        });
      }
    });

    // Cancelling reports only errors; the view is not updated on success.
    view.addCancelQuery(new Observer<String>() {
      @Override
      public void update(@Nullable String value) {
        rpcService.cancelQuery(value, new AsyncCallback<GetQueryProgress>() {
          @Override
          public void onSuccess(GetQueryProgress response) {
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }
        });
      }
    });

    // Navigation requests from the view go straight to the injected observer.
    view.addGoToTargetObserver(observer);
  }

  /**
   * Erases snapshots one request at a time. Each callback removes the handled element from the
   * iterator, records the snapshot name as succeeded or failed on the shared progress object, and
   * recurses while elements remain. Only after the last element is the final progress shown and
   * one forced refresh made. The iterator must support remove, and those elements leave the
   * collection behind it. An empty iterator sends nothing.
   */
  private void eraseSnapshots(final Iterator<EraseSnapshotRequest> requestIterator,
      final NotificationBar.ActionProgress currentProgress) {
    /* Request to erase snapshots sequentially, one request at a time */
    if (requestIterator.hasNext()) {
      // The progress is shown before each request so the bar reflects how many have been handled
      // so far.
      notificationPanel.setProgress(currentProgress);
      final EraseSnapshotRequest request = requestIterator.next();
      rpcService.eraseSnapshot(request, new AsyncCallback<Void>() {
        @Override
        public void onFailure(Throwable caught) {
          rpcErrorHandler.handleRpcError(caught);
          requestIterator.remove();
          currentProgress.addFailedTarget(request != null && request.getName() != null ?
              request.getName() : null);
          // this will handle the remaining elements of the iterator
          if (requestIterator.hasNext()) {
            eraseSnapshots(requestIterator, currentProgress);
          } else {
            // we are at the end so refresh the page
            notificationPanel.setProgress(currentProgress);
            refresh(true);
          }
        }

        @Override
        public void onSuccess(Void nothing) {
          // Falls back to the volume UUID when the resolver knows no name for it.
          String volumeName = volumeResolver.getVolumeName(request.getVolumeUuid());
          notificationPanel.showMessage(MESSAGES.snapshotDeleted(
              Strings.isNullOrEmpty(volumeName) ? request.getVolumeUuid() : volumeName,
              request.getName()), MessageType.STATUS);
          requestIterator.remove();
          currentProgress.addSuccessTarget(request != null && request.getName() != null ?
              request.getName() : null);
          // this will handle the remaining elements of the iterator
          if (requestIterator.hasNext()) {
            eraseSnapshots(requestIterator, currentProgress);
          } else {
            // we are at the end so refresh the page
            notificationPanel.setProgress(currentProgress);
            refresh(true);
          }
        }
      });
    }
  }

  /**
   * Stops the timer and unregisters the data change handler, then nulls the registration so the
   * next start registers a fresh one; both fields are set in start, which must have run first.
   */
  @Override
  public void onStop() {
    autoRefreshTimer.cancel();
    dataChangedEventHandler.removeHandler();
    dataChangedEventHandler = null;
    super.stop();
  }

  /**
   * Shows the page widget, subscribes once to data changes from other presenters, resets scroll
   * and selection, starts the repeating timer and makes an initial load that may be answered from
   * the caches.
   */
  @Override
  public void start(AcceptsOneWidget widget, EventBus eventBus) {
    this.eventBus = eventBus;
    widget.setWidget(mainPageWidget);
    super.start();
    if (dataChangedEventHandler == null) {
      dataChangedEventHandler = eventBus.addHandler(DataChangeEvent.TYPE,
          new DataChangeEvent.Handler() {
            @Override
            public void onDataChange(DataChangeEvent event) {
              if (event.getCallerId().equals(CALLER_ID)) {
                /* ignore events fired by this presenter */
                return;
              }
              // Only volume state changes from other pages trigger a forced reload; task state and
              // other change types are ignored here.
              if (event.getDataType() == DataChangeEvent.DataType.VOLUME_STATE) {
                refresh(true);
              }
            }
      });
    }
    // Scroll and selection are reset on every start, so coming back to the page does not keep the
    // earlier position or selection.
    view.resetScroll();
    view.resetSelection();
    // initial refreshing
    autoRefresh();
    refresh(false);
  }

  /**
   * Records the new place and reloads from the caches; when the user's privileges deny access to
   * that state, the view is cleared and no data is requested.
   */
  @Override
  public void onNewApplicationState(Place place) {
    currentState = (VolumeListState) place;
    if (!currentState.isAccessGranted(userPrivileges)) {
      view.clearAll();
      return;
    }
    refresh(false);
  }

  /**
   * Creates a new repeating timer that forces a refresh every ENTRY_TTL_MS; it is called on every
   * start, and onStop cancels the timer it made.
   */
  private void autoRefresh() {
    this.autoRefreshTimer = new Timer() {
      @Override
      public void run() {
        refresh(true);
      }
    };
    autoRefreshTimer.scheduleRepeating(ENTRY_TTL_MS);
  }

  /**
   * Entry point for every reload. It does nothing while the presenter is inactive, while the view
   * holds refreshing, or before a place has arrived. Otherwise it shows the loading indicator,
   * asks for the key store status in parallel, and starts the sequential data chain at its first
   * step. forceRefresh makes the caches ask the server again instead of answering from memory.
   */
  @Override
  protected void refresh(boolean forceRefresh) {
    if (!isActive()) {
      return;
    }

    if (holdRefresh) {
      return; // no refresh while the view holds it
    }

    if (currentState != null) {
      view.showLoadingIndicator(true);
      requestEncryptionStatus();
      callData(new SequentialCall(), forceRefresh);
    }
  }

  /**
   * Reports whether the view must be reset: on the first delivery, when the filter or sort differs
   * from the previous delivery, or when the volume or tenant cache reports changed data for this
   * caller and group. It also records the current state as previous, so it must run once per
   * delivery; a second call would return false for a filter change already seen.
   */
  @Override
  protected boolean needViewReset() {
    boolean needReset = previousState == null ||
        currentState.differsOnFilterOrSort(previousState) ||
        volumeDataCache.hasDataStateChanged(CALLER_ID, currentState.getGroup()) ||
        tenantDataCache.hasDataStateChanged(CALLER_ID, currentState.getGroup());

    previousState = currentState;
    return needReset;
  }

  /**
   * Runs one step of the load chain and starts the next one from that step's callback: QUOTA, then
   * LABEL, then TENANT, then VOLUME. Quota and label failures are reported and the chain goes on,
   * whereas a tenant or volume failure ends it and hides the loading indicator. When the presenter
   * stops mid-chain, the indicator is hidden and the chain ends. The quota and label steps only
   * fill their caches, which the comparators and resolvers read later.
   */
  private void callData(final SequentialCall call,
      final boolean forceCacheRefresh) {
    SequentialCall.CallType callType = call.getCallType();
    if (callType == null) {
      callType = SequentialCall.CallType.QUOTA;
    }
    switch (callType) {
      case QUOTA:
        quotaDataCache.sendRequest(forceCacheRefresh, CALLER_ID,
            new QuotaRequest.Builder().build(), new AbstractDataModel.ResponseCallback<List<Quota>>() {
              @Override
              public void onSuccess(List<Quota> quotas) {
                if (!isActive()) {
                  view.showLoadingIndicator(false);
                  return;
                }
                call.setCallType(SequentialCall.CallType.LABEL);
                callData(call, forceCacheRefresh);
              }

              @Override
              public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
                call.setCallType(SequentialCall.CallType.LABEL);
                callData(call, forceCacheRefresh);
              }

              @Override
              public void onCancelled() {
              }
            });
        break;
      case LABEL:
        labelDataCache.sendRequest(forceCacheRefresh, CALLER_ID,
            new GetLabelsRequest.Builder()
                .scope(GetLabelsRequest.RequestScope.TENANT_AND_VOLUME).build(),
            new AbstractDataModel.ResponseCallback<List<Label>>() {
              @Override
              public void onSuccess(List<Label> response) {
                if (!isActive()) {
                  view.showLoadingIndicator(false);
                  return;
                }
                call.setCallType(SequentialCall.CallType.TENANT);
                callData(call, forceCacheRefresh);
              }

              @Override
              public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
                call.setCallType(SequentialCall.CallType.TENANT);
                callData(call, forceCacheRefresh);
              }

              @Override
              public void onCancelled() {
              }
            });
        break;

      case TENANT:
        tenantDataCache.sendRequest(forceCacheRefresh, CALLER_ID,
            new TenantDomainRequest.Builder()
              .requestType(TenantDomainRequest.RequestType.GET_TENANTS)
              .build(),
            new AbstractDataModel.ResponseCallback<GetTenantResponse>() {
          @Override
          public void onSuccess(GetTenantResponse response) {
            if (!isActive()) {
              view.showLoadingIndicator(false);
              return;
            }
            call.setCallType(SequentialCall.CallType.VOLUME);
            // The tenant list travels to the VOLUME step inside the call object because the
            // comparators, the placeholder rows and the view need it there.
            call.setTenants((response != null) ? response.getTenants() : null);
            callData(call, forceCacheRefresh);
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
            view.showLoadingIndicator(false);
          }

          @Override
          public void onCancelled() {
          }
        });
        break;
      case VOLUME:
        volumeDataCache.sendRequest(forceCacheRefresh, CALLER_ID,
            new GetVolumeRequest.Builder().build(),
            new AbstractDataModel.ResponseCallback<List<VolumeDescriptor>>() {
          @Override
          public void onSuccess(List<VolumeDescriptor> volumes) {
            // Volume mappings are reloaded alongside with the same forcing flag; this step does
            // not wait for them.
            volumeMappingDataCache.updateCache(forceCacheRefresh);

            // Cleanup runs only when one of the caches reports changed data, and it drops
            // remembered UUIDs of volumes and tenants that no longer exist, such as expanded
            // entries.
            if (volumeDataCache.hasDataStateChanged(CALLER_ID,
                currentState.getGroup()) || tenantDataCache.hasDataStateChanged(
                CALLER_ID, currentState.getGroup())) {
              // cleanup the state for volumes and tenants that no longer exist
              currentState.cleanupStateAndMemory(volumeDataCache.getVolumeUuids(),
                  tenantDataCache.getTenantIds());
            }

            // Builds one row per volume and then one placeholder row for each tenant that has no
            // volume, so empty tenants still appear as groups. Example: with tenants A and B and
            // volumes only in A, the rows are A's volumes plus one placeholder for B.
            Set<String> tenantIdsWithVolumes = new HashSet<>();
            List<UiVolume> uiVolumes = new ArrayList<>();
            for(VolumeDescriptor volumeDescriptor:volumes) {
              tenantIdsWithVolumes.add(volumeDescriptor.getTenantId());
              uiVolumes.add(new UiVolume(false, volumeDescriptor.getTenantId(), volumeDescriptor));
            }
            Map<String, TenantDescriptor> tenantMap = new HashMap<>();
            if(call.getTenants() != null) {
              for(TenantDescriptor tenantDescriptor:call.getTenants()) {
                String tenantId = tenantDescriptor.getTenant().getTenantId();
                tenantMap.put(tenantId, tenantDescriptor);
                if(!tenantIdsWithVolumes.contains(tenantId)) {
                  uiVolumes.add(new UiVolume(true, tenantId, null));
                }
              }
            }
            // The filter in the place is in URL format; it is parsed, shown to the user as text,
            // and then applied to all rows, placeholders included.
            VolumeFilter filter = VolumeFilter
                .parseUrlFormat(currentState.getFilter(), tenantResolver, labelResolver);
            view.setFilter(filter.toTextFormat());
            view.setSorting(currentState.getSortCriteria());
            uiVolumes =filter(uiVolumes, filter);
            // For name, usage and used sorting a tenant-level comparator is added first, in the
            // same direction, so rows are ordered by tenant and then by the chosen volume key
            // within a tenant. Example: ascending by name orders tenants by name ignoring case,
            // then volumes alphanumerically inside each tenant. Any other key uses only its own
            // comparator.
            MultiComparator.Builder<UiVolume> comparatorBuilder = new MultiComparator.Builder<>();
            if(currentState.getSortCriteria().getSortKey()
                .equals(VolumeListState.SORTBY_NAME.getSortKey())) {
              comparatorBuilder.add(getComparator(
                  new SortingCriteria(VolumeListState.SORTBY_TENANT_NAME.getSortKey(),
                      currentState.getSortCriteria().isAscending()), quotaDataCache, tenantMap));
            } else if(currentState.getSortCriteria().getSortKey()
                .equals(VolumeListState.SORTBY_USAGE.getSortKey())) {
              comparatorBuilder.add(getComparator(
                  new SortingCriteria(VolumeListState.SORTBY_TENANT_USAGE.getSortKey(),
                      currentState.getSortCriteria().isAscending()), quotaDataCache, tenantMap));
            } else if(currentState.getSortCriteria().getSortKey()
                .equals(VolumeListState.SORTBY_USED.getSortKey())) {
              comparatorBuilder.add(getComparator(
                  new SortingCriteria(VolumeListState.SORTBY_TENANT_USED.getSortKey(),
                      currentState.getSortCriteria().isAscending()), quotaDataCache, tenantMap));
            }
            comparatorBuilder.add(getComparator(currentState.getSortCriteria(),
                quotaDataCache, tenantMap));
            Collections.sort(uiVolumes, comparatorBuilder.build());

            // The event carries this presenter's id, so its own handler ignores it and only other
            // pages react.
            if(volumeDataCache.hasDataStateChanged(CALLER_ID, currentState.getGroup())) {
              // this presenter ignores its own event, so only other pages will be affected
              eventBus.fireEvent(new DataChangeEvent(
                  DataChangeEvent.DataType.VOLUME_STATE, CALLER_ID));
            }

            view.showLoadingIndicator(false);

            // needViewReset is called exactly once here per delivery, after the indicator is
            // hidden and before the new data is set, because it updates previousState.
            if(needViewReset()) {
              view.reset();
              view.resetScroll();
            }

            // the data is set first, then details and consumption
            view.setData(uiVolumes, tenantMap, currentState.getExpandedGroupsMap());
            // The detail and consumption requests below run in parallel; each fills a separate
            // part of the view and none waits for another.
            List<String> openedTenants = currentState.getTenantsWithOpenDetails();

            setTenantDetails(tenantMap, openedTenants);
            requestAndSetTenantConsumption(openedTenants);
            Set<String> volumeUuids = currentState.getExpandedEntries();
            List<String> volumesUuidList = new ArrayList<>(volumeUuids);
            requestAndSetVolumeDetails(volumesUuidList);
            requestAndSetClientsByVolume(volumesUuidList);
            requestAndSetTaskInfo(forceCacheRefresh);
            requestAndSetVolumeConsumption(false, volumeUuids);
            requestVolumeAccounting(volumeUuids);
            requestAndSetDirectoryServiceAddress(false, volumeUuids);
            // A copied set is iterated because requestAndSetSnapshots removes elements through the
            // iterator and must not change the state's expanded entries.
            requestAndSetSnapshots(new HashSet<>(volumeUuids).iterator());
            requestAndSetLatestLogs();
            // Metrics cover every visible row, not only expanded ones; placeholders add only their
            // tenant id, and a tenant is added once per row, so a tenant with three volumes is
            // listed three times.
            List<String> allVolumeUuids = new ArrayList<>();
            List<String> allTenantIds = new ArrayList<>();
            for (UiVolume volume:uiVolumes) {
              if (!volume.isPlaceholder()) {
                allVolumeUuids.add(volume.getVolume().getUuid());
              }
              allTenantIds.add(volume.getTenantId());
            }
            requestAndSetVolumeMetrics(allVolumeUuids);
            requestAndSetTenantMetrics(allTenantIds);
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
            view.showLoadingIndicator(false);
          }

          @Override
          public void onCancelled() {
          }
        });
        break;
    }

  }

  /**
   * With no opened tenant the view gets a single null call that clears the details. Otherwise
   * every known tenant is passed, with its descriptor when opened and with null when closed, so
   * closed panels are emptied.
   */
  private void setTenantDetails(Map<String, TenantDescriptor> tenantDescriptorMap,
      List<String> openedTenants) {
    if (openedTenants.isEmpty()) {
      view.setTenantDetails(null, null);
    } else {
      for(TenantDescriptor tenantDescriptor:tenantDescriptorMap.values()) {
        view.setTenantDetails(tenantDescriptor.getTenant().getTenantId(),
            openedTenants.contains(tenantDescriptor.getTenant().getTenantId()) ? tenantDescriptor : null);
      }
    }
  }


  /**
   * Asks for the details of the expanded volumes in one call; the call is made even when the list
   * is empty.
   */
  private void requestAndSetVolumeDetails(final List<String> volumesUuidList) {
    rpcService.getVolumeDetailsList(volumesUuidList, new AsyncCallback<List<VolumeDescriptorDetails>>() {
      @Override
      public void onSuccess(List<VolumeDescriptorDetails> result) {
        view.setDetailsList(result);
      }

      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }
    });
  }


  /**
   * Requests the clients of the expanded volumes and sets their mount points.
   */
  private void requestAndSetClientsByVolume(final List<String> volumesUuidList) {
    // The loop walks the requested UUIDs rather than the result keys, so a volume with no clients
    // gets null and its mount points are cleared.
    rpcService.getClientsByVolume(volumesUuidList, new AsyncCallback<Map<String, List<Client>>>() {
      @Override
      public void onSuccess(Map<String, List<Client>> result) {
        for(String volumeUuid:volumesUuidList) { // iterate so that related volume panel can be found
          view.setVolumeMountPoints(result.get(volumeUuid), volumeUuid);
        }
      }

      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }
    });
  }

  /**
   * Reads the root tasks and is skipped without task access. Every volume named in a task's volume
   * subject list gets that task on its monitor. Analyze tasks also yield analyze info, but only
   * for expanded volumes. When several analyze tasks name the same volume, the one later in the
   * response overwrites the earlier one in the map.
   */
  private void requestAndSetTaskInfo(boolean forceCacheRefresh) {

    if (!userPrivileges.hasAccessToFeature(
        UiFeature.TASKS, AccessType.FULL, AccessType.READONLY)) {
      return;
    }

    taskDataCache.sendRequest(forceCacheRefresh, CALLER_ID, new GetTaskListRequest.Builder()
        .onlyRoots(true).build(), new AbstractDataModel.ResponseCallback<List<TaskInfo>>() {
          @Override
          public void onSuccess(List<TaskInfo> response) {
            Set<String> expandedVolumes = currentState.getExpandedEntries();
            Map<String, AnalyzeVolumeInfo> volumeAnalyzeInfoMap = new HashMap<>();
            for (TaskInfo taskInfo : response) {
              for (SubjectList subjectList : taskInfo.getScope()) {
                if (subjectList.getType() != SubjectList.Type.VOLUME) {
                  continue;
                }
                for (String volumeUuid : subjectList.getSubjectIds()) {
                  // The monitor is set for every volume in scope, expanded or not, while analyze
                  // info is limited to expanded volumes.
                  view.setTaskMonitor(volumeUuid, taskInfo);
                  // analyze info only for expanded volumes
                  if (taskInfo.getTaskType() == TaskInfo.TaskType.ANALYZE_VOLUMES
                      && expandedVolumes.contains(volumeUuid)) {
                    volumeAnalyzeInfoMap.put(volumeUuid,
                        new AnalyzeVolumeInfo.Builder()
                          .volumeUuid(volumeUuid)
                          .recentTaskId(taskInfo.getTaskId())
                          .state(taskInfo.getTaskState())
                          .build());
                  }
                }
              }
            }
            // Set all results, also empty ones, to clear old values.
            // Value null after receiving task list means,
            // that there are no tasks for this volume.
            for (String volumeUuid : expandedVolumes) {
              AnalyzeVolumeInfo analyzeVolumeInfo = volumeAnalyzeInfoMap.get(volumeUuid);
              view.setAnalyzeVolumeInfo(volumeUuid, analyzeVolumeInfo);
            }
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onCancelled() {
          }
    });
  }

  /**
   * One address is loaded from the directory service cache, whose lifetime is set in the
   * constructor, and set on every expanded volume panel; empty UUIDs are skipped.
   */
  private void requestAndSetDirectoryServiceAddress(boolean forceRefresh, final Set<String> expandedVolumes) {
    directoryServiceDataCache.sendRequest(forceRefresh, CALLER_ID, "",
        new AbstractDataModel.ResponseCallback<String>() {
          @Override
          public void onSuccess(String response) {
            for (String volumeUuid : expandedVolumes) {
              if (!volumeUuid.isEmpty()) {
                view.setDirectoryServiceAddress(response, volumeUuid);
              }
            }
          }

          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onCancelled() {
          }
        });
  }

  /**
   * Builds one top-consumer request per opened tenant, limited to TOP_CONSUMER_LIMIT entries of
   * the listed consumer and resource types, and sends them all in one call. Nothing is sent when
   * no tenant is opened, and the view gets the same ids to match responses to panels.
   */
  private void requestAndSetTenantConsumption(final Iterable<String> tenantIds) {
    if (Iterables.isEmpty(tenantIds)) {
      return;
    }

    List<GetTopConsumerRequest> requests = Lists.newArrayList();
    for (String tenantId : tenantIds) {
      // A tenant id equal to the localized default tenant domain text is sent as an empty
      // identifier instead of that text.
      requests.add(new GetTopConsumerRequest.Builder()
          .scope(GetTopConsumerRequest.Scope.TENANT)
          .scopeIdentifier(
              tenantId.equals(SharedMessages.MESSAGES.defaultTenantDomain()) ? "" : tenantId)
          .topConsumerLimit(TOP_CONSUMER_LIMIT)
          .addAllOnlyConsumerTypes(ONLY_CONSUMER_TYPES_TENANT)
          .addAllOnlyResourceTypes(ONLY_RESOURCE_TYPES)
          .build());
    }
    rpcService.getTopConsumers(requests,
        new AsyncCallback<List<GetTopConsumerResponse>>() {

      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(List<GetTopConsumerResponse> result) {
        view.setTenantConsumption(result, tenantIds);
      }
    });
  }

  /**
   * Volume counterpart of the tenant consumption request: one request per expanded volume scoped
   * by its UUID, all sent in one call, and nothing sent when none is expanded.
   */
  private void requestAndSetVolumeConsumption(boolean forceRefresh, final Set<String> expandedVolumes) {
    if (Iterables.isEmpty(expandedVolumes)) {
      return;
    }

    List<GetTopConsumerRequest> requests = Lists.newArrayList();
    for (String volumeUuid : expandedVolumes) {
      requests.add(new GetTopConsumerRequest.Builder()
          .scope(GetTopConsumerRequest.Scope.VOLUME)
          .scopeIdentifier(volumeUuid)
          .topConsumerLimit(TOP_CONSUMER_LIMIT)
          .addAllOnlyConsumerTypes(ONLY_CONSUMER_TYPES_VOLUME)
          .addAllOnlyResourceTypes(ONLY_RESOURCE_TYPES)
          .build());
    }
    rpcService.getTopConsumers(requests,
        new AsyncCallback<List<GetTopConsumerResponse>>() {

      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(List<GetTopConsumerResponse> result) {
        view.setVolumeConsumption(result, expandedVolumes);
      }
    });
  }

  /**
   * Sends one metric request per name in the volume metric map, each qualified by every given
   * UUID; for example, four metric names and 20 volumes give four requests, each listing 20 UUIDs.
   * Null or empty input sends nothing.
   */
  private void requestAndSetVolumeMetrics(final List<String> volumeUuids) {
    if (volumeUuids == null || volumeUuids.isEmpty()) {
      return;
    }

    List<SystemMetricRequest> requests = new ArrayList<>();
    for (String metricName : MetricContants.VolumeMetric.METRICS_MAP.keySet()) {
      SystemMetricRequest.Builder requestBuilder = new SystemMetricRequest.Builder()
        .metricName(metricName)
        .qualifierKey("volume-uuid=")
        .addAllQualifierValue(volumeUuids);
      requests.add(requestBuilder.build());
    }

    rpcService.requestSystemMetrics(requests,
        new AsyncCallback<List<SystemMetricResponse>>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(List<SystemMetricResponse> result) {
            view.setVolumeMetrics(result);
          }
        });
  }

  /**
   * Tenant counterpart of requestAndSetVolumeMetrics, qualified by tenant id instead of volume
   * UUID.
   */
  private void requestAndSetTenantMetrics(final List<String> tenantIds) {
    if (tenantIds == null || tenantIds.isEmpty()) {
      return;
    }

    List<SystemMetricRequest> requests = new ArrayList<>();
    for (String metricName : MetricContants.TenantMetric.METRICS_MAP.keySet()) {
      SystemMetricRequest.Builder requestBuilder = new SystemMetricRequest.Builder()
        .metricName(metricName)
        .qualifierKey("tenant-uuid=")
        .addAllQualifierValue(tenantIds);
      requests.add(requestBuilder.build());
    }

    rpcService.requestSystemMetrics(requests,
        new AsyncCallback<List<SystemMetricResponse>>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(List<SystemMetricResponse> result) {
            view.setTenantMetrics(result);
          }
        });
  }

  /**
   * Requests the accounting of the given volumes and their snapshots.
   */
  private void requestVolumeAccounting(final Set<String> volumeUuids) {
    if (volumeUuids == null || volumeUuids.isEmpty()) {
      return;
    }
    // Two entities are built per volume, the volume and its snapshots, both identified by the
    // volume UUID; two volumes therefore give four entities.
    List<Entity> entities = new ArrayList<>();
    for (String volumeUuid : volumeUuids) {
      entities.add(new Entity.Builder().type(Entity.Type.VOLUME).identifier(volumeUuid).volumeId(volumeUuid).build());
      entities.add(new Entity.Builder().type(Entity.Type.VOLUME_SNAPSHOT).identifier(volumeUuid).volumeId(volumeUuid).build());
    }
    rpcService.getAccounting(entities,
        new AsyncCallback<List<EntityUsage>>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(List<EntityUsage> result) {
            // Grouping by identifier puts a volume's own usage and its snapshot usage together, so
            // the view receives one call per volume UUID present in the result.
            Multimap<String, EntityUsage> multimap =
                ArrayListMultimap.create();
            for (EntityUsage usage : result) {
              multimap.put(usage.getEntity().getIdentifier(), usage);
            }
            for (Map.Entry<String, Collection<EntityUsage>> entry :
                multimap.asMap().entrySet()) {
              String entityId = entry.getKey();
              Collection<EntityUsage> entityUsages = entry.getValue();
              view.setVolumeAccounting(entityId, entityUsages);
            }
          }
        });
  }


  /**
   * Loads snapshot lists one volume at a time; each callback removes the handled UUID from the
   * iterator and recurses while elements remain. A failed volume is skipped without updating its
   * panel, and a null list on success is passed to the view unsorted.
   */
  private void requestAndSetSnapshots(final Iterator<String> requestIterator) {
    /* Request snapshots sequentially, one volume at a time */
    if (requestIterator.hasNext()) {
      final String volumeUuid = requestIterator.next();
      rpcService.getSnapshotList(volumeUuid, new AsyncCallback<List<VolumeSnapshot>>() {
        @Override
        public void onFailure(Throwable caught) {
          rpcErrorHandler.handleRpcError(caught);
          requestIterator.remove();
          if (requestIterator.hasNext()) {
            // this will handle the remaining elements of the iterator
            requestAndSetSnapshots(requestIterator);
          }
        }

        @Override
        public void onSuccess(List<VolumeSnapshot> result) {
          if (result != null) {
            Collections.sort(result, SORT_BY_NEWEST_SNAPSHOT);
          }
          view.setSnapshotsForVolume(result, volumeUuid);
          requestIterator.remove();
          if (requestIterator.hasNext()) {
            requestAndSetSnapshots(requestIterator);
          }
        }
      });
    }
  }

  /**
   * Orders snapshots newest first by comparing the second timestamp with the first; timestamps 100
   * and 200 give 200 before 100.
   */
  private static final Comparator<VolumeSnapshot> SORT_BY_NEWEST_SNAPSHOT = new Comparator<VolumeSnapshot>() {
    @Override
    public int compare(VolumeSnapshot o1, VolumeSnapshot o2) {
      return Long.valueOf(o2.getTimestamp()).compareTo(o1.getTimestamp());
    }
  };

  /**
   * Requests the key store status, done on every data refresh of the volume list page.
   */
  private void requestEncryptionStatus() {
    // Skipped for users without access to the encryption feature; the status reaches the view
    // separately from the data chain.
    if (!userPrivileges.hasAccessToFeature(
        UiFeature.FEATURE_ENCRYPTION, AccessType.FULL, AccessType.READONLY)) {
      return;
    }
    rpcService.getEncryptStatus(
        new AsyncCallback<KeyStoreStatus>() {
      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(KeyStoreStatus result) {
        view.setKeyStoreStatus(result);
      }
    });
  }

  /**
   * Returns a new list holding the rows the filter accepts, in their original order, and leaves
   * the input list unchanged.
   */
  private List<UiVolume> filter(final List<UiVolume> data,
      VolumeFilter filter) {
    List<UiVolume> result = new ArrayList<>();
    for(UiVolume entry:data) {
      if(filter.test(entry)) {
        result.add(entry);
      }
    }
    return result;
  }

  /**
   * Sends the erase request as given; success shows a general message and forces a refresh.
   */
  private void eraseVolumeAssistant(final EraseVolumeRequest request) {
    rpcService.eraseVolume(request, new AsyncCallback<Void>() {

      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(Void result) {
        notificationPanel.showMessage(MESSAGES.eraseSuccess(),
            MessageType.STATUS);
        refresh(true);
      }
    });
  }

  /**
   * Creates a volume and, when the request carries policies, also creates an enabled policy rule
   * scoped to the new volume's UUID. The success message and refresh follow right after the volume
   * call returns and do not wait for the policy rule call, whose failure is only reported. A null
   * request sends nothing.
   */
  private void createVolume(final CreateVolumeRequest volumeToCreate) {
    if (volumeToCreate != null) {
      rpcService.createVolume(volumeToCreate, new AsyncCallback<String>() {

        @Override
        public void onFailure(Throwable caught) {
          rpcErrorHandler.handleRpcError(caught);
        }

        @Override
        public void onSuccess(final String volumeUuid) {
          if (volumeToCreate.getPolicies() != null) {
            PolicyRule.Builder policyBuilder = new PolicyRule.Builder();
            // Builds a tag for the rule name. It adds "encryption" when an encryption profile
            // other than NONE is set, and "redundancy" (joined with an underscore) when
            // replication or erasure-coding redundancy details exist. Example: both give
            // "encryption_redundancy", only redundancy gives "redundancy", and neither gives "".
            String encountedDesiredPolicies = "";
            if (volumeToCreate.getPolicies().getVolumeEncryptionPolicy() != null
                && volumeToCreate.getPolicies().getVolumeEncryptionPolicy().getProfile()
                != VolumeEncryptionPolicy.Profile.NONE) {
              encountedDesiredPolicies = "encryption";
            }
            encountedDesiredPolicies += (volumeToCreate.getPolicies().getReplicationRedundancyDetails() == null
                && volumeToCreate.getPolicies().getEcRedundancyDetails() == null) ? "" :
                encountedDesiredPolicies.isEmpty() ? "redundancy" : "_redundancy";
            // The creator is the logged-in user, and the description marks the rule as made from
            // the volume dialog.
            policyBuilder
                .name(PolicyUtils.convertToValidPolicyName(
                    MESSAGES.name(volumeToCreate.getVolumeName(), encountedDesiredPolicies)))
                .description(MESSAGES.policyDescription())
                .creator(userPrivileges.getLoggedInUser())
                .enabled(true)
                .scope(new PolicyScope.Builder().addVolume(
                    new VolumeScope.Builder().uuid(volumeUuid).build()).build())
                .policies(volumeToCreate.getPolicies());

            VolumeScope.Builder vScopeBuilder = new VolumeScope.Builder();
            vScopeBuilder.uuid(volumeUuid).build();

            rpcService.createPolicyRule(new CreatePolicyRuleRequest.Builder()
                .policyRule(policyBuilder.build())
                .build(), new AsyncCallback<Void>() {

              @Override
              public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
              }

              @Override
              public void onSuccess(Void result) {
              }
            });
          }
          notificationPanel.showMessage(MESSAGES.createVolume(),
              MessageType.STATUS);
          refresh(true);
        }
      });
    }
  }

  /**
   * Sends the mirror request; the returned UUID is not used, and success shows a message and
   * forces a refresh.
   */
  private void createMirroredVolume(final CreateMirroredVolumeRequest request) {
    if (request != null) {
      rpcService.createMirroredVolume(request, new AsyncCallback<String>() {
        @Override
        public void onFailure(Throwable caught) {
          rpcErrorHandler.handleRpcError(caught);
        }

        @Override
        public void onSuccess(String volumeUuid) {
          notificationPanel.showMessage(MESSAGES.createMirroredVolume(),
              MessageType.STATUS);
          refresh(true);
        }
      });
    }
  }

  /**
   * Works sequentially like eraseSnapshots: one disconnect per callback, each outcome recorded on
   * the progress, and recursion while the iterator has elements. A successful disconnect also
   * drops the UUID from the current state's expanded entries. After the last element, the changed
   * state is pushed with goTo before the final refresh, but only when that last call succeeded.
   */
  private void disconnectMirroredVolumes(final Iterator<String> requestIterator,
      final NotificationBar.ActionProgress currentProgress) {

    // request disconnects sequentially, one request at a time
    if (requestIterator.hasNext()) {
      notificationPanel.setProgress(currentProgress);
      final String volume = requestIterator.next();
      rpcService.disconnectMirroredVolume(volume, new AsyncCallback<Void>() {
        @Override
        public void onFailure(Throwable caught) {
          rpcErrorHandler.handleRpcError(caught);
          requestIterator.remove();
          currentProgress.addFailedTarget(volume);
          // this will handle the remaining elements of the iterator
          if (requestIterator.hasNext()) {
            disconnectMirroredVolumes(requestIterator, currentProgress);
          } else {
            // we are at the end so refresh the page
            notificationPanel.setProgress(currentProgress);
            refresh(true);
          }
        }

        @Override
        public void onSuccess(Void result) {
          notificationPanel.showMessage(MESSAGES.disconnectSuccess(volume), MessageType.STATUS);
          requestIterator.remove();
          currentProgress.addSuccessTarget(volume);
          // remove the disconnected volume from the expanded entries
          currentState.getExpandedEntries().remove(volume);
          // this will handle the remaining elements of the iterator
          if (requestIterator.hasNext()) {
            disconnectMirroredVolumes(requestIterator, currentProgress);
          } else {
            // we are at the end so refresh the page
            notificationPanel.setProgress(currentProgress);
            placeController.goTo(currentState);
            refresh(true);
          }
        }
      });
    }
  }

  /**
   * Names the updated volume in the message through the resolver; a null request sends nothing.
   */
  private void updateVolume(final UpdateVolumeRequest volumeToUpdate) {
    if (volumeToUpdate != null) {
      rpcService.updateVolume(volumeToUpdate, new AsyncCallback<Void>() {

        @Override
        public void onFailure(Throwable caught) {
          rpcErrorHandler.handleRpcError(caught);
        }

        @Override
        public void onSuccess(Void result) {
          notificationPanel.showMessage(MESSAGES.updatedVolume(volumeResolver.getVolumeName(volumeToUpdate.getVolumeUuid())),
              MessageType.STATUS);
          refresh(true);
        }
      });
    }
  }

  /**
   * After the task is created, reloads this page, fires a task state change for other pages, and
   * names the task type and returned id in the message.
   */
  private void processCreateTaskRequest(final CreateTaskRequest request) {
    rpcService.createTask(request, new AsyncCallback<String>() {

      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(final String taskId) {
        refresh(true);
        eventBus.fireEvent(
            new DataChangeEvent(DataChangeEvent.DataType.TASK_STATE, CALLER_ID));
        notificationPanel.showMessage(SharedMessages.MESSAGES.taskSubmitted(
            Tools.convertTaskTypeToName(request.getTaskType()), taskId), MessageType.STATUS);
      }
    });
  }

  /**
   * Creation goes through the tenant cache, and the message uses the name from the request.
   */
  private void requestCreateTenant(final CreateTenantRequest request) {
    tenantDataCache.createTenant(request, new AsyncCallback<Void>() {
      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(Void result) {
        notificationPanel.showMessage(MESSAGES.createdTenant(request.getTenant().getName()),
            MessageType.STATUS);
        refresh(true);
      }
    });
  }

  /**
   * The update goes through the tenant cache, and the message uses the name from the submitted
   * configuration.
   */
  private void requestTenantUpdate(final TenantConfig request) {
    tenantDataCache.updateTenantConfiguration(request, new AsyncCallback<Void>() {
      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(Void result) {
        notificationPanel.showMessage(MESSAGES.updatedTenant(request.getName()),
            MessageType.STATUS);
        refresh(true);
      }
    });
  }

  /**
   * Asks for one tenant by id and gives the dialog the first returned tenant, or null when the
   * response or its list is null or empty.
   */
  private void requestTenantForId(final String id) {
    rpcService.getTenants(
        new TenantDomainRequest.Builder()
            .requestType(TenantDomainRequest.RequestType.GET_TENANTS)
            .tenantIds(Lists.newArrayList(id))
            .build(),
        new AsyncCallback<GetTenantResponse>() {
          @Override
          public void onFailure(Throwable caught) {
            rpcErrorHandler.handleRpcError(caught);
          }

          @Override
          public void onSuccess(GetTenantResponse result) {
            // can be null
            view.setDialogsTenant((result != null && result.getTenants() != null &&
                !result.getTenants().isEmpty()) ? result.getTenants().get(0).getTenant() : null);
          }
        });
  }

  /**
   * With audit log access, asks for the latest audit event of each expanded volume in one call;
   * with no volume expanded, an empty request list is still sent.
   */
  private void requestAndSetLatestLogs() {

    if (!userPrivileges.hasAccessToFeature(
        UiFeature.LATEST_AUDIT_LOG, AccessType.FULL, AccessType.READONLY)) {
      return;
    }

    List<GetLatestEventRequest> requests = Lists.newArrayList();
    for (String volumeUuid : currentState.getExpandedEntries()) {
      requests.add(new GetLatestEventRequest.Builder()
          .subjectType(AuditEvent.SubjectType.VOLUME)
          .subjectId(volumeUuid)
          .build());
    }

    this.rpcService.getLatestAuditLog(requests, new AsyncCallback<List<AuditEvent>>() {
      @Override
      public void onFailure(Throwable caught) {
        rpcErrorHandler.handleRpcError(caught);
      }

      @Override
      public void onSuccess(List<AuditEvent> result) {
        view.setLatestLogs(result);
      }
    });
  }

  /**
   * Returns a comparator for the given sort key and direction. The volume-level keys (usage, used,
   * name) return 0 when either row is a placeholder, which leaves placeholders to the tenant
   * comparator added before them. The tenant-level keys compare every row by its tenant. Any other
   * key throws IllegalStateException.
   */
  private static Comparator<UiVolume> getComparator(final SortingCriteria sortingCriteria,
      final QuotaDataCache quotaDataCache, final Map<String, TenantDescriptor> tenantMap) {
    if (sortingCriteria.getSortKey()
        .equals(VolumeListState.SORTBY_USAGE.getSortKey())) {
      return new Comparator<UiVolume>() {
        @Override
        public int compare(UiVolume o1, UiVolume o2) {
          if(o1.isPlaceholder() || o2.isPlaceholder()) {
            return 0;
          }
          // Usage is the maximum quota usage over the volume's quotas; a volume without a quota
          // counts as 0.
          MaxQuotaUsage quotaUsage1 = VolumeUtils.getMaxQuotaUsage(
              quotaDataCache.getQuotaForVolume(o1.getVolume().getUuid(), o1.getVolume().getTenantId()));
          Double val1 = quotaUsage1 == null? 0 : quotaUsage1.getMaxQuotaUsage();
          MaxQuotaUsage quotaUsage2 = VolumeUtils.getMaxQuotaUsage(
              quotaDataCache.getQuotaForVolume(o2.getVolume().getUuid(), o2.getVolume().getTenantId()));
          Double val2 = quotaUsage2 == null? 0 : quotaUsage2.getMaxQuotaUsage();
          if (sortingCriteria.isAscending()) {
            return val1.compareTo(val2);
          } else {
            return val2.compareTo(val1);
          }
        }
      };
    } else if (sortingCriteria.getSortKey()
        .equals(VolumeListState.SORTBY_USED.getSortKey())) {
      return new Comparator<UiVolume>() {
        @Override
        public int compare(UiVolume o1, UiVolume o2) {
          if(o1.isPlaceholder() || o2.isPlaceholder()) {
            return 0;
          }
          if (sortingCriteria.isAscending()) {
            return Long.valueOf(o1.getVolume().getUsedLogicalSpaceInBytes())
                .compareTo(o2.getVolume().getUsedLogicalSpaceInBytes());
          } else {
            return Long.valueOf(o2.getVolume().getUsedLogicalSpaceInBytes())
                .compareTo(o1.getVolume().getUsedLogicalSpaceInBytes());
          }
        }
      };
    } else if (sortingCriteria.getSortKey()
        .equals(VolumeListState.SORTBY_NAME.getSortKey())) {
      return new Comparator<UiVolume>() {
        @Override
        public int compare(UiVolume v1, UiVolume v2) {
          if(v1.isPlaceholder() || v2.isPlaceholder()) {
            return 0;
          }
          // Multiplying by 1 or -1 reverses the alphanumeric comparison for descending order.
          return (sortingCriteria.isAscending() ? 1 : -1) *
              StringUtil.compareAlphanumeric(v1.getVolume().getVolumeName(),
                  v2.getVolume().getVolumeName());
        }
      };
    } else if(sortingCriteria.getSortKey()
        .equals(VolumeListState.SORTBY_TENANT_USAGE.getSortKey())) {
      // Rows compare by their tenant's maximum quota usage, and a tenant without a quota counts as
      // 0; all rows of one tenant therefore compare equal.
      return new Comparator<UiVolume>() {
        @Override
        public int compare(UiVolume o1, UiVolume o2) {
          MaxQuotaUsage quotaUsage1 = VolumeUtils.getMaxQuotaUsage(
              quotaDataCache.getQuotaForTenant(o1.getTenantId()));
          Double val1 = quotaUsage1 == null? 0 : quotaUsage1.getMaxQuotaUsage();
          MaxQuotaUsage quotaUsage2 = VolumeUtils.getMaxQuotaUsage(
              quotaDataCache.getQuotaForTenant(o2.getTenantId()));
          Double val2 = quotaUsage2 == null? 0 : quotaUsage2.getMaxQuotaUsage();
          if (sortingCriteria.isAscending()) {
            return val1.compareTo(val2);
          } else {
            return val2.compareTo(val1);
          }
        }
      };
    } else if(sortingCriteria.getSortKey()
        .equals(VolumeListState.SORTBY_TENANT_USED.getSortKey())) {
      return new Comparator<UiVolume>() {
        @Override
        public int compare(UiVolume o1, UiVolume o2) {
          // Tenant usage is the first logical disk space entry in the tenant's accounting; a
          // tenant missing from the map, or one without such an entry, counts as 0.
          TenantDescriptor t1 = tenantMap.get(o1.getTenantId());
          TenantDescriptor t2 = tenantMap.get(o2.getTenantId());
          List<AccountingResource> t1Accounting = t1 == null? null : t1.getTenantUsage();
          List<AccountingResource> t2Accounting = t2 == null? null : t2.getTenantUsage();
          Long u1 = 0l;
          Long u2 = 0l;
          if(t1Accounting != null) {
            for(AccountingResource resource:t1Accounting) {
              if (resource.getType() == AccountingResource.Type.LOGICAL_DISK_SPACE) {
                u1 = resource.getValue();
                break;
              }
            }
          }
          if(t2Accounting != null) {
            for(AccountingResource resource:t2Accounting) {
              if (resource.getType() == AccountingResource.Type.LOGICAL_DISK_SPACE) {
                u2 = resource.getValue();
                break;
              }
            }
          }
          if (sortingCriteria.isAscending()) {
            return u1.compareTo(u2);
          } else {
            return u2.compareTo(u1);
          }
        }
      };
    } else if(sortingCriteria.getSortKey()
        .equals(VolumeListState.SORTBY_TENANT_NAME.getSortKey())) {
      return new Comparator<UiVolume>() {
        @Override
        public int compare(UiVolume o1, UiVolume o2) {
          // A tenant missing from the map makes the lookup throw, which is caught and leaves the
          // empty name, so such rows sort first when ascending and last when descending.
          String n1 = "";
          String n2 = "";
          try {
            n1 = tenantMap.get(o1.getTenantId()).getTenant().getName();
          } catch (Exception e) {
          }
          try {
            n2 = tenantMap.get(o2.getTenantId()).getTenant().getName();
          } catch (Exception e) {
          }
          if (sortingCriteria.isAscending()) {
            return n1.compareToIgnoreCase(n2);
          } else {
            return n2.compareToIgnoreCase(n1);
          }
        }
      };
    }

    throw new IllegalStateException("Unknown sort key");
  }

}
