/*
 * Defines the vocabulary for monitoring metrics: tag prefixes, database-name prefixes, and one
 * enum per metric scope whose constants each carry a path string. Most enums index their constants
 * by path in a static map, built when the enum class loads. Their fromString turns a path back
 * into a constant, and getValue goes the other way. OperationIdentifier does the same by scanning
 * values(), and DeviceMetricSingleCall supports only constant-to-path. Every fromString shown
 * returns null for null or unknown input, so callers must check the result; isRegistryDatabase
 * classifies a database name by prefix.
 */
package com.peldavik.ui.webconsole.shared.monitoring.metrics;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class MetricContants {
  /**
   * Each key ends in '=' so that appending a value, e.g. DEVICE_ID_KEY + "abc", gives the tag
   * fragment "device-id=abc" without adding a separator.
   */
  public static final String DEVICE_ID_KEY = "device-id=";
  public static final String HOSTNAME_KEY = "hostname=";
  public static final String SERVICE_KEY = "service-uuid=";
  public static final String CLIENT_KEY = "client-uuid=";
  public static final String VOLUME_KEY = "volume-uuid=";
  public static final String TENANT_KEY = "tenant-uuid=";
  public static final String DB_KEY = "db=";
  public static final String OP_KEY = "op=";

  // DB identifiers
  public static final String DIRDB_IDENTIFIER_OLD = "dirdb";
  /**
   * Both identifiers are matched as prefixes by isRegistryDatabase, so a database name using
   * either form is recognised.
   */
  public static final String DIRDB_IDENTIFIER_NEW = "registry-db";

  // Metadata operation identifiers
  public enum OperationIdentifier {
    /**
     * Each constant pairs with the short operation name it is matched against, e.g. RESOLVE_NAME
     * with "lookup" and DELETE with "unlink"; OTHER matches only the literal "other", not unlisted
     * names.
     */
    CREATE_OPEN("open"), CREATEDIR("mkdir"), RENAME("rename"), DELETE("unlink"), STAT(
        "getattr"), CHMOD_SETTIME("setattr"), READDIR("readdir"), RESOLVE_NAME(
        "lookup"), OTHER("other");

    private String value;

    private OperationIdentifier(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }

    /**
     * Scans values() with an exact, case-sensitive equals, so "Lookup" or any unlisted name
     * returns null rather than OTHER; a caller that wants a fallback must supply it.
     */
    @Nullable
    public static OperationIdentifier fromString(@Nullable String value) {
      if (value == null) {
        return null;
      }
      for (OperationIdentifier op : OperationIdentifier.values()) {
        if (op.getValue().equals(value)) {
          return op;
        }
      }
      return null;
    }
  }

  /**
   * Unlike the enums below, this one has no path map or fromString, so it converts only from
   * constant to path.
   */
  public enum DeviceMetricSingleCall {
    USAGE_RATE("/device/usage_rate"), UNFORMATTED_DEVICES(
        "/device/cluster_unformatted_devices");

    private final String name;

    private DeviceMetricSingleCall(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }
  }

  /**
   * Per-device paths; the two LATENCY_4K constants and the storage and checkpoint constants after
   * BUSY_TIME lack the /timeseries prefix the first group uses, so no prefix can be assumed for
   * the whole enum.
   */
  public enum DeviceMetric {
    DATA_READ_SCRUB("/timeseries/osd/storage/data_read_scrub"), DATA_READ(
        "/timeseries/osd/storage/data_read"), DATA_WRITE(
        "/timeseries/osd/storage/data_written"), OBJECT_LOADER_WRITE(
        "/timeseries/data/object_loader/total_bytes_written"), WRITE_OPERATIONS(
        "/timeseries/osd/storage/write_operations"), READ_OPERATIONS(
        "/timeseries/osd/storage/read_operations"), LATENCY_4KWRITE_OPERATIONS(
        "/osd/storage/4k_write_latency_delta"), LATENCY_4KREAD_OPERATIONS(
        "/osd/storage/4k_read_latency_delta"), BUSY_TIME(
        "/timeseries/osd/storage/busy_time"),

        CURRENT_LOG_SIZE("/db/storage/current_log_size"), TOTAL_CHECKPOINT_SIZE(
        "/db/checkpoint/total_checkpoints_size"), CURRENT_CHECKPOINT_SIZE(
        "/db/checkpoint/current_checkpoint_size"), CHECKPOINT_COUNT(
        "/db/checkpoint/checkpoint_count"), CHECKPOINT_BYTES_WRITTEN_RATE(
        "/device/checkpoint_bytes_written_rate"), LOG_BATCHES_WRITTEN_RATE(
        "/db/storage/log_batches_written_rate"), LOG_BYTES_WRITTEN_RATE(
        "/db/storage/log_bytes_written_rate");

    /**
     * Filled by the static block below, which can call values() because enum constants are created
     * before later static initialisers run. Each path must be unique within the enum, otherwise
     * put would let the later constant replace the earlier one and fromString would only ever find
     * the later.
     */
    public static final Map<String, DeviceMetric> METRICS_MAP = new HashMap<String, DeviceMetric>();
    static {
      for (DeviceMetric s : DeviceMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private DeviceMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    /**
     * Matching is exact: a path with a trailing slash, such as
     * "/timeseries/osd/storage/data_read/", returns null just as a null argument does.
     */
    public static DeviceMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }
  }

  /**
   * Describes the host a service runs on (cores, sockets, threads per core, memory, OS and Java
   * version), resolved through the same map-and-fromString pattern as DeviceMetric.
   */
  public enum ServiceHostMetric {
    NUM_CORES("/services/server/num_cores"), OS_NAME(
        "/services/server/os_name"), NUM_THREADS_PER_CORE(
        "/services/server/num_threads_per_core"), NUM_SOCKETS(
        "/services/server/num_sockets"), MEMORY_TOTAL(
        "/services/server/memory_total"), MEMORY_SWAP_TOTAL(
        "/services/server/memory_swap_total"), JAVA_VERSION(
        "/services/server/java_version");

    public static final Map<String, ServiceHostMetric> METRICS_MAP = new HashMap<String, ServiceHostMetric>();
    static {
      for (ServiceHostMetric s : ServiceHostMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private ServiceHostMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    public static ServiceHostMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }
  }

  /**
   * CURRENT_CHECKPOINT_SIZE uses the same path as DeviceMetric.CURRENT_CHECKPOINT_SIZE; the two
   * maps are separate, so which enum's fromString is called decides which constant that path
   * resolves to.
   */
  public enum ServiceMetric {
    RELEASE_VERSION("/services/service/release_version"),
    AVAILABLE_VERSION("/services/service/available_version"),
    INSTALLED_VERSION("/services/service/installed_version"), METADATA_OPERATIONS(
        "/aggregated/service/metadata/operations_total_rate"), CLIENT_VERSION(
        "/client/version"), HEAP_MEMORY_MAX("/jvm/memory/heap_max"), DIRECT_MEMORY_MAX(
        "/jvm/memory/direct_max"), CURRENT_CHECKPOINT_SIZE("/db/checkpoint/current_checkpoint_size"), CGROUP_MEMORY_LIMIT(
        "/memory/cgroup_limit"), USER_CPU_USAGE(
        "/service/user_cpu_time_rate"), SYSTEM_CPU_USAGE(
        "/service/system_cpu_time_rate");

    public static final Map<String, ServiceMetric> METRICS_MAP = new HashMap<String, ServiceMetric>();
    static {
      for (ServiceMetric s : ServiceMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private ServiceMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    public static ServiceMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }
  }

  /**
   * Per-client paths; the top_* entries have cluster-wide counterparts in DashboardMetric under a
   * /global prefix.
   */
  public enum ClientMetric {
    CLIENT_RUNNING_SINCE_LOCAL_TIMESTAMP_MS(
        "/client/running_since_local_timestamp_millis"), CLIENT_TOP_CREATES(
        "/client/top_creates"), CLIENT_TOP_OPENS("/client/top_opens"), CLIENT_TOP_DELETES(
        "/client/top_deletes"), CLIENT_TOP_STATS("/client/top_stats"), CLIENT_TOP_READDIRS(
        "/client/top_readdir"), CLIENT_TOP_IOPS("/client/top_iops"), CLIENT_TOP_THROUGHPUT(
        "/client/top_throughput");

    public static final Map<String, ClientMetric> METRICS_MAP = new HashMap<String, ClientMetric>();
    static {
      for (ClientMetric s : ClientMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private ClientMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    public static ClientMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }

    /**
     * Returns a new ArrayList copied from the map's keys, so callers can modify it without
     * touching METRICS_MAP; the order follows HashMap iteration, not declaration order.
     */
    public static List<String> getMetricNames() {
      return new ArrayList<String>(METRICS_MAP.keySet());
    }
  }

  public enum VolumeMetric {
    /**
     * Has a single constant but keeps the same map and fromString as the other enums, so its path
     * resolves in the same way.
     */
    METADATA_OPERATIONS("/aggregated/volume/metadata/operations_total_rate");

    public static final Map<String, VolumeMetric> METRICS_MAP = new HashMap<String, VolumeMetric>();
    static {
      for (VolumeMetric s : VolumeMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private VolumeMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    public static VolumeMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }
  }

  public enum TenantMetric {
    /**
     * Same single-constant shape as VolumeMetric, for the tenant-level aggregated metadata rate.
     */
    METADATA_OPERATIONS("/aggregated/tenant/metadata/operations_total_rate");

    public static final Map<String, TenantMetric> METRICS_MAP = new HashMap<String, TenantMetric>();
    static {
      for (TenantMetric s : TenantMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private TenantMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    public static TenantMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }
  }

  public enum DashboardMetric {
    /**
     * Cluster-wide paths in three groups: /timeseries/aggregated series, /device totals split into
     * HDD data, SSD data and metadata devices, and /global/client top lists.
     */
    DISK_THROUGHPUT_READ("/timeseries/aggregated/osd/storage/data_read"), DISK_THROUGHPUT_WRITE(
        "/timeseries/aggregated/osd/storage/data_written"), IOPS_READ(
        "/timeseries/aggregated/osd/storage/read_operations"), IOPS_WRITE(
        "/timeseries/aggregated/osd/storage/write_operations"),

    /**
     * The capacity, usage and usage-rate entries from here to METADATA_DEVICE_USAGE_CHANGE_RATE
     * come in matching sets, so a usage figure can be compared with the capacity of the same
     * device class.
     */
    DATA_DEVICE_HDD_CAPACITY("/device/total_capacity_data_hdd"),

    DATA_DEVICE_SSD_CAPACITY("/device/total_capacity_data_ssd"),

    DATA_DEVICE_HDD_USAGE("/device/total_usage_data_hdd"),

    DATA_DEVICE_SSD_USAGE("/device/total_usage_data_ssd"),

    DATA_DEVICE_HDD_USAGE_CHANGE_RATE("/device/total_usage_data_hdd_rate"),

    DATA_DEVICE_SSD_USAGE_CHANGE_RATE("/device/total_usage_data_ssd_rate"),

    METADATA_DEVICE_CAPACITY("/device/total_capacity_metadata"),

    METADATA_DEVICE_USAGE("/device/total_usage_metadata"),

    METADATA_DEVICE_USAGE_CHANGE_RATE("/device/total_usage_metadata_rate"),

    BUSY_TIME("/timeseries/aggregated/osd/storage/busy_time"),

    DB_LOOKUPS("/timeseries/aggregated/db/lookups_from_memory"),

    DB_TRANSACTION_COMMIT("/timeseries/aggregated/db/transaction_commit"),

    DB_TRANSACTION_RETRIES(
        "/timeseries/aggregated/metadata/transaction_collisions"),

    CHECKPOINT_THROUGHPUT(
        "/timeseries/aggregated/db/storage/checkpoint_bytes_written"), CHECKPOINT_FETCHING_THROUGHPUT(
        "/timeseries/aggregated/db/storage/fetched_checkpoint_written"), LOG_FETCHING_THROUGHPUT(
        "/timeseries/aggregated/db/replication/state_fetcher_entries_processed"), TOTAL_LATEST_CHECKPOINT_SIZE(
        "/timeseries/aggregated/db/checkpoint/current_checkpoint_size"), PAGE_FAULT_THROUGHPUT(
        "/timeseries/aggregated/service/major_page_fault_count"), METADATA_OPERATIONS(
        "/timeseries/aggregated/ops/metadata/operations_total"), TOP_IOPS(
        "/global/client/top_iops"), TOP_THROUGHPUTS(
        "/global/client/top_throughput"), TOP_CREATES(
        "/global/client/top_creates"), TOP_OPENS("/global/client/top_opens"), TOP_DELETES(
        "/global/client/top_deletes"), TOP_STATS("/global/client/top_stats"), TOP_READDIRS(
        "/global/client/top_readdir"),

    SYSTEM_THROUGHPUT("/timeseries/aggregated/osd/storage/system_throughput");

    public static final Map<String, DashboardMetric> METRICS_MAP = new HashMap<String, DashboardMetric>();
    static {
      for (DashboardMetric s : DashboardMetric.values()) {
        METRICS_MAP.put(s.getValue(), s);
      }
    }

    private final String name;

    private DashboardMetric(String s) {
      name = s;
    }

    public String getValue() {
      return name;
    }

    public static DashboardMetric fromString(@Nullable String value) {
      return value == null ? null : METRICS_MAP.get(value);
    }
  }

  /**
   * A null or empty name gives false before any startsWith call, so no NullPointerException is
   * thrown. Matching is by prefix and case-sensitive: "registry-db-2" and "dirdb" give true,
   * "my-dirdb" and "DIRDB" give false.
   */
  public static boolean isRegistryDatabase(String db) {
    return !Strings.isNullOrEmpty(db)
        && (db.startsWith(MetricContants.DIRDB_IDENTIFIER_OLD) || db
            .startsWith(MetricContants.DIRDB_IDENTIFIER_NEW));
  }
}
