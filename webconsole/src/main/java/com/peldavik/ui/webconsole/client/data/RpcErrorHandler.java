/*
 * Turns the throwable from a failed RPC into a reaction the user sees: a reload, a
 * confirm-then-reload prompt, or a FAILURE message on the injected NotificationBar. The presenters
 * pass their onFailure throwables to handleRpcError. Because the class is a singleton, its callers
 * share one handler and one bar.
 */
package com.peldavik.ui.webconsole.client.data;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.StatusCodeException;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.AuthorizationException;
import com.peldavik.ui.webconsole.shared.CommunicationErrorException;
import com.peldavik.ui.webconsole.shared.RemoteException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RpcErrorHandler {
    private final NotificationBar errorMessagePanel;

    @Inject
    public RpcErrorHandler(NotificationBar errorMessagePanel) {
        this.errorMessagePanel = errorMessagePanel;
    }

    /**
     * The branches are tested in order and the first instanceof match wins. A throwable that
     * matches several types is handled by the earlier branch. Anything unmatched falls to the
     * final else, which shows its toString().
     */
    public void handleRpcError(Throwable e) {
        if (e instanceof IncompatibleRemoteServiceException) {
            // Window.confirm blocks on a browser dialog and returns true only when the user
            // accepts. Declining leaves the page as it is and shows no message.
            if (Window.confirm(Tools.confirmReloadMessage())) {
                Tools.reload(true);
            }
        } else if (e instanceof AuthorizationException) {
            // An authorization failure reloads without asking, unlike the incompatible-service
            // case above.
            Tools.reload(true);
        } else if (e instanceof CommunicationErrorException) {
            errorMessagePanel.showMessage("Communication error: " + e.getMessage(), NotificationBar.MessageType.FAILURE);
        } else if (e instanceof RemoteException) {
            errorMessagePanel.showMessage("RPC failed: " + e.getMessage(), NotificationBar.MessageType.FAILURE);
        } else if (e instanceof StatusCodeException) {
            StatusCodeException sce = (StatusCodeException) e;
            // Status 0 is reported as no response, and 404 and 500 get fixed texts. Every other
            // code, such as a 403, reaches default and shows the exception's toString().
            switch (sce.getStatusCode()) {
                case 0:
                    errorMessagePanel.showMessage(
                            "No response from the webconsole server. Please check the network and webconsole service.",
                            NotificationBar.MessageType.FAILURE);
                    break;
                case 404:
                    errorMessagePanel.showMessage(
                            "RPC failed with 404 Not Found: Please make sure the Peldavik® webconsole is properly installed.",
                            NotificationBar.MessageType.FAILURE);
                    break;
                case 500:
                    errorMessagePanel.showMessage(
                            "RPC failed on the server (500 Internal Server Error). Please check the Peldavik® webconsole logs.",
                            NotificationBar.MessageType.FAILURE);
                    break;
                default:
                    errorMessagePanel.showMessage("RPC failed with HTTP error: " + sce.toString(),
                            NotificationBar.MessageType.FAILURE);
            }
        } else {
            errorMessagePanel.showMessage("RPC failed for unknown reason: " + e.toString(),
                    NotificationBar.MessageType.FAILURE);
        }
    }
}
