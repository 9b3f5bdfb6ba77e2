package com.peldavik.ui.webconsole.client.utils;

import com.google.common.base.Strings;
import com.google.gwt.http.client.URL;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.volumes.MaxQuotaUsage;
import com.peldavik.ui.webconsole.shared.DownloadURL;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

import javax.annotation.Nullable;

/**
 * Names, quota usage and download links of volumes and tenants.
 */
public final class VolumeUtils {

    private static final String NAME_SEPARATOR = "/";

    private VolumeUtils() {
    }

    /**
     * The tenant's name, or its id when the name is unknown.
     */
    public static String determineTenantNameOrReturnId(String tenantId, TenantResolver tenantResolver) {
        String tenantName = tenantResolver.getTenantName(tenantId);
        return Strings.isNullOrEmpty(tenantName) ? tenantId : tenantName;
    }

    /**
     * "tenant/volume" with the tenant's name (or id); only the volume name when the tenant is
     * unknown, and empty text when the volume is unknown.
     */
    public static String getFullyQualifiedVolumeName(String volumeUuid, TenantResolver tenantResolver,
            VolumeResolver volumeResolver) {
        String volumeName = volumeResolver.getVolumeName(volumeUuid);
        if (Strings.isNullOrEmpty(volumeName)) {
            return "";
        }
        String tenantId = volumeResolver.getTenantIdByVolumeUuid(volumeUuid);
        if (Strings.isNullOrEmpty(tenantId)) {
            return volumeName;
        }
        return determineTenantNameOrReturnId(tenantId, tenantResolver) + NAME_SEPARATOR + volumeName;
    }

    /**
     * The limit of the quota that is used most, as the ratio usage / limit; null without a quota
     * or without a positive limit.
     */
    @Nullable
    public static MaxQuotaUsage getMaxQuotaUsage(@Nullable Quota quota) {
        if (quota == null || quota.getLimits() == null) {
            return null;
        }
        MaxQuotaUsage maxUsage = null;
        for (QuotaResource limit : quota.getLimits()) {
            if (limit.getValue() <= 0) {
                continue;
            }
            double usage = (double) quota.getCurrentUsageValue(limit.getType()) / limit.getValue();
            if (maxUsage == null || usage > maxUsage.getMaxQuotaUsage()) {
                maxUsage = new MaxQuotaUsage(limit.getType(), usage);
            }
        }
        return maxUsage;
    }

    public static String generateVolumeFilesErrorListDownloadUrl(String volumeUuid) {
        return new DownloadURL.Builder()
                .addRequestQuery(DownloadURL.RequestType.DOWNLOAD_FILE_ERROR_LIST_FOR_VOLUME.name())
                .addUuidQuery(volumeUuid).build().getURL();
    }

    public static String generateTenantFilesErrorListDownloadUrl(String tenantId) {
        return new DownloadURL.Builder()
                .addRequestQuery(DownloadURL.RequestType.DOWNLOAD_FILE_ERROR_LIST_FOR_TENANT.name())
                .addUuidQuery(tenantId).build().getURL();
    }

    /**
     * Link to the report of an analyze task, shown as a page (for a new browser tab).
     */
    public static String generateVolumeReportLink(String volumeUuid, String taskId,
            DownloadURL.AnalyzeVolumeFormat format) {
        return new DownloadURL.Builder()
                .addRequestQuery(DownloadURL.RequestType.ANALYZE_VOLUME_REPORT.name())
                .addUuidQuery(volumeUuid).addTargetQuery(URL.encodeQueryString(taskId))
                .addFormatQuery(format.name())
                .addOutputQuery(DownloadURL.OutputType.PAGE.name()).build().getURL();
    }
}
