/*
 * Shows a confirmation dialog that lists the target volumes and offers a comment field. On confirm
 * it builds a CreateTaskRequest from the operation's task type, the volume ids, the optional
 * device ids and the trimmed comment, hands it to every registered observer and closes. Observers
 * must be registered through addCreateTaskRequestObserver before the user confirms. Cancel only
 * hides the dialog and sends nothing.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys.OperationTypeTask;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.DialogBoxListWidget;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.tasks.CreateTaskRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Asks to confirm a new task on the given volumes or devices, with an optional comment. Shown by
 * the caller through showCentered().
 */
public class CreateTaskDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Start task: {0}")
        String title(String taskName);

        @DefaultMessage("Volume")
        String volume();

        @DefaultMessage("Comment")
        String comment();
    }

    /**
     * Notified at most once per confirm, from processYesClick; a denied dialog sends nothing
     * through it.
     */
    private final Observable<CreateTaskRequest> createTaskRequestObservable = Observable.createObservable();
    private final OperationTypeTask operation;
    private final Set<String> volumeIds;
    /**
     * Null means the request gets no device restriction at all, which differs from passing an
     * empty set.
     */
    @Nullable
    private final Set<Long> deviceIds;
    private final TextBox commentBox = new TextBox();

    public CreateTaskDialogBox(OperationTypeTask operation, Set<String> volumeIds,
            @Nullable Set<Long> deviceIds, Map<String, VolumeDescriptor> volumeMap) {
        this.operation = operation;
        this.volumeIds = volumeIds;
        this.deviceIds = deviceIds;
        String taskName = Tools.convertTaskTypeToName(operation.getTaskType());
        setText(MESSAGES.title(taskName));
        getConfirmButton().setText(SharedMessages.MESSAGES.startTask());
        getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());
        // With no volume ids, both the header and the list are left out, and the dialog shows only
        // the comment row.
        if (!volumeIds.isEmpty()) {
            addDialogHeader(MESSAGES.volume(), true);
            for (String id : volumeIds) {
                // A null map, or an id that is missing from it, falls back to the raw id; for
                // example, id "v-7" with no entry is listed as "v-7".
                VolumeDescriptor volume = volumeMap == null ? null : volumeMap.get(id);
                List<DialogBoxListWidget.RowEntryData> row = new ArrayList<>();
                row.add(new DialogBoxListWidget.RowEntryData(
                        volume == null ? id : volume.getVolumeName(), 300, 8, 0, false));
                addDialogListEntry(row, true);
            }
        }
        commentBox.addStyleName(APPStyle.getCss().inputField());
        addDialogEntry(MESSAGES.comment(), commentBox, 120);
    }

    public HandlerRegistration addCreateTaskRequestObserver(Observer<CreateTaskRequest> observer) {
        return createTaskRequestObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        // Lists.newArrayList copies the sets, so later changes to the caller's sets do not reach
        // the request. The comment is trimmed, so a comment of only spaces is sent as "".
        CreateTaskRequest.Builder request = new CreateTaskRequest.Builder()
                .taskType(operation.getTaskType())
                .restrictToVolumes(Lists.newArrayList(volumeIds))
                .comment(commentBox.getValue().trim());
        // The device restriction is set only when it was given, so a null set leaves that field of
        // the builder untouched.
        if (deviceIds != null) {
            request.restrictToDevices(Lists.newArrayList(deviceIds));
        }
        createTaskRequestObservable.notifyObservers(request.build());
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Returns false for every key code, so the dialog claims no key events itself.
        return false;
    }
}
