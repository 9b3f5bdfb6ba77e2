/*
 * Serves the web console's RPC calls. Each method turns console request objects into
 * management-API messages, runs them on a ManagementSession inside a lambda, and turns the answers
 * back into console objects through XssuiConverter. Most methods pass the lambda to call, which
 * uses the logged-in user's session and credentials. A few start-up queries use systemCall, which
 * uses the shared management interface under the fixed super-user credentials of the authorization
 * service. userLogin, checkUserLoggedIn and createSetupWizardSession create the user session that
 * call reads later. Every configuration setter goes through updateSystemConfiguration, which reads
 * the whole system configuration, changes one part and writes all of it back.
 */
package com.peldavik.ui.webconsole.server;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.peldavik.api.AuthenticatedUser;
import com.peldavik.api.ManagementInterface;
import com.peldavik.api.ManagementSession;
import com.peldavik.foundation.ErrorResponseException;
import com.peldavik.foundation.PermissionDeniedException;
import com.peldavik.foundation.pbrpc.client.RpcControl;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.proto.RPC;
import com.peldavik.ui.webconsole.client.XssuiService;
import com.peldavik.ui.webconsole.server.oauth.OAuthSession;
import com.peldavik.ui.webconsole.shared.AuthorizationException;
import com.peldavik.ui.webconsole.shared.AuthorizationException.AuthorizationErrorType;
import com.peldavik.ui.webconsole.shared.CommunicationErrorException;
import com.peldavik.ui.webconsole.shared.ConfigurationErrorException;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.GlobalFeatureIdentifier;
import com.peldavik.ui.webconsole.shared.RemoteException;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.NotificationRule;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.monitoring.SystemStats;
import com.peldavik.ui.webconsole.shared.login.UserParameter;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.clients.ClientRequest;
import com.peldavik.ui.webconsole.shared.configs.DeviceManagerConfig;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;
import com.peldavik.ui.webconsole.shared.configs.GeneralConfig;
import com.peldavik.ui.webconsole.shared.configs.License;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;
import com.peldavik.ui.webconsole.shared.configs.SetNfsConfigRequest;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;
import com.peldavik.ui.webconsole.shared.configs.TestConfigurationWithUserResponse;
import com.peldavik.ui.webconsole.shared.configs.UpdateGeneralConfiguration;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryInfo;
import com.peldavik.ui.webconsole.shared.configs.UserSource;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.AuditLogRequest;
import com.peldavik.ui.webconsole.shared.events.GetLatestEventRequest;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.login.LoginResponse;
import com.peldavik.ui.webconsole.shared.login.UserRole;
import com.peldavik.ui.webconsole.shared.monitoring.TaskCount;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetric;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.CreatePolicyRuleRequest;
import com.peldavik.ui.webconsole.shared.policies.FilterPolicyRulesRequest;
import com.peldavik.ui.webconsole.shared.policies.Policies;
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
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.TenantDomainRequest;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;
import com.peldavik.ui.webconsole.shared.volumes.VolumeSnapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.peldavik.ui.webconsole.server.XssuiConverter.convertEnum;
import static com.peldavik.ui.webconsole.server.XssuiConverter.convertToMgmt;
import static com.peldavik.ui.webconsole.server.XssuiConverter.convertToWebconsole;
import static com.peldavik.ui.webconsole.server.XssuiConverter.nullToEmpty;

/**
 * The console's RPC service. Every call reaches the cluster through the management session of the
 * logged-in user, under the user's delegated credentials; before login, through the cluster's
 * management interface under the credentials of the authorization service.
 */
public class XssuiServiceImpl extends XssuiRemoteServiceServlet implements XssuiService {

    /**
     * Servlets are Serializable, so the class sets its serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The user of the session that the setup wizard runs in, before the cluster has any user.
     */
    static final String SETUP_WIZARD_USER = "setup_wizard";

    /**
     * Every systemCall runs under these credentials. They carry the SUPER_USER role, so whatever a
     * lambda given to systemCall does is done with super-user rights and with no logged-in user
     * behind it.
     */
    private static final RPC.UserCredentials AUTH_SERVICE = RPC.UserCredentials.newBuilder()
            .setUsername("auth_service").setRole(MGMTAPI.UserRole.SUPER_USER.toString()).build();

    /**
     * A call to the cluster.
     */
    private interface MgmtCall<T> {
        /**
         * The lambda gets the session to work on. The three checked exceptions are the ones the
         * static call translates. A RemoteException, or any subtype such as
         * CommunicationErrorException, passes through unchanged, so a lambda can throw console
         * errors directly.
         */
        T run(ManagementSession session) throws IOException, ErrorResponseException,
                RemoteException;
    }

    /**
     * Runs the call for the logged-in user.
     *
     * @throws AuthorizationException NOT_LOGGED_IN without a session, NOT_AUTHORIZED if the
     *         cluster refuses the user
     * @throws CommunicationErrorException if the cluster cannot be reached
     * @throws RemoteException with the cluster's message if it answers with an error
     */
    private <T> T call(MgmtCall<T> call) throws RemoteException {
        // The session and the credentials both come from the same UserSession, so the work runs on
        // the connection opened at login, under that user's identity.
        UserSession userSession = getUserSession();
        return call(userSession.getMgmtSession(),
                userSession.getAuthenticatedUser().getUserCredentials(), call);
    }

    /**
     * Runs the call without a logged-in user, as the authorization service.
     */
    private <T> T systemCall(MgmtCall<T> call) throws RemoteException {
        // Uses the shared management interface instead of a per-user session, so it works before
        // anyone has logged in. mgmtSession throws CommunicationErrorException when no interface
        // is available.
        return call(mgmtSession(), AUTH_SERVICE, call);
    }

    /**
     * The one place where cluster exceptions become console exceptions. Both call and systemCall
     * end here, and they differ only in the session and credentials they pass.
     */
    private static <T> T call(ManagementSession session, RPC.UserCredentials credentials,
            MgmtCall<T> call) throws RemoteException {
        // The delegation scope is closed by try-with-resources after run returns or throws, so the
        // credentials apply only to this one call. The variable is unused because only the closing
        // matters.
        try (RpcControl.Scope ignore = RpcControl.withDelegation(credentials)) {
            return call.run(session);
        } catch (PermissionDeniedException e) {
            // A refusal by the cluster becomes NOT_AUTHORIZED and keeps the cluster's message, so
            // the client can tell it apart from a transport failure.
            throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED, e.getMessage());
        } catch (IOException e) {
            // A failed connection or transfer becomes CommunicationErrorException, which the
            // console treats differently from an error the cluster answered with.
            throw new CommunicationErrorException(e.getMessage());
        } catch (ErrorResponseException e) {
            // Any other error the cluster answers with reaches the client as a plain
            // RemoteException that carries the cluster's message text.
            throw new RemoteException(e.getMessage());
        }
    }

    /**
     * Used by systemCall, the setup wizard and OpenID Connect sign-in. A null interface means the
     * console has no connection to the management service.
     */
    private ManagementSession mgmtSession() throws CommunicationErrorException {
        ManagementInterface mgmtInterface = getMgmtInterface();
        if (mgmtInterface == null) {
            throw new CommunicationErrorException("The cluster's management service is not available");
        }
        return mgmtInterface.getImplementation();
    }

    // Start, login and session

    @Override
    public Boolean isSetupWizardNeeded() throws RemoteException {
        // Passing null to getUsers asks for every user, as getUserConfigurations does. The wizard
        // is needed exactly when that list is empty.
        return systemCall(session -> session.getUsers(null).isEmpty());
    }

    /**
     * Opens a session for the setup wizard; only while the cluster has no user.
     */
    @Override
    public void createSetupWizardSession() throws RemoteException {
        // Checked again on the server, so a wizard session cannot be opened once the cluster has a
        // user, whatever the client believes. This costs one extra cluster call.
        if (!isSetupWizardNeeded()) {
            throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED,
                    "The setup has already been done");
        }
        // The session is built on the shared management session with a made-up super user named
        // SETUP_WIZARD_USER. No password is checked. createSuperUser later relies on this name.
        createUserSession(mgmtSession(), new AuthenticatedUser(SETUP_WIZARD_USER,
                MGMTAPI.UserRole.SUPER_USER));
    }

    /**
     * Also finishes an OpenID Connect sign-in whose userinfo the redirect servlet has fetched.
     */
    @Override
    public LoginResponse checkUserLoggedIn() throws RemoteException {
        // A non-null userinfo JSON means the OpenID Connect redirect has finished and the sign-in
        // only needs to be turned into a user session. Otherwise the method just reports the
        // current login state.
        OAuthSession oauthSession = getOAuthSession();
        if (oauthSession != null && oauthSession.getUserResourceResponseJson() != null) {
            // The OAuth session is invalidated before the cluster is asked, so the same userinfo
            // is used only once. A repeated call, or a call after a failure, goes straight to
            // loginResponse.
            invalidateOAuthSession();
            ManagementSession session = mgmtSession();
            AuthenticatedUser user;
            try {
                user = session.authenticateOidcUser(oauthSession.getConfigId(),
                        oauthSession.getUserResourceResponseJson());
            } catch (ErrorResponseException e) {
                // Login failures always surface as AuthorizationException, not as call's
                // CommunicationErrorException or RemoteException: a refusal becomes NOT_AUTHORIZED
                // and a transport failure becomes CONNECTION_ERROR.
                throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED,
                        e.getMessage());
            } catch (IOException e) {
                throw new AuthorizationException(AuthorizationErrorType.CONNECTION_ERROR,
                        e.getMessage());
            }
            createUserSession(session, user);
        }
        // Without a user session, which is the case when no sign-in was pending and nobody is
        // logged in, getUserSession inside loginResponse throws NOT_LOGGED_IN.
        return loginResponse();
    }

    @Override
    public LoginResponse userLogin(String user, String password) throws RemoteException {
        // Empty input is rejected before any cluster contact. Protobuf setters and the cluster are
        // never asked to handle a null or empty name or password.
        if (Strings.isNullOrEmpty(user)) {
            throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED,
                    "Please enter a user name.");
        }
        if (Strings.isNullOrEmpty(password)) {
            throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED,
                    "Please enter a password.");
        }
        // Unlike mgmtSession, a missing interface is reported as a CONNECTION_ERROR authorization
        // failure, so the login form shows it as a failed login.
        ManagementInterface mgmtInterface = getMgmtInterface();
        if (mgmtInterface == null) {
            throw new AuthorizationException(AuthorizationErrorType.CONNECTION_ERROR);
        }
        ManagementSession session = mgmtInterface.getImplementation();
        try {
            // A user session is created only if authenticate returns. If it throws, no session
            // exists and the exception below is what the client sees.
            createUserSession(session, session.authenticate(user, password));
        } catch (ErrorResponseException e) {
            throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED, e.getMessage());
        } catch (IOException e) {
            throw new AuthorizationException(AuthorizationErrorType.CONNECTION_ERROR,
                    e.getMessage());
        }
        return loginResponse();
    }

    /**
     * The logged-in user with the role, the tenants and the licence's global features.
     */
    private LoginResponse loginResponse() throws RemoteException {
        // Needs the user session that the login methods have just created. The username is
        // captured once for the flag and for the user lookup.
        AuthenticatedUser user = getUserSession().getAuthenticatedUser();
        String username = user.getUserCredentials().getUsername();
        // The policy-engine flag is read through systemCall as the authorization service, so it is
        // available whatever the user's own rights. It is read before the user's call starts.
        boolean policyEngineEnabled = systemCall(
                session -> systemConfiguration(session).getPolicyEngineEnabled());
        return call(session -> {
            // isSystemUser is true only for the setup wizard's made-up user, and is compared by
            // exact name.
            LoginResponse.Builder response = new LoginResponse.Builder()
                    .isPolicyEngineEnabled(policyEngineEnabled)
                    .loggedInUserId(username)
                    .isSystemUser(SETUP_WIZARD_USER.equals(username))
                    .userRole(convertEnum(user.getAllowedUserRole(), UserRole.class));
            // Users from an external directory do not appear in the built-in database, so for them
            // isBuiltinDbUser stays at the builder's default. If several entries come back, the
            // last one sets primaryGroup and the tenant lists accumulate.
            for (MGMTAPI.UserConfiguration config : session.getUsers(username)) {
                response.isBuiltinDbUser(true)
                        .primaryGroup(config.hasPrimaryGroup() ? config.getPrimaryGroup() : null)
                        .addAllAdminOfTenants(config.getAdminOfTenantIdList())
                        .addAllMemberOfTenants(config.getMemberOfTenantIdList());
            }
            MGMTAPI.License license = session.getLicense();
            response.licenseCategory(convertEnum(license.getCategory(),
                    License.LicenseCategory.class));
            // Each console feature is granted when its enum name appears exactly in the licence's
            // granted-feature list. A feature named ABC is true only if the list holds the string
            // "ABC".
            for (GlobalFeatureIdentifier feature : GlobalFeatureIdentifier.values()) {
                response.addFeatureAccess(feature,
                        license.getGrantedFeatureList().contains(feature.name()));
            }
            return response.build();
        });
    }

    @Override
    public String getClusterName() throws RemoteException {
        // Read as the authorization service, so the name can be shown before login.
        return systemCall(session -> systemConfiguration(session).getClusterName());
    }

    /**
     * Fetches the SYSTEM_CONFIGURATION set, with null as the second argument, and takes its system
     * part. Every configuration getter and updateSystemConfiguration start from this same read.
     */
    private static MGMTAPI.SystemConfiguration systemConfiguration(ManagementSession session)
            throws IOException {
        return session.getConfigurations(MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION, null)
                .getSystemConfiguration();
    }

    @Override
    public List<UserDirectoryInfo> getUserDirectoryInfos() throws RemoteException {
        // Runs before login, so the login page can offer a directory choice. OIDC entries come
        // first, then LDAP entries. Disabled directories are included and marked, not left out.
        return systemCall(session -> {
            List<UserDirectoryInfo> result = new ArrayList<>();
            MGMTAPI.SystemConfiguration system = systemConfiguration(session);
            for (MGMTAPI.SystemConfiguration.OpenIdConnectConfig oidc : system.getOidcList()) {
                result.add(new UserDirectoryInfo.Builder().id(oidc.getId()).name(oidc.getName())
                        .type(UserSource.DirectoryType.OIDC).disabled(oidc.getDisabled()).build());
            }
            for (MGMTAPI.Ldap ldap : system.getLdapList()) {
                result.add(new UserDirectoryInfo.Builder().id(ldap.getId()).name(ldap.getName())
                        .type(UserSource.DirectoryType.LDAP).disabled(ldap.getDisabled()).build());
            }
            return result;
        });
    }

    /**
     * @return the setting webconsole.pageLimit (a Java system property), or null if unset
     */
    @Override
    public Integer getPageLimit() throws RemoteException {
        // Called only to require a login. Its result is discarded.
        getUserSession();
        // Integer.getInteger returns null when the property is unset or is not a valid integer,
        // and the client receives that null.
        return Integer.getInteger("webconsole.pageLimit");
    }

    /**
     * @return the release of the cluster's registry
     */
    @Override
    public String getReleaseVersion() throws RemoteException {
        return call(session -> {
            // The loop returns on its first element, so this is the release of whichever registry
            // the cluster lists first.
            for (MGMTAPI.ServiceDescription registry : session.getServices(
                    List.of(MGMTAPI.ServiceType.DIRECTORY_SERVICE), null)) {
                return registry.getReleaseVersion();
            }
            // Reached only when the list is empty. Being a RemoteException, it leaves call
            // unchanged.
            throw new CommunicationErrorException("The cluster has no registry");
        });
    }

    // Tasks and audit log

    @Override
    public List<TaskInfo> getTaskList(GetTaskListRequest request) throws RemoteException {
        return call(session -> {
            // The cluster filters by root-only, task ids and parent. Type, state and activity are
            // filtered here after conversion. A null id list is sent as an empty list.
            MGMTAPI.GetTaskListRequest.Builder query = MGMTAPI.GetTaskListRequest.newBuilder()
                    .setOnlyRoots(request.isOnlyRoots())
                    .addAllTaskId(nullToEmpty(request.getTaskId()));
            if (request.getByParentTaskId() != null) {
                query.setByParentTaskId(request.getByParentTaskId());
            }
            // Every task is fetched a second time with an empty request, so the sub-task ids of
            // each listed task can be found. Each call therefore makes two task queries.
            List<MGMTAPI.TaskInfo> all = session.getTasks(MGMTAPI.GetTaskListRequest.getDefaultInstance());
            List<TaskInfo> result = new ArrayList<>();
            for (MGMTAPI.TaskInfo task : session.getTasks(query.build())) {
                TaskInfo info = convertToWebconsole(task, subTaskIds(all, task.getTaskId()));
                // A null type or state means no filter on it. onlyProcessing keeps only active
                // tasks.
                if ((request.getTaskType() == null || request.getTaskType() == info.getTaskType())
                        && (request.getTaskState() == null
                                || request.getTaskState() == info.getTaskState())
                        && (!request.isOnlyProcessing() || info.isActive())) {
                    result.add(info);
                }
            }
            // Sorted by submission time, newest first unless oldestTasksFirst is set. Tasks with
            // equal timestamps keep the cluster's order because List.sort is stable.
            result.sort((a, b) -> request.isOldestTasksFirst()
                    ? Long.compare(a.getSubmissionTimestampMs(), b.getSubmissionTimestampMs())
                    : Long.compare(b.getSubmissionTimestampMs(), a.getSubmissionTimestampMs()));
            // The limit is applied after sorting and filtering. With a limit of 10 and 25 matches
            // the first 10 come back, copied out of the sublist. A limit of 0, or one at least as
            // large as the result, returns everything.
            return request.getTaskCountLimit() > 0 && request.getTaskCountLimit() < result.size()
                    ? new ArrayList<>(result.subList(0, request.getTaskCountLimit())) : result;
        });
    }

    /**
     * Linear scan over all tasks. Only direct children count, not grandchildren. taskId must not
     * be null because equals is called on it.
     */
    private static List<String> subTaskIds(List<MGMTAPI.TaskInfo> tasks, String taskId) {
        List<String> result = new ArrayList<>();
        for (MGMTAPI.TaskInfo task : tasks) {
            if (taskId.equals(task.getParentTaskId())) {
                result.add(task.getTaskId());
            }
        }
        return result;
    }

    @Override
    public SubTasksSummary getSubTaskSummary(String taskId) throws RemoteException {
        return call(session -> {
            // Only states that occur become keys. Two sub-tasks in one state and one in another
            // give counts of 2 and 1, and every other state is absent rather than 0.
            Map<TaskInfo.TaskState, Integer> countByState = new EnumMap<>(TaskInfo.TaskState.class);
            for (MGMTAPI.TaskInfo task : session.getTasks(
                    MGMTAPI.GetTaskListRequest.newBuilder().setByParentTaskId(taskId).build())) {
                countByState.merge(convertEnum(task.getTaskState(), TaskInfo.TaskState.class), 1,
                        Integer::sum);
            }
            // The EnumMap is copied into a HashMap for the console object.
            return new SubTasksSummary.Builder().rootTaskId(taskId)
                    .subTaskCountByState(new HashMap<>(countByState)).build();
        });
    }

    @Override
    public void processActionOnTask(ActionOnTasks action) throws RemoteException {
        call(session -> {
            // The action is applied to one task at a time. If one fails, the actions already done
            // stay done and the remaining tasks are not touched.
            for (String taskId : action.getTaskIds()) {
                session.processTaskAction(
                        convertEnum(action.getAction(), MGMTAPI.TaskAction.class), taskId);
            }
            return null;
        });
    }

    /**
     * The settings of copy, make-device and rebalance tasks are not passed on.
     */
    @Override
    public String createTask(CreateTaskRequest request) throws RemoteException {
        // The message is built before call, so conversion runs outside call's exception mapping.
        // Null id lists are sent as empty lists.
        MGMTAPI.TaskInfo.Builder task = MGMTAPI.TaskInfo.newBuilder()
                .setTaskType(convertEnum(request.getTaskType(), MGMTAPI.TaskInfo.TaskType.class))
                .addAllRestrictToVolumeUuid(nullToEmpty(request.getRestrictedToVolumes()))
                .addAllRestrictToDeviceId(nullToEmpty(request.getRestrictedToDevices()));
        // Protobuf setters reject null, so the optional comment is set only when present.
        if (request.getComment() != null) {
            task.setComment(request.getComment());
        }
        // The cluster's answer is a TaskInfo, and only its id goes back to the client.
        return call(session -> session.createTask(task.setCopyFileSettings(
                XssuiConverter.serialize(request.getCopyFileSettings())).build()).getTaskId());
    }

    @Override
    public List<AuditEvent> getLatestAuditLog(List<GetLatestEventRequest> requests)
            throws RemoteException {
        // One query per request, each limited to one event, so each subject yields at most one
        // entry. Subjects without events add nothing, so the result may be shorter than the
        // requests and positions need not match.
        return call(session -> {
            List<AuditEvent> result = new ArrayList<>();
            for (GetLatestEventRequest request : requests) {
                for (MGMTAPI.AuditEvent event : session.getAuditEvents(MGMTAPI.GetAuditEventsRequest
                        .newBuilder().setLimit(1).setSubjectId(request.getSubjectId())
                        .setSubjectType(convertEnum(request.getSubjectType(),
                                MGMTAPI.AuditEvent.SubjectType.class)).build())) {
                    result.add(convertToWebconsole(event));
                }
            }
            return result;
        });
    }

    /**
     * A limit of 0 or less returns every matching entry.
     */
    @Override
    public List<AuditEvent> getAuditLog(AuditLogRequest request) throws RemoteException {
        // Built before call. Each filter is set only when given, because protobuf setters reject
        // null. An unset field leaves that filter off.
        MGMTAPI.GetAuditEventsRequest.Builder query = MGMTAPI.GetAuditEventsRequest.newBuilder()
                .setOldestFirst(request.isOldestLogFirst());
        if (request.getOnlySubjectType() != null) {
            query.setSubjectType(convertEnum(request.getOnlySubjectType(),
                    MGMTAPI.AuditEvent.SubjectType.class));
        }
        if (request.getOnlySubjectId() != null) {
            query.setSubjectId(request.getOnlySubjectId());
        }
        if (request.getOnlyUsername() != null) {
            query.setUsername(request.getOnlyUsername());
        }
        // A limit of zero or less leaves the field unset instead of sending it.
        if (request.getLogsLimit() > 0) {
            query.setLimit(request.getLogsLimit());
        }
        return call(session -> {
            List<AuditEvent> result = new ArrayList<>();
            for (MGMTAPI.AuditEvent event : session.getAuditEvents(query.build())) {
                result.add(convertToWebconsole(event));
            }
            return result;
        });
    }

    // Volumes

    @Override
    public List<VolumeDescriptor> getVolumes(GetVolumeRequest request) throws RemoteException {
        // The request's fields are not used. Every volume the cluster returns is converted, in the
        // cluster's order.
        return call(session -> {
            List<VolumeDescriptor> result = new ArrayList<>();
            for (MGMTAPI.Volume volume : session.getVolumes()) {
                result.add(convertToWebconsole(volume));
            }
            return result;
        });
    }

    @Override
    public List<VolumeMappingInfo> getVolumeMappings() throws RemoteException {
        return call(session -> {
            // Tenant ids map to names so each volume can be labelled with one extra cluster call
            // instead of one per volume.
            Map<String, String> tenantNames = new HashMap<>();
            for (MGMTAPI.Tenant tenant : session.getTenants()) {
                tenantNames.put(tenant.getTenantId(), tenant.getName());
            }
            List<VolumeMappingInfo> result = new ArrayList<>();
            for (MGMTAPI.Volume volume : session.getVolumes()) {
                // HashMap.get returns null for a tenant id with no known tenant, so such volumes
                // carry a null tenant name.
                result.add(new VolumeMappingInfo.Builder().volumeUuid(volume.getUuid())
                        .volumeName(volume.getName()).tenantId(volume.getTenantId())
                        .tenantName(tenantNames.get(volume.getTenantId())).build());
            }
            return result;
        });
    }

    @Override
    public List<VolumeDescriptorDetails> getVolumeDetailsList(List<String> volumeUuids)
            throws RemoteException {
        return call(session -> {
            // Root tasks and quotas are fetched once for all volumes. Only finished SCRUB root
            // tasks are used below.
            List<MGMTAPI.TaskInfo> tasks = session.getTasks(MGMTAPI.GetTaskListRequest.newBuilder()
                    .setOnlyRoots(true).build());
            List<MGMTAPI.Quota> quotas = session.getQuotas();
            List<VolumeDescriptorDetails> result = new ArrayList<>();
            for (MGMTAPI.Volume volume : session.getVolumes()) {
                // Output follows the cluster's volume order, not the order of volumeUuids.
                // Requested uuids with no volume are dropped. Duplicates in the request still
                // produce one entry.
                if (!volumeUuids.contains(volume.getUuid())) {
                    continue;
                }
                // The latest submission time of a finished scrub restricted to this volume. Scrubs
                // submitted at 1000 and 5000 give 5000, and none gives 0.
                long lastScrubMs = 0;
                for (MGMTAPI.TaskInfo task : tasks) {
                    if (task.getTaskType() == MGMTAPI.TaskInfo.TaskType.SCRUB
                            && task.getTaskState() == MGMTAPI.TaskInfo.TaskState.FINISHED
                            && task.getRestrictToVolumeUuidList().contains(volume.getUuid())) {
                        lastScrubMs = Math.max(lastScrubMs, task.getSubmissionTimestampMs());
                    }
                }
                // The logical-disk-space limit of a VOLUME quota whose identifier is this uuid. If
                // several match, the last one wins. 0 stands for no such limit.
                long quotaBytes = 0;
                for (MGMTAPI.Quota quota : quotas) {
                    for (MGMTAPI.QuotaResource limit : quota.getLimitList()) {
                        if (quota.getEntityType() == MGMTAPI.Quota.EntityType.VOLUME
                                && quota.getIdentifier().equals(volume.getUuid())
                                && limit.getType() == MGMTAPI.QuotaResource.Type.LOGICAL_DISK_SPACE) {
                            quotaBytes = limit.getValue();
                        }
                    }
                }
                result.add(XssuiConverter.convertToDetails(volume, quotaBytes, lastScrubMs));
            }
            return result;
        });
    }

    /**
     * Creates the volume, then sets its labels; the policies are sent by the client as a policy
     * rule of their own.
     */
    @Override
    public String createVolume(CreateVolumeRequest request) throws RemoteException {
        // Strings.nullToEmpty keeps protobuf setters from receiving null. The optional owner,
        // group and configuration are set only when given.
        MGMTAPI.Volume.Builder volume = MGMTAPI.Volume.newBuilder()
                .setName(Strings.nullToEmpty(request.getVolumeName()))
                .setTenantId(Strings.nullToEmpty(request.getTenantId()));
        if (request.getRootUserId() != null) {
            volume.setOwnerUid(request.getRootUserId());
        }
        if (request.getRootGroupId() != null) {
            volume.setGroupGid(request.getRootGroupId());
        }
        if (request.getConfigurationName() != null) {
            volume.setConfigurationName(request.getConfigurationName());
        }
        return call(session -> {
            // The volume is created first because labels need its uuid. If setting labels fails,
            // the volume stays created and the client sees the label error.
            String uuid = session.createVolume(volume.build()).getUuid();
            if (request.getLabels() != null) {
                session.setLabels(MGMTAPI.Label.EntityType.VOLUME, uuid,
                        convertLabels(request.getLabels()));
            }
            return uuid;
        });
    }

    @Override
    public String createMirroredVolume(CreateMirroredVolumeRequest request) throws RemoteException {
        // A mirrored volume is an ordinary create with an asynchronous replication source that
        // names the remote volume and its registry targets. A null target list becomes empty.
        MGMTAPI.Volume.Builder volume = MGMTAPI.Volume.newBuilder()
                .setName(Strings.nullToEmpty(request.getVolumeName()))
                .setTenantId(Strings.nullToEmpty(request.getTenantId()))
                .setAsyncReplicationSource(MGMTAPI.AsyncReplicationSource.newBuilder()
                        .setRemoteVolumeUuid(Strings.nullToEmpty(request.getRemoteVolumeUuid()))
                        .addAllRemoteRegistryTarget(nullToEmpty(request.getremoteRegistryTargets())));
        if (request.getConfigurationName() != null) {
            volume.setConfigurationName(request.getConfigurationName());
        }
        return call(session -> session.createVolume(volume.build()).getUuid());
    }

    @Override
    public void disconnectMirroredVolume(String volumeUuid) throws RemoteException {
        call(session -> {
            session.disconnectMirroredVolume(volumeUuid);
            return null;
        });
    }

    @Override
    public void updateVolume(UpdateVolumeRequest request) throws RemoteException {
        // The update message holds the uuid and only the fields that were given. A bucket name is
        // added as a single entry.
        MGMTAPI.Volume.Builder update = MGMTAPI.Volume.newBuilder()
                .setUuid(request.getVolumeUuid());
        if (request.getVolumeName() != null) {
            update.setName(request.getVolumeName());
        }
        if (request.getConfigurationName() != null) {
            update.setConfigurationName(request.getConfigurationName());
        }
        if (request.getBucketName() != null) {
            update.addBucketName(request.getBucketName());
        }
        call(session -> {
            session.updateVolume(update.build());
            return null;
        });
    }

    @Override
    public void eraseVolume(EraseVolumeRequest request) throws RemoteException {
        call(session -> {
            // Erasing only marks the volume as scheduled for deletion. cancelVolumeErasure clears
            // the same flag.
            session.setVolumeScheduledForDeletion(request.getVolumeUuid(), true);
            return null;
        });
    }

    @Override
    public void cancelVolumeErasure(List<String> volumeUuids) throws RemoteException {
        call(session -> {
            // Each volume is un-marked in turn. A failure stops the loop, and the volumes before
            // it stay un-marked.
            for (String volumeUuid : volumeUuids) {
                session.setVolumeScheduledForDeletion(volumeUuid, false);
            }
            return null;
        });
    }

    @Override
    public void unpublishVolume(BucketRequest request) throws RemoteException {
        call(session -> {
            // Only the volume uuid from the request is used.
            session.unpublishVolume(request.getVolumeUuid());
            return null;
        });
    }

    @Override
    public String createSnapshot(String volumeUuid, String name, String comment, boolean pinned)
            throws RemoteException {
        // Null name and comment are sent as empty strings. The name the cluster gives back for the
        // created snapshot is returned.
        return call(session -> session.createSnapshot(MGMTAPI.VolumeSnapshot.newBuilder()
                .setVolumeUuid(volumeUuid).setName(Strings.nullToEmpty(name))
                .setComment(Strings.nullToEmpty(comment)).setPinned(pinned).build()).getName());
    }

    @Override
    public List<VolumeSnapshot> getSnapshotList(String volumeUuid) throws RemoteException {
        return call(session -> {
            List<VolumeSnapshot> result = new ArrayList<>();
            for (MGMTAPI.VolumeSnapshot snapshot : session.getSnapshots(volumeUuid)) {
                result.add(convertToWebconsole(snapshot));
            }
            return result;
        });
    }

    @Override
    public void eraseSnapshot(EraseSnapshotRequest request) throws RemoteException {
        call(session -> {
            session.eraseSnapshot(request.getVolumeUuid(), request.getName());
            return null;
        });
    }

    @Override
    public List<VolumeMappingInfo> listRemoteVolumeNames(List<String> remoteRegistries)
            throws RemoteException {
        return call(session -> {
            List<VolumeMappingInfo> result = new ArrayList<>();
            // Remote volumes carry no tenant name, because the tenants of another registry are not
            // looked up.
            for (MGMTAPI.Volume volume : session.getRemoteVolumes(remoteRegistries)) {
                result.add(new VolumeMappingInfo.Builder().volumeUuid(volume.getUuid())
                        .volumeName(volume.getName()).tenantId(volume.getTenantId()).build());
            }
            return result;
        });
    }

    /**
     * @return the address of the cluster's registry, as clients mount it
     */
    @Override
    public String getDirectoryServiceAddress() throws RemoteException {
        return call(session -> {
            // Joins the service names of all registries with commas. Registries named a and b give
            // "a,b", and no registry gives an empty string.
            StringBuilder address = new StringBuilder();
            for (MGMTAPI.ServiceDescription registry : session.getServices(
                    List.of(MGMTAPI.ServiceType.DIRECTORY_SERVICE), null)) {
                address.append(address.length() == 0 ? "" : ",")
                        .append(registry.getServiceName());
            }
            return address.toString();
        });
    }

    @Override
    public String analyzeVolume(AnalyzeVolumeRequest request) throws RemoteException {
        // The cluster's string answer is returned unchanged. getQueryProgress and cancelQuery take
        // a query id.
        return call(session -> session.analyzeVolume(request.getVolumeUuid()));
    }

    @Override
    public GetQueryProgress getQueryProgress(String queryId) throws RemoteException {
        return call(session -> convertToWebconsole(session.getQueryProgress(queryId)));
    }

    @Override
    public GetQueryProgress cancelQuery(String queryId) throws RemoteException {
        return call(session -> convertToWebconsole(session.cancelQuery(queryId)));
    }

    // Tenants

    /**
     * GET_TENANTS answers the tenants of the given ids (every tenant when no ids are given),
     * RESOLVE_NAMES those of the given ids.
     */
    @Override
    public GetTenantResponse getTenants(TenantDomainRequest request) throws RemoteException {
        // Volumes are fetched once and handed to the converter for every tenant.
        return call(session -> {
            List<MGMTAPI.Volume> volumes = session.getVolumes();
            List<TenantDescriptor> tenants = new ArrayList<>();
            for (MGMTAPI.Tenant tenant : session.getTenants()) {
                // With GET_TENANTS and no ids, the first part admits every tenant. Otherwise only
                // tenants whose id is in the list pass, so RESOLVE_NAMES without ids returns no
                // tenant.
                if (request.getRequestType() != TenantDomainRequest.RequestType.RESOLVE_NAMES
                        && request.getTenantIds() == null
                        || nullToEmpty(request.getTenantIds()).contains(tenant.getTenantId())) {
                    tenants.add(convertToWebconsole(tenant, volumes));
                }
            }
            return new GetTenantResponse.Builder().tenants(tenants).build();
        });
    }

    @Override
    public void createTenant(CreateTenantRequest request) throws RemoteException {
        call(session -> {
            // The console's tenant configuration is converted whole. The cluster's answer is not
            // used.
            session.createTenant(convertToMgmt(request.getTenant()));
            return null;
        });
    }

    @Override
    public void updateTenantConfiguration(TenantConfig tenant) throws RemoteException {
        call(session -> {
            session.updateTenant(convertToMgmt(tenant));
            return null;
        });
    }

    @Override
    public void deleteTenant(String tenantId) throws RemoteException {
        call(session -> {
            session.deleteTenant(tenantId);
            return null;
        });
    }

    // Labels, policies and quotas

    @Override
    public List<Label> getLabels(GetLabelsRequest request) throws RemoteException {
        return call(session -> {
            List<Label> result = new ArrayList<>();
            // All labels are fetched and filtered here. A null namespace, entity type or entity id
            // means no restriction. The TENANT_AND_VOLUME scope keeps only tenant and volume
            // labels.
            for (MGMTAPI.Label mgmtLabel : session.getLabels()) {
                Label label = convertToWebconsole(mgmtLabel);
                if ((request.getNamespace() == null
                        || request.getNamespace() == label.getNamespace())
                        && (request.getEntityType() == null
                                || request.getEntityType() == label.getEntityType())
                        && (request.getEntityId() == null || request.getEntityId()
                                .equals(label.getEntityId()))
                        && (request.getScope() != GetLabelsRequest.RequestScope.TENANT_AND_VOLUME
                                || label.getEntityType() == Label.EntityType.TENANT
                                || label.getEntityType() == Label.EntityType.VOLUME)) {
                    result.add(label);
                }
            }
            return result;
        });
    }

    @Override
    public void setLabels(SetLabelsRequest request) throws RemoteException {
        call(session -> {
            // The entity type is mapped to the management enum. A null label list is sent as an
            // empty one.
            session.setLabels(convertEnum(request.getEntityType(), MGMTAPI.Label.EntityType.class),
                    request.getEntityId(), convertLabels(nullToEmpty(request.getLabels())));
            return null;
        });
    }

    /**
     * Keeps the order of the input list. Each label is converted by XssuiConverter.
     */
    private static List<MGMTAPI.Label> convertLabels(List<Label> labels) {
        List<MGMTAPI.Label> result = new ArrayList<>();
        for (Label label : labels) {
            result.add(convertToMgmt(label));
        }
        return result;
    }

    /**
     * For a volume or a tenant, only the rules in effect for it: those whose volume and tenant
     * scopes, where given, name it (a volume's tenant counts for the volume).
     */
    @Override
    public List<PolicyRule> getPolicyRules(FilterPolicyRulesRequest request) throws RemoteException {
        return call(session -> {
            // A matching volume replaces the request's tenant id with the volume's own tenant. If
            // no volume matches, the request's tenant id is kept.
            String volumeUuid = request.getEffectiveForVolumeUuid();
            String tenantId = request.getEffectiveForTenantId();
            for (MGMTAPI.Volume volume : session.getVolumes()) {
                if (volume.getUuid().equals(volumeUuid)) {
                    tenantId = volume.getTenantId();
                }
            }
            // Copied into a final variable so the stream lambda below can read it.
            String effectiveTenantId = tenantId;
            List<PolicyRule> result = new ArrayList<>();
            for (MGMTAPI.PolicyRule rule : session.getPolicyRules()) {
                // With neither id given, every rule passes. Otherwise an empty scope list matches
                // anything. For volume v in tenant t, a rule scoped to tenant t passes and a rule
                // scoped to volume w does not. Given only a tenant, a rule with any volume scope
                // fails.
                if ((volumeUuid == null && tenantId == null) || ((rule.getVolumeScopeCount() == 0
                        || rule.getVolumeScopeList().stream()
                                .anyMatch(scope -> scope.getUuid().equals(volumeUuid)))
                        && (rule.getTenantScopeCount() == 0 || rule.getTenantScopeList().stream()
                                .anyMatch(scope -> scope.getTenantId().equals(effectiveTenantId))))) {
                    result.add(convertToWebconsole(rule));
                }
            }
            return result;
        });
    }

    @Override
    public void createPolicyRule(CreatePolicyRuleRequest request) throws RemoteException {
        // The lambda's value is discarded, and the method returns nothing to the client.
        call(session -> session.createPolicyRule(convertToMgmt(request.getPolicyRule())));
    }

    @Override
    public void updatePolicyRule(PolicyRule rule) throws RemoteException {
        call(session -> {
            // The uuid is set after conversion so the update names the existing rule.
            session.updatePolicyRule(convertToMgmt(rule).toBuilder().setUuid(rule.getUuid())
                    .build());
            return null;
        });
    }

    @Override
    public void deletePolicyRules(List<String> policyRuleUuids) throws RemoteException {
        call(session -> {
            // Rules are deleted one by one. A failure stops the loop and leaves the earlier
            // deletions done.
            for (String uuid : policyRuleUuids) {
                session.deletePolicyRule(uuid);
            }
            return null;
        });
    }

    /**
     * INCREASE moves the rule one place up, before the rule it follows.
     */
    @Override
    public void changePolicyRulePriority(ChangePolicyRulePriorityRequest request)
            throws RemoteException {
        call(session -> {
            // The cluster gets true for INCREASE and false for any other change.
            session.changePolicyRulePriority(request.getPolicyRuleUuid(),
                    request.getPriorityChange() == ChangePolicyRulePriorityRequest.PriorityChange.INCREASE);
            return null;
        });
    }

    /**
     * The cluster gives each preset's policies as the JSON of Policies.
     */
    @Override
    public List<PolicyPreset> getPolicyPresets() throws RemoteException {
        return call(session -> {
            List<PolicyPreset> result = new ArrayList<>();
            for (MGMTAPI.PolicyPreset preset : session.getPolicyPresets()) {
                // Each preset's JSON is parsed with Gson into Policies. Malformed JSON throws
                // Gson's unchecked JsonSyntaxException, which call does not map.
                result.add(new PolicyPreset.Builder().name(preset.getName())
                        .description(preset.getDescription())
                        .policies(new Gson().fromJson(preset.getPoliciesJson(), Policies.class))
                        .build());
            }
            return result;
        });
    }

    @Override
    public List<AlertRule> getAlertRules() throws RemoteException {
        return call(session -> {
            List<AlertRule> result = new ArrayList<>();
            for (MGMTAPI.AlertRule rule : session.getAlertRules()) {
                result.add(convertToWebconsole(rule));
            }
            return result;
        });
    }

    @Override
    public void updateAlertRule(AlertRule rule) throws RemoteException {
        call(session -> {
            session.updateAlertRule(convertToMgmt(rule));
            return null;
        });
    }

    @Override
    public List<NotificationRule> getNotificationRules() throws RemoteException {
        return call(session -> {
            List<NotificationRule> result = new ArrayList<>();
            for (MGMTAPI.NotificationRule rule : session.getNotificationRules()) {
                // Protobuf repeated fields are unmodifiable, so they are copied into ArrayLists
                // that the console object owns.
                result.add(new NotificationRule.Builder().name(rule.getName())
                        .ruleIdentifiers(new ArrayList<>(rule.getRuleIdentifierList()))
                        .recipients(new ArrayList<>(rule.getRecipientList())).build());
            }
            return result;
        });
    }

    @Override
    public List<Quota> getQuotas(QuotaRequest request) throws RemoteException {
        // Every quota is returned. The request's fields are not read.
        return call(session -> {
            List<Quota> result = new ArrayList<>();
            for (MGMTAPI.Quota quota : session.getQuotas()) {
                result.add(convertToWebconsole(quota));
            }
            return result;
        });
    }

    @Override
    public void setQuota(List<Quota> quotas) throws RemoteException {
        call(session -> {
            // Quotas are set one by one. A failure leaves the earlier ones set and skips the rest.
            for (Quota quota : quotas) {
                session.setQuota(convertToMgmt(quota));
            }
            return null;
        });
    }

    // Clients, devices, services, metrics and accounting

    /**
     * @return the clients of the request's uuids, or every client if it names none
     */
    @Override
    public List<Client> getClients(ClientRequest request) throws RemoteException {
        return call(session -> {
            List<Client> result = new ArrayList<>();
            for (MGMTAPI.ServiceDescription client : session.getServices(
                    List.of(MGMTAPI.ServiceType.CLIENT), null)) {
                // A null or empty uuid list returns every client. Otherwise only clients whose
                // uuid is in the list are returned.
                if (nullToEmpty(request.getClientUuids()).isEmpty()
                        || request.getClientUuids().contains(client.getUuid())) {
                    result.add(XssuiConverter.convertToClient(client));
                }
            }
            return result;
        });
    }

    @Override
    public Map<String, List<Client>> getClientsByVolume(List<String> volumeUuids)
            throws RemoteException {
        // An empty ClientRequest fetches every client through getClients, as a call of its own.
        List<Client> clients = getClients(new ClientRequest.Builder().build());
        // A LinkedHashMap keeps the order of volumeUuids. Every requested volume gets an entry, an
        // empty list if no client mounts it. A duplicate uuid replaces its entry with an equal
        // list.
        Map<String, List<Client>> result = new LinkedHashMap<>();
        for (String volumeUuid : volumeUuids) {
            List<Client> mounting = new ArrayList<>();
            for (Client client : clients) {
                if (client.getMountedVolumeUuidList().contains(volumeUuid)) {
                    mounting.add(client);
                }
            }
            result.put(volumeUuid, mounting);
        }
        return result;
    }

    @Override
    public void deregisterClients(List<String> clientUuids) throws RemoteException {
        call(session -> {
            // Clients are deregistered one by one. A failure stops the loop and leaves the earlier
            // ones deregistered.
            for (String clientUuid : clientUuids) {
                session.deregisterClient(clientUuid);
            }
            return null;
        });
    }

    @Override
    public List<DeviceDescriptor> getDevices() throws RemoteException {
        return call(session -> {
            List<DeviceDescriptor> result = new ArrayList<>();
            for (MGMTAPI.Device device : session.getDevices()) {
                // One service query per device. The hostname is the name of the last service with
                // the device's service uuid, or null when none matches.
                String hostname = null;
                for (MGMTAPI.ServiceDescription service : session.getServices(null,
                        device.getServiceUuid())) {
                    hostname = service.getServiceName();
                }
                result.add(convertToWebconsole(device, hostname));
            }
            return result;
        });
    }

    /**
     * @return the services, without the clients
     */
    @Override
    public List<ServiceDescriptor> getServices() throws RemoteException {
        return call(session -> {
            List<ServiceDescriptor> result = new ArrayList<>();
            for (MGMTAPI.ServiceDescription service : session.getServices(null, null)) {
                // Clients are services of type CLIENT and are shown elsewhere, so they are skipped
                // here.
                if (service.getServiceType() != MGMTAPI.ServiceType.CLIENT) {
                    result.add(convertToWebconsole(service));
                }
            }
            return result;
        });
    }

    @Override
    public List<GetTopConsumerResponse> getTopConsumers(List<GetTopConsumerRequest> requests)
            throws RemoteException {
        return call(session -> {
            List<GetTopConsumerResponse> result = new ArrayList<>();
            for (GetTopConsumerRequest request : requests) {
                // For TENANT scope the identifier is the first argument of getConsumerUsage. For
                // any other scope it is the second, and the other argument is null.
                boolean tenant = request.getScope() == GetTopConsumerRequest.Scope.TENANT;
                List<MGMTAPI.ConsumerUsage> usage = session.getConsumerUsage(
                        tenant ? request.getScopeIdentifier() : null,
                        tenant ? null : request.getScopeIdentifier());
                List<TopConsumer> topConsumers = new ArrayList<>();
                // Null type or resource lists fall back to the defaults below. Each
                // consumer/resource pair gives one TopConsumer, so the defaults give 3 × 3 = 9
                // entries per request.
                for (Entity.Type consumerType : request.getOnlyConsumerTypes() == null
                        ? TOP_CONSUMER_TYPES : request.getOnlyConsumerTypes()) {
                    for (AccountingResource.Type resourceType
                            : request.getOnlyResourceTypes() == null
                            ? TOP_CONSUMER_RESOURCES : request.getOnlyResourceTypes()) {
                        topConsumers.add(XssuiConverter.convertToTopConsumer(usage,
                                consumerType, resourceType, request.getTopConsumerLimit()));
                    }
                }
                result.add(new GetTopConsumerResponse.Builder().scope(request.getScope())
                        .scopeIdentifier(request.getScopeIdentifier()).topConsumers(topConsumers)
                        .build());
            }
            return result;
        });
    }

    /**
     * Default consumer types for top-consumer requests that name none.
     */
    private static final List<Entity.Type> TOP_CONSUMER_TYPES =
            List.of(Entity.Type.USER, Entity.Type.GROUP, Entity.Type.FAILURE_DOMAIN);

    /**
     * Default resources for top-consumer requests that name none.
     */
    private static final List<AccountingResource.Type> TOP_CONSUMER_RESOURCES =
            List.of(AccountingResource.Type.LOGICAL_DISK_SPACE,
                    AccountingResource.Type.PHYSICAL_DISK_SPACE,
                            AccountingResource.Type.FILE_COUNT);

    @Override
    public List<SystemMetricResponse> requestSystemMetrics(List<SystemMetricRequest> requests)
            throws RemoteException {
        return call(session -> {
            List<SystemMetricResponse> result = new ArrayList<>();
            for (SystemMetricRequest request : requests) {
                List<SystemMetric> metrics = new ArrayList<>();
                // A null qualifier key becomes an empty string and null qualifier values an empty
                // list. Timestamps and values are copied out of the protobuf lists.
                for (MGMTAPI.Metric metric : session.getMetrics(request.getMetricName(),
                        Strings.nullToEmpty(request.getQualifierKey()), nullToEmpty(request.getQualifierValues()))) {
                    metrics.add(new SystemMetric.Builder().metricName(metric.getMetricName())
                            .qualifierValue(metric.getQualifierValue())
                            .timestampsMs(new ArrayList<>(metric.getTimestampMsList()))
                            .values(new ArrayList<>(metric.getValueList())).build());
                }
                result.add(new SystemMetricResponse.Builder().metricName(request.getMetricName())
                        .metrics(metrics).build());
            }
            return result;
        });
    }

    @Override
    public List<EntityUsage> getAccounting(List<Entity> entities) throws RemoteException {
        return call(session -> {
            // Volumes are fetched once for all entities.
            List<MGMTAPI.Volume> volumes = session.getVolumes();
            List<EntityUsage> result = new ArrayList<>();
            for (Entity entity : entities) {
                List<MGMTAPI.Volume> matching = new ArrayList<>();
                for (MGMTAPI.Volume volume : volumes) {
                    // VOLUME entities match by uuid and TENANT entities by the volume's tenant.
                    // Any other type matches no volume.
                    if (entity.getType() == Entity.Type.VOLUME
                            ? volume.getUuid().equals(entity.getIdentifier())
                            : entity.getType() == Entity.Type.TENANT
                                    && volume.getTenantId().equals(entity.getIdentifier())) {
                        matching.add(volume);
                    }
                }
                // Entities without a matching volume, including those of other types, are left out
                // of the result rather than reported as zero.
                if (!matching.isEmpty()) {
                    EntityUsage.Builder usage = new EntityUsage.Builder().entity(entity);
                    XssuiConverter.convertToAccounting(matching).forEach(usage::addUsage);
                    result.add(usage.build());
                }
            }
            return result;
        });
    }

    // Key store

    @Override
    public KeyStoreStatus getEncryptStatus() throws RemoteException {
        // The key store's status is converted directly.
        return call(session -> convertToWebconsole(session.getKeyStoreStatus()));
    }

    @Override
    public void requestKeyStoreAction(KeyStoreActionRequest request) throws RemoteException {
        call(session -> {
            // The action is mapped to the management enum and sent with the password as given.
            session.processKeyStoreAction(
                    convertEnum(request.getAction(), MGMTAPI.KeyStoreAction.class),
                            request.getPassword());
            return null;
        });
    }

    // Configuration

    @Override
    public DnsServerConfig getDnsServerConfig() throws RemoteException {
        // Reads the whole system configuration and returns its DNS part.
        return call(session -> convertToWebconsole(systemConfiguration(session).getDnsServer()));
    }

    @Override
    public void setDnsServerConfig(DnsServerConfig config) throws RemoteException {
        // Like every setter here, this replaces one part of the system configuration by read,
        // change and write.
        updateSystemConfiguration(system -> system.setDnsServer(convertToMgmt(config)));
    }

    @Override
    public DeviceManagerConfig getDeviceManagerConfig() throws RemoteException {
        // Only the device-manager part of the system configuration is returned.
        return call(session -> convertToWebconsole(systemConfiguration(session)
                .getDeviceManager()));
    }

    @Override
    public void setDeviceManagerConfig(DeviceManagerConfig config) throws RemoteException {
        updateSystemConfiguration(system -> system.setDeviceManager(convertToMgmt(config)));
    }

    @Override
    public HealthManagerConfig getHealthManagerConfig() throws RemoteException {
        // Only the health-manager part of the system configuration is returned.
        return call(session -> convertToWebconsole(systemConfiguration(session)
                .getHealthManager()));
    }

    @Override
    public void setHealthManagerConfig(HealthManagerConfig config) throws RemoteException {
        updateSystemConfiguration(system -> system.setHealthManager(convertToMgmt(config)));
    }

    @Override
    public GeneralConfig getGeneralConfig() throws RemoteException {
        // The general configuration holds only the cluster name.
        return call(session -> new GeneralConfig.Builder()
                .clusterName(systemConfiguration(session).getClusterName()).build());
    }

    @Override
    public void setGeneralConfig(UpdateGeneralConfiguration config) throws RemoteException {
        // Only the cluster name is changed. The rest of the system configuration is written back
        // as read.
        updateSystemConfiguration(system -> system.setClusterName(config.getClusterName()));
    }

    /**
     * A change of the system configuration.
     */
    private interface SystemConfigurationChange {
        /**
         * Changes the builder in place. The change's return value is not used.
         */
        void apply(MGMTAPI.SystemConfiguration.Builder system);
    }

    /**
     * The whole system configuration is written back, so fields the change does not touch are sent
     * with the values just read. Read and write are separate cluster calls inside one delegation
     * scope.
     */
    private void updateSystemConfiguration(SystemConfigurationChange change) throws RemoteException {
        call(session -> {
            MGMTAPI.SystemConfiguration.Builder system = systemConfiguration(session).toBuilder();
            change.apply(system);
            session.setConfigurations(MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION,
                    MGMTAPI.ConfigurationSet.newBuilder().setSystemConfiguration(system).build());
            return null;
        });
    }

    @Override
    public NfsConfig getNfsConfig() throws RemoteException {
        // Only the NFS part of the system configuration is returned.
        return call(session -> convertToWebconsole(systemConfiguration(session).getNfs()));
    }

    @Override
    public void setNfsConfig(SetNfsConfigRequest request) throws RemoteException {
        // The NFS configuration is taken out of the request object before conversion.
        updateSystemConfiguration(system -> system.setNfs(convertToMgmt(request.getConfig())));
    }

    @Override
    public S3ProxyConfig getS3Config() throws RemoteException {
        // Only the S3 proxy part of the system configuration is returned.
        return call(session -> convertToWebconsole(systemConfiguration(session).getS3Proxy()));
    }

    @Override
    public void setS3ProxyConfig(S3ProxyConfig config) throws RemoteException {
        updateSystemConfiguration(system -> system.setS3Proxy(convertToMgmt(config)));
    }

    @Override
    public SmtpServerConfig getSmtpServerConfig() throws RemoteException {
        // Only the SMTP part of the system configuration is returned.
        return call(session -> convertToWebconsole(systemConfiguration(session).getSmtpServer()));
    }

    @Override
    public void setSmtpServerConfig(SmtpServerConfig config) throws RemoteException {
        updateSystemConfiguration(system -> system.setSmtpServer(convertToMgmt(config)));
    }

    @Override
    public void sendEmail(EmailDescriptor email) throws RemoteException {
        call(session -> {
            // A null recipient list, subject or body is sent empty, because protobuf setters
            // reject null.
            session.sendEmail(MGMTAPI.Email.newBuilder()
                    .addAllRecipient(nullToEmpty(email.getRecipientAddresses()))
                    .setSubject(Strings.nullToEmpty(email.getSubject()))
                    .setBody(Strings.nullToEmpty(email.getBody())).build());
            return null;
        });
    }

    @Override
    public UserDirectoryConfigs getUserDirectoryConfigs() throws RemoteException {
        // The converter reads the directory settings out of the whole system configuration.
        return call(session -> convertToWebconsole(systemConfiguration(session)));
    }

    @Override
    public void setUserDirectoryConfigs(UserDirectoryConfigs configs) throws RemoteException {
        // The converter writes the directory settings into the read builder instead of setting a
        // single field.
        updateSystemConfiguration(system -> convertToMgmt(configs, system));
    }

    @Override
    public TestConfigurationWithUserResponse testSecuritySettingsWithUser(String userId,
            String password, UserDirectoryConfigs configs) throws RemoteException {
        // A fresh builder is used only to convert and inspect the given settings. Nothing is
        // stored in the cluster.
        MGMTAPI.SystemConfiguration.Builder directories = MGMTAPI.SystemConfiguration.newBuilder();
        convertToMgmt(configs, directories);
        // Without Keystone or LDAP settings nothing can be tested. The error is thrown before any
        // cluster contact.
        if (!directories.hasKeystone() && directories.getLdapCount() == 0) {
            throw new ConfigurationErrorException("No directory to test");
        }
        return call(session -> {
            try {
                // Keystone is tested when present. Otherwise only the first LDAP entry is tried. A
                // null password is sent as an empty string.
                if (directories.hasKeystone()) {
                    session.testKeystoneLogin(directories.getKeystone(), userId,
                            Strings.nullToEmpty(password));
                } else {
                    session.testLdapLogin(directories.getLdap(0), userId,
                            Strings.nullToEmpty(password));
                }
            } catch (ErrorResponseException e) {
                // A refused login becomes ConfigurationErrorException so the client blames the
                // settings. IOException is still mapped by call.
                throw new ConfigurationErrorException(e.getMessage());
            }
            // Reached only when the test login did not throw. The message quotes the user id as
            // given.
            return new TestConfigurationWithUserResponse.Builder()
                    .status(TestConfigurationWithUserResponse.Status.SUCCESS)
                    .message("User " + userId + " logged in").build();
        });
    }

    @Override
    public NetworkConfig getNetworkConfig() throws RemoteException {
        // Only the network part of the system configuration is returned.
        return call(session -> convertToWebconsole(systemConfiguration(session).getNetwork()));
    }

    @Override
    public void setNetworkConfig(NetworkConfig config) throws RemoteException {
        updateSystemConfiguration(system -> system.setNetwork(convertToMgmt(config)));
    }

    // Frame, dashboard, own page and setup wizard

    @Override
    public void createSuperUser(UserParameter user) throws RemoteException {
        // Both conditions are required: the caller must hold the setup wizard's session, and the
        // cluster must still have no user.
        if (!SETUP_WIZARD_USER.equals(loggedInUsername()) || !isSetupWizardNeeded()) {
            throw new AuthorizationException(AuthorizationErrorType.NOT_AUTHORIZED,
                    "Only the setup wizard creates the first super user");
        }
        call(session -> {
            // The first user always gets the SUPER_USER role. A null username is sent empty, and
            // the password is passed as given.
            session.createUser(MGMTAPI.UserConfiguration.newBuilder()
                    .setUsername(Strings.nullToEmpty(user.getUsername()))
                    .setRole(MGMTAPI.UserRole.SUPER_USER).build(), user.getPassword());
            return null;
        });
    }

    private String loggedInUsername() throws AuthorizationException {
        // Throws the same way as getUserSession when nobody is logged in.
        return getUserSession().getAuthenticatedUser().getUserCredentials().getUsername();
    }

    @Override
    public void userLogout() throws RemoteException {
        // Ends the console session. Later calls then fail in getUserSession.
        invalidateSession();
    }

    @Override
    public void changePassword(UserParameter user) throws RemoteException {
        call(session -> {
            // The username comes from the request, not from the session.
            session.setUserPassword(user.getUsername(), user.getPassword());
            return null;
        });
    }

    @Override
    public SystemStats getSystemStats() throws RemoteException {
        return call(session -> {
            // Root tasks only, grouped by state. taskCounts and taskStates use the same keys.
            SystemStats.Builder stats = new SystemStats.Builder()
                    .volumeCount(session.getVolumes().size());
            Map<MGMTAPI.TaskInfo.TaskState,
                    Boolean> taskStates = new EnumMap<>(MGMTAPI.TaskInfo.TaskState.class);
            Map<MGMTAPI.TaskInfo.TaskState,
                    Integer> taskCounts = new EnumMap<>(MGMTAPI.TaskInfo.TaskState.class);
            for (MGMTAPI.TaskInfo task : session.getTasks(MGMTAPI.GetTaskListRequest.newBuilder()
                    .setOnlyRoots(true).build())) {
                taskCounts.merge(task.getTaskState(), 1, Integer::sum);
                // The flag per state is true if any task in that state has error details. Three
                // tasks with one erroneous give a count of 3 and true.
                taskStates.merge(task.getTaskState(), task.getErrorDetailsCount() > 0,
                        Boolean::logicalOr);
            }
            // Only states that occur get a TaskCount. The flag looked up here always exists for
            // the same key.
            for (Map.Entry<MGMTAPI.TaskInfo.TaskState, Integer> count : taskCounts.entrySet()) {
                stats.addTaskCount(new TaskCount(convertEnum(count.getKey(),
                        TaskInfo.TaskState.class),
                        count.getValue(), taskStates.get(count.getKey())));
            }
            int devices = 0;
            int unavailable = 0;
            int decommissioned = 0;
            int offline = 0;
            for (MGMTAPI.Device device : session.getDevices()) {
                devices++;
                // Unavailable counts every device not ONLINE, so it includes decommissioned and
                // offline ones. ONLINE, OFFLINE and DECOMMISSIONED give devices 3, unavailable 2,
                // decommissioned 1 and offline 1.
                unavailable += device.getStatus() != MGMTAPI.Device.Status.ONLINE ? 1 : 0;
                decommissioned += device.getStatus() == MGMTAPI.Device.Status.DECOMMISSIONED ? 1
                        : 0;
                offline += device.getStatus() == MGMTAPI.Device.Status.OFFLINE ? 1 : 0;
            }
            stats.registeredDeviceCount(devices).unavailableDeviceCount(unavailable)
                    .decommissionedDevicCount(decommissioned)
                            .offlineUndefectiveDeviceCount(offline);
            // One counter per FiringRule.Status ordinal, filled from each firing rule's status.
            int[] alerts = new int[5];
            for (FiringRule alert : firingRules(session)) {
                alerts[alert.determineStatus().ordinal()]++;
            }
            stats.activeErrorAlertCount(alerts[FiringRule.Status.ERROR.ordinal()])
                    .activeWarnAlertCount(alerts[FiringRule.Status.WARNING.ordinal()])
                    .activeInfoAlertCount(alerts[FiringRule.Status.INFO.ordinal()])
                    .silencedAlertCount(alerts[FiringRule.Status.SILENCED.ordinal()])
                    .acknowledgedAlertCount(alerts[FiringRule.Status.ACKNOWLEDGED.ordinal()]);
            // Available services are all services minus clients. 12 services with 4 clients give
            // 8.
            int clients = session.getServices(List.of(MGMTAPI.ServiceType.CLIENT), null).size();
            return stats.clientCount(clients)
                    .availableServiceCount(session.getServices(null, null).size() - clients)
                            .build();
        });
    }

    @Override
    public HealthManagerStatus getHealthManagerStatus() throws RemoteException {
        return call(session -> {
            MGMTAPI.HealthStatus status = session.getHealthStatus();
            // The cluster's healthy flag maps to HEALTHY, anything else to DEGRADED. The reasons
            // are copied.
            return new HealthManagerStatus.Builder()
                    .systemHealth(status.getHealthy() ? HealthManagerStatus.SystemHealth.HEALTHY
                            : HealthManagerStatus.SystemHealth.DEGRADED)
                    .systemHealthReasons(new ArrayList<>(status.getReasonList())).build();
        });
    }

    @Override
    public LinksToServices getLinksToServices() throws RemoteException {
        // Copied into a LinkedHashMap so the order of the protobuf map is kept.
        return call(session -> new LinksToServices.Builder()
                .links(new LinkedHashMap<>(systemConfiguration(session).getLinkToServiceMap()))
                        .build());
    }

    @Override
    public GetSupportDumpStatusResponse requestSupportDump(int logHours) throws RemoteException {
        // The hours of logs are passed unchanged, and the answer is the dump status.
        return call(session -> convertToWebconsole(session.requestSupportDump(logHours)));
    }

    @Override
    public GetSupportDumpStatusResponse getSupportDumpStatus() throws RemoteException {
        return call(session -> convertToWebconsole(session.getSupportDumpStatus()));
    }

    @Override
    public void cancelSupportDump() throws RemoteException {
        call(session -> {
            session.cancelSupportDump();
            return null;
        });
    }

    @Override
    public List<FiringRule> getFiringRules() throws RemoteException {
        // Shares firingRules with getSystemStats.
        return call(XssuiServiceImpl::firingRules);
    }

    private static List<FiringRule> firingRules(ManagementSession session) throws IOException {
        List<FiringRule> result = new ArrayList<>();
        for (MGMTAPI.FiringRule rule : session.getFiringRules()) {
            // The current time is read again for each rule, so rules converted in one call can see
            // slightly different times.
            result.add(convertToWebconsole(rule, System.currentTimeMillis()));
        }
        return result;
    }

    @Override
    public void silenceAlerts(List<SilenceAlertRequest> requests) throws RemoteException {
        call(session -> {
            for (SilenceAlertRequest request : requests) {
                // Each rule is silenced for the given number of seconds. A failure stops the loop
                // and leaves the earlier rules silenced.
                session.silenceFiringRule(request.getRuleIdentifier(),
                        request.getSilenceDurationS());
            }
            return null;
        });
    }

    @Override
    public void enablePolicyEngine() throws RemoteException {
        // Sets the flag in the system configuration. loginResponse reads this flag.
        updateSystemConfiguration(system -> system.setPolicyEngineEnabled(true));
    }

    @Override
    public Map<String, TopInfo> getTopInfos(List<String> metricNames) throws RemoteException {
        return call(session -> {
            Map<String, TopInfo> result = new HashMap<>();
            for (MGMTAPI.TopInfo top : session.getTopInfos()) {
                // Only the requested metric names are kept. Names the cluster does not report are
                // absent from the map, and a repeated name keeps its last entry.
                if (metricNames.contains(top.getMetricName())) {
                    result.put(top.getMetricName(), convertToWebconsole(top));
                }
            }
            return result;
        });
    }

    @Override
    public UserConfiguration getLoggedInUserConfiguration() throws RemoteException {
        // The username is read before call, so a missing login fails before any cluster contact.
        String username = loggedInUsername();
        return call(session -> {
            for (MGMTAPI.UserConfiguration user : session.getUsers(username)) {
                // The first entry the cluster returns is used.
                return convertToWebconsole(user);
            }
            // An empty answer means the user is not in the built-in database, for example a
            // directory user.
            throw new RemoteException("User " + username
                    + " is not in the cluster's user database");
        });
    }

    @Override
    public AccessKeyCredentials processAccessKeyAction(AccessKeyActionRequest request)
            throws RemoteException {
        return call(session -> {
            // DELETE returns null to the client. Every other action creates a key.
            if (request.getAction() == AccessKeyActionRequest.Action.DELETE) {
                session.deleteAccessKey(request.getUserId(), request.getAccessKeyId());
                return null;
            }
            // Validity 0 gives expiry 0. Otherwise it is seconds now plus days × 86400, so 30 days
            // at 1,000,000 s give 3,592,000. The long constant keeps the product from overflowing
            // int.
            MGMTAPI.AccessKey.Builder key = MGMTAPI.AccessKey.newBuilder()
                    .setType(convertEnum(request.getAccessKeyType(), MGMTAPI.AccessKey.Type.class))
                    .setExpirationTimestampS(request.getValidityDays() == 0 ? 0
                            : System.currentTimeMillis() / 1000
                                    + request.getValidityDays() * 86400L);
            // The tenant is optional and is set only when given.
            if (request.getTenantId() != null) {
                key.setTenantId(request.getTenantId());
            }
            return convertToWebconsole(session.createAccessKey(request.getUserId(), key.build()));
        });
    }

    /**
     * The licence with the logical space the volumes use.
     */
    @Override
    public License getLicense() throws RemoteException {
        return call(session -> {
            // Usage is the sum of the volumes' used logical bytes, compared against the licence's
            // limit.
            long usedBytes = 0;
            for (MGMTAPI.Volume volume : session.getVolumes()) {
                usedBytes += volume.getUsedLogicalBytes();
            }
            MGMTAPI.License license = session.getLicense();
            return new License.Builder()
                    .category(convertEnum(license.getCategory(), License.LicenseCategory.class))
                    .limitedToTotalLogicalBytes(license.getLimitedToTotalLogicalBytes())
                    .currentUsageTotalLogicalBytes(usedBytes).build();
        });
    }

    @Override
    public List<UserConfiguration> getUserConfigurations() throws RemoteException {
        return call(session -> {
            List<UserConfiguration> result = new ArrayList<>();
            // null asks for every user.
            for (MGMTAPI.UserConfiguration user : session.getUsers(null)) {
                result.add(convertToWebconsole(user));
            }
            return result;
        });
    }

    @Override
    public void createCa(CreateCaRequest request) throws RemoteException {
        // Certificate and key are optional and set only when present. The name is always set.
        MGMTAPI.CertificateAuthority.Builder ca =
                MGMTAPI.CertificateAuthority.newBuilder().setName(request.getName());
        if (request.getCertificate() != null) {
            ca.setCertificate(request.getCertificate());
        }
        if (request.getKey() != null) {
            ca.setKey(request.getKey());
        }
        // The authority is appended to the system configuration's list. Protobuf's add of a
        // builder builds the message at that moment.
        updateSystemConfiguration(system -> system.addCertificateAuthority(ca));
    }
}
