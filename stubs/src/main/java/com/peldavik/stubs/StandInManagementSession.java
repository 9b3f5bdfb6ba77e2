/*
 * Stand-in cluster, for building and running the console here: its management calls.
 */
package com.peldavik.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.peldavik.api.AuthenticatedUser;
import com.peldavik.api.ManagementSession;
import com.peldavik.foundation.ErrorResponseException;
import com.peldavik.foundation.PermissionDeniedException;
import com.peldavik.foundation.pbrpc.client.ChannelFactory;
import com.peldavik.foundation.pbrpc.client.RpcControl;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.proto.RPC;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * The management calls of the stand-in cluster, answered from its state and the request. Calls
 * that need a user read the delegated credentials ({@link RpcControl#withDelegation}).
 */
public class StandInManagementSession implements ManagementSession {

    private static final int KEYSTONE_TIMEOUT_MS = 5000;

    private final ClusterState state;
    private final ChannelFactory channelFactory;

    public StandInManagementSession(ClusterState state) {
        this.state = state;
        this.channelFactory = new ChannelFactory(state);
    }

    @Override
    public synchronized List<MGMTAPI.ServiceDescription> getServices(
            List<MGMTAPI.ServiceType> serviceTypes, String uuid) {
        List<MGMTAPI.ServiceDescription> result = new ArrayList<>();
        for (MGMTAPI.ServiceDescription service : state.getServices().values()) {
            if ((serviceTypes == null || serviceTypes.contains(service.getServiceType()))
                    && (uuid == null || uuid.equals(service.getUuid()))) {
                result.add(service);
            }
        }
        return result;
    }

    @Override
    public synchronized void deregisterClient(String clientUuid)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER, MGMTAPI.UserRole.HARDWARE_OPERATOR);
        MGMTAPI.ServiceDescription client = state.getServices().get(clientUuid);
        if (client == null || client.getServiceType() != MGMTAPI.ServiceType.CLIENT) {
            throw new ErrorResponseException("Client " + clientUuid + " not found");
        }
        state.getServices().remove(clientUuid);
        audit(MGMTAPI.AuditEvent.SubjectType.CONFIGURATION, clientUuid, "deregister client");
    }

    @Override
    public List<MGMTAPI.TaskInfo> getTasks(MGMTAPI.GetTaskListRequest request)
            throws IOException {
        checkRole();
        List<MGMTAPI.TaskInfo> result = new ArrayList<>();
        for (MGMTAPI.TaskInfo task : state.getTasks().values()) {
            if ((request.getTaskIdCount() == 0 || request.getTaskIdList()
                    .contains(task.getTaskId()))
                    && (!request.getOnlyRoots() || !task.hasParentTaskId())
                    && (!request.hasByParentTaskId()
                            || request.getByParentTaskId().equals(task.getParentTaskId()))) {
                result.add(task);
            }
        }
        return result;
    }

    @Override
    public MGMTAPI.GetAnalyzeReportsResponse getAnalyzeReports(
            MGMTAPI.GetAnalyzeReportsRequest request) throws IOException, ErrorResponseException {
        checkRole();
        if (!state.getVolumes().containsKey(request.getVolumeUuid())) {
            throw new ErrorResponseException("Volume " + request.getVolumeUuid() + " not found");
        }
        MGMTAPI.GetAnalyzeReportsResponse.Builder response =
                MGMTAPI.GetAnalyzeReportsResponse.newBuilder();
        for (SeedProto.Seed.AnalyzeReport report : state.getAnalyzeReports()) {
            // Only a request for HTML gets a report, and any other format gets an empty response.
            // When several seeded reports match, the last one wins.
            if (report.getVolumeUuid().equals(request.getVolumeUuid())
                    && report.getTaskId().equals(request.getTaskId())
                    && request.getFormat() == MGMTAPI.GetAnalyzeReportsRequest.Format.HTML) {
                response.setReportString(report.getHtml());
            }
        }
        return response.build();
    }

    @Override
    public File getSupportDumpFile(long supportDumpId) throws IOException {
        checkRole(MGMTAPI.UserRole.SUPER_USER, MGMTAPI.UserRole.SUPER_USER_READONLY);
        SeedProto.Seed.SupportDump dump = state.getSupportDumps().get(supportDumpId);
        if (dump == null) {
            return null;
        }
        File file = new File(state.getSupportDumpDirectory(), dump.getFileName());
        if (!file.exists()) {
            // The file is written from the seed content on the first request and reused as it is
            // on disk afterwards.
            Files.write(file.toPath(), dump.getContent().toByteArray());
            file.deleteOnExit();
        }
        return file;
    }

    /**
     * The system configuration has no name, so the name selects nothing there.
     */
    @Override
    public MGMTAPI.ConfigurationSet getConfigurations(MGMTAPI.ConfigurationType type,
            String name) throws IOException {
        checkRole(MGMTAPI.UserRole.SUPER_USER, MGMTAPI.UserRole.SUPER_USER_READONLY);
        MGMTAPI.ConfigurationSet.Builder result = MGMTAPI.ConfigurationSet.newBuilder();
        if (type == MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION) {
            result.setSystemConfiguration(state.getSystemConfiguration());
        }
        return result.build();
    }

    /**
     * A user directory without an id gets one.
     */
    @Override
    public synchronized void setConfigurations(MGMTAPI.ConfigurationType type,
            MGMTAPI.ConfigurationSet configurations) throws IOException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (type == MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION) {
            MGMTAPI.SystemConfiguration.Builder system =
                    configurations.getSystemConfiguration().toBuilder();
            for (MGMTAPI.Ldap.Builder ldap : system.getLdapBuilderList()) {
                if (!ldap.hasId()) {
                    // Directories that already carry an id keep it, so their ids stay the same
                    // across updates.
                    ldap.setId(UUID.randomUUID().toString());
                }
            }
            state.setSystemConfiguration(system.build());
            audit(MGMTAPI.AuditEvent.SubjectType.CONFIGURATION, type.name(), "update");
        }
    }

    @Override
    public ChannelFactory getChannelFactory() {
        return channelFactory;
    }

    @Override
    public synchronized AuthenticatedUser authenticate(String username, String password)
            throws ErrorResponseException {
        for (SeedProto.Seed.User user : state.getUsers()) {
            // Passwords are compared as plain text with the seed's, and a user without a role gets
            // a null role.
            if (user.getUsername().equals(username) && user.getPassword().equals(password)) {
                return new AuthenticatedUser(username, user.hasRole() ? user.getRole() : null);
            }
        }
        throw new ErrorResponseException("Invalid user name or password");
    }

    /**
     * The user name is the configuration's username claim of the userinfo; the user's role comes
     * from the cluster's user database.
     */
    @Override
    public synchronized AuthenticatedUser authenticateOidcUser(String oidcConfigId,
            String userinfoJson) throws ErrorResponseException {
        for (MGMTAPI.SystemConfiguration.OpenIdConnectConfig config
                : state.getSystemConfiguration().getOidcList()) {
            if (config.getId().equals(oidcConfigId) && !config.getDisabled()) {
                // Without a configured claim, the standard OpenID Connect claim preferred_username
                // names the user. The userinfo is taken as given, and no token or issuer is
                // checked here.
                JsonObject userinfo = new JsonParser().parse(userinfoJson).getAsJsonObject();
                JsonElement name = userinfo.get(config.hasUsernameClaim()
                        ? config.getUsernameClaim() : "preferred_username");
                for (SeedProto.Seed.User user : state.getUsers()) {
                    if (name != null && user.getUsername().equals(name.getAsString())) {
                        return new AuthenticatedUser(user.getUsername(),
                                user.hasRole() ? user.getRole() : null);
                    }
                }
                throw new ErrorResponseException("User " + name + " of " + oidcConfigId
                        + " is no user of the cluster");
            }
        }
        throw new ErrorResponseException("No enabled OpenID Connect configuration " + oidcConfigId);
    }

    @Override
    public synchronized List<MGMTAPI.UserConfiguration> getUsers(String username)
            throws IOException {
        checkRole();
        List<MGMTAPI.UserConfiguration> result = new ArrayList<>();
        for (SeedProto.Seed.User user : state.getUsers()) {
            if (username == null || username.equals(user.getUsername())) {
                MGMTAPI.UserConfiguration.Builder config = MGMTAPI.UserConfiguration.newBuilder()
                        .setUsername(user.getUsername()).addAllGroup(user.getGroupList())
                        .addAllAdminOfTenantId(user.getAdminOfTenantIdList())
                        .addAllMemberOfTenantId(user.getMemberOfTenantIdList());
                if (user.hasRole()) {
                    config.setRole(user.getRole());
                }
                if (user.hasPrimaryGroup()) {
                    config.setPrimaryGroup(user.getPrimaryGroup());
                }
                for (MGMTAPI.AccessKey key : state.getAccessKeys().getOrDefault(user.getUsername(),
                        Collections.emptyList())) {
                    // Listing strips each key's secret; in this class only createAccessKey returns
                    // it.
                    config.addAccessKey(key.toBuilder().clearSecretAccessKey());
                }
                result.add(config.build());
            }
        }
        return result;
    }

    @Override
    public synchronized void createUser(MGMTAPI.UserConfiguration user, String password)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (user.getUsername().isEmpty() || !getUsers(user.getUsername()).isEmpty()) {
            throw new ErrorResponseException("User name '" + user.getUsername()
                    + "' is empty or taken");
        }
        if (password == null || password.isEmpty()) {
            throw new ErrorResponseException("The password is empty");
        }
        SeedProto.Seed.User.Builder created = SeedProto.Seed.User.newBuilder()
                .setUsername(user.getUsername()).setPassword(password)
                .addAllGroup(user.getGroupList())
                        .addAllAdminOfTenantId(user.getAdminOfTenantIdList())
                .addAllMemberOfTenantId(user.getMemberOfTenantIdList());
        if (user.hasRole()) {
            created.setRole(user.getRole());
        }
        if (user.hasPrimaryGroup()) {
            created.setPrimaryGroup(user.getPrimaryGroup());
        }
        state.getUsers().add(created.build());
        audit(MGMTAPI.AuditEvent.SubjectType.USER, user.getUsername(), "create");
    }

    /**
     * Checks that the call is made for the given user or for a super user, and that the user
     * exists.
     *
     * @return the user's index in the user database
     */
    private int checkSelfOrSuperUser(String username) throws IOException, ErrorResponseException {
        RPC.UserCredentials caller = checkRole();
        if (!caller.getUsername().equals(username)
                && !MGMTAPI.UserRole.SUPER_USER.name().equals(caller.getRole())) {
            throw new PermissionDeniedException("Permission denied for " + caller.getUsername()
                    + " on user " + username);
        }
        for (int i = 0; i < state.getUsers().size(); i++) {
            if (state.getUsers().get(i).getUsername().equals(username)) {
                return i;
            }
        }
        throw new ErrorResponseException("User " + username + " not found");
    }

    @Override
    public synchronized void setUserPassword(String username, String password)
            throws IOException, ErrorResponseException {
        int index = checkSelfOrSuperUser(username);
        if (password == null || password.isEmpty()) {
            throw new ErrorResponseException("The password is empty");
        }
        state.getUsers().set(index, state.getUsers().get(index).toBuilder().setPassword(password)
                .build());
        audit(MGMTAPI.AuditEvent.SubjectType.USER, username, "change password");
    }

    @Override
    public synchronized MGMTAPI.AccessKey createAccessKey(String username,
            MGMTAPI.AccessKey accessKey) throws IOException, ErrorResponseException {
        checkSelfOrSuperUser(username);
        // The key id is the first 20 hex digits of a random UUID, in upper case, and the secret is
        // all 32 hex digits of another one. Any id or secret in the request is replaced.
        MGMTAPI.AccessKey created = accessKey.toBuilder()
                .setAccessKeyId(UUID.randomUUID().toString().replace("-", "").substring(0, 20)
                        .toUpperCase())
                .setSecretAccessKey(UUID.randomUUID().toString().replace("-", "")).build();
        state.getAccessKeys().computeIfAbsent(username, name -> new ArrayList<>()).add(created);
        audit(MGMTAPI.AuditEvent.SubjectType.USER, username,
                "create access key " + created.getAccessKeyId());
        return created;
    }

    @Override
    public synchronized void deleteAccessKey(String username, String accessKeyId)
            throws IOException, ErrorResponseException {
        checkSelfOrSuperUser(username);
        if (!state.getAccessKeys().getOrDefault(username, new ArrayList<>())
                .removeIf(key -> key.getAccessKeyId().equals(accessKeyId))) {
            throw new ErrorResponseException("Access key " + accessKeyId + " not found");
        }
        audit(MGMTAPI.AuditEvent.SubjectType.USER, username, "delete access key " + accessKeyId);
    }

    /**
     * The stand-in cluster holds no licence: an implicit evaluation that grants no feature, with
     * the seed's logical capacity limit.
     */
    @Override
    public MGMTAPI.License getLicense() throws IOException {
        checkRole();
        return MGMTAPI.License.newBuilder()
                .setCategory(MGMTAPI.LicenseCategory.IMPLICIT_EVALUATION)
                .setLimitedToTotalLogicalBytes(state.getLicenseLogicalBytesLimit()).build();
    }

    @Override
    public synchronized List<MGMTAPI.Tenant> getTenants() throws IOException {
        checkRole();
        return new ArrayList<>(state.getTenants().values());
    }

    @Override
    public synchronized void createTenant(MGMTAPI.Tenant tenant)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (tenant.getTenantId().isEmpty() || state.getTenants()
                .containsKey(tenant.getTenantId())) {
            throw new ErrorResponseException("Tenant id '" + tenant.getTenantId()
                    + "' is empty or taken");
        }
        state.getTenants().put(tenant.getTenantId(), tenant);
        audit(MGMTAPI.AuditEvent.SubjectType.CONFIGURATION, tenant.getTenantId(), "create tenant");
    }

    @Override
    public synchronized void updateTenant(MGMTAPI.Tenant tenant)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (!state.getTenants().containsKey(tenant.getTenantId())) {
            throw new ErrorResponseException("Tenant " + tenant.getTenantId() + " not found");
        }
        state.getTenants().put(tenant.getTenantId(), tenant);
        audit(MGMTAPI.AuditEvent.SubjectType.CONFIGURATION, tenant.getTenantId(), "update tenant");
    }

    @Override
    public synchronized void deleteTenant(String tenantId)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (!state.getTenants().containsKey(tenantId)) {
            throw new ErrorResponseException("Tenant " + tenantId + " not found");
        }
        for (MGMTAPI.Volume volume : state.getVolumes().values()) {
            if (volume.getTenantId().equals(tenantId)) {
                throw new ErrorResponseException("Tenant " + tenantId + " still holds volume "
                        + volume.getName());
            }
        }
        state.getTenants().remove(tenantId);
        audit(MGMTAPI.AuditEvent.SubjectType.CONFIGURATION, tenantId, "delete tenant");
    }

    @Override
    public synchronized List<MGMTAPI.Volume> getVolumes() throws IOException {
        checkRole();
        List<MGMTAPI.Volume> result = new ArrayList<>();
        for (MGMTAPI.Volume volume : state.getVolumes().values()) {
            long files = 0;
            long filesWithError = 0;
            long bytes = 0;
            long physicalBytes = 0;
            Set<String> directories = new TreeSet<>();
            Set<Long> devices = new TreeSet<>();
            Map<MGMTAPI.Device.HardwareType, MGMTAPI.DeviceClassUsage.Builder> classes =
                    new TreeMap<>();
            for (SeedProto.Seed.File file : state.getFiles()) {
                if (file.getVolumeUuid().equals(volume.getUuid())) {
                    files++;
                    filesWithError += file.hasError() ? 1 : 0;
                    bytes += file.getSize();
                    physicalBytes += file.getSize() * file.getDeviceIdCount();
                    devices.addAll(file.getDeviceIdList());
                    // Example: a 10-byte file on three replicas gets shares of 3, 3 and 4 (10*1/3,
                    // 10*2/3-3, 10-6). Each replica's device class also gets the full 10 as
                    // physical bytes.
                    int replicas = file.getDeviceIdCount();
                    for (int i = 0; i < replicas; i++) {
                        MGMTAPI.DeviceClassUsage.Builder usage = classes.computeIfAbsent(
                                state.getDevices().get(file.getDeviceId(i)).getHardwareType(),
                                type -> MGMTAPI.DeviceClassUsage.newBuilder().setHardwareType(type));
                        // the replica's share of the size; the shares add up to the size
                        usage.setAllocatedBytes(usage.getAllocatedBytes()
                                + file.getSize() * (i + 1) / replicas - file.getSize() * i / replicas)
                                .setPhysicalBytes(usage.getPhysicalBytes() + file.getSize());
                    }
                    for (int slash = file.getPath().indexOf('/', 1); slash > 0;
                            slash = file.getPath().indexOf('/', slash + 1)) {
                        directories.add(file.getPath().substring(0, slash));
                    }
                }
            }
            MGMTAPI.Volume.Builder counted = volume.toBuilder();
            classes.values().forEach(counted::addDeviceClassUsage);
            result.add(counted.setFileCount(files).setFileWithErrorCount(filesWithError)
                    .setUsedLogicalBytes(bytes).setUsedPhysicalBytes(physicalBytes)
                    .setDirectoryCount(directories.size()).addAllDeviceId(devices).build());
        }
        return result;
    }

    @Override
    public synchronized MGMTAPI.Volume createVolume(MGMTAPI.Volume volume)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        if (!volume.getTenantId().isEmpty() && !state.getTenants()
                .containsKey(volume.getTenantId())) {
            throw new ErrorResponseException("Tenant " + volume.getTenantId() + " not found");
        }
        checkVolumeName(volume.getTenantId(), volume.getName());
        if (volume.hasAsyncReplicationSource()) {
            MGMTAPI.AsyncReplicationSource source = volume.getAsyncReplicationSource();
            if (getRemoteVolumes(source.getRemoteRegistryTargetList()).stream()
                    .noneMatch(remote -> remote.getUuid().equals(source.getRemoteVolumeUuid()))) {
                throw new ErrorResponseException("Remote volume " + source.getRemoteVolumeUuid()
                        + " not found");
            }
        }
        // Any uuid in the request is replaced by a random one.
        MGMTAPI.Volume created = volume.toBuilder().setUuid(UUID.randomUUID().toString()).build();
        state.getVolumes().put(created.getUuid(), created);
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, created.getUuid(), "create");
        return created;
    }

    private void checkVolumeName(String tenantId, String name) throws ErrorResponseException {
        if (name.isEmpty()) {
            throw new ErrorResponseException("The volume name is empty");
        }
        for (MGMTAPI.Volume other : state.getVolumes().values()) {
            if (other.getTenantId().equals(tenantId) && other.getName().equals(name)) {
                throw new ErrorResponseException("Volume " + name + " already exists");
            }
        }
    }

    @Override
    public synchronized void updateVolume(MGMTAPI.Volume update)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        MGMTAPI.Volume.Builder volume = volume(update.getUuid()).toBuilder();
        if (update.hasName() && !update.getName().equals(volume.getName())) {
            checkVolumeName(volume.getTenantId(), update.getName());
            volume.setName(update.getName());
        }
        if (update.hasConfigurationName()) {
            volume.setConfigurationName(update.getConfigurationName());
        }
        // Bucket names are only appended, so an update never removes one; only unpublishVolume
        // clears them. Fields of the update other than name, configuration name and bucket names
        // are ignored.
        volume.addAllBucketName(update.getBucketNameList());
        state.getVolumes().put(update.getUuid(), volume.build());
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, update.getUuid(), "update");
    }

    @Override
    public synchronized void setVolumeScheduledForDeletion(String volumeUuid, boolean scheduled)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        state.getVolumes().put(volumeUuid,
                volume(volumeUuid).toBuilder().setScheduledForDeletion(scheduled).build());
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, volumeUuid,
                scheduled ? "erase" : "cancel erase");
    }

    @Override
    public synchronized void unpublishVolume(String volumeUuid)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        state.getVolumes().put(volumeUuid, volume(volumeUuid).toBuilder().clearBucketName()
                .build());
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, volumeUuid, "unpublish");
    }

    @Override
    public synchronized List<MGMTAPI.VolumeSnapshot> getSnapshots(String volumeUuid)
            throws IOException {
        checkRole();
        List<MGMTAPI.VolumeSnapshot> result = new ArrayList<>();
        for (MGMTAPI.VolumeSnapshot snapshot : state.getSnapshots()) {
            if (snapshot.getVolumeUuid().equals(volumeUuid)) {
                result.add(snapshot);
            }
        }
        return result;
    }

    @Override
    public synchronized MGMTAPI.VolumeSnapshot createSnapshot(MGMTAPI.VolumeSnapshot snapshot)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        volume(snapshot.getVolumeUuid());
        long now = System.currentTimeMillis();
        // The timestamp is always the call time, and a nameless snapshot is named snapshot-
        // followed by that time in milliseconds.
        MGMTAPI.VolumeSnapshot created = snapshot.toBuilder().setTimestampMs(now)
                .setName(snapshot.getName().isEmpty() ? "snapshot-" + now : snapshot.getName())
                .build();
        for (MGMTAPI.VolumeSnapshot other : getSnapshots(snapshot.getVolumeUuid())) {
            if (other.getName().equals(created.getName())) {
                throw new ErrorResponseException("Snapshot " + created.getName()
                        + " already exists");
            }
        }
        state.getSnapshots().add(created);
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, snapshot.getVolumeUuid(),
                "create snapshot " + created.getName());
        return created;
    }

    @Override
    public synchronized void eraseSnapshot(String volumeUuid, String name)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        if (!state.getSnapshots().removeIf(snapshot -> snapshot.getVolumeUuid().equals(volumeUuid)
                && snapshot.getName().equals(name))) {
            throw new ErrorResponseException("Snapshot " + name + " not found");
        }
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, volumeUuid, "erase snapshot " + name);
    }

    @Override
    public synchronized List<MGMTAPI.Label> getLabels() throws IOException {
        checkRole();
        return new ArrayList<>(state.getLabels());
    }

    @Override
    public synchronized void setLabels(MGMTAPI.Label.EntityType entityType, String entityId,
            List<MGMTAPI.Label> labels) throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        state.getLabels().removeIf(label -> label.getEntityType() == entityType
                && label.getEntityId().equals(entityId));
        for (MGMTAPI.Label label : labels) {
            state.getLabels().add(label.toBuilder().setEntityType(entityType).setEntityId(entityId)
                    .build());
        }
        audit(entityType == MGMTAPI.Label.EntityType.VOLUME
                ? MGMTAPI.AuditEvent.SubjectType.VOLUME
                : MGMTAPI.AuditEvent.SubjectType.CONFIGURATION, entityId, "set labels");
    }

    /**
     * The usage of a volume's or tenant's files and volumes is counted; other usage is 0.
     */
    @Override
    public synchronized List<MGMTAPI.Quota> getQuotas() throws IOException {
        checkRole();
        List<MGMTAPI.Quota> result = new ArrayList<>();
        for (MGMTAPI.Quota quota : state.getQuotas()) {
            MGMTAPI.Quota.Builder withUsage = quota.toBuilder();
            for (MGMTAPI.QuotaResource limit : quota.getLimitList()) {
                long usage = 0;
                for (MGMTAPI.Volume volume : getVolumes()) {
                    if (quota.getEntityType() == MGMTAPI.Quota.EntityType.VOLUME
                            ? volume.getUuid().equals(quota.getIdentifier())
                            : quota.getEntityType() == MGMTAPI.Quota.EntityType.TENANT
                                    && volume.getTenantId().equals(quota.getIdentifier())) {
                        usage += limit.getType() == MGMTAPI.QuotaResource.Type.FILE_COUNT
                                ? volume.getFileCount()
                                : limit.getType() == MGMTAPI.QuotaResource.Type.LOGICAL_DISK_SPACE
                                        ? volume.getUsedLogicalBytes()
                                        : limit.getType() == MGMTAPI.QuotaResource.Type.VOLUME_COUNT
                                                ? 1 : 0;
                    }
                }
                withUsage.addCurrentUsage(MGMTAPI.QuotaResource.newBuilder()
                        .setType(limit.getType()).setValue(usage));
            }
            result.add(withUsage.build());
        }
        return result;
    }

    @Override
    public synchronized void setQuota(MGMTAPI.Quota quota)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        state.getQuotas().removeIf(other -> other.getEntityType() == quota.getEntityType()
                && other.getIdentifier().equals(quota.getIdentifier()));
        if (quota.getLimitCount() > 0) {
            state.getQuotas().add(quota.toBuilder().clearCurrentUsage().build());
        }
        audit(MGMTAPI.AuditEvent.SubjectType.QUOTA, quota.getIdentifier(), "set quota");
    }

    @Override
    public synchronized MGMTAPI.TaskInfo createTask(MGMTAPI.TaskInfo task)
            throws IOException, ErrorResponseException {
        RPC.UserCredentials user = checkFileSystemAdmin();
        for (String volumeUuid : task.getRestrictToVolumeUuidList()) {
            volume(volumeUuid);
        }
        // The id is the lower-case task type, a plus and the map size plus one. With four tasks
        // stored, the next id ends in +5.
        String id = task.getTaskType().name().toLowerCase() + "+" + (state.getTasks().size() + 1);
        MGMTAPI.TaskInfo created = task.toBuilder().setTaskId(id)
                .setTaskState(MGMTAPI.TaskInfo.TaskState.QUEUED)
                .setSubmissionTimestampMs(System.currentTimeMillis())
                .setOwner(user.getUsername()).build();
        state.getTasks().put(id, created);
        audit(MGMTAPI.AuditEvent.SubjectType.TASK, id, "submit");
        return created;
    }

    @Override
    public synchronized void processTaskAction(MGMTAPI.TaskAction action, String taskId)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        MGMTAPI.TaskInfo task = state.getTasks().get(taskId);
        if (task == null) {
            throw new ErrorResponseException("Task " + taskId + " not found");
        }
        MGMTAPI.TaskInfo.TaskState from = task.getTaskState();
        MGMTAPI.TaskInfo.TaskState to;
        if (action == MGMTAPI.TaskAction.CANCEL && (from == MGMTAPI.TaskInfo.TaskState.QUEUED
                || from == MGMTAPI.TaskInfo.TaskState.SCHEDULED
                || from == MGMTAPI.TaskInfo.TaskState.RUNNING)) {
            to = MGMTAPI.TaskInfo.TaskState.CANCELED;
        } else if (action == MGMTAPI.TaskAction.RETRY && (from == MGMTAPI.TaskInfo.TaskState.FAILED
                || from == MGMTAPI.TaskInfo.TaskState.CANCELED)) {
            to = MGMTAPI.TaskInfo.TaskState.QUEUED;
        } else if (action == MGMTAPI.TaskAction.RESUME
                && from == MGMTAPI.TaskInfo.TaskState.SCHEDULED) {
            to = MGMTAPI.TaskInfo.TaskState.RUNNING;
        } else {
            throw new ErrorResponseException("Task " + taskId + " is " + from + ", it cannot "
                    + action);
        }
        MGMTAPI.TaskInfo.Builder next = task.toBuilder().setTaskState(to);
        if (to == MGMTAPI.TaskInfo.TaskState.RUNNING) {
            next.setBeginTimestampMs(System.currentTimeMillis());
        } else if (to == MGMTAPI.TaskInfo.TaskState.QUEUED) {
            next.clearBeginTimestampMs().clearProgress();
        }
        state.getTasks().put(taskId, next.build());
        audit(MGMTAPI.AuditEvent.SubjectType.TASK, taskId, action.name().toLowerCase());
    }

    @Override
    public synchronized List<MGMTAPI.Device> getDevices() throws IOException {
        checkRole();
        return new ArrayList<>(state.getDevices().values());
    }

    @Override
    public synchronized List<MGMTAPI.AuditEvent> getAuditEvents(
            MGMTAPI.GetAuditEventsRequest request) throws IOException {
        checkRole();
        List<MGMTAPI.AuditEvent> result = new ArrayList<>();
        for (MGMTAPI.AuditEvent event : state.getAuditEvents()) {
            if ((!request.hasSubjectType() || request.getSubjectType() == event.getSubjectType())
                    && (!request.hasSubjectId() || request.getSubjectId()
                            .equals(event.getSubjectId()))
                    && (!request.hasUsername() || request.getUsername()
                            .equals(event.getUsername()))) {
                result.add(event);
            }
        }
        if (!request.getOldestFirst()) {
            Collections.reverse(result);
        }
        // The limit applies after ordering. With newest first and a limit of 2, the two most
        // recent matches come back.
        return request.hasLimit() && request.getLimit() < result.size()
                ? result.subList(0, request.getLimit()) : result;
    }

    /**
     * Checks that the call is made for a user, in one of the given roles if any are given.
     */
    private static RPC.UserCredentials checkRole(MGMTAPI.UserRole... allowedRoles) throws IOException {
        RPC.UserCredentials user = RpcControl.getDelegatedCredentials();
        if (user == null) {
            throw new PermissionDeniedException("Permission denied: the call was made for no user");
        }
        if (allowedRoles.length > 0
                && Arrays.stream(allowedRoles).noneMatch(role -> role.name()
                        .equals(user.getRole()))) {
            throw new PermissionDeniedException("Permission denied for " + user.getUsername()
                    + " in role " + user.getRole());
        }
        return user;
    }

    /**
     * Checks that the call is made for a user who may change file system objects.
     */
    private static RPC.UserCredentials checkFileSystemAdmin() throws IOException {
        return checkRole(MGMTAPI.UserRole.SUPER_USER, MGMTAPI.UserRole.FILESYSTEM_ADMIN);
    }

    /**
     * Adds an entry for the change to the audit log, made by the user the call is made for.
     */
    private void audit(MGMTAPI.AuditEvent.SubjectType subjectType, String subjectId,
            String action) {
        RPC.UserCredentials user = RpcControl.getDelegatedCredentials();
        state.getAuditEvents().add(MGMTAPI.AuditEvent.newBuilder()
                .setTimestampMs(System.currentTimeMillis()).setUsername(user.getUsername())
                .setSubjectType(subjectType).setSubjectId(subjectId).setAction(action).build());
    }

    private MGMTAPI.Volume volume(String uuid) throws ErrorResponseException {
        MGMTAPI.Volume volume = state.getVolumes().get(uuid);
        if (volume == null) {
            throw new ErrorResponseException("Volume " + uuid + " not found");
        }
        return volume;
    }

    @Override
    public synchronized MGMTAPI.KeyStoreStatus getKeyStoreStatus() throws IOException {
        checkRole();
        return state.getKeyStoreStatus();
    }

    @Override
    public synchronized void processKeyStoreAction(MGMTAPI.KeyStoreAction action, String password)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        MGMTAPI.KeyStoreStatus status = state.getKeyStoreStatus();
        MGMTAPI.KeyStoreStatus.Builder next = status.toBuilder();
        if (action == MGMTAPI.KeyStoreAction.INIT_AND_UNLOCK && !status.getEnabled()
                && password != null && !password.isEmpty()) {
            // The password is kept in memory as given, and UNLOCK compares it as a plain string.
            state.setKeyStorePassword(password);
            next.setEnabled(true).setUnlocked(true);
        } else if (action == MGMTAPI.KeyStoreAction.UNLOCK && status.getEnabled()) {
            if (!state.getKeyStorePassword().equals(password)) {
                throw new ErrorResponseException("Wrong key store password");
            }
            next.setUnlocked(true);
        } else if (action == MGMTAPI.KeyStoreAction.LOCK && status.getUnlocked()) {
            next.setUnlocked(false);
        } else if (action == MGMTAPI.KeyStoreAction.CREATE_MASTER_KEY && status.getUnlocked()) {
            // Creating a master key only raises the count; no key material is made.
            next.setMasterKeyCount(status.getMasterKeyCount() + 1);
        } else {
            throw new ErrorResponseException("The key store " + (status.getEnabled()
                    ? status.getUnlocked() ? "is unlocked" : "is locked" : "is not initialized")
                    + ", it cannot " + action);
        }
        state.setKeyStoreStatus(next.build());
        audit(MGMTAPI.AuditEvent.SubjectType.KEY_STORE, "key-store", action.name().toLowerCase());
    }

    /**
     * The stand-in runs the query at once: it writes the report and finishes the query's task.
     */
    @Override
    public synchronized String analyzeVolume(String volumeUuid)
            throws IOException, ErrorResponseException {
        RPC.UserCredentials user = checkFileSystemAdmin();
        volume(volumeUuid);
        MGMTAPI.Volume volume = null;
        // The counts in the report text come from the seeded files as getVolumes counts them, not
        // from the stored volume.
        for (MGMTAPI.Volume each : getVolumes()) {
            volume = each.getUuid().equals(volumeUuid) ? each : volume;
        }
        String id = "analyze+" + (state.getTasks().size() + 1);
        state.getTasks().put(id, MGMTAPI.TaskInfo.newBuilder().setTaskId(id)
                .setTaskType(MGMTAPI.TaskInfo.TaskType.ANALYZE_VOLUMES)
                .setTaskState(MGMTAPI.TaskInfo.TaskState.FINISHED)
                .setSubmissionTimestampMs(System.currentTimeMillis()).setOwner(user.getUsername())
                .setBeginTimestampMs(System.currentTimeMillis())
                .setProgress(MGMTAPI.TaskInfo.Progress.newBuilder().setFractionDone(1))
                .addRestrictToVolumeUuid(volumeUuid).build());
        state.getAnalyzeReports().add(SeedProto.Seed.AnalyzeReport.newBuilder()
                .setVolumeUuid(volumeUuid).setTaskId(id)
                .setHtml("<html><body><h1>Volume " + volume.getName() + "</h1><p>"
                        + volume.getFileCount() + " files, " + volume.getFileWithErrorCount()
                        + " with errors.</p></body></html>").build());
        state.getQueries().put(id, MGMTAPI.QueryProgress.newBuilder().setQueryId(id)
                .setFinished(true).setProgressPercent(100).build());
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, volumeUuid, "analyze");
        return id;
    }

    @Override
    public synchronized MGMTAPI.QueryProgress getQueryProgress(String queryId)
            throws IOException, ErrorResponseException {
        checkRole();
        MGMTAPI.QueryProgress progress = state.getQueries().get(queryId);
        if (progress == null) {
            throw new ErrorResponseException("Query " + queryId + " not found");
        }
        return progress;
    }

    /**
     * A finished query stays as it is.
     */
    @Override
    public synchronized MGMTAPI.QueryProgress cancelQuery(String queryId)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        MGMTAPI.QueryProgress progress = getQueryProgress(queryId);
        if (!progress.getFinished()) {
            progress = progress.toBuilder().setFinished(true).setErrorMessage("canceled").build();
            state.getQueries().put(queryId, progress);
        }
        return progress;
    }

    @Override
    public synchronized List<MGMTAPI.FiringRule> getFiringRules() throws IOException {
        checkRole();
        return new ArrayList<>(state.getFiringRules().values());
    }

    @Override
    public synchronized void silenceFiringRule(String ruleIdentifier, long durationS)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER, MGMTAPI.UserRole.HARDWARE_OPERATOR);
        MGMTAPI.FiringRule rule = state.getFiringRules().get(ruleIdentifier);
        if (rule == null) {
            throw new ErrorResponseException("Alert " + ruleIdentifier + " not found");
        }
        state.getFiringRules().put(ruleIdentifier, rule.toBuilder()
                .setSilencedUntilMs(System.currentTimeMillis() + durationS * 1000).build());
        audit(MGMTAPI.AuditEvent.SubjectType.RULE, ruleIdentifier, "silence");
    }

    /**
     * Unhealthy while a device is neither online nor decommissioned, or a volume has files with
     * errors.
     */
    @Override
    public synchronized MGMTAPI.HealthStatus getHealthStatus() throws IOException {
        checkRole();
        MGMTAPI.HealthStatus.Builder status = MGMTAPI.HealthStatus.newBuilder();
        for (MGMTAPI.Device device : state.getDevices().values()) {
            if (device.getStatus() != MGMTAPI.Device.Status.ONLINE
                    && device.getStatus() != MGMTAPI.Device.Status.DECOMMISSIONED) {
                status.addReason("Device " + device.getDeviceId() + " is " + device.getStatus());
            }
        }
        for (MGMTAPI.Volume volume : getVolumes()) {
            if (volume.getFileWithErrorCount() > 0) {
                status.addReason("Volume " + volume.getName() + " has "
                        + volume.getFileWithErrorCount() + " files with errors");
            }
        }
        return status.setHealthy(status.getReasonCount() == 0).build();
    }

    @Override
    public synchronized MGMTAPI.SupportDumpStatus requestSupportDump(int logHours)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (state.getSupportDumpStatus().getStatus()
                == MGMTAPI.SupportDumpStatus.Status.IN_PROGRESS) {
            throw new ErrorResponseException("A support dump is already being collected");
        }
        // The new dump id is one more than the largest existing id, or 1 if there is none. For
        // example, ids 1 and 4 give 5.
        long id = 1;
        for (long existing : state.getSupportDumps().keySet()) {
            id = Math.max(id, existing + 1);
        }
        state.setSupportDumpStatus(MGMTAPI.SupportDumpStatus.newBuilder()
                .setStatus(MGMTAPI.SupportDumpStatus.Status.IN_PROGRESS).setDumpId(id)
                .setLogHours(logHours).setFinishedServices(0)
                .setNumberOfServices(state.getServices().size()).build());
        return state.getSupportDumpStatus();
    }

    /**
     * Each call collects the logs of one more service; the last one writes the dump.
     */
    @Override
    public synchronized MGMTAPI.SupportDumpStatus getSupportDumpStatus() throws IOException {
        checkRole(MGMTAPI.UserRole.SUPER_USER, MGMTAPI.UserRole.SUPER_USER_READONLY);
        MGMTAPI.SupportDumpStatus status = state.getSupportDumpStatus();
        if (status.getStatus() == MGMTAPI.SupportDumpStatus.Status.IN_PROGRESS) {
            MGMTAPI.SupportDumpStatus.Builder next = status.toBuilder()
                    .setFinishedServices(status.getFinishedServices() + 1);
            // With three services, the third status call after the request writes the dump and
            // stores it under the new id.
            if (next.getFinishedServices() == next.getNumberOfServices()) {
                StringBuilder content = new StringBuilder("Support dump " + status.getDumpId()
                        + " of the stand-in cluster, logs of the last " + status.getLogHours()
                        + " hours\n");
                for (MGMTAPI.ServiceDescription service : state.getServices().values()) {
                    content.append(service.getServiceType()).append(' ').append(service.getUuid())
                            .append('\n');
                }
                state.getSupportDumps().put(status.getDumpId(), SeedProto.Seed.SupportDump
                        .newBuilder().setId(status.getDumpId())
                        .setFileName("support-dump-" + status.getDumpId() + ".txt")
                        .setContent(com.google.protobuf.ByteString.copyFromUtf8(content.toString()))
                        .build());
                next.setStatus(MGMTAPI.SupportDumpStatus.Status.FINISHED)
                        .setMessage(String.valueOf(status.getDumpId()));
            }
            state.setSupportDumpStatus(next.build());
        }
        return state.getSupportDumpStatus();
    }

    @Override
    public synchronized void cancelSupportDump() throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (state.getSupportDumpStatus().getStatus()
                != MGMTAPI.SupportDumpStatus.Status.IN_PROGRESS) {
            throw new ErrorResponseException("No support dump is being collected");
        }
        state.setSupportDumpStatus(state.getSupportDumpStatus().toBuilder()
                .setStatus(MGMTAPI.SupportDumpStatus.Status.CANCELED).build());
    }

    @Override
    public synchronized List<MGMTAPI.PolicyRule> getPolicyRules() throws IOException {
        checkRole();
        return new ArrayList<>(state.getPolicyRules());
    }

    @Override
    public synchronized MGMTAPI.PolicyRule createPolicyRule(MGMTAPI.PolicyRule rule)
            throws IOException, ErrorResponseException {
        RPC.UserCredentials user = checkFileSystemAdmin();
        if (rule.getName().isEmpty() || state.getPolicyRules().stream()
                .anyMatch(other -> other.getName().equals(rule.getName()))) {
            throw new ErrorResponseException("Policy rule name '" + rule.getName()
                    + "' is empty or taken");
        }
        for (MGMTAPI.PolicyRule.VolumeScope scope : rule.getVolumeScopeList()) {
            if (scope.hasUuid()) {
                volume(scope.getUuid());
            }
        }
        // A new rule goes last, its ordering number one past the count. Its prior scope follows
        // the first non-empty scope list, in the order volume, tenant, global.
        MGMTAPI.PolicyRule created = rule.toBuilder().setUuid(UUID.randomUUID().toString())
                .setCreator(user.getUsername()).setEnabled(!rule.hasEnabled() || rule.getEnabled())
                .setOrderingNumber(state.getPolicyRules().size() + 1)
                .setPriorScope(rule.getVolumeScopeCount() > 0 ? MGMTAPI.PolicyRule.PriorScope.VOLUME
                        : rule.getTenantScopeCount() > 0 ? MGMTAPI.PolicyRule.PriorScope.TENANT
                                : MGMTAPI.PolicyRule.PriorScope.GLOBAL)
                .build();
        state.getPolicyRules().add(created);
        audit(MGMTAPI.AuditEvent.SubjectType.POLICY_RULE, created.getUuid(), "create");
        return created;
    }

    private int policyRuleIndex(String uuid) throws ErrorResponseException {
        for (int i = 0; i < state.getPolicyRules().size(); i++) {
            if (state.getPolicyRules().get(i).getUuid().equals(uuid)) {
                return i;
            }
        }
        throw new ErrorResponseException("Policy rule " + uuid + " not found");
    }

    @Override
    public synchronized void updatePolicyRule(MGMTAPI.PolicyRule rule)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        int index = policyRuleIndex(rule.getUuid());
        MGMTAPI.PolicyRule old = state.getPolicyRules().get(index);
        if (rule.getName().isEmpty() || state.getPolicyRules().stream().anyMatch(
                other -> other != old && other.getName().equals(rule.getName()))) {
            throw new ErrorResponseException("Policy rule name '" + rule.getName()
                    + "' is empty or taken");
        }
        // Only the name, description, enabled flag, scopes, policies and preset are taken from the
        // request. The uuid, creator, ordering number and prior scope stay as they were, and an
        // absent description removes the old one.
        MGMTAPI.PolicyRule.Builder updated = old.toBuilder().clearDescription();
        if (rule.hasDescription()) {
            updated.setDescription(rule.getDescription());
        }
        state.getPolicyRules().set(index, updated.setName(rule.getName())
                .setEnabled(!rule.hasEnabled() || rule.getEnabled())
                .clearVolumeScope().addAllVolumeScope(rule.getVolumeScopeList())
                .clearTenantScope().addAllTenantScope(rule.getTenantScopeList())
                .setPolicies(rule.getPolicies()).setPolicyPreset(rule.getPolicyPreset()).build());
        audit(MGMTAPI.AuditEvent.SubjectType.POLICY_RULE, rule.getUuid(), "update");
    }

    @Override
    public synchronized void deletePolicyRule(String uuid)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        state.getPolicyRules().remove(policyRuleIndex(uuid));
        renumberPolicyRules();
        audit(MGMTAPI.AuditEvent.SubjectType.POLICY_RULE, uuid, "delete");
    }

    @Override
    public synchronized void changePolicyRulePriority(String uuid, boolean up)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        int index = policyRuleIndex(uuid);
        int other = up ? index - 1 : index + 1;
        // the nearest rule of the same scope: the console orders the rules within their scope
        while (other >= 0 && other < state.getPolicyRules().size() && state.getPolicyRules()
                .get(other).getPriorScope() != state.getPolicyRules().get(index).getPriorScope()) {
            other += up ? -1 : 1;
        }
        if (other < 0 || other >= state.getPolicyRules().size()) {
            throw new ErrorResponseException("Policy rule " + uuid + " is already "
                    + (up ? "first" : "last"));
        }
        Collections.swap(state.getPolicyRules(), index, other);
        renumberPolicyRules();
        audit(MGMTAPI.AuditEvent.SubjectType.POLICY_RULE, uuid, up ? "step up" : "step down");
    }

    private void renumberPolicyRules() {
        for (int i = 0; i < state.getPolicyRules().size(); i++) {
            state.getPolicyRules().set(i, state.getPolicyRules().get(i).toBuilder()
                    .setOrderingNumber(i + 1).build());
        }
    }

    @Override
    public synchronized List<MGMTAPI.PolicyPreset> getPolicyPresets() throws IOException {
        checkRole();
        return new ArrayList<>(state.getPolicyPresets());
    }

    @Override
    public synchronized List<MGMTAPI.AlertRule> getAlertRules() throws IOException {
        checkRole();
        return new ArrayList<>(state.getAlertRules().values());
    }

    @Override
    public synchronized void updateAlertRule(MGMTAPI.AlertRule rule)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        MGMTAPI.AlertRule old = state.getAlertRules().get(rule.getRuleIdentifier());
        if (old == null) {
            throw new ErrorResponseException("Alert rule " + rule.getRuleIdentifier()
                    + " not found");
        }
        MGMTAPI.AlertRule.Builder updated = old.toBuilder().setSeverity(rule.getSeverity());
        // Parameters are matched by name. A name the stored rule lacks is ignored, so no parameter
        // is ever added.
        for (MGMTAPI.AlertRule.Parameter parameter : rule.getParameterList()) {
            for (MGMTAPI.AlertRule.Parameter.Builder oldParameter
                    : updated.getParameterBuilderList()) {
                if (oldParameter.getName().equals(parameter.getName())) {
                    oldParameter.setValue(parameter.getValue());
                }
            }
        }
        state.getAlertRules().put(rule.getRuleIdentifier(), updated.build());
        audit(MGMTAPI.AuditEvent.SubjectType.RULE, rule.getRuleIdentifier(), "update");
    }

    @Override
    public synchronized List<MGMTAPI.NotificationRule> getNotificationRules() throws IOException {
        checkRole();
        return new ArrayList<>(state.getNotificationRules());
    }

    @Override
    public synchronized List<MGMTAPI.Metric> getMetrics(String metricName, String qualifierKey,
            List<String> qualifierValues) throws IOException {
        checkRole();
        List<MGMTAPI.Metric> result = new ArrayList<>();
        for (MGMTAPI.Metric metric : state.getMetrics()) {
            if (metric.getMetricName().equals(metricName)
                    && metric.getQualifierKey().equals(qualifierKey)
                    && (qualifierValues.isEmpty()
                            || qualifierValues.contains(metric.getQualifierValue()))) {
                result.add(metric);
            }
        }
        return result;
    }

    @Override
    public void testLdapLogin(MGMTAPI.Ldap ldap, String username, String password)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        try (LdapClient client = new LdapClient(ldap.getUrl())) {
            if (ldap.hasBindUserDn()
                    && client.bind(ldap.getBindUserDn(), ldap.getBindUserSecret()) != 0) {
                throw new ErrorResponseException("The LDAP server refused the bind user "
                        + ldap.getBindUserDn());
            }
            // The user DN is built as the RDN attribute, an equals sign, the username, a comma and
            // the base DN, without searching the directory. So only entries placed directly under
            // the base DN can be tested.
            String userDn = ldap.getUserRdnAttributeName() + "=" + username + ","
                    + ldap.getBaseDn();
            int result = client.bind(userDn, password);
            if (result != 0) {
                throw new ErrorResponseException("The LDAP server refused " + userDn
                        + " (result code " + result + ")");
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new ErrorResponseException("Cannot reach the LDAP server " + ldap.getUrl() + ": "
                    + e.getMessage());
        }
    }

    @Override
    public void testKeystoneLogin(MGMTAPI.Keystone keystone, String username, String password)
            throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        int status;
        try {
            // Trailing slashes are stripped before /auth/tokens is added, so a URL ending in /v3/
            // reaches the v3 token endpoint. The user is always looked up in the domain with id
            // default.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    keystone.getUrl().replaceFirst("/+$", "") + "/auth/tokens").openConnection();
            connection.setConnectTimeout(KEYSTONE_TIMEOUT_MS);
            connection.setReadTimeout(KEYSTONE_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"auth\": {\"identity\": {\"methods\": [\"password\"], \"password\": "
                        + "{\"user\": {\"name\": " + new JsonPrimitive(username)
                        + ", \"domain\": {\"id\": \"default\"}, \"password\": "
                        + new JsonPrimitive(password) + "}}}}}").getBytes(StandardCharsets.UTF_8));
            }
            status = connection.getResponseCode();
        } catch (IOException | IllegalArgumentException e) {
            throw new ErrorResponseException("Cannot reach the Keystone server " + keystone.getUrl()
                    + ": " + e.getMessage());
        }
        // Keystone's v3 API answers a successful password authentication with 201 Created, so any
        // other status, including 200, counts as refused.
        if (status != HttpURLConnection.HTTP_CREATED) {
            throw new ErrorResponseException("The Keystone server refused " + username
                    + " (HTTP status " + status + ")");
        }
    }

    /**
     * The stand-in cluster reaches no other cluster; it answers for its own registries (by
     * service name) with its own volumes.
     */
    @Override
    public synchronized List<MGMTAPI.Volume> getRemoteVolumes(List<String> registries)
            throws IOException, ErrorResponseException {
        checkRole();
        for (String registry : registries) {
            // Each registry must match the service name of one of this cluster's directory
            // services. The volumes returned are then this cluster's own, counted as getVolumes
            // counts them.
            if (getServices(Collections.singletonList(MGMTAPI.ServiceType.DIRECTORY_SERVICE), null)
                    .stream().noneMatch(service -> service.getServiceName().equals(registry))) {
                throw new ErrorResponseException("Cannot reach the registry " + registry);
            }
        }
        return getVolumes();
    }

    @Override
    public synchronized void disconnectMirroredVolume(String volumeUuid)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        MGMTAPI.Volume volume = volume(volumeUuid);
        if (!volume.hasAsyncReplicationSource()) {
            throw new ErrorResponseException("Volume " + volume.getName() + " is no mirror");
        }
        state.getVolumes().put(volumeUuid, volume.toBuilder().clearAsyncReplicationSource()
                .build());
        audit(MGMTAPI.AuditEvent.SubjectType.VOLUME, volumeUuid, "disconnect mirror");
    }

    /**
     * A file's logical size counts for its owner and group; each replica counts for the failure
     * domain types of its device's service, the file once for each type.
     */
    @Override
    public synchronized List<MGMTAPI.ConsumerUsage> getConsumerUsage(String tenantId,
            String volumeUuid) throws IOException {
        checkRole();
        Map<String, MGMTAPI.ConsumerUsage.Builder> usage = new LinkedHashMap<>();
        for (SeedProto.Seed.File file : state.getFiles()) {
            MGMTAPI.Volume volume = state.getVolumes().get(file.getVolumeUuid());
            if (volume == null || (tenantId != null ? !volume.getTenantId().equals(tenantId)
                    : !volume.getUuid().equals(volumeUuid))) {
                continue;
            }
            for (MGMTAPI.ConsumerUsage.Builder consumer : Arrays.asList(
                    consumer(usage, MGMTAPI.ConsumerUsage.ConsumerType.USER, file.getOwner(), null),
                    consumer(usage, MGMTAPI.ConsumerUsage.ConsumerType.GROUP, file.getGroup(),
                            null))) {
                consumer.setLogicalBytes(consumer.getLogicalBytes() + file.getSize())
                        .setPhysicalBytes(consumer.getPhysicalBytes()
                                + file.getSize() * file.getDeviceIdCount())
                        .setFileCount(consumer.getFileCount() + 1);
            }
            // Example: a 10-byte file with replicas on two devices whose services list the same
            // domain type adds 20 physical bytes to that type. It adds only 1 to that type's file
            // count.
            Set<MGMTAPI.FailureDomainType> counted = new TreeSet<>();
            for (long deviceId : file.getDeviceIdList()) {
                MGMTAPI.ServiceDescription service = state.getServices().get(
                        state.getDevices().get(deviceId).getServiceUuid());
                for (MGMTAPI.FailureDomainInfo domain : service.getFailureDomainInfoList()) {
                    MGMTAPI.ConsumerUsage.Builder consumer = consumer(usage,
                            MGMTAPI.ConsumerUsage.ConsumerType.FAILURE_DOMAIN,
                            domain.getDomainType().name(), domain.getDomainType());
                    consumer.setPhysicalBytes(consumer.getPhysicalBytes() + file.getSize())
                            .setFileCount(consumer.getFileCount()
                                    + (counted.add(domain.getDomainType()) ? 1 : 0));
                }
            }
        }
        List<MGMTAPI.ConsumerUsage> result = new ArrayList<>();
        for (MGMTAPI.ConsumerUsage.Builder consumer : usage.values()) {
            result.add(consumer.build());
        }
        return result;
    }

    private static MGMTAPI.ConsumerUsage.Builder consumer(
            Map<String, MGMTAPI.ConsumerUsage.Builder> usage,
            MGMTAPI.ConsumerUsage.ConsumerType type, String identifier,
            MGMTAPI.FailureDomainType domainType) {
        return usage.computeIfAbsent(type + "/" + identifier, key -> {
            MGMTAPI.ConsumerUsage.Builder consumer = MGMTAPI.ConsumerUsage.newBuilder()
                    .setConsumerType(type).setIdentifier(identifier);
            return domainType == null ? consumer : consumer.setFailureDomainType(domainType);
        });
    }

    @Override
    public synchronized List<MGMTAPI.TopInfo> getTopInfos() throws IOException {
        checkRole();
        return new ArrayList<>(state.getTopInfos());
    }

    @Override
    public void sendEmail(MGMTAPI.Email email) throws IOException, ErrorResponseException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        MGMTAPI.SystemConfiguration.SmtpServer smtp;
        // Only the reading of the configuration holds the lock. The network exchange runs outside
        // it, so a slow mail server does not hold up other calls.
        synchronized (this) {
            smtp = state.getSystemConfiguration().getSmtpServer();
        }
        if (!smtp.hasHost()) {
            throw new ErrorResponseException("No SMTP server is configured");
        }
        try (SmtpClient client = new SmtpClient(smtp.getHost(), smtp.getPort(), smtp.getUseTls())) {
            if (smtp.hasUsername()) {
                client.authenticate(smtp.getUsername(), smtp.getPassword());
            }
            client.send(smtp.getSenderAddress(), email.getRecipientList(), email.getSubject(),
                    email.getBody());
        } catch (IOException e) {
            throw new ErrorResponseException("Sending the mail through " + smtp.getHost() + ":"
                    + smtp.getPort() + " failed: " + e.getMessage());
        }
    }
}
