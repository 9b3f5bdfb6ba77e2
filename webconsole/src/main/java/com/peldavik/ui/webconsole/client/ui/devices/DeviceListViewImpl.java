/*
 * Device list page built on GenericListViewImpl. It adds a group-by list box to the tools area,
 * fills the list with one EntryRow per device, and inserts a GroupRow header whenever the group id
 * changes between neighbouring devices. Grouping therefore relies on the caller passing devices
 * already ordered by group. The list box only reports the chosen DeviceGroupType name to
 * addGroupBy observers; the list is regrouped only when setData is called with that name. The
 * header has eight columns, with id, hostname and usage sortable and id marked as the active sort;
 * rows use the same widths so the columns line up.
 */
package com.peldavik.ui.webconsole.client.ui.devices;

import com.google.common.base.Joiner;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.devices.filter.DeviceCondition;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedResources;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GroupRow;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor.DeviceGroupType;

import java.util.List;

import javax.inject.Inject;

/**
 * List of the devices, ungrouped or grouped by server or status.
 */
public class DeviceListViewImpl extends GenericListViewImpl implements DeviceListView {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Emits the value of the chosen item, which is a DeviceGroupType name, not the displayed text.
     */
    private final Observable<String> groupByObservable = Observable.createObservable();
    private final ListBox groupSwitch = new ListBox();

    @Inject
    public DeviceListViewImpl(EventBus eventBus) {
        super(eventBus);
        // Items are added in enum order, so each item's index equals its type's ordinal, which
        // setData uses to select it. The text is the lower-cased name, e.g. SERVER shows "Group by
        // server".
        for (DeviceGroupType type : DeviceGroupType.values()) {
            groupSwitch.addItem(MESSAGES.groupBy(type.name().toLowerCase()), type.name());
        }
        groupSwitch.addStyleName(SharedResources.CSS.groupSwitch());
        groupSwitch.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // getSelectedValue returns the item's value, i.e. the enum name set above.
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
    public void setData(List<DeviceDescriptor> devices, String groupBy) {
        // valueOf throws IllegalArgumentException for a name that is not a DeviceGroupType, and a
        // NullPointerException for null.
        DeviceGroupType groupType = DeviceGroupType.valueOf(groupBy);
        // Keeps the list box in step with the grouping actually shown, even when the grouping did
        // not come from the box.
        groupSwitch.setSelectedIndex(groupType.ordinal());
        reset();
        // devices must not be null; an empty list shows a single "No devices." label.
        if (devices.isEmpty()) {
            addListWidget(new Label(MESSAGES.noDevices()));
            return;
        }
        // Starts as null, which no group id can equal, so the first device always opens a group.
        // For hostnames h1, h1, h2 grouped by server, headers appear before the first and third
        // rows.
        String currentGroup = null;
        for (DeviceDescriptor device : devices) {
            String groupId = DeviceListView.groupIdOf(device, groupType);
            // With NONE every group id is "", and the type check skips headers altogether.
            if (groupType != DeviceGroupType.NONE && !groupId.equals(currentGroup)) {
                currentGroup = groupId;
                addListWidget(new GroupRow.Builder().addHeaderLabel(new Label(groupId), null, 0, 10).build());
            }
            addListWidget(createRow(device));
        }
    }

    @Override
    public void showFilterError(String message) {
        // The error replaces the list instead of being added below existing rows.
        reset();
        Label error = new Label(message);
        error.addStyleName(APPStyle.getCss().labelError());
        addListWidget(error);
    }

    @Override
    protected ListTabHeader generateListHeader() {
        return new ListTabHeaderBuilder()
                .addCell(MESSAGES.id(), 80, sortState(SORTBY_ID))
                .addCell(MESSAGES.hostname(), 220, sortState(SORTBY_HOSTNAME))
                .addCell(MESSAGES.status(), 120)
                .addCell(MESSAGES.type(), 150)
                .addCell(MESSAGES.usage(), 220, sortState(SORTBY_USAGE))
                .addCell(MESSAGES.tags(), 200)
                .addCell(MESSAGES.model(), 200)
                .addCell(MESSAGES.serialNumber(), 200)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // nothing kept of the rendered list
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // devices are not selectable
    }

    @Override
    protected String filterHelpText() {
        // The parameter names come from DeviceCondition.Parameter, so the help lists exactly the
        // names defined there, joined with ", ".
        return MESSAGES.filterHelpText(Joiner.on(", ").join(DeviceCondition.Parameter.getListOfImages()));
    }

    private static EntryRow createRow(DeviceDescriptor device) {
        // The same formatter is used for used and total space so both share the same units.
        NumberUnitFormatter bytes = NumberUnitFormatter.getDecimalBytesFormat();
        Label status = new Label(device.getStatus() == null ? "" : device.getStatus().getName());
        // The status turns red whenever the device is not available, whatever the status value is.
        if (!device.isAvailable()) {
            status.getElement().getStyle().setColor(APPStyle.getCss().red());
        }
        // Cell order and widths (80, 220, 120, 150, 220, 200, 200, 200) must match
        // generateListHeader, or values land under the wrong header.
        return new EntryRow.Builder()
                .addTableLabel(new Label(device.getDeviceId()), 80, 0, 0)
                .addTableLabel(new Label(device.getHostname()), 220, 0, 0)
                .addTableLabel(status, 120, 0, 0)
                .addTableLabel(new Label(device.getDeviceType() == null ? "" : device.getDeviceType().getName()),
                        150, 0, 0)
                .addTableLabel(new Label(device.isUnformattedDevice() ? MESSAGES.unformatted()
                        : bytes.format(device.getUsedSpaceInBytes()) + " / "
                                + bytes.format(device.getTotalSpaceInBytes())), 220, 0, 0)
                .addTableLabel(new Label(device.getDeviceTagList() == null ? ""
                        : Joiner.on(", ").join(device.getDeviceTagList())), 200, 0, 0)
                .addTableLabel(new Label(device.getDeviceModel()), 200, 0, 0)
                .addTableLabel(new Label(device.getDeviceSerialNumber()), 200, 0, 0)
                .build();
    }

    /**
     * Only SORTBY_ID is active, compared by reference to the constant. The arrow direction is the
     * criterion's default, so usage starts descending while id and hostname start ascending.
     */
    private static HeaderSortState sortState(SortingCriteria criteria) {
        return new HeaderSortState.Builder()
                .sortKey(criteria.getSortKey())
                .isActive(criteria == SORTBY_ID)
                .isAscending(criteria.isAscending())
                .build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Filter with a query, e.g. <b>hostname = \"host1\"</b>, combined with <b>and</b>, "
                + "<b>or</b> and brackets.<br>Parameters: {0}")
        @Description("Help text of the filter box")
        String filterHelpText(String parameters);

        @DefaultMessage("Group by {0}")
        String groupBy(String grouping);

        @DefaultMessage("No devices.")
        String noDevices();

        @DefaultMessage("ID")
        String id();

        @DefaultMessage("Hostname")
        String hostname();

        @DefaultMessage("Status")
        String status();

        @DefaultMessage("Type")
        String type();

        @DefaultMessage("Usage")
        String usage();

        @DefaultMessage("Tags")
        String tags();

        @DefaultMessage("Model")
        String model();

        @DefaultMessage("Serial number")
        String serialNumber();

        @DefaultMessage("unformatted")
        String unformatted();
    }
}
