package com.peldavik.ui.webconsole.shared;

/**
 * Checked base of the exceptions the service sends to the client. It carries only its message.
 */
public class RemoteException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * GWT requires empty constructor.
     */
    public RemoteException() {
    }

    public RemoteException(String message) {
        super(message);
    }
}
