/*
 * Asks for confirmation over a set of volumes and, on confirm, hands the observers registered
 * through addCancelErasureObserver a list of strings; listing and button handling come from
 * OperationOnListDialogBox.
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
 * Asks to cancel the scheduled erasure of the listed volumes.
 */
public class CancelEraseDialogBox extends OperationOnListDialogBox {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Cancel Volume Erasure")
        String title();

        @DefaultMessage("The volumes are no longer deleted and keep their data.")
        String help();

        @DefaultMessage("Cancel erasure")
        String confirm();

        @DefaultMessage("Volume")
        String volume();
    }

    public CancelEraseDialogBox(Set<IdNamePair> volumes) {
        // The last argument sits in the position where EraseVolumeDialogBox passes its showIds
        // flag, which adds each volume's uuid to the list; here it is fixed to true.
        super(volumes, MESSAGES.title(), MESSAGES.help(), MESSAGES.confirm(),
                SharedMessages.MESSAGES.close(), MESSAGES.volume(), true);
    }

    /**
     * Only renames addConfirmObserver; calling removeHandler on the returned registration detaches
     * the observer again.
     */
    public HandlerRegistration addCancelErasureObserver(Observer<List<String>> observer) {
        return addConfirmObserver(observer);
    }
}
