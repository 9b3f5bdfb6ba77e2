/*
 * Builds one of two forms, chosen by the operation passed in, and shows itself centred once it is
 * constructed. For PUBLISH it shows a text box preset to the volume name. On confirm it sends an
 * UpdateVolumeRequest with the trimmed bucket name to the update-volume observers. For any other
 * operation it lists the volume's bucket names and, on confirm, sends a BucketRequest to the
 * unpublish observers. Requests go out only at confirm time, so observers registered right after
 * construction receive them.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.volumes.menu.VolumeActionKeys.OperationTypeBucket;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.shared.volumes.BucketRequest;
import com.peldavik.ui.webconsole.shared.volumes.UpdateVolumeRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

/**
 * Publishes a volume as an S3 bucket (bucket name, the volume's name by default) or unpublishes
 * its buckets. Shows itself.
 */
public class BucketManagementDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final int LABEL_WIDTH_PX = 120;

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Publish Volume \"{0}\" as S3 Bucket")
        String publishTitle(String volumeName);

        @DefaultMessage("Unpublish S3 Bucket of Volume \"{0}\"")
        String unpublishTitle(String volumeName);

        @DefaultMessage("Bucket name")
        String bucketName();

        @DefaultMessage("The volume is no longer accessible as S3 bucket \"{0}\".")
        String unpublishHelp(String bucketNames);

        @DefaultMessage("Enter a bucket name.")
        String missingBucketName();

        @DefaultMessage("Publish")
        String publish();

        @DefaultMessage("Unpublish")
        String unpublish();
    }

    private final Observable<UpdateVolumeRequest> updateVolumeRequestObservable = Observable.createObservable();
    private final Observable<BucketRequest> unpublishVolumeObservable = Observable.createObservable();
    private final OperationTypeBucket operation;
    private final VolumeDescriptor volume;
    /**
     * Created only in the PUBLISH branch, so it stays null when unpublishing; processYesClick
     * reads it only under the same operation test.
     */
    private TextBox bucketNameField;

    public BucketManagementDialogBox(UserPrivileges userPrivileges, OperationTypeBucket operation,
            VolumeDescriptor volume) {
        this.operation = operation;
        this.volume = volume;
        // The same operation test picks the branch in processYesClick, so the two checks must stay
        // in step or the unpublish path would read the null text box.
        if (operation == OperationTypeBucket.PUBLISH) {
            setText(MESSAGES.publishTitle(volume.getVolumeName()));
            bucketNameField = new TextBox();
            bucketNameField.addStyleName(APPStyle.getCss().inputField());
            bucketNameField.setText(volume.getVolumeName());
            addDialogEntry(MESSAGES.bucketName(), bucketNameField, LABEL_WIDTH_PX);
            getConfirmButton().setText(MESSAGES.publish());
        } else {
            setText(MESSAGES.unpublishTitle(volume.getVolumeName()));
            // The names are joined with a comma and a space, so buckets "a" and "b" appear as "a,
            // b" inside the quotes of the help text.
            setDialogMessage(MESSAGES.unpublishHelp(Joiner.on(", ").join(volume.getBucketNames())));
            getConfirmButton().setText(MESSAGES.unpublish());
        }
        showCentered();
    }

    public HandlerRegistration addUpdateVolumeRequestObserver(Observer<UpdateVolumeRequest> observer) {
        return updateVolumeRequestObservable.registerObserver(observer);
    }

    public HandlerRegistration addUnpublishVolumeObserver(Observer<BucketRequest> observer) {
        return unpublishVolumeObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        if (operation == OperationTypeBucket.PUBLISH) {
            // Trimmed before the empty check, so a field holding only spaces counts as missing and
            // the dialog stays open showing the error.
            String bucketName = bucketNameField.getText().trim();
            if (bucketName.isEmpty()) {
                setErrorMessage(MESSAGES.missingBucketName());
                return;
            }
            updateVolumeRequestObservable.notifyObservers(new UpdateVolumeRequest.Builder()
                    .volumeUuid(volume.getUuid()).bucketName(bucketName).build());
        } else {
            // The request carries the volume uuid and the first entry of getBucketNames().
            unpublishVolumeObservable.notifyObservers(new BucketRequest.Builder().volumeUuid(volume.getUuid())
                    .bucketName(volume.getBucketNames().get(0)).build());
        }
        // Reached only after a request was sent; the early return for an empty name skips it so
        // the user can correct the input.
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    /**
     * No field here claims any key. EditLabelsDialogBox differs: it claims Enter and Escape while
     * a suggestion list is open.
     */
    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        return false;
    }
}
