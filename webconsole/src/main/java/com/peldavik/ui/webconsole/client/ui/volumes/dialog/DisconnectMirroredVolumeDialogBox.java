/*
 * Asks for confirmation over a set of mirrored volumes and, on confirm, hands the list of their
 * uuids to the observers; listing and button handling come from OperationOnListDialogBox. The help
 * text goes through the inherited createWarningMessage, and the dismiss button uses the shared
 * cancel text.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OperationOnListDialogBox;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;

import java.util.List;
import java.util.Set;

/**
 * Asks to disconnect the listed mirrored volumes from their remote source; they become ordinary
 * volumes.
 */
public class DisconnectMirroredVolumeDialogBox extends OperationOnListDialogBox {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Disconnect Mirrored Volume")
        String title();

        @DefaultMessage("The volumes stop mirroring their remote volume and become writable volumes of this cluster. This cannot be undone.")
        String help();

        @DefaultMessage("Disconnect")
        String confirm();

        @DefaultMessage("Volume")
        String volume();
    }

    public DisconnectMirroredVolumeDialogBox(Set<IdNamePair> volumes) {
        // The trailing true sits in the position of EraseVolumeDialogBox's showIds flag, so each
        // volume's uuid is listed next to its name.
        super(volumes, MESSAGES.title(), createWarningMessage(null, MESSAGES.help(), null), MESSAGES.confirm(),
                SharedMessages.MESSAGES.cancelButtonText(), MESSAGES.volume(), true);
    }

    /**
     * The observers get a new, modifiable list of the volume uuids.
     */
    public HandlerRegistration addDisconnectMirroredVolumeObserver(Observer<List<String>> observer) {
        // Only renames addConfirmObserver; calling removeHandler on the returned registration
        // detaches the observer.
        return addConfirmObserver(observer);
    }
}
