/*
 * Builds the header row of one task group and, for users with full task access, a burger menu
 * offering cancel, retry and resume. setSummary stores the per-state task counts and renders them
 * as text. The menu reads that stored map each time it builds its entries, so an entry is enabled
 * only while some state present in the group allows it. A menu choice goes out through the base
 * class's group-menu-action observable, tagged with this group's id. Opening and closing the menu
 * are reported through the menu-open observable.
 */
package com.peldavik.ui.webconsole.client.ui.tasks.group;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskUtils;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys.OperationOnTask;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionProcessor;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.Group;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.GroupRow;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.BurgerContextMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.IdAndValue;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskStatusGroup;

import java.util.List;
import java.util.Map;

/**
 * Header of a group of tasks: select box, expand button, title, the number of tasks per state and,
 * with full access, a menu acting on the group's tasks.
 */
public abstract class TaskListGroup extends Group {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("{0} {1}")
        String summaryEntry(int count, String status);
    }

    private final Label summaryLabel = new Label();
    /**
     * The last map given to setSummary; it stays null until then, and in that case every menu
     * entry is built with its flag false.
     */
    private Map<TaskStatusGroup, Integer> summary;

    protected TaskListGroup(String groupId, String title, boolean defaultExpanded,
            UserPrivileges userPrivileges) {
        super(groupId, defaultExpanded);
        getOptionsBox().addStyleName(APPStyle.getCss().rowOptionsBox());
        // The selection box needs full access, the expand button needs full or read-only access,
        // and the menu below needs full access again.
        getOptionsBox().enableSelectionBox(
                userPrivileges.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL));
        getOptionsBox().enableExpandButton(userPrivileges.hasAccessToFeature(UiFeature.TASKS,
                AccessType.FULL, AccessType.READONLY));
        if (userPrivileges.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL)) {
            getOptionsBox().setActionWidget(createMenu());
        }

        FocusPanel row = new FocusPanel(new GroupRow.Builder()
                .addHeaderLabel(new Label(title), 400, 0, 16)
                .addDataContextLabel(summaryLabel, 600, 0, 16).build());
        // Clicking anywhere on the title and summary row acts like pressing the expand button.
        row.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                getOptionsBox().fireClickExpandButton();
            }
        });
        // Column 0 holds the options box and column 1 the clickable row; the table becomes this
        // composite's widget.
        FlexTableExtended table = new FlexTableExtended(0);
        table.setWidth("100%");
        table.setWidget(0, 0, getOptionsBox());
        table.setWidget(0, 1, row);
        initWidget(table);
    }

    /**
     * @param summary the number of the group's tasks in each state
     */
    public void setSummary(Map<TaskStatusGroup, Integer> summary) {
        // Kept for the menu, which builds its entries from this map later. The map must not be
        // null, since entrySet is called on it below.
        this.summary = summary;
        List<String> entries = Lists.newArrayList();
        // Entries follow the map's iteration order. Each key name is lowercased with underscores
        // turned into spaces, so a key FOO_BAR with count 3 becomes "3 foo bar". The entries are
        // then joined with ", ".
        for (Map.Entry<TaskStatusGroup, Integer> entry : summary.entrySet()) {
            entries.add(MESSAGES.summaryEntry(entry.getValue(),
                    Tools.replaceUnderscoresBySpace(entry.getKey().name().toLowerCase())));
        }
        summaryLabel.setText(Joiner.on(", ").join(entries));
    }

    private BurgerContextMenu createMenu() {
        BurgerContextMenu menu = new BurgerContextMenu(false) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                // A flag turns true if at least one state in the summary allows that operation.
                // Only the keys are checked, so a state whose count is 0 still enables its
                // operations.
                boolean cancel = false;
                boolean retry = false;
                boolean resume = false;
                if (summary != null) {
                    for (TaskStatusGroup status : summary.keySet()) {
                        cancel |= TaskUtils.canBeCanceled(status);
                        retry |= TaskUtils.canBeRetried(status);
                        resume |= TaskUtils.canBeResumed(status);
                    }
                }
                List<MenuEntry> entries = Lists.newArrayList();
                // All three entries are always listed; the third argument carries the flag
                // computed above for that operation.
                entries.add(new MenuEntry(OperationOnTask.CANCEL, TaskActionProcessor.MESSAGES.cancel()
                        + SharedMessages.MESSAGES.elipsis(), cancel));
                entries.add(new MenuEntry(OperationOnTask.RETRY, TaskActionProcessor.MESSAGES.retry()
                        + SharedMessages.MESSAGES.elipsis(), retry));
                entries.add(new MenuEntry(OperationOnTask.RESUME, TaskActionProcessor.MESSAGES.resume()
                        + SharedMessages.MESSAGES.elipsis(), resume));
                return entries;
            }
        };
        menu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                // Sends this group's id together with the chosen key, so a receiver such as
                // TaskActionProcessor.processAction(key, id) can resolve the group to its tasks.
                groupMenuActionObservable.notifyObservers(
                        new IdAndValue<MenuKey>(getGroupId(), event.getValue()));
            }
        });
        menu.addOpenHandler(new OpenHandler<Menu>() {
            @Override
            public void onOpen(OpenEvent<Menu> event) {
                // Reports true when the menu opens and false when it closes, both through the same
                // observable.
                menuOpenObservable.notifyObservers(true);
            }
        });
        menu.addCloseHandler(new CloseHandler<Menu>() {
            @Override
            public void onClose(CloseEvent<Menu> event) {
                menuOpenObservable.notifyObservers(false);
            }
        });
        return menu;
    }
}
