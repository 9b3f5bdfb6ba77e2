/*
 * Lays out one list entry: a table row with the options box in cell 0 and a clickable entry row in
 * cell 1, followed by an optional details widget that stays hidden until setExpanded(true). The
 * constructor calls the three abstract create methods, so in a subclass they run before that
 * subclass's own constructor body and field initialisers. Clicks on the entry row go to the
 * panel-clicked observers without any payload. Expansion and selection are set from outside.
 */
package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

/**
 * An entry of a list page: its options box and row side by side, and below them the details,
 * shown while the entry is expanded. The constructor builds the parts through the create hooks
 * (the details widget may be null). A click on the row goes to the panel-clicked observers.
 */
public abstract class ListEntryContainer extends Composite {

    protected final UserPrivileges userPrivileges;
    /**
     * Both flags only mirror the last setExpanded and setSelected calls. This class writes them
     * but does not read them; subclasses can read them.
     */
    protected boolean isExpanded;
    protected boolean isSelected;

    private final Observable<Void> panelClickedObservable = Observable.createObservable();
    /**
     * Kept as a field so that setSelected colours only this row and not the details below it.
     */
    private final FlexTableExtended row = new FlexTableExtended(0);
    private final Widget details;

    public ListEntryContainer(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        FlowPanel container = new FlowPanel();
        row.setWidget(0, 0, createOptionsBox());
        // Only the entry row is wrapped in the FocusPanel, so clicks on the options box in cell 0
        // do not reach panelClickedObservable.
        FocusPanel entryRow = new FocusPanel(createEntryRow());
        entryRow.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Passes null because the observable carries Void, so listeners learn only that a
                // click happened.
                panelClickedObservable.notifyObservers(null);
            }
        });
        row.setWidget(0, 1, entryRow);
        row.getCellFormatter().setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
        row.setWidth("100%");
        container.add(row);
        details = createDetailsWidget();
        if (details != null) {
            // Hidden at the start, which matches the initial false of isExpanded, so a new entry
            // appears collapsed.
            details.setVisible(false);
            container.add(details);
        }
        // This bottom border is the only line that separates one entry from the next.
        container.getElement().getStyle().setProperty("borderBottom", "1px solid " + APPStyle.getCss().gray2());
        initWidget(container);
    }

    protected abstract Widget createOptionsBox();

    protected abstract Widget createEntryRow();

    protected abstract Widget createDetailsWidget();

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
        // When the subclass gives no details, only the flag changes.
        if (details != null) {
            details.setVisible(expanded);
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
        // An empty string removes the inline colour, so the row falls back to whatever background
        // its stylesheet gives.
        row.getElement().getStyle().setBackgroundColor(selected ? APPStyle.getCss().selectedRowColor() : "");
    }

    public HandlerRegistration addPanelClickedObserver(Observer<Void> observer) {
        return panelClickedObservable.registerObserver(observer);
    }
}
