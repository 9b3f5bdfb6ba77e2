/*
 * Declares the synchronous side of the console's remote calls: the server implements it, and GWT
 * builds the browser's XssuiServiceAsync from it. Each method here needs a counterpart there with
 * the same name and parameters plus a final AsyncCallback of its boxed result type, so the two
 * files change together. Several calls hand back an identifier that later calls take: createTask's
 * id feeds getSubTaskSummary, and analyzeVolume's query id feeds getQueryProgress and cancelQuery.
 * Every parameter and result type crosses the wire through GWT serialization, so it must stay
 * serializable by GWT.
 */
package com.peldavik.ui.webconsole.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.peldavik.ui.webconsole.shared.ConfigurationErrorException;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
import com.peldavik.ui.webconsole.shared.RemoteException;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.clients.ClientRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;
import com.peldavik.ui.webconsole.shared.configs.GeneralConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.SetNfsConfigRequest;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;
import com.peldavik.ui.webconsole.shared.configs.TestConfigurationWithUserResponse;
import com.peldavik.ui.webconsole.shared.configs.UpdateGeneralConfiguration;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryInfo;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.AuditLogRequest;
import com.peldavik.ui.webconsole.shared.events.GetLatestEventRequest;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.login.LoginResponse;
import com.peldavik.ui.webconsole.shared.login.UserParameter;
import com.peldavik.ui.webconsole.shared.monitoring.SystemStats;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.NotificationRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.CreatePolicyRuleRequest;
import com.peldavik.ui.webconsole.shared.policies.FilterPolicyRulesRequest;
import com.peldavik.ui.webconsole.shared.policies.PolicyPreset;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.queries.AnalyzeVolumeRequest;
import com.peldavik.ui.webconsole.shared.queries.GetQueryProgress;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaRequest;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;
import com.peldavik.ui.webconsole.shared.tasks.ActionOnTasks;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.tasks.GetTaskListRequest;
import com.peldavik.ui.webconsole.shared.tasks.SubTasksSummary;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.volumes.BucketRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateMirroredVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateTenantRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.GetTenantResponse;
import com.peldavik.ui.webconsole.shared.volumes.GetVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.TenantDomainRequest;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.util.List;
import java.util.Map;

/**
 * The console's GWT-RPC service, served under the module base as "xssui". Every failure the
 * server reports is a RemoteException or one of its subclasses (AuthorizationException when there
 * is no session or the user may not do it, CommunicationErrorException when the cluster is not
 * reachable, ConfigurationErrorException when the cluster rejects a configuration).
 */
@RemoteServiceRelativePath("xssui")
public interface XssuiService extends RemoteService {

    // Start, login and session

    Boolean isSetupWizardNeeded() throws RemoteException;

    /**
     * Opens the kind of session in which createSuperUser is allowed, so in the setup wizard it has
     * to come before that call.
     */
    void createSetupWizardSession() throws RemoteException;

    /**
     * Returns the same LoginResponse type as userLogin, so one piece of handling code serves both
     * a session that already exists and a fresh login.
     */
    LoginResponse checkUserLoggedIn() throws RemoteException;

    /**
     * Takes the user name and password as separate String arguments; a refused login reaches the
     * caller as a RemoteException subclass rather than as a special LoginResponse value.
     */
    LoginResponse userLogin(String user, String password) throws RemoteException;

    String getClusterName() throws RemoteException;

    /**
     * Returns UserDirectoryInfo entries, not the UserDirectoryConfigs that getUserDirectoryConfigs
     * and setUserDirectoryConfigs exchange, so these entries cannot be passed back to the setter.
     */
    List<UserDirectoryInfo> getUserDirectoryInfos() throws RemoteException;

    /**
     * @return the number of entries per page from the console configuration, or null if unset
     */
    Integer getPageLimit() throws RemoteException;

    String getReleaseVersion() throws RemoteException;

    // Tasks and audit log

    List<TaskInfo> getTaskList(GetTaskListRequest request) throws RemoteException;

    /**
     * Takes the id that createTask returns; getTaskList gives TaskInfo records for listing, while
     * this gives the SubTasksSummary of one task.
     */
    SubTasksSummary getSubTaskSummary(String taskId) throws RemoteException;

    /**
     * Takes one ActionOnTasks value and returns nothing, so a caller that wants the resulting
     * state must fetch it again with getTaskList or getSubTaskSummary.
     */
    void processActionOnTask(ActionOnTasks action) throws RemoteException;

    /**
     * @return the id of the created task
     */
    String createTask(CreateTaskRequest request) throws RemoteException;

    /**
     * Sends several GetLatestEventRequest values in one round trip and gets one flat list of
     * AuditEvent back, not one list per request.
     */
    List<AuditEvent> getLatestAuditLog(List<GetLatestEventRequest> requests) throws RemoteException;

    /**
     * Takes a single AuditLogRequest, unlike getLatestAuditLog's list, yet returns the same
     * AuditEvent type, so both results can be handled by the same code.
     */
    List<AuditEvent> getAuditLog(AuditLogRequest request) throws RemoteException;

    // Volumes

    List<VolumeDescriptor> getVolumes(GetVolumeRequest request) throws RemoteException;

    List<VolumeMappingInfo> getVolumeMappings() throws RemoteException;

    /**
     * Takes many volume uuids at once, so details for n volumes cost one request rather than n.
     */
    List<VolumeDescriptorDetails> getVolumeDetailsList(List<String> volumeUuids) throws RemoteException;

    /**
     * @return the uuid of the created volume
     */
    String createVolume(CreateVolumeRequest request) throws RemoteException;

    /**
     * @return the uuid of the created volume
     */
    String createMirroredVolume(CreateMirroredVolumeRequest request) throws RemoteException;

    /**
     * Takes a volume uuid such as one createMirroredVolume returned; it returns nothing, so
     * success is only the absence of a RemoteException.
     */
    void disconnectMirroredVolume(String volumeUuid) throws RemoteException;

    /**
     * Takes an UpdateVolumeRequest rather than a VolumeDescriptor, so a descriptor from getVolumes
     * cannot be sent back as it is.
     */
    void updateVolume(UpdateVolumeRequest request) throws RemoteException;

    /**
     * Takes a request object, while cancelVolumeErasure takes bare uuids and can therefore stop
     * the erasure of several volumes in one call.
     */
    void eraseVolume(EraseVolumeRequest request) throws RemoteException;

    void cancelVolumeErasure(List<String> volumeUuids) throws RemoteException;

    /**
     * Takes a BucketRequest, not a volume uuid, so the caller has to build that request even to
     * unpublish a single volume.
     */
    void unpublishVolume(BucketRequest request) throws RemoteException;

    /**
     * @return the name of the created snapshot
     */
    String createSnapshot(String volumeUuid, String name, String comment, boolean pinned) throws RemoteException;

    /**
     * Returns full VolumeSnapshot records for one volume uuid; createSnapshot returns only the new
     * snapshot's name, so a caller needing the whole record fetches it here.
     */
    List<VolumeSnapshot> getSnapshotList(String volumeUuid) throws RemoteException;

    void eraseSnapshot(EraseSnapshotRequest request) throws RemoteException;

    /**
     * Answers with the same VolumeMappingInfo type as getVolumeMappings, so local and remote
     * mappings can share display code.
     */
    List<VolumeMappingInfo> listRemoteVolumeNames(List<String> remoteRegistries) throws RemoteException;

    String getDirectoryServiceAddress() throws RemoteException;

    /**
     * @return the id of the started query
     */
    String analyzeVolume(AnalyzeVolumeRequest request) throws RemoteException;

    /**
     * Takes the id that analyzeVolume returned, so it can only follow a successful analyzeVolume
     * call.
     */
    GetQueryProgress getQueryProgress(String queryId) throws RemoteException;

    /**
     * Returns a GetQueryProgress rather than nothing, so the caller learns the query's state after
     * the cancel without a further getQueryProgress call.
     */
    GetQueryProgress cancelQuery(String queryId) throws RemoteException;

    // Tenants

    GetTenantResponse getTenants(TenantDomainRequest request) throws RemoteException;

    /**
     * Returns nothing, unlike createVolume, so a caller that needs the new tenant reloads it
     * through getTenants.
     */
    void createTenant(CreateTenantRequest request) throws RemoteException;

    void updateTenantConfiguration(TenantConfig tenant) throws RemoteException;

    void deleteTenant(String tenantId) throws RemoteException;

    // Labels, policies and quotas

    List<Label> getLabels(GetLabelsRequest request) throws RemoteException;

    /**
     * Writes through a SetLabelsRequest, a different type from the Label list that getLabels
     * returns.
     */
    void setLabels(SetLabelsRequest request) throws RemoteException;

    List<PolicyRule> getPolicyRules(FilterPolicyRulesRequest request) throws RemoteException;

    /**
     * Returns nothing, so the uuid of the new rule, which deletePolicyRules needs, comes only from
     * a later getPolicyRules call.
     */
    void createPolicyRule(CreatePolicyRuleRequest request) throws RemoteException;

    /**
     * Sends back a whole PolicyRule of the kind getPolicyRules returns, so a read, change and
     * write cycle needs no separate request type.
     */
    void updatePolicyRule(PolicyRule rule) throws RemoteException;

    void deletePolicyRules(List<String> policyRuleUuids) throws RemoteException;

    void changePolicyRulePriority(ChangePolicyRulePriorityRequest request) throws RemoteException;

    List<PolicyPreset> getPolicyPresets() throws RemoteException;

    List<AlertRule> getAlertRules() throws RemoteException;

    /**
     * Alert rules can be read and updated one at a time here, but no method of this interface
     * creates or deletes them.
     */
    void updateAlertRule(AlertRule rule) throws RemoteException;

    /**
     * Read only: no method of this interface changes notification rules.
     */
    List<NotificationRule> getNotificationRules() throws RemoteException;

    List<Quota> getQuotas(QuotaRequest request) throws RemoteException;

    /**
     * Takes a list in spite of the singular name, so several quotas are written in one round trip.
     */
    void setQuota(List<Quota> quotas) throws RemoteException;

    // Clients, devices, services, metrics and accounting

    List<Client> getClients(ClientRequest request) throws RemoteException;

    /**
     * Asks for several volumes at once and returns the clients grouped in a Map keyed by String,
     * rather than the flat list getClients gives.
     */
    Map<String, List<Client>> getClientsByVolume(List<String> volumeUuids) throws RemoteException;

    /**
     * Deregisters the given (unavailable) clients.
     */
    void deregisterClients(List<String> clientUuids) throws RemoteException;

    List<DeviceDescriptor> getDevices() throws RemoteException;

    List<ServiceDescriptor> getServices() throws RemoteException;

    List<GetTopConsumerResponse> getTopConsumers(List<GetTopConsumerRequest> requests) throws RemoteException;

    /**
     * Like getTopConsumers, takes a list of requests and returns a list of responses, so several
     * metric queries share one round trip.
     */
    List<SystemMetricResponse> requestSystemMetrics(List<SystemMetricRequest> requests) throws RemoteException;

    List<EntityUsage> getAccounting(List<Entity> entities) throws RemoteException;

    // Key store

    KeyStoreStatus getEncryptStatus() throws RemoteException;

    /**
     * Returns nothing, so the key store's new state has to be read again through getEncryptStatus.
     */
    void requestKeyStoreAction(KeyStoreActionRequest request) throws RemoteException;

    // Configuration

    DnsServerConfig getDnsServerConfig() throws RemoteException;

    /**
     * Takes the same DnsServerConfig type that getDnsServerConfig returns, so a read, edit and
     * write cycle needs no conversion; the device manager, health manager, SMTP, user directory
     * and network settings follow the same pattern.
     */
    void setDnsServerConfig(DnsServerConfig config) throws RemoteException;

    DeviceManagerConfig getDeviceManagerConfig() throws RemoteException;

    void setDeviceManagerConfig(DeviceManagerConfig config) throws RemoteException;

    HealthManagerConfig getHealthManagerConfig() throws RemoteException;

    void setHealthManagerConfig(HealthManagerConfig config) throws RemoteException;

    GeneralConfig getGeneralConfig() throws RemoteException;

    /**
     * Unlike most configuration setters, takes an UpdateGeneralConfiguration rather than the
     * GeneralConfig that getGeneralConfig returns.
     */
    void setGeneralConfig(UpdateGeneralConfiguration config) throws RemoteException;

    NfsConfig getNfsConfig() throws RemoteException;

    /**
     * Like setGeneralConfig, writes through its own request type, SetNfsConfigRequest, not the
     * NfsConfig that getNfsConfig reads.
     */
    void setNfsConfig(SetNfsConfigRequest request) throws RemoteException;

    S3ProxyConfig getS3Config() throws RemoteException;

    /**
     * Pairs with getS3Config despite the differing names; both use S3ProxyConfig.
     */
    void setS3ProxyConfig(S3ProxyConfig config) throws RemoteException;

    SmtpServerConfig getSmtpServerConfig() throws RemoteException;

    void setSmtpServerConfig(SmtpServerConfig config) throws RemoteException;

    void sendEmail(EmailDescriptor email) throws RemoteException;

    UserDirectoryConfigs getUserDirectoryConfigs() throws RemoteException;

    /**
     * testSecuritySettingsWithUser takes the same UserDirectoryConfigs type, so settings can be
     * tried against a user before they are saved here.
     */
    void setUserDirectoryConfigs(UserDirectoryConfigs configs) throws RemoteException;

    /**
     * Tries to log in the given user against the given directory configuration only.
     *
     * @throws ConfigurationErrorException if the login fails, with the reason as its message
     */
    TestConfigurationWithUserResponse testSecuritySettingsWithUser(String userId, String password,
            UserDirectoryConfigs configs) throws ConfigurationErrorException, RemoteException;

    NetworkConfig getNetworkConfig() throws RemoteException;

    void setNetworkConfig(NetworkConfig config) throws RemoteException;

    // Frame, dashboard, own page and setup wizard

    /**
     * Creates the first super user; allowed only in a setup wizard session.
     */
    void createSuperUser(UserParameter user) throws RemoteException;

    void userLogout() throws RemoteException;

    /**
     * Sets the password of the given (built-in database) user.
     */
    void changePassword(UserParameter user) throws RemoteException;

    SystemStats getSystemStats() throws RemoteException;

    HealthManagerStatus getHealthManagerStatus() throws RemoteException;

    /**
     * Links the menu offers to services outside the console, by title.
     */
    LinksToServices getLinksToServices() throws RemoteException;

    /**
     * Starts a support dump with the logs of the given last hours.
     */
    GetSupportDumpStatusResponse requestSupportDump(int logHours) throws RemoteException;

    /**
     * Returns the same type as requestSupportDump, so the start call already yields the first
     * status and later checks reuse its handling.
     */
    GetSupportDumpStatusResponse getSupportDumpStatus() throws RemoteException;

    /**
     * Returns nothing, so the dump's state after a cancel comes from a further
     * getSupportDumpStatus call.
     */
    void cancelSupportDump() throws RemoteException;

    List<FiringRule> getFiringRules() throws RemoteException;

    /**
     * Takes a list, so several alerts are silenced in one round trip.
     */
    void silenceAlerts(List<SilenceAlertRequest> requests) throws RemoteException;

    void enablePolicyEngine() throws RemoteException;

    /**
     * The top consumer of each given top metric (MetricContants.DashboardMetric TOP_* paths), keyed
     * by metric path; a metric without activity has no entry.
     */
    Map<String, TopInfo> getTopInfos(List<String> metricNames) throws RemoteException;

    /**
     * Returns the same UserConfiguration type as each entry of getUserConfigurations, but for the
     * logged-in user only.
     */
    UserConfiguration getLoggedInUserConfiguration() throws RemoteException;

    /**
     * Creates or deletes an access key; returns the created key's credentials, null for a delete.
     */
    AccessKeyCredentials processAccessKeyAction(AccessKeyActionRequest request) throws RemoteException;

    /**
     * @return the licence the cluster reports (licence page)
     */
    com.peldavik.ui.webconsole.shared.configs.License getLicense() throws RemoteException;

    /**
     * @return every user of the built-in user database with its access keys (users page)
     */
    List<UserConfiguration> getUserConfigurations() throws RemoteException;

    /**
     * Adds a certificate authority (client certificates page).
     */
    void createCa(com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest request) throws RemoteException;
}
