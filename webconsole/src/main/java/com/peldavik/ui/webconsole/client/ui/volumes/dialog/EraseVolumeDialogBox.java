/*
 * Asks for confirmation over a set of volumes and turns the inherited confirm list of volume uuids
 * into separate EraseVolumeRequests. The constructor registers its own confirm observer. That
 * observer fans the list out to the observers added through addEraseObserver.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OperationOnListDialogBox;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.shared.volumes.EraseVolumeRequest;

import java.util.List;
import java.util.Set;

/**
 * Asks to delete the listed volumes and erase their data; confirming sends one erase request per
 * volume.
 */
public class EraseVolumeDialogBox extends OperationOnListDialogBox {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Delete Volume and Erase Data")
        String title();

        @DefaultMessage("The volumes are scheduled for deletion and their data is erased. Until the erasure starts, it can be cancelled.")
        String help();

        @DefaultMessage("Volume")
        String volume();
    }

    /**
     * Its observers get one notification per volume, never the whole list.
     */
    private final Observable<EraseVolumeRequest> eraseObservable = Observable.createObservable();

    /**
     * @param showIds adds the uuid of each volume to the list
     */
    public EraseVolumeDialogBox(Set<IdNamePair> volumes, boolean showIds) {
        super(volumes, MESSAGES.title(), createWarningMessage(null, MESSAGES.help(), null),
                SharedMessages.MESSAGES.deleteButton(), SharedMessages.MESSAGES.cancelButtonText(),
                MESSAGES.volume(), showIds);
        // Registered in the constructor, so the fan-out is in place before any caller can confirm.
        addConfirmObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> volumeUuids) {
                // Requests go out in list order. An empty list sends none, and three uuids produce
                // three separate notifications.
                for (String volumeUuid : volumeUuids) {
                    eraseObservable.notifyObservers(new EraseVolumeRequest.Builder().volumeUuid(volumeUuid).build());
                }
            }
        });
    }

    public HandlerRegistration addEraseObserver(Observer<EraseVolumeRequest> observer) {
        return eraseObservable.registerObserver(observer);
    }
}
