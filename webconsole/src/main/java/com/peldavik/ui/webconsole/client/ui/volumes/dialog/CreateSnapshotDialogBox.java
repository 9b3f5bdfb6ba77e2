/*
 * Shows name, comment and pinned fields for one volume and, on confirm, sends a single
 * CreateSnapshotRequest to the observers registered through addCreateSnapshotObserver. The volume
 * name in the title is looked up once through the VolumeResolver, while the request carries only
 * the uuid. Confirming performs no validation, so empty fields are passed on as empty strings.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.shared.volumes.CreateSnapshotRequest;

/**
 * Creates a snapshot of a volume: an optional name (the cluster names it otherwise), a comment and
 * whether it is pinned. Shows itself.
 */
public class CreateSnapshotDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final int LABEL_WIDTH_PX = 120;

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Create Snapshot of Volume \"{0}\"")
        String title(String volumeName);

        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Comment")
        String comment();

        @DefaultMessage("Pinned")
        String pinned();

        @DefaultMessage("Without a name the snapshot is named by the cluster. Pinned snapshots are not removed by retention policies.")
        String help();
    }

    private final Observable<CreateSnapshotRequest> createSnapshotObservable = Observable.createObservable();
    /**
     * Kept for the request; the resolver is used once, for the title.
     */
    private final String volumeUuid;
    private final TextBox nameField = new TextBox();
    private final TextBox commentField = new TextBox();
    private final CheckBox pinnedBox = new CheckBox();

    public CreateSnapshotDialogBox(String volumeUuid, VolumeResolver volumeResolver) {
        this.volumeUuid = volumeUuid;
        setText(MESSAGES.title(volumeResolver.getVolumeName(volumeUuid)));
        setDialogMessage(MESSAGES.help());
        nameField.addStyleName(APPStyle.getCss().inputField());
        commentField.addStyleName(APPStyle.getCss().inputField());
        addDialogEntry(MESSAGES.name(), nameField, LABEL_WIDTH_PX);
        addDialogEntry(MESSAGES.comment(), commentField, LABEL_WIDTH_PX);
        addDialogEntry(MESSAGES.pinned(), pinnedBox, LABEL_WIDTH_PX);
        getConfirmButton().setText(SharedMessages.MESSAGES.create());
        // Shown before focusing, because a browser gives focus only to an element that is attached
        // and visible.
        showCentered();
        nameField.setFocus(true);
    }

    public HandlerRegistration addCreateSnapshotObserver(Observer<CreateSnapshotRequest> observer) {
        return createSnapshotObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        // Both texts are trimmed, so a name of only spaces arrives as an empty string, which the
        // help text shown to the user says leaves naming to the cluster.
        createSnapshotObservable.notifyObservers(new CreateSnapshotRequest.Builder().volumeUuid(volumeUuid)
                .name(nameField.getText().trim()).comment(commentField.getText().trim())
                .pinned(pinnedBox.getValue()).build());
        // Hides the dialog straight after notifying; whatever the request leads to is left to the
        // observers.
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    /**
     * No field here claims any key code.
     */
    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        return false;
    }
}
