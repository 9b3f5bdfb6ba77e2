/*
 * Menu keys grouped by what they act on: volumes, buckets, snapshots and copy jobs. Every enum
 * returns its constant's name as the key. The key strings therefore carry no prefix naming their
 * enum, and renaming a constant changes the key it sends.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.menu;

import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;

/**
 * Keys of the volume menu entries; VolumeActionProcessor looks each key up by its name.
 */
public class VolumeActionKeys {

    public enum OperationTypeVolume implements MenuKey {
        CREATE_VOLUME,
        CREATE_VOLUME_FOR_TENANT,
        CREATE_MIRRORED_VOLUME,
        RENAME_VOLUME,
        SELECT_VOLUME_CONFIG,
        DELETE_VOLUME,
        CANCEL_VOLUME_ERASURE,
        DISCONNECT_MIRRORED_VOLUME,
        EDIT_LABEL,
        EDIT_QUOTA,
        SET_VOLUME_ACCESS;

        @Override
        public String getKey() {
            // The key equals the constant name, for example "DELETE_VOLUME". A lookup by that
            // string depends on the constant keeping its name.
            return name();
        }
    }

    public enum OperationTypeBucket implements MenuKey {
        PUBLISH,
        UNPUBLISH;

        @Override
        public String getKey() {
            return name();
        }
    }

    public enum OperationTypeSnapshot implements MenuKey {
        CREATE_SNAPSHOT,
        DELETE_SNAPSHOT;

        @Override
        public String getKey() {
            return name();
        }
    }

    public enum OperationTypeCopyJob implements MenuKey {
        COPY,
        MOVE,
        RECODE;

        @Override
        public String getKey() {
            return name();
        }
    }
}
