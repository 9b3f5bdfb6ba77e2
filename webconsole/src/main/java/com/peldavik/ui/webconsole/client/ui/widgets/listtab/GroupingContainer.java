package com.peldavik.ui.webconsole.client.ui.widgets.listtab;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;

import java.util.List;

/**
 * A group of a list page: a header row (options box and group row) and below it a number of the
 * group's entries. The constructor builds the parts through the create hooks (the details widget
 * may be null). A click on the group row goes to the group-panel-clicked observers.
 *
 * @param <T> type of the group's entries
 */
public abstract class GroupingContainer<T> extends Composite {

    protected final UserPrivileges userPrivileges;
    /**
     * The subclass tells its observers here how many entries are to be shown (0 = collapsed).
     */
    protected final Observable<Integer> expandGroupPanelObservable = Observable.createObservable();

    private final Observable<Void> groupPanelClickedObservable = Observable.createObservable();
    private final FlowPanel entries = new FlowPanel();
    private int numberOfEntriesToShow;

    public GroupingContainer(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        FlowPanel container = new FlowPanel();
        FlexTableExtended header = new FlexTableExtended(0);
        header.setWidget(0, 0, createOptionsBox());
        FocusPanel groupRow = new FocusPanel(createGroupRow());
        groupRow.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                groupPanelClickedObservable.notifyObservers(null);
            }
        });
        header.setWidget(0, 1, groupRow);
        header.setWidth("100%");
        header.getElement().getStyle().setBackgroundColor("#f5f5f5");
        container.add(header);
        Widget details = createDetailsWidget();
        if (details != null) {
            container.add(details);
        }
        container.add(entries);
        container.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginItemAndRightLabel(),
                Style.Unit.PX);
        initWidget(container);
    }

    protected abstract Widget createOptionsBox();

    protected abstract Widget createGroupRow();

    protected abstract Widget createDetailsWidget();

    protected abstract Widget renderEntry(T entry);

    public HandlerRegistration addExpandGroupPanelObserver(Observer<Integer> observer) {
        return expandGroupPanelObservable.registerObserver(observer);
    }

    public HandlerRegistration addGroupPanelClickedObserver(Observer<Void> observer) {
        return groupPanelClickedObservable.registerObserver(observer);
    }

    public void setNumberOfEntriesToShow(int number) {
        numberOfEntriesToShow = number;
    }

    public int getNumberOfEntriesToShow() {
        return numberOfEntriesToShow;
    }

    /**
     * Shows the first entries of the list, as many as given.
     *
     * @param clearBefore removes the entries shown so far first; otherwise the entries are added
     *            after them
     */
    public void renderDefinedNumberOfEntries(List<T> list, int number, boolean clearBefore) {
        if (clearBefore) {
            entries.clear();
        }
        for (int index = 0; index < Math.min(number, list.size()); index++) {
            entries.add(renderEntry(list.get(index)));
        }
    }
}
