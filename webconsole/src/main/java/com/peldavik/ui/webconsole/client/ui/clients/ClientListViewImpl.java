/*
 * Shows the registered clients as rows with a checkbox, six data columns and a per-row menu, and
 * turns menu choices into deregister requests. setData stores the uuid-to-client map, hands it to
 * the ClientActionProcessor, refreshes the ListSelection with the uuids being shown and rebuilds
 * the rows. The tool-bar menu acts on the whole selection and each row menu on its own client.
 * Both build their entries through menuEntries, pass chosen keys to the processor and tell
 * hold-refresh observers while open. Confirmed uuids from the processor go to the view's
 * deregister observers, and the selection is then cleared.
 */
package com.peldavik.ui.webconsole.client.ui.clients;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Label;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.clients.menu.ClientActionEnabler;
import com.peldavik.ui.webconsole.client.ui.clients.menu.ClientActionKeys.OperationTypeClient;
import com.peldavik.ui.webconsole.client.ui.clients.menu.ClientActionProcessor;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.HeaderSortState;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeader;
import com.peldavik.ui.webconsole.client.ui.widgets.header.ListTabHeaderBuilder;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GenericListViewImpl;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.ActionMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.BurgerContextMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.ListSelection;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;
import com.peldavik.ui.webconsole.shared.clients.Client;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * List of the clients: hostname, uuid, mount point, mounted volumes, mount user and status. Selected
 * clients (menu in the tool bar) or a single one (its row menu) can be deregistered when
 * unavailable, or have their status page opened.
 */
public class ClientListViewImpl extends GenericListViewImpl implements ClientListView {

    /**
     * GWT.create binds the message interface below to its generated, localized implementation.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Carries the uuids of confirmed deregistrations from the processor to outside observers.
     */
    private final Observable<List<String>> deregisterClientsObservable = Observable.createObservable();
    /**
     * Selection state keyed by uuid; it outlives the rows, so ticks survive a re-render.
     */
    private final ListSelection clientSelection = new ListSelection();
    /**
     * The checkbox of each rendered row by uuid, so select-all can update them; emptied whenever
     * the list is reset.
     */
    private final Map<String, CheckBox> renderedCheckBoxes = new HashMap<>();
    private final ClientActionProcessor clientActionProcessor = new ClientActionProcessor();
    private final UserPrivileges userPrivileges;
    private final VolumeResolver volumeResolver;
    /**
     * Starts empty so the processor and the tool-bar menu have a map before the first setData; it
     * is replaced, not changed in place, on each setData.
     */
    private Map<String, Client> clientMap = Collections.emptyMap();
    // created with the list header, from the super constructor
    private CheckBox allClientsBox;

    @Inject
    public ClientListViewImpl(EventBus eventBus, UserPrivileges userPrivileges, VolumeResolver volumeResolver) {
        super(eventBus);
        this.userPrivileges = userPrivileges;
        this.volumeResolver = volumeResolver;
        // Gives the processor the initial empty map; setData later hands over the current one.
        clientActionProcessor.setProcessor(clientMap);
        clientActionProcessor.addDeregisterClientObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> uuids) {
                deregisterClientsObservable.notifyObservers(uuids);
                // After a deregistration is handed on, every checkbox is unticked so the next
                // action starts from an empty selection.
                setAllSelected(false);
            }
        });
        ActionMenu clientMenu = new ActionMenu(MESSAGES.client(), true) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                // Entries are computed on each call from the current selection and clientMap, so
                // they reflect ticks made since the last data load.
                return menuEntries(ClientActionEnabler.getEnabler(clientSelection.getSelection(), clientMap));
            }
        };
        clientMenu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                // The action gets the selection as a whole, not the uuid of a single row.
                clientActionProcessor.processAction(event.getValue(), clientSelection.getSelection());
            }
        });
        holdRefreshWhileOpen(clientMenu);
        addToolsWidget(clientMenu);
    }

    @Override
    public HandlerRegistration addDeregisterClientsObserver(Observer<List<String>> observer) {
        return deregisterClientsObservable.registerObserver(observer);
    }

    @Override
    public void setData(List<Client> clients, Map<String, Client> clientMap) {
        // The map is stored before any rows are built, so the row and tool-bar menus see the new
        // clients.
        this.clientMap = clientMap;
        clientActionProcessor.setProcessor(clientMap);
        // Collects the uuids being shown; a duplicate uuid collapses into one entry.
        Set<String> uuids = new HashSet<>();
        for (Client client : clients) {
            uuids.add(client.getClientUuid());
        }
        // keeps the selection of the clients still shown
        clientSelection.setData(Collections.singletonMap("", uuids));
        // The header box is ticked only when getAllState reports CHECKED for the refreshed
        // selection; any other state leaves it unticked.
        allClientsBox.setValue(clientSelection.getAllState() == CheckboxState.CHECKED);
        // reset clears the rows; it runs after the selection refresh so createRow reads the
        // updated selection.
        reset();
        // With no clients, a single label is shown and no checkboxes are registered.
        if (clients.isEmpty()) {
            addListWidget(new Label(MESSAGES.noClients()));
            return;
        }
        for (Client client : clients) {
            addListWidget(createRow(client));
        }
    }

    @Override
    protected ListTabHeader generateListHeader() {
        // A new header checkbox is made each time the header is generated, and its handler selects
        // or clears every client.
        allClientsBox = new CheckBox();
        allClientsBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                setAllSelected(event.getValue());
            }
        });
        // Widths 40, 250, 320, 250, 250, 150, 120 and 40 must match the cells built in createRow.
        // The first and last cells hold the select-all box and the row-menu column. Hostname,
        // mount point and status are the only sortable columns.
        return new ListTabHeaderBuilder()
                .addCell("", 40, allClientsBox)
                .addCell(MESSAGES.hostname(), 250, sortState(SORTBY_HOSTNAME))
                .addCell(MESSAGES.uuid(), 320)
                .addCell(MESSAGES.mountPoint(), 250, sortState(SORTBY_MOUNT_POINT))
                .addCell(MESSAGES.mountedVolumes(), 250)
                .addCell(MESSAGES.mountUser(), 150)
                .addCell(MESSAGES.status(), 120, sortState(SORTBY_STATUS))
                .addCell("", 40)
                .createTableHeader();
    }

    @Override
    protected void handleViewReset() {
        // Dropping the boxes of removed rows keeps setAllSelected from touching widgets that are
        // no longer shown.
        renderedCheckBoxes.clear();
    }

    @Override
    protected void setAllSelected(boolean selected) {
        // The selection model is updated first. The boxes below are set with GWT's setValue, which
        // fires no change event, so their row handlers do not run once per row.
        clientSelection.selectAll(selected);
        for (CheckBox box : renderedCheckBoxes.values()) {
            box.setValue(selected);
        }
        // Keeps the header box in step when select-all is triggered from elsewhere, such as after
        // a deregistration.
        allClientsBox.setValue(selected);
    }

    @Override
    protected String filterHelpText() {
        return ClientFilter.MESSAGES.filterHelpText();
    }

    private EntryRow createRow(final Client client) {
        final String uuid = client.getClientUuid();
        CheckBox selectBox = new CheckBox();
        // A new box starts from the stored selection, so a client ticked before a reload stays
        // ticked.
        selectBox.setValue(clientSelection.isItemSelected(uuid));
        selectBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                clientSelection.selectItem(uuid, event.getValue());
                // Each tick re-derives the header box from the selection, so it follows single-row
                // changes.
                allClientsBox.setValue(clientSelection.getAllState() == CheckboxState.CHECKED);
            }
        });
        // If two shown clients share a uuid, only the box of the later row is kept here.
        renderedCheckBoxes.put(uuid, selectBox);

        List<String> volumes = Lists.newArrayList();
        // A null volume list leaves the column empty. A volume uuid with no resolvable name is
        // shown as the uuid itself. Resolved names "data" and "logs" join to "data, logs".
        if (client.getMountedVolumeUuidList() != null) {
            for (String volumeUuid : client.getMountedVolumeUuidList()) {
                String name = volumeResolver.getVolumeName(volumeUuid);
                volumes.add(name == null ? volumeUuid : name);
            }
        }
        BurgerContextMenu rowMenu = new BurgerContextMenu(true) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                // The row menu's entries depend only on this client, not on the checkbox
                // selection.
                return menuEntries(ClientActionEnabler.getEnabler(uuid, client));
            }
        };
        rowMenu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                // Acts on this row's uuid alone.
                clientActionProcessor.processAction(event.getValue(), uuid);
            }
        });
        holdRefreshWhileOpen(rowMenu);
        // A client whose service is null counts as unavailable in the status column.
        return new EntryRow.Builder()
                .addWidget(selectBox, 40, 0, 0)
                .addTableLabel(new Label(client.getHostname()), 250, 0, 0)
                .addTableLabel(new Label(uuid), 320, 0, 0)
                .addTableLabel(new Label(client.getMountPoint()), 250, 0, 0)
                .addTableLabel(new Label(Joiner.on(", ").join(volumes)), 250, 0, 0)
                .addTableLabel(new Label(client.getMountUser()), 150, 0, 0)
                .addTableLabel(new Label(client.getService() != null && client.getService().isAvailable()
                        ? MESSAGES.available() : MESSAGES.unavailable()), 120, 0, 0)
                .addWidget(rowMenu, 40, 0, 0)
                .build();
    }

    /**
     * Deregistering needs full access to the clients.
     */
    private List<MenuEntry> menuEntries(ClientActionEnabler enabler) {
        // The boolean passed to each entry comes from the enabler. For deregistering, it also
        // needs full access to the clients feature.
        List<MenuEntry> entries = Lists.newArrayList();
        entries.add(new MenuEntry(OperationTypeClient.DEREGISTER,
                ClientActionProcessor.MESSAGES.deregisterButtonText() + SharedMessages.MESSAGES.elipsis(),
                enabler.hasUnavailableSelection()
                        && userPrivileges.hasAccessToFeature(UiFeature.CLIENTS, AccessType.FULL)));
        // Opening the status page depends on the enabler alone, with no privilege check.
        entries.add(new MenuEntry(OperationTypeClient.GO_TO_STATUS_SERVER,
                ClientActionProcessor.MESSAGES.openStatusPage(), enabler.hasStatusPageSelection()));
        return entries;
    }

    private void holdRefreshWhileOpen(Menu menu) {
        // Opening sends true and closing sends false to hold-refresh observers, so a list refresh
        // can be held exactly while a menu is open.
        menu.addOpenHandler(new OpenHandler<Menu>() {
            @Override
            public void onOpen(OpenEvent<Menu> event) {
                holdRefreshListObservable.notifyObservers(true);
            }
        });
        menu.addCloseHandler(new CloseHandler<Menu>() {
            @Override
            public void onClose(CloseEvent<Menu> event) {
                holdRefreshListObservable.notifyObservers(false);
            }
        });
    }

    private static HeaderSortState sortState(SortingCriteria criteria) {
        // Only SORTBY_HOSTNAME is marked active, by identity, so a fresh list shows the hostname
        // column as the current sort.
        return new HeaderSortState.Builder()
                .sortKey(criteria.getSortKey())
                .isActive(criteria == SORTBY_HOSTNAME)
                .isAscending(criteria.isAscending())
                .build();
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Client")
        String client();

        @DefaultMessage("No clients.")
        String noClients();

        @DefaultMessage("Hostname")
        String hostname();

        @DefaultMessage("UUID")
        String uuid();

        @DefaultMessage("Mount point")
        String mountPoint();

        @DefaultMessage("Mounted volumes")
        String mountedVolumes();

        @DefaultMessage("Mount user")
        String mountUser();

        @DefaultMessage("Status")
        String status();

        @DefaultMessage("available")
        String available();

        @DefaultMessage("unavailable")
        String unavailable();
    }
}
