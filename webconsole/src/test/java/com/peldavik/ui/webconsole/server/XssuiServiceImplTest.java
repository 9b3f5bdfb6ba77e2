/*
 * Calls XssuiServiceImpl directly against a StandInManagementInterface cluster. The servlet
 * context, HTTP session, request and servlet config are reflection proxies backed by two maps.
 * Before each test, start builds a fresh service and session; tests that need another cluster call
 * start again, which keeps the session map. The service reads its request from a ThreadLocal
 * filled on the constructing thread, so every call must come from the test's own thread. Results
 * are checked through return values and through the exact messages of the errors raised.
 */
package com.peldavik.ui.webconsole.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldavik.foundation.pbrpc.client.RpcControl;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.proto.RPC;
import com.peldavik.stubs.StandInManagementInterface;
import com.peldavik.ui.webconsole.server.oauth.OAuthSession;
import com.peldavik.ui.webconsole.shared.AuthorizationException;
import com.peldavik.ui.webconsole.shared.AuthorizationException.AuthorizationErrorType;
import com.peldavik.ui.webconsole.shared.ConfigurationErrorException;
import com.peldavik.ui.webconsole.shared.EmailDescriptor;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.RemoteException;
import com.peldavik.ui.webconsole.shared.accounting.AccountingResource;
import com.peldavik.ui.webconsole.shared.accounting.Entity;
import com.peldavik.ui.webconsole.shared.accounting.EntityUsage;
import com.peldavik.ui.webconsole.shared.certificates.CreateCaRequest;
import com.peldavik.ui.webconsole.shared.clients.ClientRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.DnsServerConfig;
import com.peldavik.ui.webconsole.shared.configs.KeystoneConfig;
import com.peldavik.ui.webconsole.shared.configs.LdapServerConfig;
import com.peldavik.ui.webconsole.shared.configs.License;
import com.peldavik.ui.webconsole.shared.configs.NetworkConfig;
import com.peldavik.ui.webconsole.shared.configs.NetworkPair;
import com.peldavik.ui.webconsole.shared.configs.NfsConfig;
import com.peldavik.ui.webconsole.shared.configs.SetNfsConfigRequest;
import com.peldavik.ui.webconsole.shared.configs.SmtpServerConfig;
import com.peldavik.ui.webconsole.shared.configs.UpdateGeneralConfiguration;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.events.AuditLogRequest;
import com.peldavik.ui.webconsole.shared.events.GetLatestEventRequest;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerConfig;
import com.peldavik.ui.webconsole.shared.healthmanager.RecodePolicy;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.labels.GetLabelsRequest;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;
import com.peldavik.ui.webconsole.shared.login.LoginResponse;
import com.peldavik.ui.webconsole.shared.login.UserParameter;
import com.peldavik.ui.webconsole.shared.login.UserRole;
import com.peldavik.ui.webconsole.shared.monitoring.SystemStats;
import com.peldavik.ui.webconsole.shared.monitoring.rules.AlertRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.GetTopConsumerRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricRequest;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.SystemMetricResponse;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;
import com.peldavik.ui.webconsole.shared.policies.ChangePolicyRulePriorityRequest;
import com.peldavik.ui.webconsole.shared.policies.CreatePolicyRuleRequest;
import com.peldavik.ui.webconsole.shared.policies.FileRedundancyPolicy;
import com.peldavik.ui.webconsole.shared.policies.FilterPolicyRulesRequest;
import com.peldavik.ui.webconsole.shared.policies.MetadataReplicationPolicy;
import com.peldavik.ui.webconsole.shared.policies.Policies;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;
import com.peldavik.ui.webconsole.shared.policies.PolicyScope;
import com.peldavik.ui.webconsole.shared.policies.VolumeScope;
import com.peldavik.ui.webconsole.shared.queries.AnalyzeVolumeRequest;
import com.peldavik.ui.webconsole.shared.quotas.ConsumingEntity;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaRequest;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;
import com.peldavik.ui.webconsole.shared.tasks.ActionOnTasks;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.tasks.GetTaskListRequest;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.CopyFileSettings;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Job;
import com.peldavik.ui.webconsole.shared.volumes.CreateMirroredVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateTenantRequest;
import com.peldavik.ui.webconsole.shared.volumes.CreateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseSnapshotRequest;
import com.peldavik.ui.webconsole.shared.volumes.EraseVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.GetVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.TenantConfig;
import com.peldavik.ui.webconsole.shared.volumes.TenantDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.TenantDomainRequest;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptorDetails;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * The RPC service on the stand-in cluster, called as GWT-RPC calls it: on the request's thread,
 * with the browser's HTTP session.
 */
public class XssuiServiceImplTest {

    /**
     * The uuid of the projects volume in the default data, which getVolumes lists first.
     */
    private static final String PROJECTS = "5e2d8f1a-9c3b-4a7d-8e6f-0b1c2d3e4f01";

    /**
     * Attributes of the single fake HTTP session. A non-empty map is what lets getSession(false)
     * find a session.
     */
    private final Map<String, Object> sessionAttributes = new HashMap<>();
    /**
     * Attributes of the fake servlet context. The cluster sits under PeldavikManagentInterface,
     * and configurations reads it back from there.
     */
    private final Map<String, Object> contextAttributes = new HashMap<>();
    private XssuiServiceImpl service;

    @Before
    public void start() throws Exception {
        start(new StandInManagementInterface());
    }

    /**
     * A servlet in a context that holds the cluster (none if null), and a browser session.
     */
    private void start(StandInManagementInterface cluster) throws Exception {
        // A null cluster is stored as null, so the service finds no cluster; loginErrors expects
        // CONNECTION_ERROR in that case.
        contextAttributes.put("PeldavikManagentInterface", cluster);
        ServletContext context = fake(ServletContext.class, contextAttributes, null);
        HttpSession session = fake(HttpSession.class, sessionAttributes, null);
        HttpServletRequest request = fake(HttpServletRequest.class, null, session);
        // perThreadRequest is the ThreadLocal from which GWT's RemoteServiceServlet reads the
        // current request. The initializer fills it on the constructing thread, so calls from that
        // thread see the fake request and its session.
        service = new XssuiServiceImpl() {
            {
                perThreadRequest = new ThreadLocal<>();
                perThreadRequest.set(request);
            }
        };
        // The config's getServletContext returns the fake context, and through it init finds the
        // cluster.
        service.init(fake(ServletConfig.class, null, context));
    }

    /**
     * Returns a proxy of type that answers the attribute methods from attributes and hands out
     * inner as the session or the servlet context. Every other method returns null. A method with
     * a primitive return type would throw NullPointerException on that null, so any such method
     * the service calls needs its own case here.
     */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type, Map<String, Object> attributes, Object inner) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, args) -> {
            switch (m.getName()) {
                case "getAttribute": return attributes.get(args[0]);
                case "setAttribute": return attributes.put((String) args[0], args[1]);
                case "removeAttribute": return attributes.remove(args[0]);
                // invalidate empties the map, so afterwards getSession(false) finds no session, as
                // after a logout.
                case "invalidate": attributes.clear(); return null;
                // getSession() and getSession(true) always return the session. getSession(false)
                // returns it only if something is stored in it; for example, before login the map
                // is empty and the call yields null.
                case "getSession": return !sessionAttributes.isEmpty() || args == null
                        || (Boolean) args[0] ? inner : null;
                case "getServletContext": return inner;
                case "getInitParameterNames": return Collections.emptyEnumeration();
                default: return null;
            }
        });
    }

    /**
     * fail() throws AssertionError, which neither catch handles, so a call that returns normally
     * fails the test. Any RemoteException other than AuthorizationException fails the test with
     * its description.
     */
    private static void assertAuthorizationError(AuthorizationErrorType type, String message,
            Call call) {
        try {
            call.run();
            fail();
        } catch (AuthorizationException e) {
            assertEquals(type, e.getError());
            assertEquals(message, e.getMessage());
        } catch (RemoteException e) {
            fail(e.toString());
        }
    }

    private static void assertRemoteError(String message, Call call) {
        try {
            call.run();
            fail();
        } catch (RemoteException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * Lets lambdas and method references that throw the checked RemoteException be passed to the
     * assertion helpers.
     */
    private interface Call {
        void run() throws RemoteException;
    }

    @Test
    public void startAndLogin() throws Exception {
        // The default data already has users, so no setup wizard is needed.
        assertFalse(service.isSetupWizardNeeded());
        assertEquals("stand-in", service.getClusterName());
        assertEquals("Local sign-in", service.getUserDirectoryInfos().get(0).getName());
        // The fresh session is empty, so nobody is logged in yet.
        assertAuthorizationError(AuthorizationErrorType.NOT_LOGGED_IN, "NOT_LOGGED_IN",
                service::checkUserLoggedIn);

        LoginResponse login = service.userLogin("alice", "alice");
        // alice is an unprivileged user and a member of research only.
        assertEquals(UserRole.UNPRIVILEGED_USER, login.getUserRole());
        assertEquals(Arrays.asList("research"), login.getMemberOfTenants());
        assertEquals(License.LicenseCategory.IMPLICIT_EVALUATION, login.getLicenseCategory());
        // The implicit evaluation licence grants no global feature: no entry of the access map is
        // true.
        assertFalse(login.getGlobalFeatureAccessMap().containsValue(true));
        assertEquals(License.LicenseCategory.IMPLICIT_EVALUATION, service.getLicense()
                .getCategory());
        // a reload reuses the session
        assertEquals("alice", service.checkUserLoggedIn().getLoggedInUserId());
        assertEquals("1.0.0", service.getReleaseVersion());
    }

    @Test
    public void loginErrors() throws Exception {
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "Invalid user name or password",
                () -> service.userLogin("admin", "wrong"));
        // An empty user name and a null password are each refused with a message of their own.
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED, "Please enter a user name.",
                () -> service.userLogin("", "admin"));
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED, "Please enter a password.",
                () -> service.userLogin("admin", null));
        // A second start with no cluster replaces the service, and login then fails to reach a
        // cluster.
        start(null);
        assertAuthorizationError(AuthorizationErrorType.CONNECTION_ERROR, "CONNECTION_ERROR",
                () -> service.userLogin("admin", "admin"));
    }

    @Test
    public void setupWizardOnAnEmptyUserDatabase() throws Exception {
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "The setup has already been done",
                service::createSetupWizardSession);
        // A cluster seeded with only a system configuration has no users, so the wizard is needed.
        start(new StandInManagementInterface("system_configuration { cluster_name: \"new\" }"));
        assertTrue(service.isSetupWizardNeeded());
        service.createSetupWizardSession();
        // The wizard session logs in a system user, and that user may create the first super user.
        assertTrue(service.checkUserLoggedIn().isSystemUser());
        service.createSuperUser(new UserParameter.Builder().username("root").password("secret")
                .build());
        assertFalse(service.isSetupWizardNeeded());
        // a wizard session opened before the first user existed creates no further one
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "Only the setup wizard creates the first super user",
                () -> service.createSuperUser(new UserParameter.Builder().username("late")
                        .password("late").build()));
        // Even a super user who logs in afterwards cannot create another super user through this
        // call.
        assertEquals(UserRole.SUPER_USER, service.userLogin("root", "secret").getUserRole());
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "Only the setup wizard creates the first super user",
                () -> service.createSuperUser(new UserParameter.Builder().username("x")
                        .password("x").build()));
    }

    @Test
    public void logoutAndChangePassword() throws Exception {
        service.userLogin("alice", "alice");
        assertTrue(service.checkUserLoggedIn().isBuiltinDbUser());
        service.changePassword(new UserParameter.Builder().username("alice").password("n3w")
                .build());
        // A plain user may change only their own password; changing another user's password names
        // both users in the refusal.
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "Permission denied for alice on user admin",
                () -> service.changePassword(new UserParameter.Builder().username("admin")
                        .password("x").build()));
        service.userLogout();
        assertAuthorizationError(AuthorizationErrorType.NOT_LOGGED_IN, "NOT_LOGGED_IN",
                service::checkUserLoggedIn);
        // The old password no longer works after the change; only the new one logs in.
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "Invalid user name or password",
                () -> service.userLogin("alice", "alice"));
        assertEquals("alice", service.userLogin("alice", "n3w").getLoggedInUserId());
    }

    @Test
    public void accessKeys() throws Exception {
        service.userLogin("alice", "alice");
        AccessKeyCredentials created = service.processAccessKeyAction(AccessKeyActionRequest
                .constructCreateAccessKeyRequest(AccessKeyCredentials.AccessKeyType.DATA_ACCESS_KEY, "alice", 0, "research"));
        // The secret is returned only at creation and is 32 characters long. The listing below
        // leaves it null.
        assertEquals(32, created.getSecretAccessKey().length());
        UserConfiguration alice = service.getLoggedInUserConfiguration();
        assertEquals("research", alice.getPrimaryGroup());
        assertEquals(created.getAccessKeyId(), alice.getAccessKeyCredentialsList().get(0)
                .getAccessKeyId());
        // The default data holds seven users.
        assertEquals(7, service.getUserConfigurations().size());
        assertNull(alice.getAccessKeyCredentialsList().get(0).getSecretAccessKey());
        // Deleting by key id leaves the user with no keys.
        service.processAccessKeyAction(AccessKeyActionRequest.constructDeleteAccessKeyRequest("alice", created.getAccessKeyId()));
        assertTrue(service.getLoggedInUserConfiguration().getAccessKeyCredentialsList().isEmpty());
    }

    @Test
    public void finishOpenIdConnectSignIn() throws Exception {
        OAuthSession oauth = new OAuthSession.Builder("s", false, false, true)
                .configId("local-oidc").build();
        // preferred_username names an existing cluster user, and the login takes that user's role.
        oauth.setUserResourceResponseJson("{\"sub\":\"42\",\"preferred_username\":\"monitor\"}");
        sessionAttributes.put("oauth_session", oauth);
        LoginResponse login = service.checkUserLoggedIn();
        assertEquals("monitor", login.getLoggedInUserId());
        assertEquals(UserRole.SUPER_USER_READONLY, login.getUserRole());
        // The finished sign-in removes the OAuth session attribute.
        assertNull(sessionAttributes.get("oauth_session"));

        // Clearing the map drops the login made above, so the next check has to go through the
        // OAuth session again.
        sessionAttributes.clear();
        // A name that is not a cluster user is refused with NOT_AUTHORIZED, and the message
        // carries the provider's config id.
        oauth.setUserResourceResponseJson("{\"preferred_username\":\"mallory\"}");
        sessionAttributes.put("oauth_session", oauth);
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "User \"mallory\" of local-oidc is no user of the cluster",
                        service::checkUserLoggedIn);
    }

    @Test
    public void lists() throws Exception {
        // Lists need a login.
        assertAuthorizationError(AuthorizationErrorType.NOT_LOGGED_IN, "NOT_LOGGED_IN",
                () -> service.getVolumes(new GetVolumeRequest.Builder().build()));
        service.userLogin("monitor", "monitor");
        // projects comes first; its 3 files, 2 of them with errors, match the dashboard reasons
        // and the volume report in the browser tests.
        VolumeDescriptor projects = service.getVolumes(new GetVolumeRequest.Builder().build())
                .get(0);
        assertEquals(3, projects.getFileCount());
        assertEquals(2, projects.getFileWithErrorCount());
        // The third volume mapping belongs to the Media tenant.
        assertEquals("Media", service.getVolumeMappings().get(2).getTenantName());
        // GET_TENANTS without ids lists both tenants of the default data.
        assertEquals(2, service.getTenants(new TenantDomainRequest.Builder()
                .requestType(TenantDomainRequest.RequestType.GET_TENANTS).build()).getTenants()
                        .size());
        List<TaskInfo> roots = service.getTaskList(new GetTaskListRequest.Builder().onlyRoots(true)
                .build());
        // With onlyRoots the subtasks are left out of the list and appear only in their root's
        // subtask id list.
        assertEquals(Arrays.asList("rebalance_data_devices+5", "analyze+2", "scrub+1"),
                Arrays.asList(roots.get(0).getTaskId(), roots.get(1).getTaskId(),
                        roots.get(2).getTaskId()));
        assertEquals(Arrays.asList("scrub+1.1", "scrub+1.2"), roots.get(2).getSubTaskIdList());
        // The rebalance root has LOW priority.
        assertEquals(TaskInfo.TaskPriority.LOW, roots.get(0).getTaskPriority());
        assertEquals(1765900860000L, roots.get(2).getBeginTimestampMs());
        // One of the two scrub subtasks is FAILED.
        assertEquals(1, (int) service.getSubTaskSummary("scrub+1").getSubTaskCountByState()
                .get(TaskInfo.TaskState.FAILED));
        // getClientsByVolume maps each requested volume uuid to its clients.
        assertEquals("/mnt/cluster", service.getClientsByVolume(Arrays.asList(PROJECTS))
                .get(PROJECTS).get(0).getMountPoint());
        // The default data has 4 devices and 5 services.
        assertEquals(4, service.getDevices().size());
        assertEquals(5, service.getServices().size());
        assertEquals("127.0.0.1:7861", service.getServices().get(0).getNetworkAddresses().get(0)
                .getEndpointIpPort());
        assertEquals(1765900920000L, service.getServices().get(0).getLastSeenTimestampMs());
        // a client without a status server has no status page to open
        assertNull(service.getClients(new ClientRequest.Builder().clientUuids(Arrays.asList(
                "7b1e4c2d-8a3f-4d6e-b5c9-1f2a3b4c5d02")).build()).get(0).getService().getStatusServer());
        // The latest audit event on projects is the analyze action.
        assertEquals("analyze",
                service.getLatestAuditLog(Arrays.asList(new GetLatestEventRequest.Builder()
                .subjectType(AuditEvent.SubjectType.VOLUME).subjectId(PROJECTS).build())).get(0)
                        .getAction());
        // With a limit of 1, the single TASK audit entry returned belongs to HealthManager.
        assertEquals("HealthManager", service.getAuditLog(new AuditLogRequest.Builder()
                .onlySubjectType(AuditEvent.SubjectType.TASK).logsLimit(1).build()).get(0)
                        .getUsername());
        VolumeDescriptorDetails details = service.getVolumeDetailsList(Arrays.asList(PROJECTS))
                .get(0);
        assertEquals(1765900800000L, details.getLastSuccessfulScrubMs());
        assertEquals(1, details.getDynamicVolumeInfo().getDirectoryCount());
        // research is requested as a TENANT entity. Its 4 files match the current usage in quotas.
        EntityUsage research = service.getAccounting(Arrays.asList(
                new Entity.Builder().type(Entity.Type.TENANT).identifier("research").build()))
                        .get(0);
        assertEquals(4, research.getUsage(AccountingResource.Type.FILE_COUNT));
        // b.dat and notes.txt have a replica on the SSD each
        assertEquals(73400320 + 2048, research.getUsage(AccountingResource.Type.SSD_PHYSICAL_DISK_SPACE));
        // Allocated space is half the physical space: (73400320 + 2048) / 2 = 73402368 / 2 =
        // 36701184.
        assertEquals((73400320 + 2048) / 2, research.getUsage(AccountingResource.Type.SSD_ALLOCATED_DISK_SPACE));
        // The metric is qualified per volume: qualifierKey is the prefix and the uuids are the
        // values. One series of three values comes back for projects.
        SystemMetricResponse rates = service.requestSystemMetrics(Arrays.asList(new SystemMetricRequest.Builder()
                .metricName("/aggregated/volume/metadata/operations_total_rate")
                        .qualifierKey("volume-uuid=")
                .addAllQualifierValue(Arrays.asList(PROJECTS)).build())).get(0);
        assertEquals(Arrays.asList(120.0, 180.5, 95.0), rates.getMetrics().get(0).getValues());
        // Asks for the single top USER of research by FILE_COUNT, which is alice with 3 of the
        // tenant's 4 files.
        TopConsumer topUsers = service.getTopConsumers(Arrays.asList(new GetTopConsumerRequest.Builder()
                .scope(GetTopConsumerRequest.Scope.TENANT).scopeIdentifier("research")
                        .topConsumerLimit(1)
                .addAllOnlyConsumerTypes(Arrays.asList(Entity.Type.USER))
                .addAllOnlyResourceTypes(Arrays.asList(AccountingResource.Type.FILE_COUNT))
                        .build()))
                .get(0).getTopConsumers().get(0);
        assertEquals("alice", topUsers.getConsumers().get(0).getEntity().getIdentifier());
        assertEquals(3, topUsers.getConsumers().get(0).getUsage());
    }

    @Test
    public void dashboard() throws Exception {
        service.userLogin("admin", "admin");
        // The reasons come in this order: the offline device first, then the volumes with errors.
        assertEquals(Arrays.asList("Device 1004 is OFFLINE",
                "Volume projects has 2 files with errors",
                "Volume archive has 1 files with errors"), service.getHealthManagerStatus()
                        .getSystemHealthReasons());
        // Silencing the offline-device rule for 3600 s turns its firing rule to SILENCED and moves
        // it into the silenced count.
        service.silenceAlerts(Arrays.asList(new SilenceAlertRequest.Builder()
                .ruleIdentifier("device/offline-1004").silenceDurationS(3600).build()));
        assertEquals(FiringRule.Status.SILENCED, service.getFiringRules().get(0).determineStatus());
        SystemStats stats = service.getSystemStats();
        assertEquals(1, stats.getSilencedAlertCount());
        assertEquals(1, stats.getActiveWarnAlertCount());
        assertEquals(1, stats.getOfflineUndefectiveDeviceCount());
        // There are two clients; deregistering one by uuid leaves one in the stats.
        assertEquals(2, service.getClients(new ClientRequest.Builder().build()).size());
        service.deregisterClients(Arrays.asList("7b1e4c2d-8a3f-4d6e-b5c9-1f2a3b4c5d01"));
        assertEquals(1, service.getSystemStats().getClientCount());
        AlertRule offline = service.getAlertRules().get(0);
        // The update sets grace_period_s to 60, which is read back as the string 60.
        service.updateAlertRule(new AlertRule.Builder().ruleIdentifier(offline.getRuleIdentifier())
                .severity(FiringRule.Severity.WARNING)
                .parameters(Arrays.asList(new AlertRule.Parameter("grace_period_s",
                        AlertRule.Parameter.Type.NUMBER, "60"))).build());
        assertEquals("60", service.getAlertRules().get(0).getParameters().get(0).getValue());
        assertEquals("ops@example.com", service.getNotificationRules().get(0).getRecipients()
                .get(0));
        // The result is keyed by the requested metric path.
        assertEquals("rsync", service.getTopInfos(Arrays.asList("/global/client/top_iops"))
                .get("/global/client/top_iops").getProcess());
    }

    /** Support dumps are behind the licence category check: the server calls, called directly. */
    @Test
    public void supportDump() throws Exception {
        service.userLogin("admin", "admin");
        // A dump request starts as IN_PROGRESS and can then be canceled.
        assertEquals(GetSupportDumpStatusResponse.Status.IN_PROGRESS, service.requestSupportDump(24)
                .getStatus());
        service.cancelSupportDump();
        assertEquals(GetSupportDumpStatusResponse.Status.CANCELED, service.getSupportDumpStatus()
                .getStatus());
        service.requestSupportDump(24);
        // While a dump is being collected, a further request is refused.
        assertRemoteError("A support dump is already being collected", () ->
                service.requestSupportDump(1));
        // Polls with no pause until the cluster reports a state other than IN_PROGRESS. The loop
        // ends only when the cluster finishes the dump.
        GetSupportDumpStatusResponse status;
        do {
            status = service.getSupportDumpStatus();
        } while (status.getStatus() == GetSupportDumpStatusResponse.Status.IN_PROGRESS);
        // After the canceled dump, the dump that finishes carries id 2, and all of its services
        // have finished.
        assertEquals(2, status.getDumpId());
        assertEquals(status.getNumberOfServices(), status.getFinishedServices());
    }

    /** Encryption and the query engine are licensed features: their server calls, called directly. */
    @Test
    public void keyStoreAndAnalyzeQuery() throws Exception {
        service.userLogin("admin", "admin");
        // The key store is initialized and unlocked with one password, then locked, so it must be
        // unlocked again; a wrong password is refused.
        service.requestKeyStoreAction(new KeyStoreActionRequest.Builder()
                .action(KeyStoreActionRequest.KeystoreAction.INIT_AND_UNLOCK).password("k")
                        .build());
        service.requestKeyStoreAction(new KeyStoreActionRequest.Builder()
                .action(KeyStoreActionRequest.KeystoreAction.LOCK).build());
        assertTrue(service.getEncryptStatus().hasToBeUnlocked());
        assertRemoteError("Wrong key store password", () ->
                service.requestKeyStoreAction(new KeyStoreActionRequest.Builder()
                .action(KeyStoreActionRequest.KeystoreAction.UNLOCK).password("x").build()));
        // analyzeVolume returns a query id. The query is already at 100 percent, and canceling it
        // reports it as finished.
        String query = service.analyzeVolume(new AnalyzeVolumeRequest.Builder().volumeUuid(PROJECTS)
                .build());
        assertEquals(100, service.getQueryProgress(query).getProgressPercent());
        assertTrue(service.cancelQuery(query).isFinished());
    }

    @Test
    public void volumes() throws Exception {
        service.userLogin("fsadmin", "fsadmin");
        String uuid = service.createVolume(new CreateVolumeRequest.Builder().volumeName("scratch")
                .tenantId("research").addLabel(new Label.Builder().name("tier").value("fast")
                        .build()).build());
        // A second volume with the same name is refused.
        assertRemoteError("Volume scratch already exists", () -> service.createVolume(
                new CreateVolumeRequest.Builder().volumeName("scratch").tenantId("research")
                        .build()));
        service.updateVolume(new UpdateVolumeRequest.Builder().volumeUuid(uuid).volumeName("tmp")
                .build());
        // Erasing only schedules the deletion; the volume stays listed and the erasure can be
        // canceled.
        service.eraseVolume(new EraseVolumeRequest.Builder().volumeUuid(uuid).build());
        // The default data holds three volumes, so the new one is the fourth, at index 3.
        VolumeDescriptor created = service.getVolumes(new GetVolumeRequest.Builder().build())
                .get(3);
        assertEquals("tmp", created.getVolumeName());
        assertTrue(created.isScheduledForDeletion());
        service.cancelVolumeErasure(Arrays.asList(uuid));
        assertFalse(service.getVolumes(new GetVolumeRequest.Builder().build()).get(3)
                .isScheduledForDeletion());
        // The label given at creation can be read by the volume's uuid.
        assertEquals("fast", service.getLabels(new GetLabelsRequest.Builder().entityId(uuid)
                .build()).get(0).getValue());
        // An empty label list removes every label.
        service.setLabels(new SetLabelsRequest.Builder().entityType(Label.EntityType.VOLUME)
                .entityId(uuid)
                .labels(new ArrayList<>()).build());
        assertTrue(service.getLabels(new GetLabelsRequest.Builder().entityId(uuid).build())
                .isEmpty());
    }

    /** Creating a volume with policies sends a policy rule scoped to the new volume. */
    @Test
    public void policyRules() throws Exception {
        service.userLogin("fsadmin", "fsadmin");
        // A rule scoped to the projects volume with a metadata replication factor of 5.
        PolicyRule rule = new PolicyRule.Builder().name("scratch-policies")
                .scope(new PolicyScope.Builder().addVolume(new VolumeScope.Builder().uuid(PROJECTS)
                        .build()).build())
                .policies(new Policies.Builder().metadataReplication(
                        new MetadataReplicationPolicy.Builder().replicationFactor(5).build())
                                .build())
                .build();
        service.createPolicyRule(new CreatePolicyRuleRequest.Builder().policyRule(rule).build());
        PolicyRule created = service.getPolicyRules(new FilterPolicyRulesRequest.Builder().build())
                .get(0);
        // The creator is taken from the logged-in user, and the volume scope gives the prior scope
        // VOLUME.
        assertEquals("fsadmin", created.getCreator());
        assertEquals(PolicyRule.PriorScope.VOLUME, created.getPriorScope());
        assertEquals(5, (int) created.getPolicies().getMetadataReplication()
                .getReplicationFactor());
        // Rule names must be unique, so sending the same rule again is refused.
        assertRemoteError("Policy rule name 'scratch-policies' is empty or taken",
                () -> service.createPolicyRule(new CreatePolicyRuleRequest.Builder()
                        .policyRule(rule).build()));
        service.createPolicyRule(new CreatePolicyRuleRequest.Builder()
                .policyRule(new PolicyRule.Builder().name("second").scope(rule.getScope()).build())
                .build());
        // DECREASE moves the first rule behind the second, so the order becomes second,
        // scratch-policies, with ordering number 2.
        service.changePolicyRulePriority(new ChangePolicyRulePriorityRequest.Builder()
                .policyRuleUuid(created.getUuid())
                .priorityChange(ChangePolicyRulePriorityRequest.PriorityChange.DECREASE).build());
        List<PolicyRule> rules = service.getPolicyRules(new FilterPolicyRulesRequest.Builder()
                .build());
        assertEquals(Arrays.asList("second", "scratch-policies"), Arrays.asList(rules.get(0)
                .getName(), rules.get(1).getName()));
        assertEquals(2, rules.get(1).getOrderingNumberAsPrimitive());
        // The update carries no policies, and afterwards the rule has none: the update replaces
        // the rule's fields rather than merging them.
        service.updatePolicyRule(new PolicyRule.Builder().uuid(created.getUuid()).name("renamed")
                .enabled(false).build());
        // rules.get(0) is second, so only the renamed rule remains.
        service.deletePolicyRules(Arrays.asList(rules.get(0).getUuid()));
        rules = service.getPolicyRules(new FilterPolicyRulesRequest.Builder().build());
        assertEquals("renamed", rules.get(0).getName());
        assertFalse(rules.get(0).getEnabledAsPrimitive());
        assertNull(rules.get(0).getPolicies());
        // Preset 1 is an erasure-coding preset with 2 parity stripes.
        Policies ec = service.getPolicyPresets().get(1).getPolicies();
        assertEquals(FileRedundancyPolicy.Redundancy.EC, ec.getFileRedundancy().getRedundancy());
        assertEquals(2, (int) ec.getEcRedundancyDetails().getParityStripeCount());
    }

    /** Mirrored volumes are a licensed feature (FEATURE_ASYNC_REPLICATION): the server calls, called directly. */
    @Test
    public void mirroredVolumes() throws Exception {
        service.userLogin("admin", "admin");
        // The registry at localhost lists three volume names; any other target cannot be reached.
        assertEquals(3, service.listRemoteVolumeNames(Arrays.asList("localhost")).size());
        assertRemoteError("Cannot reach the registry elsewhere", () ->
                service.listRemoteVolumeNames(Arrays.asList("elsewhere")));
        String uuid = service.createMirroredVolume(new CreateMirroredVolumeRequest.Builder()
                .volumeName("mirror")
                .tenantId("media").remoteVolumeUuid(PROJECTS)
                        .remoteRegistryTargets(Arrays.asList("localhost")).build());
        // The mirror is the fourth volume. Disconnecting it keeps the volume but clears the
        // mirrored flag.
        assertTrue(service.getVolumes(new GetVolumeRequest.Builder().build()).get(3)
                .isMirroredVolume());
        service.disconnectMirroredVolume(uuid);
        assertFalse(service.getVolumes(new GetVolumeRequest.Builder().build()).get(3)
                .isMirroredVolume());
    }

    /** Snapshots are a licensed feature (FEATURE_SNAPSHOTS): the server calls, called directly. */
    @Test
    public void snapshots() throws Exception {
        service.userLogin("admin", "admin");
        // A named, pinned snapshot returns its name; an empty name gets a generated one starting
        // with snapshot-.
        assertEquals("before-upgrade", service.createSnapshot(PROJECTS, "before-upgrade", "",
                true));
        assertTrue(service.createSnapshot(PROJECTS, "", "nightly", false).startsWith("snapshot-"));
        // The pinned snapshot is listed first; once it is erased, the nightly one is first.
        assertTrue(service.getSnapshotList(PROJECTS).get(0).isPinned());
        service.eraseSnapshot(new EraseSnapshotRequest.Builder().volumeUuid(PROJECTS)
                .name("before-upgrade").build());
        assertEquals("nightly", service.getSnapshotList(PROJECTS).get(0).getComment());
        // Erasing a name that no longer exists is refused.
        assertRemoteError("Snapshot before-upgrade not found", () -> service.eraseSnapshot(
                new EraseSnapshotRequest.Builder().volumeUuid(PROJECTS).name("before-upgrade")
                        .build()));
    }

    @Test
    public void userDirectories() throws Exception {
        service.userLogin("admin", "admin");
        // Port 0 gives a free port. Nothing answers until the thread below accepts, and once the
        // try block closes the socket the port refuses connections.
        try (ServerSocket ldapServer = new ServerSocket(0)) {
            LdapServerConfig ldap = new LdapServerConfig.Builder().name("corp")
                    .url("ldap://127.0.0.1:" + ldapServer.getLocalPort())
                    .baseDn("ou=people,dc=example").userRdnAttributeName("uid").build();
            service.setUserDirectoryConfigs(new UserDirectoryConfigs.Builder().addLdapConfig(ldap)
                    .build());
            UserDirectoryConfigs saved = service.getUserDirectoryConfigs();
            assertEquals("ou=people,dc=example", saved.getLdapConfigs().get(0).getBaseDn());
            // Entry 0 is the local sign-in, so the saved directory is entry 1 and has the same id.
            assertEquals(saved.getLdapConfigs().get(0).getId(), service.getUserDirectoryInfos()
                    .get(1).getId());
            // the server refuses the bind: invalidCredentials (49)
            new Thread(() -> {
                // Accepts one connection, reads the bind request into a buffer of up to 256 bytes,
                // writes a fixed reply and closes.
                try (Socket connection = ldapServer.accept()) {
                    connection.getInputStream().read(new byte[256]);
                    connection.getOutputStream().write(new byte[] {0x30, 12, 2, 1, 1, 0x61, 7, 10,
                            1, 49, 4, 0, 4, 0});
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            assertRemoteError("The LDAP server refused uid=alice,ou=people,dc=example (result code 49)",
                    () -> service.testSecuritySettingsWithUser("alice", "pw", saved));
        }
        // The socket is closed by now, so the same test throws ConfigurationErrorException rather
        // than reporting a refusal.
        try {
            service.testSecuritySettingsWithUser("alice", "pw", service.getUserDirectoryConfigs());
            fail();
        } catch (ConfigurationErrorException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot reach the LDAP server"));
        }
        // a Keystone directory is tested against its identity API, which refuses the user
        HttpServer keystone = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers every token request with 401 and no body, as length -1 means.
        keystone.createContext("/v3/auth/tokens", exchange -> {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
        });
        keystone.start();
        try {
            // The configured URL ends in /v3, and the handler listens on /v3/auth/tokens below it.
            KeystoneConfig config = new KeystoneConfig.Builder().url("http://"
                    + keystone.getAddress().getHostString() + ":" + keystone.getAddress().getPort()
                    + "/v3").build();
            assertRemoteError("The Keystone server refused alice (HTTP status 401)",
                    () -> service.testSecuritySettingsWithUser("alice", "pw",
                            new UserDirectoryConfigs.Builder().keystoneConfig(config).build()));
        } finally {
            keystone.stop(0);
        }
    }

    @Test
    public void sendTestMail() throws Exception {
        service.userLogin("admin", "admin");
        EmailDescriptor mail = new EmailDescriptor.Builder()
                .recipientAddresses(Arrays.asList("ops@example.com"))
                .subject("Test").body("It works.").build();
        // Without an SMTP configuration nothing is sent.
        assertRemoteError("No SMTP server is configured", () -> service.sendEmail(mail));
        try (ServerSocket smtpServer = new ServerSocket(0)) {
            service.setSmtpServerConfig(new SmtpServerConfig.Builder().host("127.0.0.1")
                    .port(smtpServer.getLocalPort()).senderAddress("cluster@example.com").build());
            StringBuilder received = new StringBuilder();
            // A one-connection SMTP server that greets with 220 and records every line it
            // receives.
            Thread server = new Thread(() -> {
                try (Socket connection = smtpServer.accept(); BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(),
                                StandardCharsets.UTF_8))) {
                    OutputStream out = connection.getOutputStream();
                    out.write("220 ready\r\n".getBytes(StandardCharsets.UTF_8));
                    boolean inData = false;
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        received.append(line).append('\n');
                        // Outside DATA, each command gets a reply; inside DATA, only the lone dot
                        // that ends the message does. For example, DATA gets 354, the header and
                        // body lines get nothing, the dot gets 250 queued, and QUIT gets 221 bye.
                        if (!inData || line.equals(".")) {
                            String reply = inData ? "250 queued" : line.equals("DATA") ? "354 go on"
                                    : line.equals("QUIT") ? "221 bye" : "250 ok";
                            // Set after the reply is chosen, so the DATA line itself is answered
                            // with 354 and the dot closes data mode.
                            inData = line.equals("DATA");
                            out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            server.start();
            service.sendEmail(mail);
            // join waits until the client closes the connection, and it also makes the contents of
            // received visible to this thread.
            server.join();
            // Only the part from MAIL FROM to QUIT is checked, so any greeting commands before it
            // may vary.
            assertTrue(received.toString(), received.toString().contains(
                    "MAIL FROM:<cluster@example.com>\nRCPT TO:<ops@example.com>\nDATA\n"
                    + "From: cluster@example.com\nTo: ops@example.com\nSubject: Test\n\nIt works.\n.\nQUIT\n"));
        }
    }

    @Test
    public void tenants() throws Exception {
        service.userLogin("admin", "admin");
        // lab is created, renamed, resolved by id and then deleted.
        service.createTenant(new CreateTenantRequest.Builder()
                .tenant(new TenantConfig.Builder().tenantId("lab").name("Lab").build()).build());
        service.updateTenantConfiguration(new TenantConfig.Builder().tenantId("lab").name("Wet lab")
                .build());
        TenantDomainRequest lab = new TenantDomainRequest.Builder()
                .requestType(TenantDomainRequest.RequestType.RESOLVE_NAMES)
                        .tenantIds(Arrays.asList("lab")).build();
        // RESOLVE_NAMES by id shows the new name.
        assertEquals("Wet lab", service.getTenants(lab).getTenants().get(0).getTenant().getName());
        // the volume page asks for the tenant of a volume by its id
        List<TenantDescriptor> asked = service.getTenants(new TenantDomainRequest.Builder()
                .requestType(TenantDomainRequest.RequestType.GET_TENANTS)
                        .tenantIds(Arrays.asList("lab")).build()).getTenants();
        // GET_TENANTS filtered by id returns only that tenant.
        assertEquals(1, asked.size());
        assertEquals("Wet lab", asked.get(0).getTenant().getName());
        service.deleteTenant("lab");
        assertTrue(service.getTenants(lab).getTenants().isEmpty());
        // A tenant that still holds a volume cannot be deleted, and the message names the volume.
        assertRemoteError("Tenant media still holds volume archive", () ->
                service.deleteTenant("media"));
    }

    @Test
    public void quotas() throws Exception {
        service.userLogin("admin", "admin");
        // A tenant quota on research's file count.
        service.setQuota(Arrays.asList(new Quota.Builder()
                .entity(new ConsumingEntity.Builder().entityType(ConsumingEntity.Type.TENANT)
                        .identifier("research").build())
                .addLimit(new QuotaResource.Builder().type(QuotaResource.Type.FILE_COUNT).value(100)
                        .build()).build()));
        Quota quota = service.getQuotas(new QuotaRequest.Builder().build()).get(0);
        assertEquals(100, quota.getQuota(QuotaResource.Type.FILE_COUNT).getValue());
        // The limit is 100 files and the current usage is 4, as accounting reports for research.
        assertEquals(4, quota.getCurrentUsageValue(QuotaResource.Type.FILE_COUNT));
    }

    @Test
    public void tasks() throws Exception {
        service.userLogin("admin", "admin");
        // The scrub is restricted to projects, and createTask returns its task id.
        String id = service.createTask(new CreateTaskRequest.Builder()
                .taskType(TaskInfo.TaskType.SCRUB)
                .restrictToVolumes(Arrays.asList(PROJECTS)).build());
        ActionOnTasks cancel = new ActionOnTasks.Builder().action(ActionOnTasks.Action.CANCEL)
                .taskIds(Arrays.asList(id)).build();
        service.processActionOnTask(cancel);
        TaskInfo task = service.getTaskList(new GetTaskListRequest.Builder()
                .taskId(Arrays.asList(id)).build()).get(0);
        assertEquals(TaskInfo.TaskState.CANCELED, task.getTaskState());
        // A task created through the service is owned by a USER.
        assertEquals(TaskInfo.OwnerType.USER, task.getOwnerTypeOrDefault());
        // A second cancel is refused, and the message names the task's state and the action.
        assertRemoteError("Task " + id + " is CANCELED, it cannot CANCEL", () ->
                service.processActionOnTask(cancel));
        // A copy task keeps its settings: one empty job goes in and one job comes back.
        String copy = service.createTask(new CreateTaskRequest.Builder()
                .taskType(TaskInfo.TaskType.COPY_FILES)
                .copyFileSettings(new CopyFileSettings.Builder().addJob(new Job()).build()).build());
        assertEquals(1, service.getTaskList(new GetTaskListRequest.Builder()
                .taskId(Arrays.asList(copy)).build()).get(0).getCopyFileSettings().getJobs().size());
    }

    @Test
    public void configurations() throws Exception {
        service.userLogin("admin", "admin");
        // DNS starts disabled, and setDnsServerConfig turns it on.
        assertFalse(service.getDnsServerConfig().isEnable());
        service.setDnsServerConfig(new DnsServerConfig.Builder().enable(true).build());
        assertTrue(service.getDnsServerConfig().isEnable());
        // The enabled policy engine shows in the login response that checkUserLoggedIn returns.
        service.enablePolicyEngine();
        assertTrue(service.checkUserLoggedIn().isPolicyEngineEnabled());
        service.setNfsConfig(new SetNfsConfigRequest.Builder()
                .config(new NfsConfig.Builder().enabled(true).exports(Arrays.asList("/projects"))
                        .build()).build());
        assertEquals(Arrays.asList("/projects"), service.getNfsConfig().getExports());
        service.setNetworkConfig(new NetworkConfig.Builder()
                .setEnabledClientNetworks(Arrays.asList("10.0.0.0/8"))
                .addRdmaNetworkPair(new NetworkPair.Builder().firstNetwork("a").secondNetwork("b")
                        .build()).build());
        assertEquals("b", service.getNetworkConfig().getRdmaNetworkPairs().get(0)
                .getSecondNetwork());
        // The default data sets no S3 HTTP port.
        assertNull(service.getS3Config().getHttpPort());
        // Before any change the health manager uses the default recode interval; after
        // setHealthManagerConfig it uses 60 s.
        assertEquals(RecodePolicy.getDefault().getIntervalInSec(),
                service.getHealthManagerConfig().getRecodePolicy().getIntervalInSec());
        service.setHealthManagerConfig(new HealthManagerConfig.Builder()
                .recodePolicy(new RecodePolicy.Builder().enable(true).intervalInSec(60L).build())
                        .build());
        assertEquals(60L, (long) service.getHealthManagerConfig().getRecodePolicy()
                .getIntervalInSec());
        service.setGeneralConfig(new UpdateGeneralConfiguration.Builder().clusterName("lab-cluster")
                .build());
        assertEquals("lab-cluster", service.getGeneralConfig().getClusterName());
        // client certificates are behind their licensed feature: the server call, called directly
        service.createCa(new CreateCaRequest.Builder().name("corp-ca")
                .certificate("-----BEGIN CERTIFICATE-----").build());
        // Reads the CA straight from the cluster, outside the service, under delegated admin
        // credentials; try-with-resources ends the delegation.
        try (RpcControl.Scope ignore = RpcControl.withDelegation(RPC.UserCredentials.newBuilder()
                .setUsername("admin").setRole("SUPER_USER").build())) {
            assertEquals("corp-ca", ((StandInManagementInterface) contextAttributes.get(
                    "PeldavikManagentInterface")).getImplementation().getConfigurations(
                            MGMTAPI.ConfigurationType.SYSTEM_CONFIGURATION, null)
                    .getSystemConfiguration().getCertificateAuthority(0).getName());
        }
        service.userLogin("monitor", "monitor");
        // A read-only super user may not change the general configuration.
        assertAuthorizationError(AuthorizationErrorType.NOT_AUTHORIZED,
                "Permission denied for monitor in role SUPER_USER_READONLY",
                () -> service.setGeneralConfig(new UpdateGeneralConfiguration.Builder()
                        .clusterName("x").build()));
    }
}
