/*
 * Fills a confirmation dialog with its caption, help text, button texts and a header row, then
 * adds one list row per selected item: its name and, when asked, its id in grey. The ids are
 * gathered in the same pass, so their order matches the rows. Confirming hands a copy of the ids
 * to the confirm observers and hides the dialog; denying only hides it.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.dialogbox;

import com.google.gwt.event.shared.HandlerRegistration;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Asks to confirm an operation on the listed items and shows itself. Confirming sends the ids of
 * all listed items to the confirm observers.
 */
public class OperationOnListDialogBox extends ConfirmationDialogBoxGeneric {

    private static final int NAME_COLUMN_WIDTH_PX = 200;
    private static final int ID_COLUMN_WIDTH_PX = 300;

    private final Observable<List<String>> confirmObservable = Observable.createObservable();
    private final List<String> ids = new ArrayList<String>();

    /**
     * @param showIds adds a grey column with the id of each item
     */
    public OperationOnListDialogBox(Set<IdNamePair> selection, String title, String helpText, String confirmText,
            String cancelText, String targetColumnTitle, boolean showIds) {
        setText(title);
        setDialogMessage(helpText);
        getConfirmButton().setText(confirmText);
        getDenyButton().setText(cancelText);
        addDialogHeader(targetColumnTitle, true);
        // Rows and ids follow the set's iteration order. An empty selection gives no rows, and
        // confirming then sends an empty list.
        for (IdNamePair item : selection) {
            ids.add(item.getId());
            List<DialogBoxListWidget.RowEntryData> row = new ArrayList<DialogBoxListWidget.RowEntryData>();
            row.add(new DialogBoxListWidget.RowEntryData(item.getName(), NAME_COLUMN_WIDTH_PX, 8, 0, false));
            if (showIds) {
                row.add(new DialogBoxListWidget.RowEntryData(item.getId(), ID_COLUMN_WIDTH_PX, 0, 8, true));
            }
            addDialogListEntry(row, true);
        }
        showCentered();
    }

    public HandlerRegistration addConfirmObserver(Observer<List<String>> observer) {
        return confirmObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        // The list is a copy, so an observer that changes its list leaves ids untouched.
        confirmObservable.notifyObservers(new ArrayList<String>(ids));
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // No field in this dialog claims Enter or Escape.
        return false;
    }
}
