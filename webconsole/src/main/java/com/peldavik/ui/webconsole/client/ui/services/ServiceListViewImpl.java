/*
 * Shows the services as rows of a list table, optionally split under group header rows. User
 * actions leave through two observables: the grouping chosen in a drop-down, and the uuid of a
 * service whose name was clicked. The drop-down items follow the order of the ServiceGroupType
 * constants, which lets setData select the current grouping by ordinal. setData and
 * showFilterError both clear the list before filling it, so whichever ran last decides what is
 * shown. Header cells and row cells use the same six widths in the same order.
 */
package com.peldavik.ui.webconsole.client.ui.services;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.services.filter.ServiceCondition;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedResources;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GroupRow;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor.ServiceGroupType;

import java.util.List;

import javax.inject.Inject;

/**
 * List of the services, ungrouped or grouped by server, service type or failure domain. The name
 * of a service opens its service page.
 */
public class ServiceListViewImpl extends GenericListViewImpl implements ServiceListView {

    /**
     * Looked up once through GWT deferred binding and shared by all instances.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Carries the name of a ServiceGroupType constant, which is the value stored for each
     * drop-down item.
     */
    private final Observable<String> groupByObservable = Observable.createObservable();
    /**
     * Carries the uuid of the service whose name label was clicked.
     */
    private final Observable<String> openServicePageObservable = Observable.createObservable();
    private final ListBox groupSwitch = new ListBox();

    @Inject
    public ServiceListViewImpl(EventBus eventBus) {
        super(eventBus);
        // Items are added in values() order and nothing else is added, so item index equals
        // constant ordinal, and setData depends on this. Each item stores the constant name as its
        // value. Its label is the lowercased name passed through Tools.replaceUnderscoresBySpace,
        // inserted into the groupBy text.
        for (ServiceGroupType type : ServiceGroupType.values()) {
            groupSwitch.addItem(MESSAGES.groupBy(Tools.replaceUnderscoresBySpace(type.name().toLowerCase())),
                    type.name());
        }
        groupSwitch.addStyleName(SharedResources.CSS.groupSwitch());
        groupSwitch.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // Only user changes reach here. Setting the selection from code in setData fires
                // no change event, so it does not echo back to the groupBy observers.
                groupByObservable.notifyObservers(groupSwitch.getSelectedValue());
            }
        });
        addToolsWidget(groupSwitch);
    }

    @Override
    public HandlerRegistration addGroupBy(Observer<String> observer) {
        return groupByObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addOpenServicePageObserver(Observer<String> observer) {
        return openServicePageObservable.registerObserver(observer);
    }

    @Override
    public void setData(List<ServiceDescriptor> services, String groupBy) {
        // valueOf throws IllegalArgumentException for a name that matches no constant and
        // NullPointerException for null, before anything is cleared.
        ServiceGroupType groupType = ServiceGroupType.valueOf(groupBy);
        groupSwitch.setSelectedIndex(groupType.ordinal());
        // Cleared only after the grouping is resolved. An empty list then shows a single text
        // label and no group rows.
        reset();
        if (services.isEmpty()) {
            addListWidget(new Label(MESSAGES.noServices()));
            return;
        }
        // A header row is added whenever the group id differs from the previous service's, so
        // equal ids must be adjacent. For groups a, a, b the list is header a, two rows, header b,
        // one row. For a, b, a, header a would appear twice. With grouping NONE no header rows are
        // added.
        String currentGroup = null;
        for (ServiceDescriptor service : services) {
            String groupId = service.extractGroupIdByGroupType(groupType);
            if (groupType != ServiceGroupType.NONE && !groupId.equals(currentGroup)) {
                currentGroup = groupId;
                addListWidget(new GroupRow.Builder().addHeaderLabel(new Label(groupId), null, 0, 10).build());
            }
            addListWidget(createRow(service));
        }
    }

    /**
     * Replaces the whole list with the styled message. The rows come back only on the next
     * setData.
     */
    @Override
    public void showFilterError(String message) {
        reset();
        Label error = new Label(message);
        error.addStyleName(APPStyle.getCss().labelError());
        addListWidget(error);
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // Widths here must match those in createRow, column for column. Only name, type and status
        // are given a sort state.
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.name(), 300, sortState(SORTBY_NAME))
                .addCell(MESSAGES.type(), 150, sortState(SORTBY_TYPE))
                .addCell(MESSAGES.uuid(), 320)
                .addCell(MESSAGES.address(), 220)
                .addCell(MESSAGES.status(), 150, sortState(SORTBY_STATUS))
                .addCell(MESSAGES.lastSeen(), 200)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing kept of the rendered list
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // services are not selectable
    }

    @Override
    protected String filterHelpText() {
        // The parameter images are joined with a comma and a space, so images x and y give x, y,
        // which fills {0} of the help text.
        return MESSAGES.filterHelpText(Joiner.on(", ").join(ServiceCondition.Parameter.getListOfImages()));
    }

    /**
     * Builds one row of six labels in header order. Missing data shows as an empty cell rather
     * than failing.
     */
    private EntryRow createRow(final ServiceDescriptor service) {
        Label name = new Label(service.getServiceName());
        name.addStyleName(APPStyle.getCss().clickableLabel());
        name.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // service is final so the handler can capture it. Each click notifies with that
                // row's own uuid.
                openServicePageObservable.notifyObservers(service.getServiceUuid());
            }
        });
        // Only the first network address is shown. A null or empty list gives an empty cell.
        String address = service.getNetworkAddresses() == null || service.getNetworkAddresses().isEmpty() ? ""
                : service.getNetworkAddresses().get(0).getEndpointIpPort();
        // A null type, and a last-seen timestamp of zero or less, both show as an empty cell. A
        // positive timestamp is formatted by Tools.formatToDateMedium.
        return new EntryRow.Builder()
                .addTableLabel(name, 300, 0, 0)
                .addTableLabel(new Label(service.getServiceType() == null ? "" : service.getServiceType().getName()),
                        150, 0, 0)
                .addTableLabel(new Label(service.getServiceUuid()), 320, 0, 0)
                .addTableLabel(new Label(address), 220, 0, 0)
                .addTableLabel(new Label(service.isAvailable() ? MESSAGES.available() : MESSAGES.unavailable()),
                        150, 0, 0)
                .addTableLabel(new Label(service.getLastSeenTimestampMs() > 0
                        ? Tools.formatToDateMedium(service.getLastSeenTimestampMs()) : ""), 200, 0, 0)
                .build();
    }

    /**
     * isActive compares sort keys, so only the criteria whose key equals SORTBY_NAME's is marked
     * active. The direction is taken from the constant, and all three constants here are
     * ascending.
     */
    private static HeaderSortState sortState(SortingCriteria criteria) {
        return new HeaderSortState.Builder()
                .sortKey(criteria.getSortKey())
                .isActive(criteria.getSortKey().equals(SORTBY_NAME.getSortKey()))
                .isAscending(criteria.isAscending())
                .build();
    }

    public interface WidgetMessages extends Messages {
        /**
         * The text contains HTML tags. {0} receives the joined parameter images from
         * filterHelpText.
         */
        @DefaultMessage("Filter with a query, e.g. <b>serviceType = \"data\"</b>, combined with <b>and</b>, "
                + "<b>or</b> and brackets.<br>Parameters: {0}")
        @Description("Help text of the filter box")
        String filterHelpText(String parameters);

        /**
         * {0} receives the grouping name built in the constructor.
         */
        @DefaultMessage("Group by {0}")
        String groupBy(String grouping);

        @DefaultMessage("No services.")
        String noServices();

        @DefaultMessage("Name")
        String name();

        @DefaultMessage("Type")
        String type();

        @DefaultMessage("UUID")
        String uuid();

        @DefaultMessage("Address")
        String address();

        @DefaultMessage("Status")
        String status();

        @DefaultMessage("Last seen")
        String lastSeen();

        @DefaultMessage("available")
        String available();

        @DefaultMessage("unavailable")
        String unavailable();
    }
}
