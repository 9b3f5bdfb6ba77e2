package com.peldavik.ui.webconsole.shared;

/**
 * Thrown when the cluster rejects a configuration or a test of it.
 */
public class ConfigurationErrorException extends RemoteException {

    private static final long serialVersionUID = 1L;

    public ConfigurationErrorException() {
    }

    public ConfigurationErrorException(String message) {
        super(message);
    }
}
