package com.peldavik.ui.webconsole.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.shared.tasks.GetTaskListRequest;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TaskDataCacheTest {

    /** Callbacks of the getTaskList calls the cache made, oldest first. */
    private final List<AsyncCallback<List<TaskInfo>>> pending = new ArrayList<>();

    /**
     * The proxy fails on any method other than getTaskList. It takes the callback from the second
     * argument and returns null, so no answer arrives until the test calls onSuccess on the stored
     * callback.
     */
    @SuppressWarnings("unchecked")
    private final TaskDataCache cache = new TaskDataCache((XssuiServiceAsync) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {XssuiServiceAsync.class}, (proxy, method, args) -> {
                assertEquals("getTaskList", method.getName());
                pending.add((AsyncCallback<List<TaskInfo>>) args[1]);
                return null;
            }));

    /** Records what the cache delivered to one request. */
    private static class Answer implements AbstractDataModel.ResponseCallback<List<TaskInfo>> {
        private List<TaskInfo> tasks;
        private boolean cancelled;

        public void onSuccess(List<TaskInfo> response) {
            tasks = response;
        }

        public void onFailure(Throwable caught) {
            // Throwing here makes any failure the cache forwards fail the test.
            throw new AssertionError(caught);
        }

        public void onCancelled() {
            cancelled = true;
        }
    }

    /**
     * Every request is the same roots-only task list request. Only the force flag and caller id
     * vary.
     */
    private Answer send(boolean force, String callerId) {
        Answer answer = new Answer();
        cache.sendRequest(force, callerId, new GetTaskListRequest.Builder().onlyRoots(true).build(), answer);
        return answer;
    }

    private static TaskInfo task(String id, TaskInfo.TaskState state) {
        TaskInfo task = new TaskInfo();
        task.setTaskId(id);
        task.setTaskState(state);
        // The type is fixed to SCRUB, so the TYPE grouping stays the same across deliveries and
        // only the state can move a task between groups.
        task.setTaskType(TaskInfo.TaskType.SCRUB);
        return task;
    }

    @Test
    public void servesCachedDataUntilForcedRefresh() {
        List<TaskInfo> first = Arrays.asList(task("a", TaskInfo.TaskState.RUNNING));
        send(true, "p");
        pending.get(0).onSuccess(first);

        // A non-forced request is answered from the cache at once: pending stays at 1 and the
        // answer already holds the first list.
        Answer cached = send(false, "q");
        assertEquals(1, pending.size());
        assertEquals(first, cached.tasks);

        send(true, "q");
        assertEquals(2, pending.size());
    }

    @Test
    public void olderAnswerOfSameCallerIsCancelledAndNeverReplacesNewerData() {
        List<TaskInfo> older = Arrays.asList(task("old", TaskInfo.TaskState.RUNNING));
        List<TaskInfo> newer = Arrays.asList(task("new", TaskInfo.TaskState.RUNNING));
        // Two forced requests from caller p make two service calls. The test answers them in
        // reverse order, newest first.
        Answer first = send(true, "p");
        Answer second = send(true, "p");

        pending.get(1).onSuccess(newer);
        // The older answer arrives last. It cancels the first request without delivering tasks,
        // and it leaves the cached data as "new" only.
        pending.get(0).onSuccess(older);

        assertTrue(first.cancelled);
        assertNull(first.tasks);
        assertEquals(newer, second.tasks);
        assertEquals(newer, send(false, "p").tasks);
        assertEquals(Collections.singleton("new"), cache.getCompleteDataMap(TaskInfo.TaskGroupType.STATUS).keySet());
    }

    @Test
    public void dataStateChangesWhenGroupMembershipChanges() {
        send(true, "p");
        pending.get(0).onSuccess(Arrays.asList(task("a", TaskInfo.TaskState.RUNNING)));
        String status = TaskInfo.TaskGroupType.STATUS.name();
        String type = TaskInfo.TaskGroupType.TYPE.name();
        // Asking twice after one delivery gives true both times, so asking does not clear the
        // flag.
        assertTrue(cache.hasDataStateChanged("p", status));
        assertTrue("stable until the next delivery", cache.hasDataStateChanged("p", status));

        send(true, "p");
        pending.get(1).onSuccess(Arrays.asList(task("a", TaskInfo.TaskState.RUNNING)));
        // An identical delivery leaves the STATUS groups unchanged and gives false, while the
        // first question about TYPE gives true.
        assertFalse(cache.hasDataStateChanged("p", status));
        assertTrue("first asking for this group", cache.hasDataStateChanged("p", type));

        send(true, "p");
        // RUNNING becoming FINISHED moves task a to another STATUS group but keeps its SCRUB type
        // group.
        pending.get(2).onSuccess(Arrays.asList(task("a", TaskInfo.TaskState.FINISHED)));
        assertTrue(cache.hasDataStateChanged("p", status));
        assertFalse("same type group", cache.hasDataStateChanged("p", type));
        assertEquals(Arrays.asList("FINISHED"), new ArrayList<>(cache.getGroupIds(TaskInfo.TaskGroupType.STATUS)));
        // The emptied RUNNING group is gone: its lookup gives null, not an empty set.
        assertNull(cache.getTaskIdsForGroup(TaskInfo.TaskGroupType.STATUS, "RUNNING"));
    }
}
