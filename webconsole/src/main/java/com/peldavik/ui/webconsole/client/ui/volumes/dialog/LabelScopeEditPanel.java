/*
 * Keeps a list of suggest boxes in step with the panel of rows that displays them: addRow appends
 * to both, and each row's remove icon takes its box out of both. The owner loads rows with
 * setLabels and feeds suggestion names through setLabelsFromPolicies. It then checks the rows with
 * validateAndGetMessage and reads them back with getLabels. Every row added or removed notifies
 * the add/remove observers. The suggestion set is shared state that fillOracle copies into each
 * box's oracle.
 */
package com.peldavik.ui.webconsole.client.ui.volumes.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MultiWordSuggestOracle;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.label.DeleteLabel;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.ValidationResult;
import com.peldavik.ui.webconsole.client.ui.widgets.suggestbox.SuggestBoxXssuiStyle;
import com.peldavik.ui.webconsole.shared.labels.Label.EntityType;
import com.peldavik.ui.webconsole.shared.labels.Label.Namespace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Edits the label names of one entity: a row per label with a remove icon, and "Add label". The
 * label names that policy rules match on are offered as suggestions.
 */
public class LabelScopeEditPanel extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Add label")
        String addLabel();

        @DefaultMessage("Label names must not be empty.")
        String emptyLabel();

        @DefaultMessage("Label \"{0}\" is given twice.")
        String duplicateLabel(String name);
    }

    /**
     * Notified with null each time a row is added or removed; EditLabelsDialogBox centres the
     * dialog again in response.
     */
    private final Observable<Void> removeAddEntryObservable = Observable.createObservable();
    /**
     * Runs parallel to the rows panel; validation and getLabels read only this list, in row order.
     */
    private final List<SuggestBoxXssuiStyle> nameFields = new ArrayList<SuggestBoxXssuiStyle>();
    private final FlowPanel rows = new FlowPanel();
    /**
     * Kept so that rows added later get the same suggestions as the existing ones.
     */
    private final Set<String> suggestions = new HashSet<String>();
    private final EntityType entityType;
    private final String entityId;
    private final int widthPx;

    public LabelScopeEditPanel(EntityType entityType, @Nullable String entityId, int widthPx) {
        this.entityType = entityType;
        // May be null; it is copied into each label that getLabels builds.
        this.entityId = entityId;
        this.widthPx = widthPx;
        Label addLabel = new Label(MESSAGES.addLabel());
        addLabel.addStyleName(APPStyle.getCss().label14_18_R());
        addLabel.addStyleName(APPStyle.getCss().clickableLabel());
        addLabel.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The new row starts empty and takes focus; if it is saved empty,
                // validateAndGetMessage rejects it.
                addRow("").setFocus(true);
                removeAddEntryObservable.notifyObservers(null);
            }
        });
        FlowPanel panel = new FlowPanel();
        panel.add(rows);
        panel.add(addLabel);
        initWidget(panel);
    }

    public HandlerRegistration addRemoveAddEntryObserver(Observer<Void> observer) {
        return removeAddEntryObservable.registerObserver(observer);
    }

    /**
     * Replaces the rows by the names of the given labels.
     */
    public void setLabels(List<com.peldavik.ui.webconsole.shared.labels.Label> labels) {
        // Both collections are cleared together to keep them parallel; the suggestions are left
        // untouched.
        rows.clear();
        nameFields.clear();
        for (com.peldavik.ui.webconsole.shared.labels.Label label : labels) {
            addRow(label.getName());
        }
    }

    public void setLabelsFromPolicies(Set<String> labelNames) {
        // Replaces rather than merges, so names from an earlier call are dropped.
        suggestions.clear();
        suggestions.addAll(labelNames);
        // Refreshes boxes that already exist; boxes created later get the set through addRow.
        for (SuggestBoxXssuiStyle field : nameFields) {
            fillOracle(field);
        }
    }

    public boolean isKeyEventConsumer(int keyCode) {
        for (SuggestBoxXssuiStyle field : nameFields) {
            // Only Enter and Escape count, and only while some box is showing its list, so in that
            // state these keys act on the suggestions.
            if (field.isSuggestionListShowing() && (keyCode == KeyCodes.KEY_ENTER || keyCode == KeyCodes.KEY_ESCAPE)) {
                return true;
            }
        }
        return false;
    }

    public ValidationResult validateAndGetMessage() {
        // Names are compared after trimming and case-sensitively: " disk" and "disk" clash, but
        // "Disk" and "disk" do not. The first problem in row order is the one reported.
        Set<String> names = new HashSet<String>();
        for (SuggestBoxXssuiStyle field : nameFields) {
            String name = field.getText().trim();
            if (name.isEmpty()) {
                return ValidationResult.createInvalid(MESSAGES.emptyLabel());
            }
            if (!names.add(name)) {
                return ValidationResult.createInvalid(MESSAGES.duplicateLabel(name));
            }
        }
        return ValidationResult.createValid();
    }

    /**
     * @return the labels of the rows, in the system namespace; never null
     */
    public List<com.peldavik.ui.webconsole.shared.labels.Label> getLabels() {
        // Does not check the names itself; EditLabelsDialogBox calls validateAndGetMessage before
        // reading them.
        List<com.peldavik.ui.webconsole.shared.labels.Label> labels =
                new ArrayList<com.peldavik.ui.webconsole.shared.labels.Label>();
        for (SuggestBoxXssuiStyle field : nameFields) {
            // Each row becomes a label in the SYSTEM namespace for this panel's entity type and
            // id, using the trimmed text.
            labels.add(new com.peldavik.ui.webconsole.shared.labels.Label.Builder().namespace(Namespace.SYSTEM)
                    .name(field.getText().trim()).value("").entityType(entityType).entityId(entityId).build());
        }
        return labels;
    }

    private SuggestBoxXssuiStyle addRow(String name) {
        final SuggestBoxXssuiStyle field = new SuggestBoxXssuiStyle();
        field.addStyleName(APPStyle.getCss().inputField());
        // The text area gets widthPx, for example 250 px from EditLabelsDialogBox, and its slot in
        // the row is 12 px wider, giving 262.
        field.getValueBox().getElement().getStyle().setWidth(widthPx, Style.Unit.PX);
        field.setText(name);
        fillOracle(field);
        DeleteLabel remove = new DeleteLabel();
        final EntryRow row = new EntryRow.Builder().addWidget(field, widthPx + 12, 8, 0)
                .addWidget(remove, 16, 0, 0).build();
        // field and row are captured so a click removes exactly this row from both collections
        // before notifying the observers.
        remove.registerObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                nameFields.remove(field);
                rows.remove(row);
                removeAddEntryObservable.notifyObservers(null);
            }
        });
        nameFields.add(field);
        rows.add(row);
        return field;
    }

    /**
     * Copies the shared suggestions into this box's oracle, clearing it first so that names no
     * longer in the set disappear.
     */
    private void fillOracle(SuggestBoxXssuiStyle field) {
        MultiWordSuggestOracle oracle = (MultiWordSuggestOracle) field.getSuggestOracle();
        oracle.clear();
        oracle.addAll(suggestions);
        // Also makes the whole set the default suggestions that GWT shows when the box is empty.
        oracle.setDefaultSuggestionsFromText(suggestions);
    }
}
