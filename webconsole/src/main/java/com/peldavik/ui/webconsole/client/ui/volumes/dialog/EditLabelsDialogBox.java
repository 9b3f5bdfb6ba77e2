/*
 * Wraps a LabelScopeEditPanel in a confirmation dialog for one entity. Save starts disabled, and
 * setDialogData enables it once labels arrive; a null argument keeps it disabled and shows an
 * error. setLabelsFromPolicies passes suggestion names to the panel and may come before or after
 * setDialogData. That works because the panel fills new rows from its current suggestions and
 * refreshes the existing rows. On save the rows are validated, then a SetLabelsRequest holding all
 * rows goes to the observers.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.labels.SetLabelsRequest;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Edits the labels of a volume or tenant. Shows itself; saving is possible once the current labels
 * have arrived through setDialogData.
 */
public class EditLabelsDialogBox extends ConfirmationDialogBoxGeneric {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Edit Labels")
        String title();

        @DefaultMessage("Labels could not be loaded.")
        String loadingFailed();
    }

    private final Observable<SetLabelsRequest> setLabelObservable = Observable.createObservable();
    private final Label.EntityType entityType;
    private final String entityId;
    private final LabelScopeEditPanel labelPanel;

    public EditLabelsDialogBox(Label.EntityType entityType, String entityId) {
        this.entityType = entityType;
        this.entityId = entityId;
        setText(MESSAGES.title());
        labelPanel = new LabelScopeEditPanel(entityType, entityId, 250);
        // Adding or removing a row changes the dialog's height, so it is centred again after each
        // change.
        labelPanel.addRemoveAddEntryObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                showCentered();
            }
        });
        addDialogEntry(SharedMessages.MESSAGES.labelNames(), labelPanel, 120);
        getConfirmButton().setText(SharedMessages.MESSAGES.save());
        // Disabled until setDialogData succeeds, so an empty panel cannot be saved as the entity's
        // label list before the real labels are loaded.
        getConfirmButton().setEnabled(false);
        showCentered();
    }

    public HandlerRegistration addSetLabelObserver(Observer<SetLabelsRequest> observer) {
        return setLabelObservable.registerObserver(observer);
    }

    /**
     * @param labels the entity's labels; null when they could not be loaded
     */
    public void setDialogData(@Nullable List<Label> labels) {
        if (labels == null) {
            setErrorMessage(MESSAGES.loadingFailed());
            return;
        }
        // setLabels replaces the rows, so calling it again does not duplicate labels.
        labelPanel.setLabels(labels);
        getConfirmButton().setEnabled(true);
        showCentered();
    }

    public void setLabelsFromPolicies(Set<String> labelNames) {
        labelPanel.setLabelsFromPolicies(labelNames);
    }

    @Override
    protected void processYesClick() {
        // Rejects empty or duplicate names before anything is sent; on failure the dialog stays
        // open showing the message.
        ValidationResult result = labelPanel.validateAndGetMessage();
        if (!result.isValid()) {
            setErrorMessage(result.getInvalidMessage());
            return;
        }
        setLabelObservable.notifyObservers(new SetLabelsRequest.Builder().entityType(entityType).entityId(entityId)
                .labels(labelPanel.getLabels()).build());
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Delegated so that Enter or Escape meant for an open suggestion list is reported as
        // claimed.
        return labelPanel.isKeyEventConsumer(keyCode);
    }
}
