/*
 * Turns a cancel, retry or resume menu choice into a confirmation dialog and, once confirmed, an
 * ActionOnTasks event. An incoming id is resolved either as a task id or as a group id matched
 * against every task's group ids. The resulting ids are filtered down to tasks whose state allows
 * the operation. Only the ids the dialog confirms are sent to the action observers. The map set by
 * setProcessor is the sole source of tasks, so it must be current before processAction is called.
 */
package com.peldavik.ui.webconsole.client.ui.tasks.menu;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskUtils;
import com.peldavik.ui.webconsole.client.ui.tasks.menu.TaskActionKeys.OperationOnTask;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OperationOnListDialogBox;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver.Target;
import com.peldavik.ui.webconsole.client.utils.IdNamePair;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.tasks.ActionOnTasks;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the task menu entries: asks to confirm the operation on the tasks that allow it, then
 * tells the ActionOnTasks to its observers.
 */
public class TaskActionProcessor {

    /**
     * Public so other widgets, such as the task group menu, reuse these operation labels.
     */
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Cancel")
        String cancel();

        @DefaultMessage("Retry")
        String retry();

        @DefaultMessage("Resume")
        String resume();

        @DefaultMessage("Do you want to {0} these tasks?")
        String confirmHelp(String operation);

        @DefaultMessage("Close")
        String close();

        @DefaultMessage("Task")
        String task();
    }

    private final Observable<ActionOnTasks> actionOnTasksObservable = Observable.createObservable();
    private final Observable<Target> goToTargetObservable = Observable.createObservable();
    /**
     * Empty until setProcessor is called; the given map is kept by reference, not copied.
     */
    private Map<String, TaskInfo> tasks = new HashMap<>();

    public HandlerRegistration addActionOnTasksObserver(Observer<ActionOnTasks> observer) {
        return actionOnTasksObservable.registerObserver(observer);
    }

    public HandlerRegistration addGoToTargetObserver(Observer<Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public void setProcessor(Map<String, TaskInfo> tasks) {
        this.tasks = tasks;
    }

    /**
     * @param id a task id, or the id of a task group: then the operation acts on the group's tasks
     */
    public void processAction(MenuKey key, String id) {
        // A matching task id takes precedence over any group id with the same text.
        if (tasks.containsKey(id)) {
            processAction(key, Collections.singleton(id));
            return;
        }
        Set<String> groupTaskIds = new HashSet<>();
        for (TaskInfo task : tasks.values()) {
            // Every grouping type is tried, so group ids from status, owner and type grouping all
            // resolve. The set drops a task found under more than one type.
            for (TaskInfo.TaskGroupType type : TaskInfo.TaskGroupType.values()) {
                if (task.extractGroupIdByGroupType(type).equals(id)) {
                    groupTaskIds.add(task.getTaskId());
                }
            }
        }
        processAction(key, groupTaskIds);
    }

    public void processAction(MenuKey key, Set<String> taskIds) {
        // Keys that Tools.isInEnum does not accept as OperationOnTask names end here, so valueOf
        // below only sees accepted names.
        if (!Tools.isInEnum(key.getKey(), OperationOnTask.class)) {
            return;
        }
        final OperationOnTask operation = OperationOnTask.valueOf(key.getKey());
        // Insertion order keeps the dialog rows in the order of taskIds. Unknown ids, and tasks
        // whose state does not allow the operation, are left out.
        Set<IdNamePair> selection = new LinkedHashSet<>();
        for (String id : taskIds) {
            TaskInfo task = tasks.get(id);
            if (task != null && isAllowed(operation, task.getTaskStatusGroup())) {
                selection.add(new IdNamePair(id, Tools.convertTaskTypeToName(task.getTaskType())));
            }
        }
        // No dialog is built when no task qualifies.
        if (selection.isEmpty()) {
            return;
        }
        String title = getText(operation);
        // With the default messages, CANCEL gives the title "Cancel" and the help text "Do you
        // want to cancel these tasks?".
        OperationOnListDialogBox dialog = new OperationOnListDialogBox(selection, title,
                MESSAGES.confirmHelp(title.toLowerCase()), title, MESSAGES.close(), MESSAGES.task(), true);
        dialog.addConfirmObserver(new Observer<List<String>>() {
            @Override
            public void update(List<String> ids) {
                // Only the ids handed over by the dialog are sent. ActionOnTasks.Action must have
                // a constant with the same name as each OperationOnTask constant, or valueOf
                // throws.
                actionOnTasksObservable.notifyObservers(new ActionOnTasks.Builder()
                        .action(ActionOnTasks.Action.valueOf(operation.name()))
                        .taskIds(ids).build());
            }
        });
    }

    private static boolean isAllowed(OperationOnTask operation, TaskInfo.TaskStatusGroup statusGroup) {
        // RESUME is handled by the default branch, as it is the only constant left.
        switch (operation) {
            case CANCEL:
                return TaskUtils.canBeCanceled(statusGroup);
            case RETRY:
                return TaskUtils.canBeRetried(statusGroup);
            default:
                return TaskUtils.canBeResumed(statusGroup);
        }
    }

    private static String getText(OperationOnTask operation) {
        // Same mapping as isAllowed: the default branch covers RESUME.
        switch (operation) {
            case CANCEL:
                return MESSAGES.cancel();
            case RETRY:
                return MESSAGES.retry();
            default:
                return MESSAGES.resume();
        }
    }
}
