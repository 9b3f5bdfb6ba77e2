/*
 * Menu keys for the key store actions. Each key string is the constant's own name, so renaming a
 * constant changes its key.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.menu;

import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;

/**
 * Keys of the key store actions.
 */
public class EncryptionActionKeys {

    public enum OperationKeyStore implements MenuKey {
        INIT_AND_UNLOCK,
        UNLOCK;

        @Override
        public String getKey() {
            return name();
        }
    }
}
