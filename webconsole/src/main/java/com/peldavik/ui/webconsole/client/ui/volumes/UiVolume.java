package com.peldavik.ui.webconsole.client.ui.volumes;

import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import javax.annotation.Nullable;

/**
 * A row of the volume list: a volume of a tenant, or a placeholder that stands for a tenant
 * without volumes (no volume descriptor).
 */
public class UiVolume {

    private final boolean placeholder;
    private final String tenantId;
    private final VolumeDescriptor volume;

    public UiVolume(boolean placeholder, String tenantId, @Nullable VolumeDescriptor volume) {
        this.placeholder = placeholder;
        this.tenantId = tenantId;
        this.volume = volume;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * @return null for a placeholder
     */
    @Nullable
    public VolumeDescriptor getVolume() {
        return volume;
    }
}
