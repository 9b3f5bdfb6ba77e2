/*
 * Stand-in cluster, for building and running the console here: its management calls.
 */
package com.peldavik.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The management calls of the stand-in cluster, answered from its state and the request. Calls
 * that need a user read the delegated credentials ({@link RpcControl#withDelegation}).
 */
public class StandInManagementSession implements ManagementSession {

    private final ClusterState state;
    private final ChannelFactory channelFactory;

    public StandInManagementSession(ClusterState state) {
        this.state = state;
        this.channelFactory = new ChannelFactory(state);
    }

    @Override
    public List<MGMTAPI.ServiceDescription> getServices(List<MGMTAPI.ServiceType> serviceTypes,
            String uuid) {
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
    public List<MGMTAPI.TaskInfo> getTasks(MGMTAPI.GetTaskListRequest request)
            throws IOException {
        checkRole();
        List<MGMTAPI.TaskInfo> result = new ArrayList<>();
        for (MGMTAPI.TaskInfo task : state.getTasks().values()) {
            if ((request.getTaskIdCount() == 0 || request.getTaskIdList().contains(task.getTaskId()))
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

    @Override
    public synchronized void setConfigurations(MGMTAPI.ConfigurationType type,
            MGMTAPI.ConfigurationSet configurations) throws IOException {
        checkRole(MGMTAPI.UserRole.SUPER_USER);
        if (type == MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION) {
            state.setSystemConfiguration(configurations.getSystemConfiguration());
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
                result.add(config.build());
            }
        }
        return result;
    }

    /**
     * The stand-in cluster holds no licence: an implicit evaluation that grants no feature.
     */
    @Override
    public MGMTAPI.License getLicense() throws IOException {
        checkRole();
        return MGMTAPI.License.newBuilder()
                .setCategory(MGMTAPI.LicenseCategory.IMPLICIT_EVALUATION).build();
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
        if (tenant.getTenantId().isEmpty() || state.getTenants().containsKey(tenant.getTenantId())) {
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
            for (SeedProto.Seed.File file : state.getFiles()) {
                if (file.getVolumeUuid().equals(volume.getUuid())) {
                    files++;
                    filesWithError += file.hasError() ? 1 : 0;
                    bytes += file.getSize();
                }
            }
            result.add(volume.toBuilder().setFileCount(files).setFileWithErrorCount(filesWithError)
                    .setUsedLogicalBytes(bytes).build());
        }
        return result;
    }

    @Override
    public synchronized MGMTAPI.Volume createVolume(MGMTAPI.Volume volume)
            throws IOException, ErrorResponseException {
        checkFileSystemAdmin();
        if (!volume.getTenantId().isEmpty() && !state.getTenants().containsKey(volume.getTenantId())) {
            throw new ErrorResponseException("Tenant " + volume.getTenantId() + " not found");
        }
        checkVolumeName(volume.getTenantId(), volume.getName());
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
        state.getVolumes().put(volumeUuid, volume(volumeUuid).toBuilder().clearBucketName().build());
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
        MGMTAPI.VolumeSnapshot created = snapshot.toBuilder().setTimestampMs(now)
                .setName(snapshot.getName().isEmpty() ? "snapshot-" + now : snapshot.getName())
                .build();
        for (MGMTAPI.VolumeSnapshot other : getSnapshots(snapshot.getVolumeUuid())) {
            if (other.getName().equals(created.getName())) {
                throw new ErrorResponseException("Snapshot " + created.getName() + " already exists");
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
        state.getTasks().put(taskId, task.toBuilder().setTaskState(to).build());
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
                    && (!request.hasSubjectId() || request.getSubjectId().equals(event.getSubjectId()))
                    && (!request.hasUsername() || request.getUsername().equals(event.getUsername()))) {
                result.add(event);
            }
        }
        if (!request.getOldestFirst()) {
            Collections.reverse(result);
        }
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
                && Arrays.stream(allowedRoles).noneMatch(role -> role.name().equals(user.getRole()))) {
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
}
