package com.peldavik.ui.webconsole.shared;

/**
 * Thrown when the cluster could not be reached or did not answer.
 */
public class CommunicationErrorException extends RemoteException {

    private static final long serialVersionUID = 1L;

    public CommunicationErrorException() {
    }

    public CommunicationErrorException(String message) {
        super(message);
    }
}
