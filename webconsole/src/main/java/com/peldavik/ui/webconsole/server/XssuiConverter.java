/*
 * Converts the cluster's management protobuf messages into the webconsole's shared objects and
 * back, with static, stateless methods: the convertToWebconsole overloads and a few named variants
 * read messages, and the convertToMgmt overloads build messages from objects the console sends
 * back. On the way in, most optional message fields that are unset become null. On the way out,
 * null fields are left unset, so "not given" stays distinct from a protobuf default. Enums cross
 * by constant name through convertEnum, and opaque Java objects such as copy-file settings,
 * policies and policy presets travel as Java-serialized bytes through serialize and deserialize.
 * Several conversions reuse others, for example tenants with accounting, clients built from
 * service descriptions, and the S3 proxy's LDAP mapping routed through the LDAP conversions.
 */
package com.peldavik.ui.webconsole.server;

import com.google.protobuf.ByteString;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.shared.ErrorDetails;
import com.peldavik.ui.webconsole.shared.FailureDomain;
import com.peldavik.ui.webconsole.shared.FailureDomainInfo;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Consumer;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;
import com.peldavik.ui.webconsole.shared.configs.GroupsToAttributesMapping;
import com.peldavik.ui.webconsole.shared.configs.KeystoneConfig;
import com.peldavik.ui.webconsole.shared.configs.LdapAttributesMapping;
import com.peldavik.ui.webconsole.shared.configs.LdapGroupSearch;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkPair;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.QosSettings;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;
import com.peldavik.ui.webconsole.shared.configs.oidc.OidcProvider;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.healthmanager.AutomaticReleaseRolloutPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.CatchupPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.CleanupPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.EnforcePlacementPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.EraseSnapshotPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.HandleDefectiveDevicesPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;
import com.peldavik.ui.webconsole.shared.healthmanager.RebalanceDataPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.RebalanceMetadataPolicy;
import com.peldavik.ui.webconsole.shared.healthmanager.RecodePolicy;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.login.UserRole;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.policies.Policies;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyScope;
import com.peldavik.ui.webconsole.shared.policies.TenantScope;
import com.peldavik.ui.webconsole.shared.policies.VolumeScope;
import com.peldavik.ui.webconsole.shared.queries.GetQueryProgress;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;
import com.peldavik.ui.webconsole.shared.services.NetworkEndpoint;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;
import com.peldavik.ui.webconsole.shared.tasks.Progress;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.CopyFileSettings;
import com.peldavik.ui.webconsole.shared.volumes.AsyncReplicationSource;
import com.peldavik.ui.webconsole.shared.volumes.DynamicVolumeInfo;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts between the cluster's management API messages and the webconsole's shared objects.
 */
public class XssuiConverter {

    /**
     * Holds only static methods; the private constructor keeps the class from being instantiated.
     */
    private XssuiConverter() {
    }

    /**
     * A field the provider message does not set becomes empty.
     */
    public static OidcProvider convertToWebconsole(
            MGMTAPI.SystemConfiguration.OpenIdConnectConfig.Provider provider) {
        // Copies the issuer and the four endpoint URIs one to one into the shared provider; the
        // builder receives no other fields of the message.
        return new OidcProvider.Builder()
                .issuer(provider.getIssuer())
                .authorizationEndpoint(provider.getAuthorizationEndpoint())
                .tokenEndpoint(provider.getTokenEndpoint())
                .userinfoEndpoint(provider.getUserinfoEndpoint())
                .jwksUri(provider.getJwksUri())
                .build();
    }

    /**
     * Converts between an enum and its mirror of the same constant names; null stays null.
     */
    public static <E extends Enum<E>> E convertEnum(Enum<?> value, Class<E> type) {
        // Matches by name(), not by ordinal, so the two enum types may number their constants
        // differently. A name that the target type lacks makes Enum.valueOf throw
        // IllegalArgumentException. Example: a source constant ONLINE maps to the target's ONLINE
        // only if the target declares a constant with exactly that name.
        return value == null ? null : Enum.valueOf(type, value.name());
    }

    /**
     * Lets the protobuf addAll calls and the loops accept lists that the shared objects may leave
     * null.
     */
    public static <T> List<T> nullToEmpty(List<T> list) {
        // The empty list returned for null is immutable, so callers may only iterate it and never
        // add to it.
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Repeated fields are copied into new ArrayLists, so the shared object holds a mutable list of
     * its own rather than the message's read-only list. In this method only the configuration name
     * and the async replication source keep the unset/null distinction; every other unset field
     * arrives as its protobuf default, such as empty text, 0 or false.
     */
    public static VolumeDescriptor convertToWebconsole(MGMTAPI.Volume volume) {
        return new VolumeDescriptor.Builder()
                .uuid(volume.getUuid())
                .volumeName(volume.getName())
                .tenantId(volume.getTenantId())
                .configurationName(volume.hasConfigurationName() ? volume.getConfigurationName()
                        : null)
                .ownerUid(volume.getOwnerUid())
                .groupGid(volume.getGroupGid())
                .isScheduledForDeletion(volume.getScheduledForDeletion())
                .bucketNames(new ArrayList<>(volume.getBucketNameList()))
                .fileCount(volume.getFileCount())
                .fileWithErrorCount(volume.getFileWithErrorCount())
                .usedLogicalSpaceInBytes(volume.getUsedLogicalBytes())
                .asyncReplicationSource(!volume.hasAsyncReplicationSource() ? null
                        : new AsyncReplicationSource.Builder()
                                .remoteVolumeUuid(volume.getAsyncReplicationSource()
                                        .getRemoteVolumeUuid())
                                .remoteRegistryTarget(new ArrayList<>(
                                        volume.getAsyncReplicationSource()
                                                .getRemoteRegistryTargetList()))
                                .build())
                .build();
    }

    /**
     * @param quotaDiskSpaceBytes the volume's logical space limit, 0 if none
     * @param lastSuccessfulScrubMs when the latest finished scrub of the volume was submitted, 0
     *        if none
     */
    public static VolumeDescriptorDetails convertToDetails(MGMTAPI.Volume volume,
            long quotaDiskSpaceBytes, long lastSuccessfulScrubMs) {
        // Device ids are numbers in the message but text in the shared object; String.valueOf
        // turns 17L into "17", keeping message order.
        List<String> devices = new ArrayList<>();
        for (Long deviceId : volume.getDeviceIdList()) {
            devices.add(String.valueOf(deviceId));
        }
        // quotaDiskSpaceBytes and lastSuccessfulScrubMs come from the caller rather than the
        // message and are stored as given, 0 meaning none. The dynamic part carries the counts and
        // space figures, with used disk space taken from the physical byte count and the device
        // spread from the ids converted above.
        return new VolumeDescriptorDetails.Builder()
                .volumeUuid(volume.getUuid())
                .volumeName(volume.getName())
                .tenantId(volume.getTenantId())
                .ownerId(volume.getOwnerUid())
                .configurationName(volume.hasConfigurationName() ? volume.getConfigurationName()
                        : null)
                .bucketNames(new ArrayList<>(volume.getBucketNameList()))
                .fileWithErrorCount(volume.getFileWithErrorCount())
                .quotaDiskSpaceBytes(quotaDiskSpaceBytes)
                .lastSuccessfulScrubMs(lastSuccessfulScrubMs)
                .dynamicVolumeInfo(new DynamicVolumeInfo.Builder()
                        .fileCount(volume.getFileCount())
                        .directoryCount(volume.getDirectoryCount())
                        .usedDiskSpaceBytes(volume.getUsedPhysicalBytes())
                        .usedLogicalSpaceInBytes(volume.getUsedLogicalBytes())
                        .usedAllocatedSpaceInBytes(volume.getUsedLogicalBytes())
                        .deviceSpread(devices)
                        .build())
                // the volume message names no replica devices
                .addReplicaDeviceUuid(new ArrayList<>())
                .build();
    }

    /**
     * Id and name pass through as they are; the network restrictions are copied into a mutable
     * list.
     */
    public static TenantConfig convertToWebconsole(MGMTAPI.Tenant tenant) {
        return new TenantConfig.Builder()
                .tenantId(tenant.getTenantId())
                .name(tenant.getName())
                .restrictToNetworks(new ArrayList<>(tenant.getRestrictToNetworkList()))
                .build();
    }

    /**
     * A tenant without a name is sent with its id as the name, so the message always carries a
     * name. The tenant id must not be null, because protobuf setters reject null; a null list of
     * restricted networks is treated as empty.
     */
    public static MGMTAPI.Tenant convertToMgmt(TenantConfig tenant) {
        return MGMTAPI.Tenant.newBuilder()
                .setTenantId(tenant.getTenantId())
                .setName(tenant.getName() == null ? tenant.getTenantId() : tenant.getName())
                .addAllRestrictToNetwork(nullToEmpty(tenant.getRestrictToNetworks()))
                .build();
    }

    /**
     * The tenant with the accounting of its volumes.
     */
    public static TenantDescriptor convertToWebconsole(MGMTAPI.Tenant tenant,
            List<MGMTAPI.Volume> volumes) {
        // Keeps only the volumes whose tenant id equals this tenant's exactly, so the caller may
        // pass every volume of the cluster. A tenant with no matching volumes gets an empty
        // accounting list.
        List<MGMTAPI.Volume> own = new ArrayList<>();
        for (MGMTAPI.Volume volume : volumes) {
            if (volume.getTenantId().equals(tenant.getTenantId())) {
                own.add(volume);
            }
        }
        // The descriptor is filled by setters: the plain tenant conversion for the tenant itself,
        // and convertToAccounting over the filtered volumes for its usage.
        TenantDescriptor descriptor = new TenantDescriptor();
        descriptor.setTenant(convertToWebconsole(tenant));
        descriptor.setTenantUsage(convertToAccounting(own));
        return descriptor;
    }

    /** The allocated and the physical space of each MGMTAPI.Device.HardwareType, in its order. */
    private static final AccountingResource.Type[][] DEVICE_CLASS_SPACE = {
            {AccountingResource.Type.HDD_ALLOCATED_DISK_SPACE,
                    AccountingResource.Type.HDD_PHYSICAL_DISK_SPACE},
            {AccountingResource.Type.SSD_ALLOCATED_DISK_SPACE,
                    AccountingResource.Type.SSD_PHYSICAL_DISK_SPACE},
            {AccountingResource.Type.NVME_ALLOCATED_DISK_SPACE,
                    AccountingResource.Type.NVME_PHYSICAL_DISK_SPACE}};

    /**
     * The space, the counts and the space by device class of the volumes together.
     */
    public static List<AccountingResource> convertToAccounting(List<MGMTAPI.Volume> volumes) {
        // A LinkedHashMap keeps the order in which each type is first merged, so the result lists
        // the five totals first and then the device-class types in the order they first appear. An
        // empty volume list gives an empty result.
        Map<AccountingResource.Type, Long> sums = new LinkedHashMap<>();
        for (MGMTAPI.Volume volume : volumes) {
            // merge starts an entry with the first volume's value and adds every later value with
            // Long::sum. Example: two volumes using 100 and 250 logical bytes give
            // LOGICAL_DISK_SPACE 350.
            sums.merge(AccountingResource.Type.LOGICAL_DISK_SPACE, volume.getUsedLogicalBytes(),
                    Long::sum);
            sums.merge(AccountingResource.Type.PHYSICAL_DISK_SPACE, volume.getUsedPhysicalBytes(),
                    Long::sum);
            sums.merge(AccountingResource.Type.FILE_COUNT, volume.getFileCount(), Long::sum);
            sums.merge(AccountingResource.Type.DIRECTORY_COUNT, volume.getDirectoryCount(),
                    Long::sum);
            sums.merge(AccountingResource.Type.FILE_WITH_ERROR_COUNT,
                    volume.getFileWithErrorCount(), Long::sum);
            // Each device-class usage adds its allocated bytes to the first type of its table row
            // and its physical bytes to the second, summed across all volumes.
            for (MGMTAPI.DeviceClassUsage usage : volume.getDeviceClassUsageList()) {
                // The row is chosen by the hardware type's protobuf number, so number 0 selects
                // the row of HDD types, 1 the SSD row and 2 the NVMe row; a number beyond the
                // table's three rows raises ArrayIndexOutOfBoundsException.
                AccountingResource.Type[] space =
                        DEVICE_CLASS_SPACE[usage.getHardwareType().getNumber()];
                sums.merge(space[0], usage.getAllocatedBytes(), Long::sum);
                sums.merge(space[1], usage.getPhysicalBytes(), Long::sum);
            }
        }
        // Each summed type becomes one AccountingResource, in map order.
        List<AccountingResource> result = new ArrayList<>();
        sums.forEach((type, value) -> result.add(new AccountingResource.Builder().type(type)
                .value(value).build()));
        return result;
    }

    /**
     * Copies the snapshot's fields one to one; the timestamp stays in milliseconds.
     */
    public static VolumeSnapshot convertToWebconsole(MGMTAPI.VolumeSnapshot snapshot) {
        return new VolumeSnapshot.Builder()
                .volumeUuid(snapshot.getVolumeUuid())
                .name(snapshot.getName())
                .comment(snapshot.getComment())
                .pinned(snapshot.getPinned())
                .timestamp(snapshot.getTimestampMs())
                .build();
    }

    /**
     * Builds the task view from the message plus the child task ids that the caller gathered and
     * passes in; they are stored as given. Throws IOException when the serialized copy-file
     * settings cannot be read.
     */
    public static TaskInfo convertToWebconsole(MGMTAPI.TaskInfo task, List<String> subTaskIds)
            throws IOException {
        TaskInfo info = new TaskInfo();
        // Copy-file settings travel as Java-serialized bytes: empty bytes give null, and a stream
        // holding an object of another class fails with ClassCastException at this cast.
        info.setCopyFileSettings((CopyFileSettings) deserialize(task.getCopyFileSettings()));
        info.setTaskId(task.getTaskId());
        // A task without a parent gets a null super task id rather than the empty protobuf
        // default.
        info.setSuperTaskId(task.hasParentTaskId() ? task.getParentTaskId() : null);
        info.setSubTaskIdList(subTaskIds);
        // Type, state and priority map by constant name; a name missing from the matching TaskInfo
        // enum throws IllegalArgumentException.
        info.setTaskType(convertEnum(task.getTaskType(), TaskInfo.TaskType.class));
        info.setTaskState(convertEnum(task.getTaskState(), TaskInfo.TaskState.class));
        info.setTaskPriority(convertEnum(task.getPriority(), TaskInfo.TaskPriority.class));
        info.setSubmissionTimestampMs(task.getSubmissionTimestampMs());
        info.setBeginTimestampMs(task.getBeginTimestampMs());
        // Progress stays null when the message has none, so a task without progress can be told
        // apart from one at fraction 0.
        info.setProgress(task.hasProgress() ? new Progress.Builder()
                .fractionDone(task.getProgress().getFractionDone())
                .areAllSubjectOperationsOk(task.getProgress().getAreAllSubjectOperationsOk())
                .build() : null);
        info.setComment(task.hasComment() ? task.getComment() : null);
        // A task with an owner counts as user-submitted; without one it is attributed to the
        // health manager.
        info.setOwnerType(task.hasOwner() ? TaskInfo.OwnerType.USER
                : TaskInfo.OwnerType.HEALTH_MANAGER);
        // The scope holds at most two lists, volumes before devices, each added only when the
        // message restricts the task to at least one such subject; an unrestricted task gets an
        // empty scope list, not null.
        List<SubjectList> scope = new ArrayList<>();
        if (task.getRestrictToVolumeUuidCount() > 0) {
            scope.add(new SubjectList.Builder().type(SubjectList.Type.VOLUME)
                    .subjectIds(new ArrayList<>(task.getRestrictToVolumeUuidList())).build());
        }
        if (task.getRestrictToDeviceIdCount() > 0) {
            List<String> devices = new ArrayList<>();
            // Device ids become text, as in the volume details, keeping message order.
            for (Long deviceId : task.getRestrictToDeviceIdList()) {
                devices.add(String.valueOf(deviceId));
            }
            scope.add(new SubjectList.Builder().type(SubjectList.Type.DEVICE).subjectIds(devices)
                    .build());
        }
        info.setScope(scope);
        // Every error entry keeps its description and a mutable copy of its items; a task without
        // errors gets an empty list.
        List<ErrorDetails> errors = new ArrayList<>();
        for (MGMTAPI.TaskInfo.ErrorDetails error : task.getErrorDetailsList()) {
            errors.add(new ErrorDetails.Builder().description(error.getDescription())
                    .items(new ArrayList<>(error.getItemList())).build());
        }
        info.setErrorDetails(errors);
        return info;
    }

    /**
     * Collects the failure domains and network endpoints first, then builds the descriptor. Every
     * service converted here is marked as registered, and the status server is converted only when
     * the message carries one, otherwise left null.
     */
    public static ServiceDescriptor convertToWebconsole(MGMTAPI.ServiceDescription service) {
        List<FailureDomainInfo> domains = new ArrayList<>();
        // Each failure domain keeps its name, and its type maps by constant name onto
        // FailureDomain.FailureDomainType.
        for (MGMTAPI.FailureDomainInfo domain : service.getFailureDomainInfoList()) {
            domains.add(new FailureDomainInfo.Builder().name(domain.getName())
                    .domainType(convertEnum(domain.getDomainType(),
                            FailureDomain.FailureDomainType.class))
                    .build());
        }
        List<NetworkEndpoint> addresses = new ArrayList<>();
        // Endpoints are converted by the private overload below, which the compiler picks by the
        // nested NetworkEndpoint parameter type.
        for (MGMTAPI.ServiceDescription.NetworkEndpoint address : service.getNetworkAddressList()) {
            addresses.add(convertToWebconsole(address));
        }
        return new ServiceDescriptor.Builder()
                .serviceUuid(service.getUuid())
                .serviceName(service.getServiceName())
                .serviceType(convertEnum(service.getServiceType(),
                        ServiceDescriptor.ServiceType.class))
                .networkAddresses(addresses)
                .lastSeenTimestampMs(service.getLastSeenTimestampMs())
                .statusServer(service.hasStatusServer()
                        ? convertToWebconsole(service.getStatusServer()) : null)
                .statusServerToken(service.getStatusServerToken())
                .failureDomainInfos(domains)
                .isRegistered(true)
                // the stand-in's services run while they have a status server
                .isAvailable(service.hasStatusServer())
                .build();
    }

    /**
     * Only the IP address and the port are copied.
     */
    private static NetworkEndpoint convertToWebconsole(
            MGMTAPI.ServiceDescription.NetworkEndpoint endpoint) {
        return new NetworkEndpoint.Builder().ipAddress(endpoint.getIpAddress())
                .port(endpoint.getPort()).build();
    }

    /**
     * A client is a service description seen from its mount side: the service name serves as host
     * name, the mounted volume uuids are copied, and the same message is also converted as a full
     * ServiceDescriptor.
     */
    public static Client convertToClient(MGMTAPI.ServiceDescription client) {
        return new Client.Builder()
                .clientUuid(client.getUuid())
                .hostname(client.getServiceName())
                .mountPoint(client.getMountPoint())
                .mountUser(client.getMountUser())
                .mountedVolumeUuidList(new ArrayList<>(client.getMountedVolumeUuidList()))
                .service(convertToWebconsole(client))
                .build();
    }

    /**
     * The host name comes from the caller. available is true only for status ONLINE, and empty
     * only when used bytes are exactly 0; every device converted here is marked MOUNTED.
     */
    public static DeviceDescriptor convertToWebconsole(MGMTAPI.Device device, String hostname) {
        return new DeviceDescriptor.Builder()
                .deviceId(String.valueOf(device.getDeviceId()))
                .hostname(hostname)
                .status(convertEnum(device.getStatus(), DeviceDescriptor.DeviceStatus.class))
                .deviceType(convertEnum(device.getHardwareType(),
                        DeviceDescriptor.DeviceHardwareType.class))
                .deviceTagList(new ArrayList<>(device.getTagList()))
                .totalSpaceInBytes(device.getTotalBytes())
                .usedSpaceInBytes(device.getUsedBytes())
                .empty(device.getUsedBytes() == 0)
                .available(device.getStatus() == MGMTAPI.Device.Status.ONLINE)
                .mountState(DeviceDescriptor.MountState.MOUNTED)
                .deviceModel(device.getModel())
                .deviceSerialNumber(device.getSerialNumber())
                .build();
    }

    /**
     * A label without a value gets null rather than empty text; namespace and entity type map by
     * constant name.
     */
    public static Label convertToWebconsole(MGMTAPI.Label label) {
        return new Label.Builder()
                .namespace(convertEnum(label.getNamespace(), Label.Namespace.class))
                .name(label.getName())
                .value(label.hasValue() ? label.getValue() : null)
                .entityType(convertEnum(label.getEntityType(), Label.EntityType.class))
                .entityId(label.getEntityId())
                .build();
    }

    /**
     * Starts from the name, then sets namespace and value only when they are present.
     */
    public static MGMTAPI.Label convertToMgmt(Label label) {
        MGMTAPI.Label.Builder result = MGMTAPI.Label.newBuilder().setName(label.getName());
        // A null namespace leaves the protobuf field unset rather than passing null to the setter,
        // which would reject it.
        if (label.getNamespace() != null) {
            result.setNamespace(convertEnum(label.getNamespace(), MGMTAPI.Label.Namespace.class));
        }
        if (label.getValue() != null) {
            result.setValue(label.getValue());
        }
        return result.build();
    }

    /**
     * The entity carries type, identifier and an optional tenant id that becomes null when unset;
     * limits and current usages are converted resource by resource in message order.
     */
    public static Quota convertToWebconsole(MGMTAPI.Quota quota) {
        Quota.Builder result = new Quota.Builder().entity(new ConsumingEntity.Builder()
                .entityType(convertEnum(quota.getEntityType(), ConsumingEntity.Type.class))
                .identifier(quota.getIdentifier())
                .tenantId(quota.hasTenantId() ? quota.getTenantId() : null)
                .build());
        for (MGMTAPI.QuotaResource limit : quota.getLimitList()) {
            result.addLimit(convertToWebconsole(limit));
        }
        for (MGMTAPI.QuotaResource usage : quota.getCurrentUsageList()) {
            result.addCurrentUsage(convertToWebconsole(usage));
        }
        return result.build();
    }

    /**
     * Type maps by constant name; the value is copied as is.
     */
    private static QuotaResource convertToWebconsole(MGMTAPI.QuotaResource resource) {
        return new QuotaResource.Builder()
                .type(convertEnum(resource.getType(), QuotaResource.Type.class))
                .value(resource.getValue()).build();
    }

    /**
     * The quota's entity must not be null, since its getters are called directly; its tenant id is
     * written only when present.
     */
    public static MGMTAPI.Quota convertToMgmt(Quota quota) {
        MGMTAPI.Quota.Builder result = MGMTAPI.Quota.newBuilder()
                .setEntityType(convertEnum(quota.getEntity().getEntityType(),
                        MGMTAPI.Quota.EntityType.class))
                .setIdentifier(quota.getEntity().getIdentifier());
        if (quota.getEntity().getTenantId() != null) {
            result.setTenantId(quota.getEntity().getTenantId());
        }
        // A null limit list counts as empty; each limit keeps its type, mapped by name, and its
        // value.
        for (QuotaResource limit : nullToEmpty(quota.getLimits())) {
            result.addLimit(MGMTAPI.QuotaResource.newBuilder()
                    .setType(convertEnum(limit.getType(), MGMTAPI.QuotaResource.Type.class))
                    .setValue(limit.getValue()));
        }
        return result.build();
    }

    /**
     * Copies the audit event field by field; the subject type maps by constant name.
     */
    public static AuditEvent convertToWebconsole(MGMTAPI.AuditEvent event) {
        return new AuditEvent.Builder()
                .timestampInMs(event.getTimestampMs())
                .username(event.getUsername())
                .subjectType(convertEnum(event.getSubjectType(), AuditEvent.SubjectType.class))
                .subjectId(event.getSubjectId())
                .action(event.getAction())
                .comment(event.getComment())
                .build();
    }

    /**
     * An unset enable flag takes DnsServerConfig.DEFAULT_ENABLE_DNS_SERVER instead of protobuf's
     * default false.
     */
    public static DnsServerConfig convertToWebconsole(MGMTAPI.SystemConfiguration.DnsServer dns) {
        return new DnsServerConfig.Builder()
                .enable(dns.hasEnable() ? dns.getEnable()
                        : DnsServerConfig.DEFAULT_ENABLE_DNS_SERVER)
                .build();
    }

    /**
     * Always writes the enable flag, so the sent message has it set explicitly and the default
     * above never applies to it afterwards.
     */
    public static MGMTAPI.SystemConfiguration.DnsServer convertToMgmt(DnsServerConfig dns) {
        return MGMTAPI.SystemConfiguration.DnsServer.newBuilder().setEnable(dns.isEnable()).build();
    }

    /**
     * Text fields that the message leaves unset become null; port and TLS flag have no such check
     * and take 0 and false when unset.
     */
    public static SmtpServerConfig convertToWebconsole(MGMTAPI.SystemConfiguration.SmtpServer smtp) {
        return new SmtpServerConfig.Builder()
                .host(smtp.hasHost() ? smtp.getHost() : null)
                .port(smtp.getPort())
                .username(smtp.hasUsername() ? smtp.getUsername() : null)
                .password(smtp.hasPassword() ? smtp.getPassword() : null)
                .senderAddress(smtp.hasSenderAddress() ? smtp.getSenderAddress() : null)
                .useTls(smtp.getUseTls())
                .build();
    }

    /**
     * Port and TLS flag are always written, while each text field is set only when not null, so a
     * null field leaves the message field unset.
     */
    public static MGMTAPI.SystemConfiguration.SmtpServer convertToMgmt(SmtpServerConfig smtp) {
        MGMTAPI.SystemConfiguration.SmtpServer.Builder result = MGMTAPI.SystemConfiguration.SmtpServer
                .newBuilder().setPort(smtp.getPort()).setUseTls(smtp.isUseTls());
        if (smtp.getHost() != null) {
            result.setHost(smtp.getHost());
        }
        if (smtp.getUsername() != null) {
            result.setUsername(smtp.getUsername());
        }
        if (smtp.getPassword() != null) {
            result.setPassword(smtp.getPassword());
        }
        if (smtp.getSenderAddress() != null) {
            result.setSenderAddress(smtp.getSenderAddress());
        }
        return result.build();
    }

    /**
     * Copies the formatting flag and a mutable copy of the device tags.
     */
    public static DeviceManagerConfig convertToWebconsole(
            MGMTAPI.SystemConfiguration.DeviceManager deviceManager) {
        return new DeviceManagerConfig.Builder()
                .enableAutomaticDeviceFormatting(deviceManager.getEnableAutomaticDeviceFormatting())
                .deviceTags(new ArrayList<>(deviceManager.getDeviceTagList()))
                .build();
    }

    /**
     * A null tag list counts as empty.
     */
    public static MGMTAPI.SystemConfiguration.DeviceManager convertToMgmt(
            DeviceManagerConfig deviceManager) {
        return MGMTAPI.SystemConfiguration.DeviceManager.newBuilder()
                .setEnableAutomaticDeviceFormatting(deviceManager.isEnableAutomaticDeviceFormatting())
                .addAllDeviceTag(nullToEmpty(deviceManager.getDeviceTags()))
                .build();
    }

    /**
     * Copies the enabled flag and a mutable copy of the exports.
     */
    public static NfsConfig convertToWebconsole(MGMTAPI.SystemConfiguration.Nfs nfs) {
        return new NfsConfig.Builder().enabled(nfs.getEnabled())
                .exports(new ArrayList<>(nfs.getExportList())).build();
    }

    /**
     * A null export list counts as empty.
     */
    public static MGMTAPI.SystemConfiguration.Nfs convertToMgmt(NfsConfig nfs) {
        return MGMTAPI.SystemConfiguration.Nfs.newBuilder().setEnabled(nfs.isEnabled())
                .addAllExport(nullToEmpty(nfs.getExports())).build();
    }

    /**
     * Each optional scalar becomes null when unset. The LDAP attributes mapping is converted by
     * wrapping it in a temporary Ldap message, running the LDAP conversion and taking its mapping
     * back out, so both places share one mapping conversion.
     */
    public static S3ProxyConfig convertToWebconsole(MGMTAPI.SystemConfiguration.S3Proxy s3) {
        return new S3ProxyConfig.Builder()
                .hostnames(new ArrayList<>(s3.getHostnameList()))
                .redirectToHttps(s3.hasRedirectToHttps() ? s3.getRedirectToHttps() : null)
                .httpPort(s3.hasHttpPort() ? s3.getHttpPort() : null)
                .httpsPort(s3.hasHttpsPort() ? s3.getHttpsPort() : null)
                .browserBucketName(s3.hasBrowserBucketName() ? s3.getBrowserBucketName() : null)
                .ldapAttributesMapping(!s3.hasLdapAttributesMapping() ? null
                        : convertToWebconsole(MGMTAPI.Ldap.newBuilder().setAttributesMapping(
                                s3.getLdapAttributesMapping()).build()).getLdapAttributesMapping())
                .build();
    }

    /**
     * Null scalars stay unset. The attributes mapping goes the reverse way: it is placed in a
     * temporary LdapServerConfig, converted with the LDAP conversion, and only the resulting
     * AttributesMapping is kept.
     */
    public static MGMTAPI.SystemConfiguration.S3Proxy convertToMgmt(S3ProxyConfig s3) {
        MGMTAPI.SystemConfiguration.S3Proxy.Builder result = MGMTAPI.SystemConfiguration.S3Proxy
                .newBuilder().addAllHostname(nullToEmpty(s3.getHostnames()));
        if (s3.isRedirectToHttps() != null) {
            result.setRedirectToHttps(s3.isRedirectToHttps());
        }
        if (s3.getHttpPort() != null) {
            result.setHttpPort(s3.getHttpPort());
        }
        if (s3.getHttpsPort() != null) {
            result.setHttpsPort(s3.getHttpsPort());
        }
        if (s3.getBrowserBucketName() != null) {
            result.setBrowserBucketName(s3.getBrowserBucketName());
        }
        if (s3.getLdapAttributesMapping() != null) {
            result.setLdapAttributesMapping(convertToMgmt(new LdapServerConfig.Builder()
                    .ldapAttributesMapping(s3.getLdapAttributesMapping()).build()).getAttributesMapping());
        }
        return result.build();
    }

    /**
     * The three network lists are copied; both pair lists are set to empty lists first and then
     * filled by the loops below. QoS values unset in the message become null.
     */
    public static NetworkConfig convertToWebconsole(MGMTAPI.SystemConfiguration.Network network) {
        NetworkConfig.Builder result = new NetworkConfig.Builder()
                .setEnabledServiceNetworks(new ArrayList<>(network.getEnabledServiceNetworkList()))
                .setEnabledClientNetworks(new ArrayList<>(network.getEnabledClientNetworkList()))
                .setTrustedServiceNetworks(new ArrayList<>(network.getTrustedServiceNetworkList()))
                .setRdmaNetworkPairs(new ArrayList<>())
                .setEncryptedNetworkPairs(new ArrayList<>())
                .setQosSettings(new QosSettings.Builder()
                        .ibTrafficClass(network.hasIbTrafficClass() ? network.getIbTrafficClass()
                                : null)
                        .ibServiceLevel(network.hasIbServiceLevel() ? network.getIbServiceLevel()
                                : null)
                        .roceDscp(network.hasRoceDscp() ? network.getRoceDscp() : null).build());
        // RDMA pairs keep message order.
        for (MGMTAPI.SystemConfiguration.Network.Pair pair : network.getRdmaNetworkPairList()) {
            result.addRdmaNetworkPair(convertToWebconsole(pair));
        }
        // Encrypted pairs keep message order.
        for (MGMTAPI.SystemConfiguration.Network.Pair pair
                : network.getEncryptedNetworkPairList()) {
            result.addEncryptedNetworkPair(convertToWebconsole(pair));
        }
        return result.build();
    }

    /**
     * A pair keeps its first and second network as given.
     */
    private static NetworkPair convertToWebconsole(MGMTAPI.SystemConfiguration.Network.Pair pair) {
        return new NetworkPair.Builder().firstNetwork(pair.getFirstNetwork())
                .secondNetwork(pair.getSecondNetwork()).build();
    }

    /**
     * Null network lists count as empty.
     */
    public static MGMTAPI.SystemConfiguration.Network convertToMgmt(NetworkConfig network) {
        MGMTAPI.SystemConfiguration.Network.Builder result = MGMTAPI.SystemConfiguration.Network
                .newBuilder()
                .addAllEnabledServiceNetwork(nullToEmpty(network.getEnabledServiceNetworks()))
                .addAllEnabledClientNetwork(nullToEmpty(network.getEnabledClientNetworks()))
                .addAllTrustedServiceNetwork(nullToEmpty(network.getTrustedServiceNetworks()));
        // Null pair lists count as empty; each pair goes through the private pair conversion
        // below.
        for (NetworkPair pair : nullToEmpty(network.getRdmaNetworkPairs())) {
            result.addRdmaNetworkPair(convertToMgmt(pair));
        }
        for (NetworkPair pair : nullToEmpty(network.getEncryptedNetworkPairs())) {
            result.addEncryptedNetworkPair(convertToMgmt(pair));
        }
        // A null QoS object, or a null value inside it, leaves the matching protobuf field unset.
        QosSettings qos = network.getQosSettings();
        if (qos != null && qos.getIbTrafficClass() != null) {
            result.setIbTrafficClass(qos.getIbTrafficClass());
        }
        if (qos != null && qos.getIbServiceLevel() != null) {
            result.setIbServiceLevel(qos.getIbServiceLevel());
        }
        if (qos != null && qos.getRoceDscp() != null) {
            result.setRoceDscp(qos.getRoceDscp());
        }
        return result.build();
    }

    /**
     * Both networks of a pair are written as given.
     */
    private static MGMTAPI.SystemConfiguration.Network.Pair convertToMgmt(NetworkPair pair) {
        return MGMTAPI.SystemConfiguration.Network.Pair.newBuilder()
                .setFirstNetwork(pair.getFirstNetwork()).setSecondNetwork(pair.getSecondNetwork())
                .build();
    }

    /**
     * hasToBeUnlocked is derived: it is true only when the key store is enabled and still locked.
     * Example: enabled true and unlocked false give true; enabled false gives false whatever
     * unlocked is.
     */
    public static KeyStoreStatus convertToWebconsole(MGMTAPI.KeyStoreStatus status) {
        return new KeyStoreStatus.Builder()
                .enabled(status.getEnabled())
                .unlocked(status.getUnlocked())
                .hasToBeUnlocked(status.getEnabled() && !status.getUnlocked())
                .build();
    }

    /**
     * The error message is null when unset, so a finished query without error carries null rather
     * than empty text.
     */
    public static GetQueryProgress convertToWebconsole(MGMTAPI.QueryProgress progress) {
        return new GetQueryProgress.Builder()
                .queryId(progress.getQueryId())
                .finished(progress.getFinished())
                .progressPercent(progress.getProgressPercent())
                .errorMessage(progress.hasErrorMessage() ? progress.getErrorMessage() : null)
                .build();
    }

    /**
     * The username becomes the id; a role or primary group unset in the message becomes null, and
     * every access key goes through the key conversion.
     */
    public static UserConfiguration convertToWebconsole(MGMTAPI.UserConfiguration user) {
        List<AccessKeyCredentials> keys = new ArrayList<>();
        for (MGMTAPI.AccessKey key : user.getAccessKeyList()) {
            keys.add(convertToWebconsole(key));
        }
        return new UserConfiguration.Builder()
                .id(user.getUsername())
                .role(user.hasRole() ? convertEnum(user.getRole(), UserRole.class) : null)
                .primaryGroup(user.hasPrimaryGroup() ? user.getPrimaryGroup() : null)
                .groups(new ArrayList<>(user.getGroupList()))
                .memberOfTenantIds(new ArrayList<>(user.getMemberOfTenantIdList()))
                .adminOfTenantIds(new ArrayList<>(user.getAdminOfTenantIdList()))
                .accessKeyCredentialsList(keys)
                .build();
    }

    /**
     * The secret and the tenant id become null when unset; the expiration stays in seconds as the
     * message gives it.
     */
    public static AccessKeyCredentials convertToWebconsole(MGMTAPI.AccessKey key) {
        return new AccessKeyCredentials.Builder()
                .accessKeyId(key.getAccessKeyId())
                .secretAccessKey(key.hasSecretAccessKey() ? key.getSecretAccessKey() : null)
                .accessKeyType(convertEnum(key.getType(), AccessKeyCredentials.AccessKeyType.class))
                .tenantId(key.hasTenantId() ? key.getTenantId() : null)
                .expirationTimestampS(key.getExpirationTimestampS())
                .build();
    }

    /**
     * @param nowMs the time the alert's silence is judged at
     */
    public static FiringRule convertToWebconsole(MGMTAPI.FiringRule rule, long nowMs) {
        // silenced is true only while the silence end lies strictly after nowMs. Example: silenced
        // until 5000 with nowMs 4000 gives true, with nowMs 5000 false; an unset end of 0 never
        // silences for a positive nowMs.
        return new FiringRule.Builder()
                .ruleIdentifier(rule.getRuleIdentifier())
                .userMessage(rule.getUserMessage())
                .severity(convertEnum(rule.getSeverity(), FiringRule.Severity.class))
                .silenced(rule.getSilencedUntilMs() > nowMs)
                .acknowledged(rule.getAcknowledged())
                .build();
    }

    /**
     * The message becomes null when unset; progress counts and dump id are copied as is.
     */
    public static GetSupportDumpStatusResponse convertToWebconsole(MGMTAPI.SupportDumpStatus status) {
        return new GetSupportDumpStatusResponse.Builder()
                .status(convertEnum(status.getStatus(), GetSupportDumpStatusResponse.Status.class))
                .message(status.hasMessage() ? status.getMessage() : null)
                .finishedServices(status.getFinishedServices())
                .numberOfServices(status.getNumberOfServices())
                .dumpId(status.getDumpId())
                .build();
    }

    /**
     * Builds the scope from volume and tenant entries, each of which may name a uuid or tenant id,
     * a label name, or both, with missing parts as null. Policies and preset are Java-serialized
     * objects: empty bytes give null, and unreadable bytes throw IOException.
     */
    public static PolicyRule convertToWebconsole(MGMTAPI.PolicyRule rule) throws IOException {
        PolicyScope.Builder scope = new PolicyScope.Builder();
        for (MGMTAPI.PolicyRule.VolumeScope volume : rule.getVolumeScopeList()) {
            scope.addVolume(new VolumeScope.Builder().uuid(volume.hasUuid() ? volume.getUuid()
                    : null)
                    .labelName(volume.hasLabelName() ? volume.getLabelName() : null).build());
        }
        for (MGMTAPI.PolicyRule.TenantScope tenant : rule.getTenantScopeList()) {
            scope.addTenant(new TenantScope.Builder()
                    .tenantId(tenant.hasTenantId() ? tenant.getTenantId() : null)
                    .labelName(tenant.hasLabelName() ? tenant.getLabelName() : null).build());
        }
        return new PolicyRule.Builder()
                .uuid(rule.getUuid())
                .name(rule.getName())
                .description(rule.hasDescription() ? rule.getDescription() : null)
                .creator(rule.getCreator())
                .isDefault(rule.getIsDefault())
                .enabled(rule.getEnabled())
                .orderingNumber(rule.getOrderingNumber())
                .priorScope(convertEnum(rule.getPriorScope(), PolicyRule.PriorScope.class))
                .scope(scope.build())
                .policies((Policies) deserialize(rule.getPolicies()))
                .policyPreset((PolicyPreset) deserialize(rule.getPolicyPreset()))
                .build();
    }

    /**
     * A null name is sent as empty text. Policies and preset are serialized; null ones become
     * empty bytes, which deserialize reads back as null, so a round trip keeps them null.
     */
    public static MGMTAPI.PolicyRule convertToMgmt(PolicyRule rule) throws IOException {
        MGMTAPI.PolicyRule.Builder result = MGMTAPI.PolicyRule.newBuilder()
                .setName(rule.getName() == null ? "" : rule.getName())
                .setIsDefault(rule.getIsDefaultAsPrimitive())
                .setPolicies(serialize(rule.getPolicies()))
                .setPolicyPreset(serialize(rule.getPolicyPreset()));
        // Description and enabled flag are written only when present.
        if (rule.getDescription() != null) {
            result.setDescription(rule.getDescription());
        }
        if (rule.getEnabled() != null) {
            result.setEnabled(rule.getEnabled());
        }
        // A null scope writes no scope entries; inside it, null volume or tenant lists count as
        // empty, and each entry sets only its non-null parts.
        if (rule.getScope() != null) {
            for (VolumeScope volume : nullToEmpty(rule.getScope().getVolumes())) {
                MGMTAPI.PolicyRule.VolumeScope.Builder entry = MGMTAPI.PolicyRule.VolumeScope.newBuilder();
                if (volume.getUuid() != null) {
                    entry.setUuid(volume.getUuid());
                }
                if (volume.getLabelName() != null) {
                    entry.setLabelName(volume.getLabelName());
                }
                result.addVolumeScope(entry);
            }
            for (TenantScope tenant : nullToEmpty(rule.getScope().getTenants())) {
                MGMTAPI.PolicyRule.TenantScope.Builder entry = MGMTAPI.PolicyRule.TenantScope.newBuilder();
                if (tenant.getTenantId() != null) {
                    entry.setTenantId(tenant.getTenantId());
                }
                if (tenant.getLabelName() != null) {
                    entry.setLabelName(tenant.getLabelName());
                }
                result.addTenantScope(entry);
            }
        }
        return result.build();
    }

    /**
     * Uses standard Java serialization; null becomes ByteString.EMPTY, the marker that deserialize
     * maps back to null.
     */
    static ByteString serialize(Serializable object) throws IOException {
        if (object == null) {
            return ByteString.EMPTY;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes, and so flushes, the ObjectOutputStream before the bytes are
        // read; without that, block data still buffered in the stream would be missing.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return ByteString.copyFrom(bytes.toByteArray());
    }

    /**
     * Reads one object with ObjectInputStream; empty bytes give null, so only a non-empty stream
     * is parsed.
     */
    private static Object deserialize(ByteString bytes) throws IOException {
        if (bytes.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(bytes.newInput())) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException is wrapped so that callers handle a single checked exception
            // type, IOException.
            throw new IOException(e);
        }
    }

    /**
     * An unset policy has its default.
     */
    public static HealthManagerConfig convertToWebconsole(MGMTAPI.HealthManager hm) {
        // One variable p is reused for each policy in turn. Reading an unset policy yields the
        // protobuf default instance, so p may be read before the has check but is only used when
        // the policy is present; otherwise the policy type's getDefault() applies.
        MGMTAPI.HealthManagerPolicy p;
        HealthManagerConfig.Builder config = new HealthManagerConfig.Builder();
        p = hm.getAutomaticReleaseRollout();
        config.automaticReleaseRolloutPolicy(!hm.hasAutomaticReleaseRollout()
                ? AutomaticReleaseRolloutPolicy.getDefault()
                : new AutomaticReleaseRolloutPolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p)).build());
        // Catchup takes no maintenance-window restriction, only the enable flag and an on-demand
        // flag that is null when unset.
        p = hm.getCatchup();
        config.catchupPolicy(!hm.hasCatchup() ? CatchupPolicy.getDefault()
                : new CatchupPolicy.Builder().enable(p.getEnable())
                        .onDemand(p.hasOnDemand() ? p.getOnDemand() : null).build());
        // The interval becomes null when unset.
        p = hm.getCleanup();
        config.cleanupPolicy(!hm.hasCleanup() ? CleanupPolicy.getDefault()
                : new CleanupPolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p))
                        .intervalInSec(p.hasIntervalInSec() ? p.getIntervalInSec() : null).build());
        // The interval is copied without a has check, so an unset interval arrives as 0, while
        // on-demand becomes null when unset.
        p = hm.getEnforcePlacement();
        config.enforcePlacementPolicy(!hm.hasEnforcePlacement()
                ? EnforcePlacementPolicy.getDefault()
                : new EnforcePlacementPolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p))
                                .intervalInSec(p.getIntervalInSec())
                        .onDemand(p.hasOnDemand() ? p.getOnDemand() : null).build());
        p = hm.getEraseSnapshot();
        config.eraseSnapshotPolicy(!hm.hasEraseSnapshot() ? EraseSnapshotPolicy.getDefault()
                : new EraseSnapshotPolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p)).build());
        // This policy takes no maintenance-window restriction; limitMaxTasks becomes null when
        // unset.
        p = hm.getHandleDefectiveDevices();
        config.handleDefectiveDevicesPolicy(!hm.hasHandleDefectiveDevices()
                ? HandleDefectiveDevicesPolicy.getDefault()
                : new HandleDefectiveDevicesPolicy.Builder().enable(p.getEnable())
                        .limitMaxTasks(p.hasLimitMaxTasks() ? p.getLimitMaxTasks() : null).build());
        // The band fraction and both retry periods become null when unset, the periods through the
        // helpers below.
        p = hm.getRebalanceData();
        config.rebalanceDataPolicy(!hm.hasRebalanceData() ? RebalanceDataPolicy.getDefault()
                : new RebalanceDataPolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p))
                        .keepUsageWithinBandFraction(p.hasKeepUsageWithinBandFraction()
                                ? p.getKeepUsageWithinBandFraction() : null)
                        .retrySuccessfulPeriodInSec(retrySuccessful(p))
                                .retryFailedPeriodInSec(retryFailed(p))
                        .build());
        // Same retry handling as rebalance data, without a band fraction.
        p = hm.getRebalanceMetadata();
        config.rebalanceMetadataPolicy(!hm.hasRebalanceMetadata()
                ? RebalanceMetadataPolicy.getDefault()
                : new RebalanceMetadataPolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p))
                        .retrySuccessfulPeriodInSec(retrySuccessful(p))
                                .retryFailedPeriodInSec(retryFailed(p))
                        .build());
        // The interval becomes null when unset.
        p = hm.getRecode();
        config.recodePolicy(!hm.hasRecode() ? RecodePolicy.getDefault()
                : new RecodePolicy.Builder().enable(p.getEnable())
                        .restrictToMaintenanceWindow(restrict(p))
                        .intervalInSec(p.hasIntervalInSec() ? p.getIntervalInSec() : null).build());
        return config.build();
    }

    /**
     * Boxed so that an unset restriction stays null rather than becoming false.
     */
    private static Boolean restrict(MGMTAPI.HealthManagerPolicy policy) {
        return policy.hasRestrictToMaintenanceWindow() ? policy.getRestrictToMaintenanceWindow()
                : null;
    }

    /**
     * Null when the message leaves the successful-retry period unset.
     */
    private static Long retrySuccessful(MGMTAPI.HealthManagerPolicy policy) {
        return policy.hasRetrySuccessfulPeriodInSec() ? policy.getRetrySuccessfulPeriodInSec()
                : null;
    }

    /**
     * Null when the message leaves the failed-retry period unset.
     */
    private static Long retryFailed(MGMTAPI.HealthManagerPolicy policy) {
        return policy.hasRetryFailedPeriodInSec() ? policy.getRetryFailedPeriodInSec() : null;
    }

    /**
     * A policy that the config leaves null stays unset.
     */
    public static MGMTAPI.HealthManager convertToMgmt(HealthManagerConfig config) {
        // Each policy present in the config becomes a HealthManagerPolicy built by policy(), then
        // extended with interval(), retries() or direct setters; optional values that are null
        // stay unset in the message.
        MGMTAPI.HealthManager.Builder hm = MGMTAPI.HealthManager.newBuilder();
        AutomaticReleaseRolloutPolicy rollout = config.getAutomaticReleaseRolloutPolicy();
        if (rollout != null) {
            hm.setAutomaticReleaseRollout(policy(rollout.isEnable(),
                    rollout.isRestrictToMaintenanceWindow()));
        }
        CatchupPolicy catchup = config.getCatchupPolicy();
        if (catchup != null) {
            // Catchup passes null as restriction, so that field stays unset; on-demand is added
            // only when not null.
            MGMTAPI.HealthManagerPolicy.Builder policy = policy(catchup.isEnable(), null);
            if (catchup.isOnDemand() != null) {
                policy.setOnDemand(catchup.isOnDemand());
            }
            hm.setCatchup(policy);
        }
        CleanupPolicy cleanup = config.getCleanupPolicy();
        if (cleanup != null) {
            // interval() adds the interval only when the config gives one.
            hm.setCleanup(interval(policy(cleanup.isEnable(),
                    cleanup.isRestrictToMaintenanceWindow()),
                    cleanup.getIntervalInSec()));
        }
        EnforcePlacementPolicy placement = config.getEnforcePlacementPolicy();
        if (placement != null) {
            // The interval is set directly on the base policy; on-demand is added only when not
            // null.
            MGMTAPI.HealthManagerPolicy.Builder policy = policy(placement.isEnable(),
                    placement.isRestrictToMaintenanceWindow())
                            .setIntervalInSec(placement.getIntervalInSec());
            if (placement.isOnDemand() != null) {
                policy.setOnDemand(placement.isOnDemand());
            }
            hm.setEnforcePlacement(policy);
        }
        EraseSnapshotPolicy eraseSnapshot = config.getEraseSnapshotPolicy();
        if (eraseSnapshot != null) {
            hm.setEraseSnapshot(policy(eraseSnapshot.isEnable(),
                    eraseSnapshot.isRestrictToMaintenanceWindow()));
        }
        HandleDefectiveDevicesPolicy defective = config.getHandleDefectiveDevicesPolicy();
        if (defective != null) {
            // No restriction is passed, so that field stays unset; the task limit is set only when
            // not null.
            MGMTAPI.HealthManagerPolicy.Builder policy = policy(defective.isEnable(), null);
            if (defective.getLimitMaxTasks() != null) {
                policy.setLimitMaxTasks(defective.getLimitMaxTasks());
            }
            hm.setHandleDefectiveDevices(policy);
        }
        RebalanceDataPolicy data = config.getRebalanceDataPolicy();
        if (data != null) {
            // retries() adds whichever retry periods are given to the base policy, then the band
            // fraction is set if present.
            MGMTAPI.HealthManagerPolicy.Builder policy = retries(policy(data.isEnable(),
                    data.isRestrictToMaintenanceWindow()), data.getRetrySuccessfulPeriodInSec(),
                    data.getRetryFailedPeriodInSec());
            if (data.getKeepUsageWithinBandFraction() != null) {
                policy.setKeepUsageWithinBandFraction(data.getKeepUsageWithinBandFraction());
            }
            hm.setRebalanceData(policy);
        }
        RebalanceMetadataPolicy metadata = config.getRebalanceMetadataPolicy();
        if (metadata != null) {
            // Same as rebalance data, without a band fraction.
            hm.setRebalanceMetadata(retries(policy(metadata.isEnable(),
                    metadata.isRestrictToMaintenanceWindow()),
                            metadata.getRetrySuccessfulPeriodInSec(),
                    metadata.getRetryFailedPeriodInSec()));
        }
        RecodePolicy recode = config.getRecodePolicy();
        if (recode != null) {
            // Same chain as cleanup: base policy, then the interval if given.
            hm.setRecode(interval(policy(recode.isEnable(), recode.isRestrictToMaintenanceWindow()),
                    recode.getIntervalInSec()));
        }
        return hm.build();
    }

    /**
     * enable is a primitive and always written; a null restrict leaves that field unset. The
     * builder is returned so that callers can chain further setters.
     */
    private static MGMTAPI.HealthManagerPolicy.Builder policy(boolean enable, Boolean restrict) {
        MGMTAPI.HealthManagerPolicy.Builder policy = MGMTAPI.HealthManagerPolicy.newBuilder()
                .setEnable(enable);
        if (restrict != null) {
            policy.setRestrictToMaintenanceWindow(restrict);
        }
        return policy;
    }

    private static MGMTAPI.HealthManagerPolicy.Builder interval(
            MGMTAPI.HealthManagerPolicy.Builder policy, Long intervalInSec) {
        // Returns the same builder either way, setting the interval only when one is given.
        return intervalInSec == null ? policy : policy.setIntervalInSec(intervalInSec);
    }

    /**
     * Sets each retry period only when it is not null and returns the same builder for chaining.
     */
    private static MGMTAPI.HealthManagerPolicy.Builder retries(
            MGMTAPI.HealthManagerPolicy.Builder policy, Long successful, Long failed) {
        if (successful != null) {
            policy.setRetrySuccessfulPeriodInSec(successful);
        }
        if (failed != null) {
            policy.setRetryFailedPeriodInSec(failed);
        }
        return policy;
    }

    public static AlertRule convertToWebconsole(MGMTAPI.AlertRule rule) {
        // Each parameter keeps its name, its type mapped by constant name, and its value, in
        // message order.
        List<AlertRule.Parameter> parameters = new ArrayList<>();
        for (MGMTAPI.AlertRule.Parameter parameter : rule.getParameterList()) {
            parameters.add(new AlertRule.Parameter(parameter.getName(),
                    convertEnum(parameter.getType(), AlertRule.Parameter.Type.class),
                            parameter.getValue()));
        }
        // The severity maps onto FiringRule.Severity by constant name.
        return new AlertRule.Builder()
                .ruleIdentifier(rule.getRuleIdentifier())
                .description(rule.getDescription())
                .severity(convertEnum(rule.getSeverity(), FiringRule.Severity.class))
                .parameters(parameters)
                .build();
    }

    /**
     * The severity converts by name into MGMTAPI.FiringRule.Severity.
     */
    public static MGMTAPI.AlertRule convertToMgmt(AlertRule rule) {
        MGMTAPI.AlertRule.Builder result = MGMTAPI.AlertRule.newBuilder()
                .setRuleIdentifier(rule.getRuleIdentifier())
                .setSeverity(convertEnum(rule.getSeverity(), MGMTAPI.FiringRule.Severity.class));
        // A null parameter list counts as empty; each parameter writes its name and value.
        for (AlertRule.Parameter parameter : nullToEmpty(rule.getParameters())) {
            result.addParameter(MGMTAPI.AlertRule.Parameter.newBuilder()
                    .setName(parameter.getName())
                    .setValue(parameter.getValue()));
        }
        return result.build();
    }

    /**
     * Passes the value to the setter unless it is null.
     */
    private static <T> void setIfNotNull(T value, java.util.function.Consumer<T> setter) {
        // Used with method references such as ldap::setUrl, so a null field leaves the protobuf
        // field unset instead of reaching a setter that rejects null.
        if (value != null) {
            setter.accept(value);
        }
    }

    /**
     * Gives null for an unset field. The value argument is evaluated anyway, which for protobuf
     * getters only returns the default. Example: valueIf(ldap.hasUrl(), ldap.getUrl()) is null
     * when the URL is unset.
     */
    private static <T> T valueIf(boolean has, T value) {
        return has ? value : null;
    }

    /**
     * Collects every LDAP entry in message order, and a Keystone config only when the message has
     * one; otherwise the builder's Keystone config is left as is.
     */
    public static UserDirectoryConfigs convertToWebconsole(MGMTAPI.SystemConfiguration system) {
        UserDirectoryConfigs.Builder configs = new UserDirectoryConfigs.Builder();
        for (MGMTAPI.Ldap ldap : system.getLdapList()) {
            configs.addLdapConfig(convertToWebconsole(ldap));
        }
        if (system.hasKeystone()) {
            MGMTAPI.Keystone keystone = system.getKeystone();
            // The disabled flag is copied as is; every text field becomes null when unset.
            configs.keystoneConfig(new KeystoneConfig.Builder()
                    .disabled(keystone.getDisabled())
                    .name(valueIf(keystone.hasName(), keystone.getName()))
                    .url(valueIf(keystone.hasUrl(), keystone.getUrl()))
                    .adminUser(valueIf(keystone.hasAdminUser(), keystone.getAdminUser()))
                    .adminPassword(valueIf(keystone.hasAdminPassword(),
                            keystone.getAdminPassword()))
                    .build());
        }
        return configs.build();
    }

    /**
     * Converts one LDAP directory entry, used for the directory list and, through a temporary
     * message, for the S3 proxy's attributes mapping.
     */
    private static LdapServerConfig convertToWebconsole(MGMTAPI.Ldap ldap) {
        List<GroupsToAttributesMapping> groups = new ArrayList<>();
        // Each group mapping keeps its name and tenant id lists; a role unset in the message
        // becomes null.
        for (MGMTAPI.Ldap.GroupToAttributes group : ldap.getGroupToAttributesList()) {
            groups.add(new GroupsToAttributesMapping.Builder()
                    .groupName(group.getGroupName())
                    .role(group.hasRole() ? convertEnum(group.getRole(), UserRole.class) : null)
                    .adminOfTenantIds(new ArrayList<>(group.getAdminOfTenantIdList()))
                    .memberOfTenantIds(new ArrayList<>(group.getMemberOfTenantIdList()))
                    .build());
        }
        // The mapping stays null unless the message has one.
        LdapAttributesMapping mapping = null;
        if (ldap.hasAttributesMapping()) {
            MGMTAPI.Ldap.AttributesMapping m = ldap.getAttributesMapping();
            // g may be the default instance when no group search is set; it is used only after the
            // has check further down.
            MGMTAPI.Ldap.GroupSearch g = m.getGroupSearch();
            mapping = new LdapAttributesMapping.Builder()
                    .userObjectClass(valueIf(m.hasUserObjectClass(), m.getUserObjectClass()))
                    .accessKeyObjectClass(valueIf(m.hasAccessKeyObjectClass(),
                            m.getAccessKeyObjectClass()))
                    .accessKeyIdAttribute(valueIf(m.hasAccessKeyIdAttribute(),
                            m.getAccessKeyIdAttribute()))
                    .accessKeySecretAttribute(valueIf(m.hasAccessKeySecretAttribute(),
                            m.getAccessKeySecretAttribute()))
                    .accessKeyExpirationAttribute(valueIf(m.hasAccessKeyExpirationAttribute(),
                            m.getAccessKeyExpirationAttribute()))
                    .accessKeyMemberUidAttribute(valueIf(m.hasAccessKeyMemberUidAttribute(),
                            m.getAccessKeyMemberUidAttribute()))
                    .accessKeyTenantAttribute(valueIf(m.hasAccessKeyTenantAttribute(),
                            m.getAccessKeyTenantAttribute()))
                    .emailAttribute(valueIf(m.hasEmailAttribute(), m.getEmailAttribute()))
                    .uidAttribute(valueIf(m.hasUidAttribute(), m.getUidAttribute()))
                    .groupSearch(!m.hasGroupSearch() ? null : new LdapGroupSearch.Builder()
                            .retrieveFromUser(valueIf(g.hasRetrieveFromUser(),
                                    g.getRetrieveFromUser()))
                            .userMemberAttribute(valueIf(g.hasUserMemberAttribute(),
                                    g.getUserMemberAttribute()))
                            .groupObjectClass(valueIf(g.hasGroupObjectClass(),
                                    g.getGroupObjectClass()))
                            .groupMemberAttribute(valueIf(g.hasGroupMemberAttribute(),
                                    g.getGroupMemberAttribute()))
                            .groupIdAttribute(valueIf(g.hasGroupIdAttribute(),
                                    g.getGroupIdAttribute()))
                            .groupSearchBaseDn(valueIf(g.hasGroupSearchBaseDn(),
                                    g.getGroupSearchBaseDn()))
                            .build())
                    .build();
        }
        // The id and disabled flag are copied as is; every other scalar becomes null when unset,
        // and the enums map by name only when present.
        return new LdapServerConfig.Builder()
                .id(ldap.getId())
                .name(valueIf(ldap.hasName(), ldap.getName()))
                .disabled(ldap.getDisabled())
                .url(valueIf(ldap.hasUrl(), ldap.getUrl()))
                .connectionSecurity(ldap.hasConnectionSecurity()
                        ? convertEnum(ldap.getConnectionSecurity(),
                                LdapServerConfig.ConnectionSecurity.class) : null)
                .caContainerOrFile(valueIf(ldap.hasCaContainerOrFile(),
                        ldap.getCaContainerOrFile()))
                .certContainerOrFile(valueIf(ldap.hasCertContainerOrFile(),
                        ldap.getCertContainerOrFile()))
                .pkcs12ContainerOrFile(valueIf(ldap.hasPkcs12ContainerOrFile(),
                        ldap.getPkcs12ContainerOrFile()))
                .keyContainerOrFile(valueIf(ldap.hasKeyContainerOrFile(),
                        ldap.getKeyContainerOrFile()))
                .baseDn(valueIf(ldap.hasBaseDn(), ldap.getBaseDn()))
                .bindUserDn(valueIf(ldap.hasBindUserDn(), ldap.getBindUserDn()))
                .bindUserSecret(valueIf(ldap.hasBindUserSecret(), ldap.getBindUserSecret()))
                .userRdnAttributeName(valueIf(ldap.hasUserRdnAttributeName(),
                        ldap.getUserRdnAttributeName()))
                .ldapAttributesMapping(mapping)
                .referralFollow(valueIf(ldap.hasReferralFollow(), ldap.getReferralFollow()))
                .groupRdns(new ArrayList<>(ldap.getGroupRdnList()))
                .userAttributesSource(ldap.hasUserAttributesSource()
                        ? convertEnum(ldap.getUserAttributesSource(),
                                LdapServerConfig.DataSource.class) : null)
                .groupsToAttributesMapping(groups)
                .build();
    }

    /**
     * Sets the LDAP and Keystone directories of the system configuration to the given ones.
     */
    public static void convertToMgmt(UserDirectoryConfigs configs,
            MGMTAPI.SystemConfiguration.Builder system) {
        // Both directories are cleared first, so afterwards the system message holds exactly the
        // given LDAP entries, and a null Keystone config leaves Keystone removed.
        system.clearLdap().clearKeystone();
        for (LdapServerConfig config : nullToEmpty(configs.getLdapConfigs())) {
            system.addLdap(convertToMgmt(config));
        }
        KeystoneConfig keystone = configs.getKeystoneConfig();
        if (keystone != null) {
            // The disabled flag is always written; name, URL and admin credentials only when not
            // null.
            MGMTAPI.Keystone.Builder result = MGMTAPI.Keystone.newBuilder()
                    .setDisabled(keystone.isDisabled());
            setIfNotNull(keystone.getName(), result::setName);
            setIfNotNull(keystone.getUrl(), result::setUrl);
            setIfNotNull(keystone.getAdminUser(), result::setAdminUser);
            setIfNotNull(keystone.getAdminPassword(), result::setAdminPassword);
            system.setKeystone(result);
        }
    }

    /**
     * disabled is always written and every other scalar only when not null. convertEnum turns a
     * null enum into null, so setIfNotNull also skips an unset connection security or data source.
     */
    public static MGMTAPI.Ldap convertToMgmt(LdapServerConfig config) {
        MGMTAPI.Ldap.Builder ldap = MGMTAPI.Ldap.newBuilder().setDisabled(config.isDisabled());
        setIfNotNull(config.getId(), ldap::setId);
        setIfNotNull(config.getName(), ldap::setName);
        setIfNotNull(config.getUrl(), ldap::setUrl);
        setIfNotNull(convertEnum(config.getConnectionSecurity(),
                MGMTAPI.Ldap.ConnectionSecurity.class),
                ldap::setConnectionSecurity);
        setIfNotNull(config.getCaContainerOrFile(), ldap::setCaContainerOrFile);
        setIfNotNull(config.getCertContainerOrFile(), ldap::setCertContainerOrFile);
        setIfNotNull(config.getPkcs12ContainerOrFile(), ldap::setPkcs12ContainerOrFile);
        setIfNotNull(config.getKeyContainerOrFile(), ldap::setKeyContainerOrFile);
        setIfNotNull(config.getBaseDn(), ldap::setBaseDn);
        setIfNotNull(config.getBindUserDn(), ldap::setBindUserDn);
        setIfNotNull(config.getBindUserSecret(), ldap::setBindUserSecret);
        setIfNotNull(config.getUserRdnAttributeName(), ldap::setUserRdnAttributeName);
        setIfNotNull(config.getReferralFollow(), ldap::setReferralFollow);
        ldap.addAllGroupRdn(nullToEmpty(config.getGroupRdns()));
        setIfNotNull(convertEnum(config.getUserAttributesSource(), MGMTAPI.Ldap.DataSource.class),
                ldap::setUserAttributesSource);
        // A null mapping list counts as empty; within each entry, null tenant id lists count as
        // empty and a null name or role leaves the field unset.
        for (GroupsToAttributesMapping group : nullToEmpty(config.getGroupsToAttributesMapping())) {
            MGMTAPI.Ldap.GroupToAttributes.Builder entry = MGMTAPI.Ldap.GroupToAttributes.newBuilder()
                    .addAllAdminOfTenantId(nullToEmpty(group.getAdminOfTenantIds()))
                    .addAllMemberOfTenantId(nullToEmpty(group.getMemberOfTenantIds()));
            setIfNotNull(group.getGroupName(), entry::setGroupName);
            setIfNotNull(convertEnum(group.getRole(), MGMTAPI.UserRole.class), entry::setRole);
            ldap.addGroupToAttributes(entry);
        }
        // A null attributes mapping leaves the message's mapping unset; otherwise each non-null
        // attribute is written.
        LdapAttributesMapping m = config.getLdapAttributesMapping();
        if (m != null) {
            MGMTAPI.Ldap.AttributesMapping.Builder mapping = MGMTAPI.Ldap.AttributesMapping.newBuilder();
            setIfNotNull(m.getUserObjectClass(), mapping::setUserObjectClass);
            setIfNotNull(m.getAccessKeyObjectClass(), mapping::setAccessKeyObjectClass);
            setIfNotNull(m.getAccessKeyIdAttribute(), mapping::setAccessKeyIdAttribute);
            setIfNotNull(m.getAccessKeySecretAttribute(), mapping::setAccessKeySecretAttribute);
            setIfNotNull(m.getAccessKeyExpirationAttribute(),
                    mapping::setAccessKeyExpirationAttribute);
            setIfNotNull(m.getAccessKeyMemberUidAttribute(),
                    mapping::setAccessKeyMemberUidAttribute);
            setIfNotNull(m.getAccessKeyTenantAttribute(), mapping::setAccessKeyTenantAttribute);
            setIfNotNull(m.getEmailAttribute(), mapping::setEmailAttribute);
            setIfNotNull(m.getUidAttribute(), mapping::setUidAttribute);
            // The group search is added only when present, each attribute only when not null.
            LdapGroupSearch g = m.getGroupSearch();
            if (g != null) {
                MGMTAPI.Ldap.GroupSearch.Builder search = MGMTAPI.Ldap.GroupSearch.newBuilder();
                setIfNotNull(g.getRetrieveFromUser(), search::setRetrieveFromUser);
                setIfNotNull(g.getUserMemberAttribute(), search::setUserMemberAttribute);
                setIfNotNull(g.getGroupObjectClass(), search::setGroupObjectClass);
                setIfNotNull(g.getGroupMemberAttribute(), search::setGroupMemberAttribute);
                setIfNotNull(g.getGroupIdAttribute(), search::setGroupIdAttribute);
                setIfNotNull(g.getGroupSearchBaseDn(), search::setGroupSearchBaseDn);
                mapping.setGroupSearch(search);
            }
            ldap.setAttributesMapping(mapping);
        }
        return ldap.build();
    }

    /**
     * The consumers of the type with the most of the resource, at most limit of them (all if
     * limit is 0).
     */
    public static TopConsumer convertToTopConsumer(List<MGMTAPI.ConsumerUsage> usage,
            Entity.Type consumerType, AccountingResource.Type resourceType, int limit) {
        // Keeps the usages whose consumer type has the same constant name as consumerType, matched
        // by name across the two enums.
        List<MGMTAPI.ConsumerUsage> consumers = new ArrayList<>();
        for (MGMTAPI.ConsumerUsage consumer : usage) {
            if (consumer.getConsumerType().name().equals(consumerType.name())) {
                consumers.add(consumer);
            }
        }
        // Sorts by the chosen resource, largest first, since reversed() turns the ascending
        // comparator around. Resource types that usage() maps to 0 leave the order as given,
        // because List.sort is stable.
        consumers.sort(Comparator.comparingLong(
                (MGMTAPI.ConsumerUsage consumer) -> usage(consumer, resourceType)).reversed());
        TopConsumer.Builder result = new TopConsumer.Builder().consumerType(consumerType)
                .resourceType(resourceType);
        // A limit of 0, a negative one, or one not below the list size takes every consumer;
        // otherwise only the first limit entries of the sorted list. Example: 5 consumers with
        // limit 3 yield the top 3, with limit 10 all 5.
        for (MGMTAPI.ConsumerUsage consumer : limit > 0 && limit < consumers.size()
                ? consumers.subList(0, limit) : consumers) {
            // Each consumer's entity gets the requested type, its identifier and a failure domain
            // type that is null when unset; its usage is recomputed for the chosen resource.
            result.addConsumer(new Consumer.Builder()
                    .entity(new Entity.Builder().type(consumerType)
                            .identifier(consumer.getIdentifier())
                            .failureDomainType(consumer.hasFailureDomainType()
                                    ? convertEnum(consumer.getFailureDomainType(),
                                            FailureDomain.FailureDomainType.class)
                                    : null)
                            .build())
                    .usage(usage(consumer, resourceType)).build());
        }
        return result.build();
    }

    /**
     * Maps the accounting type onto the matching message field; any other type, such as
     * DIRECTORY_COUNT, gives 0.
     */
    private static long usage(MGMTAPI.ConsumerUsage consumer,
            AccountingResource.Type resourceType) {
        switch (resourceType) {
            case LOGICAL_DISK_SPACE:
                return consumer.getLogicalBytes();
            case PHYSICAL_DISK_SPACE:
                return consumer.getPhysicalBytes();
            case FILE_COUNT:
                return consumer.getFileCount();
            default:
                return 0;
        }
    }

    /**
     * Each identifying field becomes null when unset, so only the dimensions the message names are
     * filled; the value is always copied.
     */
    public static TopInfo convertToWebconsole(MGMTAPI.TopInfo top) {
        return new TopInfo.Builder()
                .clientUuid(valueIf(top.hasClientUuid(), top.getClientUuid()))
                .volumeUuid(valueIf(top.hasVolumeUuid(), top.getVolumeUuid()))
                .user(valueIf(top.hasUser(), top.getUser()))
                .process(valueIf(top.hasProcess(), top.getProcess()))
                .directory(valueIf(top.hasDirectory(), top.getDirectory()))
                .file(valueIf(top.hasFile(), top.getFile()))
                .value(top.getValue())
                .build();
    }
}
