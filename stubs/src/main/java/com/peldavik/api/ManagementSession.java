/*
 * Stand-in for the cluster's management library, for building and running the console here.
 */
package com.peldavik.api;

import com.peldavik.foundation.ErrorResponseException;
import com.peldavik.foundation.pbrpc.client.ChannelFactory;
import com.peldavik.proto.MGMTAPI;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * One method per management call. Calls made for a user run inside
 * {@link com.peldavik.foundation.pbrpc.client.RpcControl#withDelegation}.
 */
public interface ManagementSession {

    /**
     * @param serviceTypes only services of these types; null for all
     * @param uuid only the service or client with this uuid; null for all
     */
    List<MGMTAPI.ServiceDescription> getServices(List<MGMTAPI.ServiceType> serviceTypes,
            String uuid) throws IOException;

    /**
     * @throws ErrorResponseException if there is no client with that uuid
     */
    void deregisterClient(String clientUuid) throws IOException, ErrorResponseException;

    List<MGMTAPI.TaskInfo> getTasks(MGMTAPI.GetTaskListRequest request) throws IOException;

    /**
     * @throws ErrorResponseException if the volume does not exist
     */
    MGMTAPI.GetAnalyzeReportsResponse getAnalyzeReports(MGMTAPI.GetAnalyzeReportsRequest request)
            throws IOException, ErrorResponseException;

    /**
     * @return the file of the support dump, or null if there is no dump with that id
     */
    File getSupportDumpFile(long supportDumpId) throws IOException;

    /**
     * @param name only the configuration of this name; null for all
     */
    MGMTAPI.ConfigurationSet getConfigurations(MGMTAPI.ConfigurationType type, String name)
            throws IOException;

    /**
     * Replaces the configurations of the given type with those in the set.
     */
    void setConfigurations(MGMTAPI.ConfigurationType type, MGMTAPI.ConfigurationSet configurations)
            throws IOException;

    /**
     * @return the channels the query engine reaches the cluster through
     */
    ChannelFactory getChannelFactory();

    /**
     * Checks the name and password against the cluster's user database.
     *
     * @throws ErrorResponseException if the user is unknown or the password is wrong
     */
    AuthenticatedUser authenticate(String username, String password)
            throws IOException, ErrorResponseException;

    /**
     * Authenticates the user an OpenID Connect provider answered the userinfo for.
     *
     * @param userinfoJson the provider's userinfo answer
     * @throws ErrorResponseException if there is no such configuration or its user is no user of
     *         the cluster
     */
    AuthenticatedUser authenticateOidcUser(String oidcConfigId, String userinfoJson)
            throws IOException, ErrorResponseException;

    /**
     * @param username only this user; null for all
     */
    List<MGMTAPI.UserConfiguration> getUsers(String username) throws IOException;

    /**
     * @throws ErrorResponseException if the name is empty or taken, or the password is empty
     */
    void createUser(MGMTAPI.UserConfiguration user, String password)
            throws IOException, ErrorResponseException;

    /**
     * Sets the password of the user the call is made for, or, by a super user, of any user.
     */
    void setUserPassword(String username, String password)
            throws IOException, ErrorResponseException;

    /**
     * Creates a key for the user the call is made for, or, by a super user, for any user.
     *
     * @param accessKey its type, tenant and expiry
     * @return the key with its id and secret
     */
    MGMTAPI.AccessKey createAccessKey(String username, MGMTAPI.AccessKey accessKey)
            throws IOException, ErrorResponseException;

    void deleteAccessKey(String username, String accessKeyId)
            throws IOException, ErrorResponseException;

    MGMTAPI.License getLicense() throws IOException;

    List<MGMTAPI.Tenant> getTenants() throws IOException;

    /**
     * @throws ErrorResponseException if the id is empty or taken
     */
    void createTenant(MGMTAPI.Tenant tenant) throws IOException, ErrorResponseException;

    void updateTenant(MGMTAPI.Tenant tenant) throws IOException, ErrorResponseException;

    /**
     * @throws ErrorResponseException if the tenant is unknown or still holds volumes
     */
    void deleteTenant(String tenantId) throws IOException, ErrorResponseException;

    List<MGMTAPI.Volume> getVolumes() throws IOException;

    /**
     * @return the created volume, with its uuid
     * @throws ErrorResponseException if the name is empty or taken in the tenant, or the tenant is
     *         unknown
     */
    MGMTAPI.Volume createVolume(MGMTAPI.Volume volume) throws IOException, ErrorResponseException;

    /**
     * Sets the name and the configuration name of the volume with the given uuid, where given.
     */
    void updateVolume(MGMTAPI.Volume volume) throws IOException, ErrorResponseException;

    /**
     * Schedules the volume for deletion, or cancels that.
     */
    void setVolumeScheduledForDeletion(String volumeUuid, boolean scheduled)
            throws IOException, ErrorResponseException;

    void unpublishVolume(String volumeUuid) throws IOException, ErrorResponseException;

    List<MGMTAPI.VolumeSnapshot> getSnapshots(String volumeUuid) throws IOException;

    /**
     * @return the created snapshot; named after its time if the name is empty
     */
    MGMTAPI.VolumeSnapshot createSnapshot(MGMTAPI.VolumeSnapshot snapshot)
            throws IOException, ErrorResponseException;

    void eraseSnapshot(String volumeUuid, String name) throws IOException, ErrorResponseException;

    /**
     * @return the labels of every entity
     */
    List<MGMTAPI.Label> getLabels() throws IOException;

    /**
     * Replaces the labels of the entity.
     */
    void setLabels(MGMTAPI.Label.EntityType entityType, String entityId, List<MGMTAPI.Label> labels)
            throws IOException, ErrorResponseException;

    /**
     * @return the quotas with their current usage
     */
    List<MGMTAPI.Quota> getQuotas() throws IOException;

    /**
     * Replaces the limits of the quota's entity; no limits removes the quota.
     */
    void setQuota(MGMTAPI.Quota quota) throws IOException, ErrorResponseException;

    /**
     * @return the submitted task, with its id
     */
    MGMTAPI.TaskInfo createTask(MGMTAPI.TaskInfo task) throws IOException, ErrorResponseException;

    /**
     * Cancels a queued, scheduled or running task, retries a failed or canceled one, or resumes a
     * scheduled one.
     *
     * @throws ErrorResponseException if the task is unknown or not in a state the action applies to
     */
    void processTaskAction(MGMTAPI.TaskAction action, String taskId)
            throws IOException, ErrorResponseException;

    List<MGMTAPI.Device> getDevices() throws IOException;

    List<MGMTAPI.AuditEvent> getAuditEvents(MGMTAPI.GetAuditEventsRequest request)
            throws IOException;

    MGMTAPI.KeyStoreStatus getKeyStoreStatus() throws IOException;

    /**
     * @param password of the key store, for INIT_AND_UNLOCK and UNLOCK
     * @throws ErrorResponseException if the key store is not in a state the action applies to, or
     *         the password is wrong
     */
    void processKeyStoreAction(MGMTAPI.KeyStoreAction action, String password)
            throws IOException, ErrorResponseException;

    /**
     * Starts the query engine's analysis of a volume, which writes the volume's analyze report.
     *
     * @return the id of the query, which is also the id of its task
     */
    String analyzeVolume(String volumeUuid) throws IOException, ErrorResponseException;

    MGMTAPI.QueryProgress getQueryProgress(String queryId)
            throws IOException, ErrorResponseException;

    MGMTAPI.QueryProgress cancelQuery(String queryId) throws IOException, ErrorResponseException;

    List<MGMTAPI.FiringRule> getFiringRules() throws IOException;

    void silenceFiringRule(String ruleIdentifier, long durationS)
            throws IOException, ErrorResponseException;

    /**
     * The health manager's view of the cluster.
     */
    MGMTAPI.HealthStatus getHealthStatus() throws IOException;

    /**
     * Starts collecting a support dump with the logs of the given last hours from every service.
     *
     * @throws ErrorResponseException if a dump is already being collected
     */
    MGMTAPI.SupportDumpStatus requestSupportDump(int logHours)
            throws IOException, ErrorResponseException;

    /**
     * @return the status of the latest support dump; the dump's file is ready when it is FINISHED
     */
    MGMTAPI.SupportDumpStatus getSupportDumpStatus() throws IOException;

    void cancelSupportDump() throws IOException, ErrorResponseException;

    /**
     * @return the policy rules, by ordering number
     */
    List<MGMTAPI.PolicyRule> getPolicyRules() throws IOException;

    /**
     * @return the created rule, with its uuid, creator, ordering number (after all others) and
     *         prior scope
     * @throws ErrorResponseException if the name is empty or taken, or a volume of its scope is
     *         unknown
     */
    MGMTAPI.PolicyRule createPolicyRule(MGMTAPI.PolicyRule rule)
            throws IOException, ErrorResponseException;

    /**
     * Sets the name, description, enabled flag, scope and policies of the rule with the given
     * uuid.
     */
    void updatePolicyRule(MGMTAPI.PolicyRule rule) throws IOException, ErrorResponseException;

    void deletePolicyRule(String uuid) throws IOException, ErrorResponseException;

    /**
     * Moves the rule one place up (earlier) or down in the ordering.
     *
     * @throws ErrorResponseException if it is already first or last
     */
    void changePolicyRulePriority(String uuid, boolean up)
            throws IOException, ErrorResponseException;

    /**
     * @return the presets of policies that the cluster offers for new rules
     */
    List<MGMTAPI.PolicyPreset> getPolicyPresets() throws IOException;

    List<MGMTAPI.AlertRule> getAlertRules() throws IOException;

    /**
     * Sets the severity and the parameter values of the alert rule with the given identifier.
     */
    void updateAlertRule(MGMTAPI.AlertRule rule) throws IOException, ErrorResponseException;

    List<MGMTAPI.NotificationRule> getNotificationRules() throws IOException;

    /**
     * @param qualifierValues only the series of these qualifier values; all if empty
     */
    List<MGMTAPI.Metric> getMetrics(String metricName, String qualifierKey,
            List<String> qualifierValues) throws IOException;

    /**
     * Logs the user in against the given LDAP directory only: binds as its bind user, if it has
     * one, then as the user (the user RDN attribute set to the name, under the base DN).
     *
     * @throws ErrorResponseException with the reason if the server cannot be reached or refuses
     *         a bind
     */
    void testLdapLogin(MGMTAPI.Ldap ldap, String username, String password)
            throws IOException, ErrorResponseException;

    /**
     * Logs the user in against the given Keystone directory only: asks its identity API (v3, at
     * the directory's URL) for a token with the user's name and password.
     *
     * @throws ErrorResponseException with the reason if the server cannot be reached or refuses
     *         the user
     */
    void testKeystoneLogin(MGMTAPI.Keystone keystone, String username, String password)
            throws IOException, ErrorResponseException;

    /**
     * @param registries the addresses of the registries of the other cluster
     * @return the volumes of the other cluster
     * @throws ErrorResponseException if the cluster cannot reach those registries
     */
    List<MGMTAPI.Volume> getRemoteVolumes(List<String> registries)
            throws IOException, ErrorResponseException;

    /**
     * Stops mirroring: the volume becomes a volume of its own.
     */
    void disconnectMirroredVolume(String volumeUuid) throws IOException, ErrorResponseException;

    /**
     * The usage of every user, group and failure domain within a tenant's volumes or a volume.
     *
     * @param tenantId the tenant, or null for the volume
     */
    List<MGMTAPI.ConsumerUsage> getConsumerUsage(String tenantId, String volumeUuid)
            throws IOException;

    List<MGMTAPI.TopInfo> getTopInfos() throws IOException;

    /**
     * Sends the mail through the SMTP server of the system configuration.
     *
     * @throws ErrorResponseException if there is none, or it cannot be reached or refuses the mail
     */
    void sendEmail(MGMTAPI.Email email) throws IOException, ErrorResponseException;
}
