/*
 * Stand-in cluster, for building and running the console here: the state it keeps in memory.
 */
package com.peldavik.stubs;

import com.google.protobuf.TextFormat;
import com.peldavik.proto.MGMTAPI;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in cluster's state, in memory, starting from a seed. Maps are keyed by id and keep the
 * seed's order.
 */
public class ClusterState {

    private final List<SeedProto.Seed.User> users;
    private final Map<String, MGMTAPI.ServiceDescription> services = new LinkedHashMap<>();
    private final Map<Long, MGMTAPI.Device> devices = new LinkedHashMap<>();
    private final Map<String, MGMTAPI.Volume> volumes = new LinkedHashMap<>();
    private final List<SeedProto.Seed.File> files;
    private final Map<String, MGMTAPI.TaskInfo> tasks = new LinkedHashMap<>();
    private final List<SeedProto.Seed.AnalyzeReport> analyzeReports;
    private final Map<Long, SeedProto.Seed.SupportDump> supportDumps = new LinkedHashMap<>();
    private MGMTAPI.SystemConfiguration systemConfiguration;
    private final Map<String, MGMTAPI.Tenant> tenants = new LinkedHashMap<>();
    /**
     * Snapshots, labels, quotas, access keys, queries and policy rules are never taken from the
     * seed, so they start empty whatever the seed holds. The key store status and support dump
     * status start as default instances, and the key store password starts as null.
     */
    private final List<MGMTAPI.VolumeSnapshot> snapshots = new ArrayList<>();
    private final List<MGMTAPI.Label> labels = new ArrayList<>();
    private final List<MGMTAPI.Quota> quotas = new ArrayList<>();
    private final List<MGMTAPI.AuditEvent> auditEvents;
    private MGMTAPI.KeyStoreStatus keyStoreStatus = MGMTAPI.KeyStoreStatus.getDefaultInstance();
    private String keyStorePassword;
    private final Map<String, MGMTAPI.QueryProgress> queries = new LinkedHashMap<>();
    private final Map<String, List<MGMTAPI.AccessKey>> accessKeys = new LinkedHashMap<>();
    private final Map<String, MGMTAPI.FiringRule> firingRules = new LinkedHashMap<>();
    private final List<MGMTAPI.PolicyRule> policyRules = new ArrayList<>();
    private final List<MGMTAPI.PolicyPreset> policyPresets;
    private final List<MGMTAPI.Metric> metrics;
    private final Map<String, MGMTAPI.AlertRule> alertRules = new LinkedHashMap<>();
    private final List<MGMTAPI.NotificationRule> notificationRules;
    private final List<MGMTAPI.TopInfo> topInfos;
    private MGMTAPI.SupportDumpStatus supportDumpStatus = MGMTAPI.SupportDumpStatus.getDefaultInstance();
    private File supportDumpDirectory;
    private final long licenseLogicalBytesLimit;

    public ClusterState(SeedProto.Seed seed) {
        users = new ArrayList<>(seed.getUserList());
        for (MGMTAPI.ServiceDescription service : seed.getServiceList()) {
            services.put(service.getUuid(), service);
        }
        for (MGMTAPI.Device device : seed.getDeviceList()) {
            devices.put(device.getDeviceId(), device);
        }
        for (MGMTAPI.Volume volume : seed.getVolumeList()) {
            volumes.put(volume.getUuid(), volume);
        }
        files = new ArrayList<>(seed.getFileList());
        for (MGMTAPI.TaskInfo task : seed.getTaskList()) {
            tasks.put(task.getTaskId(), task);
        }
        analyzeReports = new ArrayList<>(seed.getAnalyzeReportList());
        for (SeedProto.Seed.SupportDump dump : seed.getSupportDumpList()) {
            supportDumps.put(dump.getId(), dump);
        }
        systemConfiguration = seed.getSystemConfiguration();
        for (MGMTAPI.Tenant tenant : seed.getTenantList()) {
            tenants.put(tenant.getTenantId(), tenant);
        }
        auditEvents = new ArrayList<>(seed.getAuditEventList());
        metrics = new ArrayList<>(seed.getMetricList());
        for (MGMTAPI.AlertRule rule : seed.getAlertRuleList()) {
            alertRules.put(rule.getRuleIdentifier(), rule);
        }
        notificationRules = new ArrayList<>(seed.getNotificationRuleList());
        topInfos = new ArrayList<>(seed.getTopInfoList());
        policyPresets = new ArrayList<>(seed.getPolicyPresetList());
        for (MGMTAPI.FiringRule rule : seed.getFiringRuleList()) {
            firingRules.put(rule.getRuleIdentifier(), rule);
        }
        licenseLogicalBytesLimit = seed.getLicenseLogicalBytesLimit();
    }

    /**
     * Parses a seed in protobuf text format.
     */
    public static SeedProto.Seed parseSeed(Readable text) throws IOException {
        SeedProto.Seed.Builder seed = SeedProto.Seed.newBuilder();
        TextFormat.getParser().merge(text, seed);
        return seed.build();
    }

    public List<SeedProto.Seed.User> getUsers() {
        return users;
    }

    /**
     * @return the services and the clients, by uuid
     */
    public Map<String, MGMTAPI.ServiceDescription> getServices() {
        return services;
    }

    public Map<Long, MGMTAPI.Device> getDevices() {
        return devices;
    }

    public Map<String, MGMTAPI.Volume> getVolumes() {
        return volumes;
    }

    public List<SeedProto.Seed.File> getFiles() {
        return files;
    }

    public Map<String, MGMTAPI.TaskInfo> getTasks() {
        return tasks;
    }

    public List<SeedProto.Seed.AnalyzeReport> getAnalyzeReports() {
        return analyzeReports;
    }

    public Map<Long, SeedProto.Seed.SupportDump> getSupportDumps() {
        return supportDumps;
    }

    public MGMTAPI.SystemConfiguration getSystemConfiguration() {
        return systemConfiguration;
    }

    public void setSystemConfiguration(MGMTAPI.SystemConfiguration systemConfiguration) {
        this.systemConfiguration = systemConfiguration;
    }

    public Map<String, MGMTAPI.Tenant> getTenants() {
        return tenants;
    }

    public List<MGMTAPI.VolumeSnapshot> getSnapshots() {
        return snapshots;
    }

    /**
     * @return the labels of every entity
     */
    public List<MGMTAPI.Label> getLabels() {
        return labels;
    }

    /**
     * @return the quotas, each with its limits only
     */
    public List<MGMTAPI.Quota> getQuotas() {
        return quotas;
    }

    /**
     * @return the audit log, oldest first
     */
    public List<MGMTAPI.AuditEvent> getAuditEvents() {
        return auditEvents;
    }

    public MGMTAPI.KeyStoreStatus getKeyStoreStatus() {
        return keyStoreStatus;
    }

    public void setKeyStoreStatus(MGMTAPI.KeyStoreStatus keyStoreStatus) {
        this.keyStoreStatus = keyStoreStatus;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    /**
     * @return the access keys, with their secrets, by user name
     */
    public Map<String, List<MGMTAPI.AccessKey>> getAccessKeys() {
        return accessKeys;
    }

    public long getLicenseLogicalBytesLimit() {
        return licenseLogicalBytesLimit;
    }

    /**
     * @return the alerts, by rule identifier
     */
    public Map<String, MGMTAPI.FiringRule> getFiringRules() {
        return firingRules;
    }

    public List<MGMTAPI.Metric> getMetrics() {
        return metrics;
    }

    /**
     * @return the alert rules, by identifier
     */
    public Map<String, MGMTAPI.AlertRule> getAlertRules() {
        return alertRules;
    }

    public List<MGMTAPI.NotificationRule> getNotificationRules() {
        return notificationRules;
    }

    public List<MGMTAPI.TopInfo> getTopInfos() {
        return topInfos;
    }

    /**
     * @return the policy rules, by ordering number
     */
    public List<MGMTAPI.PolicyRule> getPolicyRules() {
        return policyRules;
    }

    public List<MGMTAPI.PolicyPreset> getPolicyPresets() {
        return policyPresets;
    }

    public MGMTAPI.SupportDumpStatus getSupportDumpStatus() {
        return supportDumpStatus;
    }

    public void setSupportDumpStatus(MGMTAPI.SupportDumpStatus supportDumpStatus) {
        this.supportDumpStatus = supportDumpStatus;
    }

    /**
     * @return the query engine's queries, by id
     */
    public Map<String, MGMTAPI.QueryProgress> getQueries() {
        return queries;
    }

    /**
     * @return the directory the cluster writes support dump files to, made on first use
     */
    public synchronized File getSupportDumpDirectory() throws IOException {
        if (supportDumpDirectory == null) {
            // deleteOnExit deletes in reverse order of registration, so the dump files registered
            // later are removed before this directory. The directory itself can only be deleted
            // once it is empty.
            supportDumpDirectory = Files.createTempDirectory("stand-in-support-dumps").toFile();
            supportDumpDirectory.deleteOnExit();
        }
        return supportDumpDirectory;
    }
}
