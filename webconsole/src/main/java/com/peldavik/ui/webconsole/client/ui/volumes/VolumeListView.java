/*
 * Contract between the volume list page and the code that drives it. User actions flow out through
 * the add methods. Each registers an Observer for one kind of payload and returns a
 * HandlerRegistration whose removeHandler detaches it. Data flows in through the set methods,
 * which fill the list, the tenant and volume details, the metrics and the dialogs. The reset,
 * clear and loading methods change view state without passing data.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.FilterAction;
import com.peldavik.ui.webconsole.client.utils.EnumKeyAndValue;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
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
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * View of the volume list page: volumes grouped by tenant, their details, and the menus and
 * dialogs of the volume and tenant actions.
 */
public interface VolumeListView {

    /**
     * Binding annotation for the view as a widget in the GIN module.
     */
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface VolumeListWidget {}

    /**
     * Observers get true while refreshes are to be held (e.g. a menu is open), then false.
     */
    HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer);

    /**
     * This and each add method below registers one observer for one kind of action and payload.
     */
    HandlerRegistration addExpandVolumeDetailsObserver(Observer<String> observer);

    HandlerRegistration addRequestTenantObserver(Observer<String> observer);

    /**
     * Observers get a SortingCriteria; setSorting sets the shown sorting from the other direction.
     */
    HandlerRegistration addSortByObserver(Observer<SortingCriteria> observer);

    /**
     * Observers get a FilterAction, while setFilter takes plain text.
     */
    HandlerRegistration addFilterObserver(Observer<FilterAction> observer);

    HandlerRegistration addRefreshObserver(Observer<Boolean> observer);

    HandlerRegistration addEraseVolumeObserver(Observer<EraseVolumeRequest> observer);

    HandlerRegistration addCreateVolumeObserver(Observer<CreateVolumeRequest> observer);

    HandlerRegistration addCreateMirroredVolumeObserver(Observer<CreateMirroredVolumeRequest> observer);

    /**
     * The payload is a list of strings rather than a request object.
     */
    HandlerRegistration addDisconnectMirroredVolumeObserver(Observer<List<String>> observer);

    HandlerRegistration addUpdateVolumeObserver(Observer<UpdateVolumeRequest> observer);

    HandlerRegistration addCreateTaskObserver(Observer<CreateTaskRequest> observer);

    /**
     * The payload is a list of strings; unlike addCollapseAllObserver, no null case is stated.
     */
    HandlerRegistration addExpandGroupObserver(Observer<List<String>> observer);

    /**
     * Observers get the groups left in a non-default state, or null when only volumes collapse.
     */
    HandlerRegistration addCollapseAllObserver(Observer<List<String>> observer);

    HandlerRegistration addCreateTenantObserver(Observer<CreateTenantRequest> observer);

    HandlerRegistration addUpdateTenantObserver(Observer<TenantConfig> observer);

    HandlerRegistration addDeleteTenantObserver(Observer<List<String>> observer);

    HandlerRegistration addUnpublishVolumeObserver(Observer<BucketRequest> observer);

    HandlerRegistration addShowGroupDetailsObserver(Observer<String> observer);

    HandlerRegistration addCreateSnapshotObserver(Observer<CreateSnapshotRequest> observer);

    HandlerRegistration addRequestDeleteSnapshotDialogObserver(Observer<String> observer);

    /**
     * Several EraseSnapshotRequest values arrive in one notification.
     */
    HandlerRegistration addEraseSnapshotObserver(Observer<List<EraseSnapshotRequest>> observer);

    HandlerRegistration addRequestRemoteVolumeNamesObserver(Observer<List<String>> observer);

    HandlerRegistration addRequestLabelsObserver(Observer<GetLabelsRequest> observer);

    HandlerRegistration addRequestLabelsFromPoliciesObserver(Observer<Label.EntityType> observer);

    HandlerRegistration addSetLabelObserver(Observer<SetLabelsRequest> observer);

    HandlerRegistration addCancelErasureObserver(Observer<List<String>> observer);

    HandlerRegistration addSaveOrUpdateQuotaObserver(Observer<Quota> observer);

    HandlerRegistration addKeyStoreActionObserver(Observer<KeyStoreActionRequest> observer);

    /**
     * Named without the Observer suffix but registers the same way; the payload is an
     * AnalyzeVolumeRequest.
     */
    HandlerRegistration addRequestAnalyzeQuery(Observer<AnalyzeVolumeRequest> observer);

    /**
     * Registers the same way as the observer methods, with a String payload.
     */
    HandlerRegistration addRequestQueryProgress(Observer<String> observer);

    /**
     * Registers the same way as the observer methods, with a String payload.
     */
    HandlerRegistration addCancelQuery(Observer<String> observer);

    /**
     * Observers get a GoToTargetObserver.Target.
     */
    HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer);

    void resetScroll();

    void resetSelection();

    void clearAll();

    void reset();

    /**
     * The boolean decides whether the loading indicator is shown.
     */
    void showLoadingIndicator(boolean loading);

    void setFilter(String filter);

    void setSorting(SortingCriteria sort);

    /**
     * Reads the label names of the shown volumes and tenants again.
     */
    void refreshLabels();

    /**
     * @param volumes filtered and sorted rows; placeholders stand for tenants without volumes
     * @param expandedGroups lines shown by tenant id, for the tenants not in their default state
     */
    void setData(List<UiVolume> volumes, Map<String, TenantDescriptor> tenantsById,
            Map<String, Integer> expandedGroups);

    /**
     * (null, null) closes every tenant's details, (id, null) those of the tenant.
     */
    void setTenantDetails(@Nullable String tenantId, @Nullable TenantDescriptor tenant);

    /**
     * Tenant ids come as an Iterable here, while setVolumeConsumption takes its volume uuids as a
     * Set.
     */
    void setTenantConsumption(List<GetTopConsumerResponse> consumption, Iterable<String> tenantIds);

    void setDetailsList(List<VolumeDescriptorDetails> details);

    /**
     * clients may be null; the volume uuid comes last.
     */
    void setVolumeMountPoints(@Nullable List<Client> clients, String volumeUuid);

    void setTaskMonitor(String volumeUuid, TaskInfo task);

    void setAnalyzeVolumeInfo(String volumeUuid, @Nullable AnalyzeVolumeInfo info);

    /**
     * The argument order differs from setTaskMonitor: the address comes first and the volume uuid
     * second.
     */
    void setDirectoryServiceAddress(String address, String volumeUuid);

    /**
     * Volume uuids come as a Set.
     */
    void setVolumeConsumption(List<GetTopConsumerResponse> consumption, Set<String> volumeUuids);

    void setVolumeMetrics(List<SystemMetricResponse> metrics);

    void setTenantMetrics(List<SystemMetricResponse> metrics);

    /**
     * Several EntityUsage values may arrive for one volume.
     */
    void setVolumeAccounting(String volumeUuid, Collection<EntityUsage> usages);

    /**
     * snapshots may be null; the volume uuid comes last.
     */
    void setSnapshotsForVolume(@Nullable List<VolumeSnapshot> snapshots, String volumeUuid);

    void setKeyStoreStatus(KeyStoreStatus status);

    void setLatestLogs(List<AuditEvent> events);

    /**
     * Opens the dialog to delete snapshots of a volume.
     */
    void setDeleteSnapshotDialog(List<VolumeSnapshot> snapshots);

    /**
     * @param remoteVolumes null when the remote cluster could not be reached
     */
    void setDialogsRemoteVolumes(@Nullable List<VolumeMappingInfo> remoteVolumes);

    /**
     * tenant may be null.
     */
    void setDialogsTenant(@Nullable TenantConfig tenant);

    /**
     * labels may be null for the given entity type.
     */
    void setLabelsDialogBox(Label.EntityType entityType, @Nullable List<Label> labels);

    /**
     * Pairs one Label.EntityType with a set of label strings.
     */
    void setLabelsFromPolicies(EnumKeyAndValue<Label.EntityType, Set<String>> labels);

    /**
     * @param progress null right after the query was started
     */
    void setQueryProgress(String queryId, @Nullable GetQueryProgress progress);
}
