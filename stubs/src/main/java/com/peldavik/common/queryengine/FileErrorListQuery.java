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

/**
 * Lists the files with errors of a volume, a tenant or a device, one CSV row per file:
 * tenant_id,volume_uuid,path,error.
 */
public class FileErrorListQuery extends CsvQuery {

    private final String volumeUuid;
    private final String tenantId;
    private final Long deviceId;

    /**
     * @param volumeUuid the volume, or null to list a tenant's files
     * @param tenantId the tenant, used when volumeUuid is null
     */
    public FileErrorListQuery(ChannelFactory channelFactory, QueryQueue queue, String volumeUuid,
            String tenantId, OutputStream out) {
        super(channelFactory, queue, out);
        this.volumeUuid = volumeUuid;
        this.tenantId = tenantId;
        this.deviceId = null;
    }

    public FileErrorListQuery(ChannelFactory channelFactory, QueryQueue queue, long deviceId,
            OutputStream out) {
        super(channelFactory, queue, out);
        this.volumeUuid = null;
        this.tenantId = null;
        this.deviceId = deviceId;
    }

    @Override
    void writeRows(ClusterState cluster, Writer writer) throws IOException {
        writeRow(writer, "tenant_id", "volume_uuid", "path", "error");
        for (SeedProto.Seed.File file : cluster.getFiles()) {
            MGMTAPI.Volume volume = cluster.getVolumes().get(file.getVolumeUuid());
            String fileTenantId = volume == null ? "" : volume.getTenantId();
            boolean selected = deviceId != null ? file.getDeviceIdList().contains(deviceId)
                    : volumeUuid != null ? volumeUuid.equals(file.getVolumeUuid())
                    : fileTenantId.equals(tenantId);
            if (selected && file.hasError()) {
                writeRow(writer, fileTenantId, file.getVolumeUuid(), file.getPath(),
                        file.getError());
            }
        }
    }
}
