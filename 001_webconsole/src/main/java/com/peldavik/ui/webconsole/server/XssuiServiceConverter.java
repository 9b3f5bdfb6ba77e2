package com.peldavik.ui.webconsole.server;

import com.google.protobuf.ByteString;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.ui.webconsole.shared.ErrorDetails;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.FailureDomain;
import com.peldavik.ui.webconsole.shared.FailureDomainInfo;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkPair;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.QosSettings;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.login.UserRole;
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
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.DynamicVolumeInfo;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conversions of the RPC service between the management API messages and the shared objects; to
 * be merged into {@link XssuiConverter}.
 */
public class XssuiServiceConverter {

    private XssuiServiceConverter() {
    }

    /**
     * Converts between an enum and its mirror of the same constant names; null stays null.
     */
    public static <E extends Enum<E>> E convertEnum(Enum<?> value, Class<E> type) {
        return value == null ? null : Enum.valueOf(type, value.name());
    }

    public static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    public static VolumeDescriptor convertToWebconsole(MGMTAPI.Volume volume) {
        return new VolumeDescriptor.Builder()
                .uuid(volume.getUuid())
                .volumeName(volume.getName())
                .tenantId(volume.getTenantId())
                .configurationName(volume.hasConfigurationName() ? volume.getConfigurationName() : null)
                .ownerUid(volume.getOwnerUid())
                .groupGid(volume.getGroupGid())
                .isScheduledForDeletion(volume.getScheduledForDeletion())
                .bucketNames(new ArrayList<>(volume.getBucketNameList()))
                .fileCount(volume.getFileCount())
                .fileWithErrorCount(volume.getFileWithErrorCount())
                .usedLogicalSpaceInBytes(volume.getUsedLogicalBytes())
                .build();
    }

    /**
     * @param quotaDiskSpaceBytes the volume's logical space limit, 0 if none
     * @param lastSuccessfulScrubMs when the latest finished scrub of the volume was submitted, 0
     *        if none
     */
    public static VolumeDescriptorDetails convertToDetails(MGMTAPI.Volume volume,
            long quotaDiskSpaceBytes, long lastSuccessfulScrubMs) {
        List<String> devices = new ArrayList<>();
        for (Long deviceId : volume.getDeviceIdList()) {
            devices.add(String.valueOf(deviceId));
        }
        return new VolumeDescriptorDetails.Builder()
                .volumeUuid(volume.getUuid())
                .volumeName(volume.getName())
                .tenantId(volume.getTenantId())
                .ownerId(volume.getOwnerUid())
                .configurationName(volume.hasConfigurationName() ? volume.getConfigurationName() : null)
                .bucketNames(new ArrayList<>(volume.getBucketNameList()))
                .fileWithErrorCount(volume.getFileWithErrorCount())
                .quotaDiskSpaceBytes(quotaDiskSpaceBytes)
                .lastSuccessfulScrubMs(lastSuccessfulScrubMs)
                .dynamicVolumeInfo(new DynamicVolumeInfo.Builder()
                        .fileCount(volume.getFileCount())
                        .directoryCount(volume.getDirectoryCount())
                        .usedDiskSpaceBytes(volume.getUsedPhysicalBytes())
                        .usedLogicalSpaceInBytes(volume.getUsedLogicalBytes())
                        .deviceSpread(devices)
                        .build())
                .build();
    }

    public static TenantConfig convertToWebconsole(MGMTAPI.Tenant tenant) {
        return new TenantConfig.Builder()
                .tenantId(tenant.getTenantId())
                .name(tenant.getName())
                .restrictToNetworks(new ArrayList<>(tenant.getRestrictToNetworkList()))
                .build();
    }

    public static MGMTAPI.Tenant convertToMgmt(TenantConfig tenant) {
        return MGMTAPI.Tenant.newBuilder()
                .setTenantId(tenant.getTenantId())
                .setName(tenant.getName() == null ? tenant.getTenantId() : tenant.getName())
                .addAllRestrictToNetwork(nullToEmpty(tenant.getRestrictToNetworks()))
                .build();
    }

    /**
     * The tenant with the logical space and file count of its volumes.
     */
    public static TenantDescriptor convertToWebconsole(MGMTAPI.Tenant tenant,
            List<MGMTAPI.Volume> volumes) {
        long bytes = 0;
        long files = 0;
        for (MGMTAPI.Volume volume : volumes) {
            if (volume.getTenantId().equals(tenant.getTenantId())) {
                bytes += volume.getUsedLogicalBytes();
                files += volume.getFileCount();
            }
        }
        TenantDescriptor descriptor = new TenantDescriptor();
        descriptor.setTenant(convertToWebconsole(tenant));
        List<AccountingResource> usage = new ArrayList<>();
        usage.add(new AccountingResource.Builder()
                .type(AccountingResource.Type.LOGICAL_DISK_SPACE).value(bytes).build());
        usage.add(new AccountingResource.Builder()
                .type(AccountingResource.Type.FILE_COUNT).value(files).build());
        descriptor.setTenantUsage(usage);
        return descriptor;
    }

    public static VolumeSnapshot convertToWebconsole(MGMTAPI.VolumeSnapshot snapshot) {
        return new VolumeSnapshot.Builder()
                .volumeUuid(snapshot.getVolumeUuid())
                .name(snapshot.getName())
                .comment(snapshot.getComment())
                .pinned(snapshot.getPinned())
                .timestamp(snapshot.getTimestampMs())
                .build();
    }

    public static TaskInfo convertToWebconsole(MGMTAPI.TaskInfo task, List<String> subTaskIds) {
        TaskInfo info = new TaskInfo();
        info.setTaskId(task.getTaskId());
        info.setSuperTaskId(task.hasParentTaskId() ? task.getParentTaskId() : null);
        info.setSubTaskIdList(subTaskIds);
        info.setTaskType(convertEnum(task.getTaskType(), TaskInfo.TaskType.class));
        info.setTaskState(convertEnum(task.getTaskState(), TaskInfo.TaskState.class));
        info.setSubmissionTimestampMs(task.getSubmissionTimestampMs());
        info.setComment(task.hasComment() ? task.getComment() : null);
        info.setOwnerType(task.hasOwner() ? TaskInfo.OwnerType.USER : TaskInfo.OwnerType.HEALTH_MANAGER);
        List<SubjectList> scope = new ArrayList<>();
        if (task.getRestrictToVolumeUuidCount() > 0) {
            scope.add(new SubjectList.Builder().type(SubjectList.Type.VOLUME)
                    .subjectIds(new ArrayList<>(task.getRestrictToVolumeUuidList())).build());
        }
        if (task.getRestrictToDeviceIdCount() > 0) {
            List<String> devices = new ArrayList<>();
            for (Long deviceId : task.getRestrictToDeviceIdList()) {
                devices.add(String.valueOf(deviceId));
            }
            scope.add(new SubjectList.Builder().type(SubjectList.Type.DEVICE).subjectIds(devices).build());
        }
        info.setScope(scope);
        List<ErrorDetails> errors = new ArrayList<>();
        for (MGMTAPI.TaskInfo.ErrorDetails error : task.getErrorDetailsList()) {
            errors.add(new ErrorDetails.Builder().description(error.getDescription())
                    .items(new ArrayList<>(error.getItemList())).build());
        }
        info.setErrorDetails(errors);
        return info;
    }

    public static ServiceDescriptor convertToWebconsole(MGMTAPI.ServiceDescription service) {
        List<FailureDomainInfo> domains = new ArrayList<>();
        for (MGMTAPI.FailureDomainInfo domain : service.getFailureDomainInfoList()) {
            domains.add(new FailureDomainInfo.Builder().name(domain.getName())
                    .domainType(convertEnum(domain.getDomainType(), FailureDomain.FailureDomainType.class))
                    .build());
        }
        return new ServiceDescriptor.Builder()
                .serviceUuid(service.getUuid())
                .serviceName(service.getServiceName())
                .serviceType(convertEnum(service.getServiceType(), ServiceDescriptor.ServiceType.class))
                .statusServer(new NetworkEndpoint.Builder()
                        .ipAddress(service.getStatusServer().getIpAddress())
                        .port(service.getStatusServer().getPort()).build())
                .statusServerToken(service.getStatusServerToken())
                .failureDomainInfos(domains)
                .isRegistered(true)
                .build();
    }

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

    public static DeviceDescriptor convertToWebconsole(MGMTAPI.Device device, String hostname) {
        return new DeviceDescriptor.Builder()
                .deviceId(String.valueOf(device.getDeviceId()))
                .hostname(hostname)
                .status(convertEnum(device.getStatus(), DeviceDescriptor.DeviceStatus.class))
                .deviceType(convertEnum(device.getHardwareType(), DeviceDescriptor.DeviceHardwareType.class))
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

    public static Label convertToWebconsole(MGMTAPI.Label label) {
        return new Label.Builder()
                .namespace(convertEnum(label.getNamespace(), Label.Namespace.class))
                .name(label.getName())
                .value(label.hasValue() ? label.getValue() : null)
                .entityType(convertEnum(label.getEntityType(), Label.EntityType.class))
                .entityId(label.getEntityId())
                .build();
    }

    public static MGMTAPI.Label convertToMgmt(Label label) {
        MGMTAPI.Label.Builder result = MGMTAPI.Label.newBuilder().setName(label.getName());
        if (label.getNamespace() != null) {
            result.setNamespace(convertEnum(label.getNamespace(), MGMTAPI.Label.Namespace.class));
        }
        if (label.getValue() != null) {
            result.setValue(label.getValue());
        }
        return result.build();
    }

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

    private static QuotaResource convertToWebconsole(MGMTAPI.QuotaResource resource) {
        return new QuotaResource.Builder()
                .type(convertEnum(resource.getType(), QuotaResource.Type.class))
                .value(resource.getValue()).build();
    }

    public static MGMTAPI.Quota convertToMgmt(Quota quota) {
        MGMTAPI.Quota.Builder result = MGMTAPI.Quota.newBuilder()
                .setEntityType(convertEnum(quota.getEntity().getEntityType(), MGMTAPI.Quota.EntityType.class))
                .setIdentifier(quota.getEntity().getIdentifier());
        if (quota.getEntity().getTenantId() != null) {
            result.setTenantId(quota.getEntity().getTenantId());
        }
        for (QuotaResource limit : nullToEmpty(quota.getLimits())) {
            result.addLimit(MGMTAPI.QuotaResource.newBuilder()
                    .setType(convertEnum(limit.getType(), MGMTAPI.QuotaResource.Type.class))
                    .setValue(limit.getValue()));
        }
        return result.build();
    }

    public static AuditEvent convertToWebconsole(MGMTAPI.AuditEvent event) {
        return new AuditEvent.Builder()
                .timestampInMs(event.getTimestampMs())
                .username(event.getUsername())
                .subjectType(convertEnum(event.getSubjectType(), AuditEvent.SubjectType.class))
                .subjectId(event.getSubjectId())
                .action(event.getAction())
                .comment(event.hasComment() ? event.getComment() : null)
                .build();
    }

    public static DnsServerConfig convertToWebconsole(MGMTAPI.SystemConfiguration.DnsServer dns) {
        return new DnsServerConfig.Builder()
                .enable(dns.hasEnable() ? dns.getEnable() : DnsServerConfig.DEFAULT_ENABLE_DNS_SERVER)
                .build();
    }

    public static MGMTAPI.SystemConfiguration.DnsServer convertToMgmt(DnsServerConfig dns) {
        return MGMTAPI.SystemConfiguration.DnsServer.newBuilder().setEnable(dns.isEnable()).build();
    }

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

    public static DeviceManagerConfig convertToWebconsole(
            MGMTAPI.SystemConfiguration.DeviceManager deviceManager) {
        return new DeviceManagerConfig.Builder()
                .enableAutomaticDeviceFormatting(deviceManager.getEnableAutomaticDeviceFormatting())
                .deviceTags(new ArrayList<>(deviceManager.getDeviceTagList()))
                .build();
    }

    public static MGMTAPI.SystemConfiguration.DeviceManager convertToMgmt(
            DeviceManagerConfig deviceManager) {
        return MGMTAPI.SystemConfiguration.DeviceManager.newBuilder()
                .setEnableAutomaticDeviceFormatting(deviceManager.isEnableAutomaticDeviceFormatting())
                .addAllDeviceTag(nullToEmpty(deviceManager.getDeviceTags()))
                .build();
    }

    public static NfsConfig convertToWebconsole(MGMTAPI.SystemConfiguration.Nfs nfs) {
        return new NfsConfig.Builder().enabled(nfs.getEnabled())
                .exports(new ArrayList<>(nfs.getExportList())).build();
    }

    public static MGMTAPI.SystemConfiguration.Nfs convertToMgmt(NfsConfig nfs) {
        return MGMTAPI.SystemConfiguration.Nfs.newBuilder().setEnabled(nfs.isEnabled())
                .addAllExport(nullToEmpty(nfs.getExports())).build();
    }

    public static S3ProxyConfig convertToWebconsole(MGMTAPI.SystemConfiguration.S3Proxy s3) {
        return new S3ProxyConfig.Builder()
                .hostnames(new ArrayList<>(s3.getHostnameList()))
                .redirectToHttps(s3.hasRedirectToHttps() ? s3.getRedirectToHttps() : null)
                .httpPort(s3.hasHttpPort() ? s3.getHttpPort() : null)
                .httpsPort(s3.hasHttpsPort() ? s3.getHttpsPort() : null)
                .browserBucketName(s3.hasBrowserBucketName() ? s3.getBrowserBucketName() : null)
                .build();
    }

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
        return result.build();
    }

    public static NetworkConfig convertToWebconsole(MGMTAPI.SystemConfiguration.Network network) {
        NetworkConfig.Builder result = new NetworkConfig.Builder()
                .setEnabledServiceNetworks(new ArrayList<>(network.getEnabledServiceNetworkList()))
                .setEnabledClientNetworks(new ArrayList<>(network.getEnabledClientNetworkList()))
                .setTrustedServiceNetworks(new ArrayList<>(network.getTrustedServiceNetworkList()))
                .setRdmaNetworkPairs(new ArrayList<>())
                .setEncryptedNetworkPairs(new ArrayList<>())
                .setQosSettings(new QosSettings.Builder()
                        .ibTrafficClass(network.hasIbTrafficClass() ? network.getIbTrafficClass() : null)
                        .ibServiceLevel(network.hasIbServiceLevel() ? network.getIbServiceLevel() : null)
                        .roceDscp(network.hasRoceDscp() ? network.getRoceDscp() : null).build());
        for (MGMTAPI.SystemConfiguration.Network.Pair pair : network.getRdmaNetworkPairList()) {
            result.addRdmaNetworkPair(convertToWebconsole(pair));
        }
        for (MGMTAPI.SystemConfiguration.Network.Pair pair : network.getEncryptedNetworkPairList()) {
            result.addEncryptedNetworkPair(convertToWebconsole(pair));
        }
        return result.build();
    }

    private static NetworkPair convertToWebconsole(MGMTAPI.SystemConfiguration.Network.Pair pair) {
        return new NetworkPair.Builder().firstNetwork(pair.getFirstNetwork())
                .secondNetwork(pair.getSecondNetwork()).build();
    }

    public static MGMTAPI.SystemConfiguration.Network convertToMgmt(NetworkConfig network) {
        MGMTAPI.SystemConfiguration.Network.Builder result = MGMTAPI.SystemConfiguration.Network
                .newBuilder()
                .addAllEnabledServiceNetwork(nullToEmpty(network.getEnabledServiceNetworks()))
                .addAllEnabledClientNetwork(nullToEmpty(network.getEnabledClientNetworks()))
                .addAllTrustedServiceNetwork(nullToEmpty(network.getTrustedServiceNetworks()));
        for (NetworkPair pair : nullToEmpty(network.getRdmaNetworkPairs())) {
            result.addRdmaNetworkPair(convertToMgmt(pair));
        }
        for (NetworkPair pair : nullToEmpty(network.getEncryptedNetworkPairs())) {
            result.addEncryptedNetworkPair(convertToMgmt(pair));
        }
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

    private static MGMTAPI.SystemConfiguration.Network.Pair convertToMgmt(NetworkPair pair) {
        return MGMTAPI.SystemConfiguration.Network.Pair.newBuilder()
                .setFirstNetwork(pair.getFirstNetwork()).setSecondNetwork(pair.getSecondNetwork())
                .build();
    }

    public static KeyStoreStatus convertToWebconsole(MGMTAPI.KeyStoreStatus status) {
        return new KeyStoreStatus.Builder()
                .enabled(status.getEnabled())
                .unlocked(status.getUnlocked())
                .hasToBeUnlocked(status.getEnabled() && !status.getUnlocked())
                .build();
    }

    public static GetQueryProgress convertToWebconsole(MGMTAPI.QueryProgress progress) {
        return new GetQueryProgress.Builder()
                .queryId(progress.getQueryId())
                .finished(progress.getFinished())
                .progressPercent(progress.getProgressPercent())
                .errorMessage(progress.hasErrorMessage() ? progress.getErrorMessage() : null)
                .build();
    }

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
        return new FiringRule.Builder()
                .ruleIdentifier(rule.getRuleIdentifier())
                .userMessage(rule.getUserMessage())
                .severity(convertEnum(rule.getSeverity(), FiringRule.Severity.class))
                .silenced(rule.getSilencedUntilMs() > nowMs)
                .acknowledged(rule.getAcknowledged())
                .build();
    }

    public static GetSupportDumpStatusResponse convertToWebconsole(MGMTAPI.SupportDumpStatus status) {
        return new GetSupportDumpStatusResponse.Builder()
                .status(convertEnum(status.getStatus(), GetSupportDumpStatusResponse.Status.class))
                .message(status.hasMessage() ? status.getMessage() : null)
                .finishedServices(status.getFinishedServices())
                .numberOfServices(status.getNumberOfServices())
                .dumpId(status.getDumpId())
                .build();
    }

    public static PolicyRule convertToWebconsole(MGMTAPI.PolicyRule rule) throws IOException {
        PolicyScope.Builder scope = new PolicyScope.Builder();
        for (MGMTAPI.PolicyRule.VolumeScope volume : rule.getVolumeScopeList()) {
            scope.addVolume(new VolumeScope.Builder().uuid(volume.hasUuid() ? volume.getUuid() : null)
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

    public static MGMTAPI.PolicyRule convertToMgmt(PolicyRule rule) throws IOException {
        MGMTAPI.PolicyRule.Builder result = MGMTAPI.PolicyRule.newBuilder()
                .setName(rule.getName() == null ? "" : rule.getName())
                .setIsDefault(rule.getIsDefaultAsPrimitive())
                .setPolicies(serialize(rule.getPolicies()))
                .setPolicyPreset(serialize(rule.getPolicyPreset()));
        if (rule.getDescription() != null) {
            result.setDescription(rule.getDescription());
        }
        if (rule.getEnabled() != null) {
            result.setEnabled(rule.getEnabled());
        }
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

    private static ByteString serialize(Serializable object) throws IOException {
        if (object == null) {
            return ByteString.EMPTY;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return ByteString.copyFrom(bytes.toByteArray());
    }

    private static Object deserialize(ByteString bytes) throws IOException {
        if (bytes.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(bytes.newInput())) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
