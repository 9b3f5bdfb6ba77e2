/*
 * Renders one task as a list row with expandable details and turns the user's actions on it into
 * events for observers. The base container calls createOptionsBox, createEntryRow and
 * createDetailsWidget before this class's own field initializers and constructor body run. setData
 * must then be called before any option-box callback or menu, since these read the current task.
 * setData fills the row; setDetails, setLatestLog and setLatestHmLog fill the details. Target
 * clicks, the expand and select boxes and the burger menu are forwarded through five observables.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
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
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys.OperationOnTask;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionProcessor;
import com.peldavik.ui.webconsole.client.ui.widgets.CompositeSpan;
import com.peldavik.ui.webconsole.client.ui.widgets.checkbox.CheckboxState;
import com.peldavik.ui.webconsole.client.ui.widgets.details.DetailsCell;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.DetailsContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.ListEntryContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OptionsBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.BurgerContextMenu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.Menu;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.LatestAuditLogCell;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.TargetType;
import com.peldavik.ui.webconsole.client.utils.IdAndBoolean;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.DownloadURL;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;
import com.peldavik.ui.webconsole.shared.tasks.SubTasksSummary;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskStatusGroup;

import java.util.List;
import java.util.Map;

/**
 * One task of the task list: priority, owner, type with its targets, state; expanded, its
 * details (comment, error, copy job settings, sub-task summary, latest audit log entries and
 * the download of its error items).
 */
public class TaskListEntry extends ListEntryContainer {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Task ID")
        String taskId();

        @DefaultMessage("Comment")
        String comment();

        @DefaultMessage("Error")
        String error();

        @DefaultMessage("Sub-tasks")
        String subTasks();

        @DefaultMessage("Latest health manager entry")
        String latestHmLog();

        @DefaultMessage("Error items")
        String errorItems();

        @DefaultMessage("download")
        String download();

        @DefaultMessage("User")
        String user();

        @DefaultMessage("Health manager")
        String healthManager();

        @DefaultMessage("{0}, {1}% done, started {2}")
        String stateWithProgress(String state, int percent, String startTime);

        @DefaultMessage("device {0}")
        String device(String id);
    }

    /**
     * An em dash, shown wherever a value is missing: no priority, comment, error, sub-task counts
     * or audit event.
     */
    private static final String NONE = "\u2014";

    private final TenantResolver tenantResolver;
    private final VolumeResolver volumeResolver;

    /**
     * The select and expand events carry the task id together with the new boolean, so one
     * observer can serve many entries.
     */
    private final Observable<IdAndBoolean> taskSelectedObservable = Observable.createObservable();
    private final Observable<IdAndBoolean> taskExpandedObservable = Observable.createObservable();
    private final Observable<Target> goToTargetObservable = Observable.createObservable();
    private final Observable<MenuKey> menuActionObservable = Observable.createObservable();
    private final Observable<Boolean> menuOpenObservable = Observable.createObservable();

    // created by the factory methods, which run in the super constructor: no initializers
    private OptionsBox optionsBox;
    private Label priorityLabel;
    private Label ownerLabel;
    private SimplePanel typePanel;
    private Label stateLabel;
    private Label taskIdLabel;
    private Label commentLabel;
    private Label errorLabel;
    private Label subTasksLabel;
    private Label hmLogLabel;
    private SimplePanel copySettingsPanel;
    private SimplePanel downloadPanel;
    private LatestAuditLogCell latestLogCell;
    /**
     * Set by setData. The expand and select callbacks and the menu read it when they fire, so they
     * need setData to have run first.
     */
    private TaskInfo task;

    public TaskListEntry(UserPrivileges userPrivileges, TenantResolver tenantResolver,
            VolumeResolver volumeResolver, DeviceRepository deviceRepository) {
        // The create methods called from the super constructor use only the base class's
        // userPrivileges. tenantResolver and volumeResolver are still null at that point and are
        // first read in setData and setDetails.
        super(userPrivileges);
        this.tenantResolver = tenantResolver;
        this.volumeResolver = volumeResolver;
    }

    public HandlerRegistration addTaskSelected(Observer<IdAndBoolean> observer) {
        return taskSelectedObservable.registerObserver(observer);
    }

    public HandlerRegistration addTaskExpanded(Observer<IdAndBoolean> observer) {
        return taskExpandedObservable.registerObserver(observer);
    }

    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public HandlerRegistration addMenuActionObserver(Observer<MenuKey> observer) {
        return menuActionObservable.registerObserver(observer);
    }

    public HandlerRegistration addMenuOpenObserver(Observer<Boolean> observer) {
        return menuOpenObservable.registerObserver(observer);
    }

    public void setData(TaskInfo task) {
        this.task = task;
        // Selection needs FULL access and a status that allows cancel, retry or resume. For
        // example, SCHEDULED is selectable, while FINISHED_WITH_ERRORS matches none of the three
        // rules and is not.
        optionsBox.enableSelectionBox(userPrivileges.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL)
                && TaskUtils.canBeSelected(task.getTaskStatusGroup()));
        // The enum name is lowercased before the Tools calls; a null priority shows the dash.
        priorityLabel.setText(task.getTaskPriority() == null ? NONE
                : Tools.capitalizeFirstLetter(Tools.replaceUnderscoresBySpace(
                        task.getTaskPriority().name().toLowerCase())));
        // Only HEALTH_MANAGER shows as health manager; every other value that
        // getOwnerTypeOrDefault returns shows as user.
        ownerLabel.setText(task.getOwnerTypeOrDefault() == TaskInfo.OwnerType.HEALTH_MANAGER
                ? MESSAGES.healthManager() : MESSAGES.user());
        typePanel.setWidget(createTypeWithTargets(task));
        String state = Tools.capitalizeFirstLetter(Tools.replaceUnderscoresBySpace(
                task.getTaskStatusGroup().name().toLowerCase()));
        // A begin timestamp of zero or less shows only the state. Otherwise the fraction done is
        // scaled to a percent and truncated by the int cast: 0.456 gives 45, 0.999 gives 99, and
        // null progress counts as 0.
        stateLabel.setText(task.getBeginTimestampMs() <= 0 ? state
                : MESSAGES.stateWithProgress(state, task.getProgress() == null ? 0
                        : (int) (task.getProgress().getFractionDone() * 100),
                        Tools.formatToDateMedium(task.getBeginTimestampMs())));
    }

    @Override
    public void setSelected(boolean selected) {
        // The base state is updated first, then the checkbox is set to match, so a selection made
        // in code shows in the box too.
        super.setSelected(selected);
        optionsBox.setSelectionBoxValue(CheckboxState.parse(selected));
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // Keeps the expand button in step when expansion is set in code rather than by the button.
        optionsBox.setExpandButtonValue(expanded);
    }

    /**
     * Fills the part that is given: the details of the root task, or the sub-task summary.
     */
    public void setDetails(TaskInfo rootTask, SubTasksSummary summary) {
        // Either argument may be null, so one call can refresh just the root-task details or just
        // the sub-task summary.
        if (rootTask != null) {
            taskIdLabel.setText(rootTask.getTaskId());
            commentLabel.setText(Strings.isNullOrEmpty(rootTask.getComment()) ? NONE : rootTask.getComment());
            errorLabel.setText(Strings.isNullOrEmpty(rootTask.getErrorMessage()) ? NONE
                    : rootTask.getErrorMessage());
            // Cleared first, so a previous task's copy settings do not stay on screen when this
            // task has none.
            copySettingsPanel.clear();
            if (rootTask.getCopyFileSettings() != null) {
                CopyFileSettingsDetailsWidget copySettings = new CopyFileSettingsDetailsWidget(
                        tenantResolver, volumeResolver, userPrivileges);
                // The method reference reads goToTargetObservable when this line runs. That works
                // here because setDetails runs after construction, when the field is set.
                copySettings.addGoToTargetObserver(goToTargetObservable::notifyObservers);
                copySettings.setData(rootTask.getTaskType(), rootTask.getCopyFileSettings());
                copySettingsPanel.setWidget(copySettings);
            }
            // A null widget empties the panel and removes any link left from an earlier call.
            downloadPanel.setWidget(hasErrorItems(rootTask) ? createDownloadLink(rootTask) : null);
            latestLogCell.setLatestLogEventTitleHtml(AuditEvent.SubjectType.TASK, rootTask.getTaskId());
        }
        // A summary with a null map leaves the label as it was, and an empty map shows the dash.
        // Each entry becomes the count plus the lowercased state name, joined by ", " in the map's
        // iteration order.
        if (summary != null && summary.getSubTaskCountByState() != null) {
            List<String> counts = Lists.newArrayList();
            for (Map.Entry<TaskInfo.TaskState, Integer> entry : summary.getSubTaskCountByState().entrySet()) {
                counts.add(entry.getValue() + " " + entry.getKey().name().toLowerCase());
            }
            subTasksLabel.setText(counts.isEmpty() ? NONE : Joiner.on(", ").join(counts));
        }
    }

    public void setLatestLog(AuditEvent event) {
        // A null event becomes the dash through toText.
        latestLogCell.setLatestLogEvent(toText(event));
    }

    public void setLatestHmLog(AuditEvent event) {
        // Same text format as the latest audit log; null shows the dash.
        hmLogLabel.setText(toText(event));
    }

    @Override
    protected Widget createOptionsBox() {
        optionsBox = new OptionsBox();
        optionsBox.addStyleName(APPStyle.getCss().rowOptionsBox());
        // Expanding needs only READONLY access, while the action menu further down needs FULL.
        optionsBox.enableExpandButton(userPrivileges.hasAccessToFeature(UiFeature.TASKS,
                AccessType.FULL, AccessType.READONLY));
        optionsBox.addExpandButtonValueObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean expanded) {
                // The container and button are updated first; observers then get the task id with
                // the new value, which is why task must be set.
                setExpanded(expanded);
                taskExpandedObservable.notifyObservers(new IdAndBoolean(task.getTaskId(), expanded));
            }
        });
        optionsBox.addSelectBoxObserver(new Observer<Boolean>() {
            @Override
            public void update(Boolean selected) {
                setSelected(selected);
                taskSelectedObservable.notifyObservers(new IdAndBoolean(task.getTaskId(), selected));
            }
        });
        // Users without FULL access get no action menu at all.
        if (userPrivileges.hasAccessToFeature(UiFeature.TASKS, AccessType.FULL)) {
            optionsBox.setActionWidget(createMenu());
        }
        return optionsBox;
    }

    @Override
    protected Widget createEntryRow() {
        // A click on the row body is routed through the expand button, so a row click and a button
        // click run the same observers.
        addPanelClickedObserver(new Observer<Void>() {
            @Override
            public void update(Void ignored) {
                optionsBox.fireClickExpandButton();
            }
        });
        // These fields are assigned here instead of in initializers because this runs from the
        // super constructor, before field initializers would run.
        priorityLabel = new Label();
        ownerLabel = new Label();
        typePanel = new SimplePanel();
        stateLabel = new Label();
        // widths of the header columns
        return new EntryRow.Builder()
                .addLabel(priorityLabel, 138, 0, 0)
                .addLabel(ownerLabel, 140, 0, 0)
                .addWidget(typePanel, 527, 0, 0)
                .addLabel(stateLabel, 300, 0, 0)
                .build();
    }

    @Override
    protected Widget createDetailsWidget() {
        DetailsContainer details = new DetailsContainer();
        taskIdLabel = new Label();
        commentLabel = new Label();
        errorLabel = new Label();
        // These two labels start with the dash because not every setDetails call fills them; the
        // other labels are always set when a root task is given.
        subTasksLabel = new Label(NONE);
        hmLogLabel = new Label(NONE);
        copySettingsPanel = new SimplePanel();
        downloadPanel = new SimplePanel();
        latestLogCell = new LatestAuditLogCell(569);
        // the observable is not set yet: this runs in the super constructor
        latestLogCell.addGoToTargetObserver(target -> goToTargetObservable.notifyObservers(target));
        details.add(new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.taskId(), taskIdLabel, 569));
        details.add(new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.comment(), commentLabel, 569));
        details.add(new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.error(), errorLabel, 569));
        details.add(new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.subTasks(), subTasksLabel, 569));
        // The order of the add calls sets the order in which the detail cells are shown.
        details.add(copySettingsPanel);
        details.add(latestLogCell);
        details.add(new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.latestHmLog(), hmLogLabel, 569));
        details.add(downloadPanel);
        return details;
    }

    /**
     * The escaped task-type name comes first. It is followed by one clickable entry per subject id
     * in the scope, each preceded by a non-breaking space, so "Copy" with two volumes reads as
     * type, name, name.
     */
    private Widget createTypeWithTargets(TaskInfo task) {
        CompositeSpan.Builder span = new CompositeSpan.Builder()
                .appendTextEntryAsSpan(SafeHtmlUtils.htmlEscape(Tools.convertTaskTypeToName(task.getTaskType())));
        if (task.getScope() != null) {
            for (SubjectList subjects : task.getScope()) {
                if (subjects.getSubjectIds() == null) {
                    continue;
                }
                for (final String id : subjects.getSubjectIds()) {
                    // Any subject type other than VOLUME is shown and navigated to as a device.
                    final boolean volume = subjects.getType() == SubjectList.Type.VOLUME;
                    String name = volume
                            ? VolumeUtils.getFullyQualifiedVolumeName(id, tenantResolver, volumeResolver)
                            : MESSAGES.device(id);
                    span.appendTextEntryAsSpan("&nbsp;");
                    // An empty qualified volume name falls back to the raw id.
                    span.appendClickableTextEntry(Tools.toClickableLabelHtml(name.isEmpty() ? id : name),
                            new ClickHandler() {
                                @Override
                                public void onClick(ClickEvent event) {
                                    // Stopping propagation keeps the row's panel click from also
                                    // toggling expansion when a target is clicked.
                                    event.stopPropagation();
                                    goToTargetObservable.notifyObservers(new Target(
                                            volume ? TargetType.VOLUME : TargetType.DEVICE, id));
                                }
                            });
                }
            }
        }
        return span.build();
    }

    private static boolean hasErrorItems(TaskInfo task) {
        // Any one of these shows the download link, so a task with sub-tasks gets it even when no
        // error is recorded on it.
        return (task.getErrorDetails() != null && !task.getErrorDetails().isEmpty())
                || (task.getSubTaskIdList() != null && !task.getSubTaskIdList().isEmpty())
                || task.getTaskStatusGroup() == TaskStatusGroup.FAILED
                || task.getTaskStatusGroup() == TaskStatusGroup.FINISHED_WITH_ERRORS;
    }

    /**
     * A task with sub-tasks gets the error items of all its sub-tasks.
     */
    private Widget createDownloadLink(TaskInfo task) {
        // The same task id goes into the uuid query either way; only the target type changes, with
        // a non-empty sub-task list selecting SUPERTASK_ERROR_ITEMS.
        final String url = new DownloadURL.Builder()
                .addRequestQuery(DownloadURL.RequestType.TASK.name())
                .addUuidQuery(task.getTaskId())
                .addTargetQuery(task.getSubTaskIdList() != null && !task.getSubTaskIdList().isEmpty()
                        ? DownloadURL.TaskTargetType.SUPERTASK_ERROR_ITEMS.name()
                        : DownloadURL.TaskTargetType.SUBTASK_ERROR_ITEMS.name())
                .build().getURL();
        FlowPanel panel = new FlowPanel();
        panel.add(new DetailsCell(DetailsCell.CellStyle.PLAIN, MESSAGES.errorItems(),
                new CompositeSpan.Builder().appendClickableTextEntry(
                        Tools.decorateAsClickableHtml(MESSAGES.download()), new ClickHandler() {
                            @Override
                            public void onClick(ClickEvent event) {
                                // preventDefault suppresses the element's own default action.
                                // Location.replace then loads the URL without adding a browser
                                // history entry.
                                event.preventDefault();
                                Window.Location.replace(url);
                            }
                        }).build(), 569));
        return panel;
    }

    private BurgerContextMenu createMenu() {
        // The entries read the task's status only when they are generated, not when the menu is
        // built, which happens before any task is set. For example, SCHEDULED enables cancel and
        // resume, and FAILED enables only retry.
        BurgerContextMenu menu = new BurgerContextMenu(false) {
            @Override
            protected List<MenuEntry> generateMenuEntries() {
                TaskStatusGroup status = task.getTaskStatusGroup();
                List<MenuEntry> entries = Lists.newArrayList();
                entries.add(new MenuEntry(OperationOnTask.CANCEL, TaskActionProcessor.MESSAGES.cancel()
                        + SharedMessages.MESSAGES.elipsis(), TaskUtils.canBeCanceled(status)));
                entries.add(new MenuEntry(OperationOnTask.RETRY, TaskActionProcessor.MESSAGES.retry()
                        + SharedMessages.MESSAGES.elipsis(), TaskUtils.canBeRetried(status)));
                entries.add(new MenuEntry(OperationOnTask.RESUME, TaskActionProcessor.MESSAGES.resume()
                        + SharedMessages.MESSAGES.elipsis(), TaskUtils.canBeResumed(status)));
                return entries;
            }
        };
        menu.addValueChangeHandler(new ValueChangeHandler<MenuKey>() {
            @Override
            public void onValueChange(ValueChangeEvent<MenuKey> event) {
                // Only the chosen key is passed on; the observer has to know which task or tasks
                // it applies to.
                menuActionObservable.notifyObservers(event.getValue());
            }
        });
        menu.addOpenHandler(new OpenHandler<Menu>() {
            @Override
            public void onOpen(OpenEvent<Menu> event) {
                // Observers get true here and false on close, so they can follow whether this
                // entry's menu is open.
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

    /**
     * "action. comment", as the other lists show audit entries.
     */
    private static String toText(AuditEvent event) {
        // Used for both the audit log and the health manager log, so a missing event shows the
        // same dash in both.
        if (event == null) {
            return NONE;
        }
        String action = Strings.nullToEmpty(event.getAction());
        if (!action.isEmpty()) {
            // A period is added only when missing: "Started" with comment "x" gives "Started. x",
            // "Done." gives "Done. x", and an empty action gives just the comment.
            action += action.endsWith(".") ? " " : ". ";
        }
        return action + Strings.nullToEmpty(event.getComment());
    }
}
