/*
 * Stand-in for the cluster's query engine library, for building and running the console here.
 */
package com.peldavik.common.queryengine;

import com.peldavik.foundation.pbrpc.client.ChannelFactory;
import com.peldavik.proto.MGMTAPI;
import com.peldavik.stubs.ClusterState;
import com.peldavik.stubs.SeedProto;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Lists the files of a volume or a tenant by the failure domains their replicas lie in, one CSV
 * row per failure domain and file: failure_domain_type,failure_domain,volume_uuid,path. Rows are
 * sorted by failure domain, then volume and path. A device's failure domain of type DISK is the
 * device itself; a device whose service names no domain of the type is in the domain "none".
 */
public class FileFailureDomainListQuery extends CsvQuery {

    private static final String NO_DOMAIN_DEFINED = "none";
    private static final Comparator<SeedProto.Seed.File> BY_VOLUME_AND_PATH = Comparator
            .comparing(SeedProto.Seed.File::getVolumeUuid)
            .thenComparing(SeedProto.Seed.File::getPath);

    private final String volumeUuid;
    private final String tenantId;
    private final MGMTAPI.FailureDomainType failureDomainType;

    /**
     * @param volumeUuid the volume, or null to list a tenant's files
     * @param tenantId the tenant, used when volumeUuid is null
     * @param failureDomainType the name of a MGMTAPI.FailureDomainType; null or empty for DISK
     */
    public FileFailureDomainListQuery(ChannelFactory channelFactory, QueryQueue queue,
            String volumeUuid, String tenantId, String failureDomainType, OutputStream out) {
        super(channelFactory, queue, out);
        this.volumeUuid = volumeUuid;
        this.tenantId = tenantId;
        this.failureDomainType = failureDomainType == null || failureDomainType.isEmpty()
                ? MGMTAPI.FailureDomainType.DISK
                : MGMTAPI.FailureDomainType.valueOf(failureDomainType);
    }

    @Override
    void writeRows(ClusterState cluster, Writer writer) throws IOException {
        Map<String, Set<SeedProto.Seed.File>> filesByDomain = new TreeMap<>();
        for (SeedProto.Seed.File file : cluster.getFiles()) {
            MGMTAPI.Volume volume = cluster.getVolumes().get(file.getVolumeUuid());
            boolean selected = volumeUuid != null ? volumeUuid.equals(file.getVolumeUuid())
                    : volume != null && volume.getTenantId().equals(tenantId);
            if (!selected) {
                continue;
            }
            for (long deviceId : file.getDeviceIdList()) {
                filesByDomain.computeIfAbsent(failureDomain(cluster, deviceId),
                        domain -> new TreeSet<>(BY_VOLUME_AND_PATH)).add(file);
            }
        }
        writeRow(writer, "failure_domain_type", "failure_domain", "volume_uuid", "path");
        for (Map.Entry<String, Set<SeedProto.Seed.File>> domain : filesByDomain.entrySet()) {
            for (SeedProto.Seed.File file : domain.getValue()) {
                writeRow(writer, failureDomainType, domain.getKey(), file.getVolumeUuid(),
                        file.getPath());
            }
        }
    }

    private String failureDomain(ClusterState cluster, long deviceId) {
        if (failureDomainType == MGMTAPI.FailureDomainType.DISK) {
            return String.valueOf(deviceId);
        }
        MGMTAPI.Device device = cluster.getDevices().get(deviceId);
        MGMTAPI.ServiceDescription service =
                device == null ? null : cluster.getServices().get(device.getServiceUuid());
        if (service != null) {
            for (MGMTAPI.FailureDomainInfo info : service.getFailureDomainInfoList()) {
                if (info.getDomainType() == failureDomainType) {
                    return info.getName();
                }
            }
        }
        return NO_DOMAIN_DEFINED;
    }
}
