/*
 * Declares the browser-side form of XssuiService: each call returns at once, and its result or
 * failure arrives later through the AsyncCallback passed last. Each method must match one in
 * XssuiService by name and parameters, with the callback typed by that method's boxed result, Void
 * where nothing comes back. The methods return void rather than a Request, so a caller cannot
 * cancel a call once issued. Several answers can be outstanding at once and may complete in any
 * order, so a call that needs another's result, such as getQueryProgress after analyzeVolume,
 * belongs in the first call's onSuccess.
 */
package com.peldavik.ui.webconsole.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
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
 * Asynchronous counterpart of XssuiService, implemented by the proxy that GWT.create builds.
 */
public interface XssuiServiceAsync {

    // Start, login and session

    void isSetupWizardNeeded(AsyncCallback<Boolean> callback);

    /**
     * Its callback gets null on success; the session for createSuperUser exists only once this
     * onSuccess has run, so that call belongs inside it.
     */
    void createSetupWizardSession(AsyncCallback<Void> callback);

    /**
     * Shares the LoginResponse callback type with userLogin, so one AsyncCallback implementation
     * can serve both.
     */
    void checkUserLoggedIn(AsyncCallback<LoginResponse> callback);

    /**
     * onFailure receives a plain Throwable, so telling an AuthorizationException from a
     * CommunicationErrorException takes an instanceof check.
     */
    void userLogin(String user, String password, AsyncCallback<LoginResponse> callback);

    void getClusterName(AsyncCallback<String> callback);

    void getUserDirectoryInfos(AsyncCallback<List<UserDirectoryInfo>> callback);

    /**
     * The callback receives the number of entries per page from the console configuration, or
     * null if unset.
     */
    void getPageLimit(AsyncCallback<Integer> callback);

    void getReleaseVersion(AsyncCallback<String> callback);

    // Tasks and audit log

    void getTaskList(GetTaskListRequest request, AsyncCallback<List<TaskInfo>> callback);

    /**
     * Needs the id delivered to createTask's callback, so it can only be issued after that
     * callback has run.
     */
    void getSubTaskSummary(String taskId, AsyncCallback<SubTasksSummary> callback);

    /**
     * onSuccess gets null and carries no task state, so getTaskList has to follow for fresh data.
     */
    void processActionOnTask(ActionOnTasks action, AsyncCallback<Void> callback);

    /**
     * The callback receives the id of the created task.
     */
    void createTask(CreateTaskRequest request, AsyncCallback<String> callback);

    /**
     * The reply is one flat AuditEvent list for all requests together, delivered in a single
     * onSuccess.
     */
    void getLatestAuditLog(List<GetLatestEventRequest> requests, AsyncCallback<List<AuditEvent>> callback);

    /**
     * Issuing it again before the first answer arrives can let an older result come back after a
     * newer one, since answers are not ordered.
     */
    void getAuditLog(AuditLogRequest request, AsyncCallback<List<AuditEvent>> callback);

    // Volumes

    void getVolumes(GetVolumeRequest request, AsyncCallback<List<VolumeDescriptor>> callback);

    void getVolumeMappings(AsyncCallback<List<VolumeMappingInfo>> callback);

    /**
     * One callback covers the whole list of uuids, so details for n volumes take one request
     * rather than n.
     */
    void getVolumeDetailsList(List<String> volumeUuids, AsyncCallback<List<VolumeDescriptorDetails>> callback);

    /**
     * The callback receives the uuid of the created volume.
     */
    void createVolume(CreateVolumeRequest request, AsyncCallback<String> callback);

    /**
     * The callback receives the uuid of the created volume.
     */
    void createMirroredVolume(CreateMirroredVolumeRequest request, AsyncCallback<String> callback);

    /**
     * onSuccess gets a null Void, so the volumes shown have to be reloaded with getVolumes to
     * reflect the disconnect.
     */
    void disconnectMirroredVolume(String volumeUuid, AsyncCallback<Void> callback);

    void updateVolume(UpdateVolumeRequest request, AsyncCallback<Void> callback);

    /**
     * A cancelVolumeErasure issued right after this may complete first, since calls finish in any
     * order; issue it from this onSuccess where order matters.
     */
    void eraseVolume(EraseVolumeRequest request, AsyncCallback<Void> callback);

    void cancelVolumeErasure(List<String> volumeUuids, AsyncCallback<Void> callback);

    void unpublishVolume(BucketRequest request, AsyncCallback<Void> callback);

    /**
     * The callback receives the name of the created snapshot.
     */
    void createSnapshot(String volumeUuid, String name, String comment, boolean pinned, AsyncCallback<String> callback);

    /**
     * A createSnapshot callback gives only the name, so the full VolumeSnapshot record for display
     * comes from here.
     */
    void getSnapshotList(String volumeUuid, AsyncCallback<List<VolumeSnapshot>> callback);

    void eraseSnapshot(EraseSnapshotRequest request, AsyncCallback<Void> callback);

    void listRemoteVolumeNames(List<String> remoteRegistries, AsyncCallback<List<VolumeMappingInfo>> callback);

    void getDirectoryServiceAddress(AsyncCallback<String> callback);

    /**
     * The callback receives the id of the started query.
     */
    void analyzeVolume(AnalyzeVolumeRequest request, AsyncCallback<String> callback);

    /**
     * Takes the id from analyzeVolume's callback; repeated checks issued without waiting for the
     * previous answer may come back out of order.
     */
    void getQueryProgress(String queryId, AsyncCallback<GetQueryProgress> callback);

    /**
     * Its callback receives a GetQueryProgress, so the state after cancelling is known without
     * another getQueryProgress round trip.
     */
    void cancelQuery(String queryId, AsyncCallback<GetQueryProgress> callback);

    // Tenants

    void getTenants(TenantDomainRequest request, AsyncCallback<GetTenantResponse> callback);

    /**
     * Void result: the new tenant shows up only through a getTenants call made after this
     * onSuccess.
     */
    void createTenant(CreateTenantRequest request, AsyncCallback<Void> callback);

    void updateTenantConfiguration(TenantConfig tenant, AsyncCallback<Void> callback);

    void deleteTenant(String tenantId, AsyncCallback<Void> callback);

    // Labels, policies and quotas

    void getLabels(GetLabelsRequest request, AsyncCallback<List<Label>> callback);

    void setLabels(SetLabelsRequest request, AsyncCallback<Void> callback);

    void getPolicyRules(FilterPolicyRulesRequest request, AsyncCallback<List<PolicyRule>> callback);

    /**
     * Void result, so the new rule's uuid, which deletePolicyRules needs, comes from a
     * getPolicyRules call issued after this succeeds.
     */
    void createPolicyRule(CreatePolicyRuleRequest request, AsyncCallback<Void> callback);

    void updatePolicyRule(PolicyRule rule, AsyncCallback<Void> callback);

    void deletePolicyRules(List<String> policyRuleUuids, AsyncCallback<Void> callback);

    /**
     * Overlapping priority changes can finish in any order, so chaining each from the previous
     * onSuccess keeps the final order predictable.
     */
    void changePolicyRulePriority(ChangePolicyRulePriorityRequest request, AsyncCallback<Void> callback);

    void getPolicyPresets(AsyncCallback<List<PolicyPreset>> callback);

    void getAlertRules(AsyncCallback<List<AlertRule>> callback);

    void updateAlertRule(AlertRule rule, AsyncCallback<Void> callback);

    void getNotificationRules(AsyncCallback<List<NotificationRule>> callback);

    void getQuotas(QuotaRequest request, AsyncCallback<List<Quota>> callback);

    /**
     * One Void callback answers for the whole list, so its type reports no result per quota.
     */
    void setQuota(List<Quota> quotas, AsyncCallback<Void> callback);

    // Clients, devices, services, metrics and accounting

    void getClients(ClientRequest request, AsyncCallback<List<Client>> callback);

    /**
     * The Map arrives whole in one onSuccess.
     */
    void getClientsByVolume(List<String> volumeUuids, AsyncCallback<Map<String, List<Client>>> callback);

    void deregisterClients(List<String> clientUuids, AsyncCallback<Void> callback);

    void getDevices(AsyncCallback<List<DeviceDescriptor>> callback);

    void getServices(AsyncCallback<List<ServiceDescriptor>> callback);

    void getTopConsumers(List<GetTopConsumerRequest> requests, AsyncCallback<List<GetTopConsumerResponse>> callback);

    /**
     * Several metric requests share one callback and one round trip; the responses arrive together
     * as one list.
     */
    void requestSystemMetrics(List<SystemMetricRequest> requests, AsyncCallback<List<SystemMetricResponse>> callback);

    void getAccounting(List<Entity> entities, AsyncCallback<List<EntityUsage>> callback);

    // Key store

    void getEncryptStatus(AsyncCallback<KeyStoreStatus> callback);

    /**
     * Void result; getEncryptStatus, called from this onSuccess, shows the key store's new state.
     */
    void requestKeyStoreAction(KeyStoreActionRequest request, AsyncCallback<Void> callback);

    // Configuration

    void getDnsServerConfig(AsyncCallback<DnsServerConfig> callback);

    /**
     * Sends the same DnsServerConfig type that getDnsServerConfig delivers, as do the device
     * manager, health manager, S3, SMTP, user directory and network setters, so a fetched object
     * can be edited and sent back.
     */
    void setDnsServerConfig(DnsServerConfig config, AsyncCallback<Void> callback);

    void getDeviceManagerConfig(AsyncCallback<DeviceManagerConfig> callback);

    void setDeviceManagerConfig(DeviceManagerConfig config, AsyncCallback<Void> callback);

    void getHealthManagerConfig(AsyncCallback<HealthManagerConfig> callback);

    void setHealthManagerConfig(HealthManagerConfig config, AsyncCallback<Void> callback);

    void getGeneralConfig(AsyncCallback<GeneralConfig> callback);

    /**
     * Takes UpdateGeneralConfiguration, not the GeneralConfig delivered to getGeneralConfig's
     * callback; setNfsConfig likewise takes SetNfsConfigRequest rather than NfsConfig.
     */
    void setGeneralConfig(UpdateGeneralConfiguration config, AsyncCallback<Void> callback);

    void getNfsConfig(AsyncCallback<NfsConfig> callback);

    void setNfsConfig(SetNfsConfigRequest request, AsyncCallback<Void> callback);

    void getS3Config(AsyncCallback<S3ProxyConfig> callback);

    /**
     * Pairs with getS3Config despite the different name; both carry S3ProxyConfig.
     */
    void setS3ProxyConfig(S3ProxyConfig config, AsyncCallback<Void> callback);

    void getSmtpServerConfig(AsyncCallback<SmtpServerConfig> callback);

    void setSmtpServerConfig(SmtpServerConfig config, AsyncCallback<Void> callback);

    void sendEmail(EmailDescriptor email, AsyncCallback<Void> callback);

    void getUserDirectoryConfigs(AsyncCallback<UserDirectoryConfigs> callback);

    void setUserDirectoryConfigs(UserDirectoryConfigs configs, AsyncCallback<Void> callback);

    /**
     * Tries to log in the given user against the given directory configuration only.
     *
     * A failed login arrives as ConfigurationErrorException, with the reason as its message.
     */
    void testSecuritySettingsWithUser(String userId, String password,
            UserDirectoryConfigs configs, AsyncCallback<TestConfigurationWithUserResponse> callback);

    void getNetworkConfig(AsyncCallback<NetworkConfig> callback);

    void setNetworkConfig(NetworkConfig config, AsyncCallback<Void> callback);

    // Frame, dashboard, own page and setup wizard

    /**
     * Creates the first super user; allowed only in a setup wizard session.
     */
    void createSuperUser(UserParameter user, AsyncCallback<Void> callback);

    /**
     * Calls issued before this and still outstanding may complete after it, since answers are not
     * ordered.
     */
    void userLogout(AsyncCallback<Void> callback);

    /**
     * Sets the password of the given (built-in database) user.
     */
    void changePassword(UserParameter user, AsyncCallback<Void> callback);

    void getSystemStats(AsyncCallback<SystemStats> callback);

    void getHealthManagerStatus(AsyncCallback<HealthManagerStatus> callback);

    /**
     * Links the menu offers to services outside the console, by title.
     */
    void getLinksToServices(AsyncCallback<LinksToServices> callback);

    /**
     * Starts a support dump with the logs of the given last hours.
     */
    void requestSupportDump(int logHours, AsyncCallback<GetSupportDumpStatusResponse> callback);

    /**
     * Same response type as requestSupportDump's callback, so one callback type can handle both
     * the start and each status check.
     */
    void getSupportDumpStatus(AsyncCallback<GetSupportDumpStatusResponse> callback);

    /**
     * Void result; the dump's state after cancelling comes from a later getSupportDumpStatus.
     */
    void cancelSupportDump(AsyncCallback<Void> callback);

    void getFiringRules(AsyncCallback<List<FiringRule>> callback);

    /**
     * One Void callback answers for all the given silences together.
     */
    void silenceAlerts(List<SilenceAlertRequest> requests, AsyncCallback<Void> callback);

    void enablePolicyEngine(AsyncCallback<Void> callback);

    /**
     * The top consumer of each given top metric (MetricContants.DashboardMetric TOP_* paths), keyed
     * by metric path; a metric without activity has no entry.
     */
    void getTopInfos(List<String> metricNames, AsyncCallback<Map<String, TopInfo>> callback);

    /**
     * Delivers the same UserConfiguration type as each element of getUserConfigurations, for the
     * logged-in user only.
     */
    void getLoggedInUserConfiguration(AsyncCallback<UserConfiguration> callback);

    /**
     * Creates or deletes an access key; returns the created key's credentials, null for a delete.
     */
    void processAccessKeyAction(AccessKeyActionRequest request, AsyncCallback<AccessKeyCredentials> callback);

    /**
     * Names License in full rather than importing it, as XssuiService does; the type must be the
     * same in both for GWT to pair the methods.
     */
    void getLicense(AsyncCallback<com.peldavik.ui.webconsole.shared.configs.License> callback);

    void getUserConfigurations(AsyncCallback<List<UserConfiguration>> callback);

    /**
     * Void result; the request type is written out in full, as in XssuiService.createCa, and has
     * to match that parameter exactly.
     */
    void createCa(com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest request, AsyncCallback<Void> callback);
}
