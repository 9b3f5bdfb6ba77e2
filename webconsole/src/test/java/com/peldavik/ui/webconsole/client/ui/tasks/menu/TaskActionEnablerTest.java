/*
 * Checks that task menu actions are enabled from the states of the selected tasks, and which task
 * status groups allow a task to be selected at all.
 */
package com.peldavik.ui.webconsole.client.ui.tasks.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskUtils;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskState;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo.TaskStatusGroup;

import org.junit.Test;

import java.util.Map;

public class TaskActionEnablerTest {

  /**
   * Only the id and state are set, which is all the enabler needs from a task here.
   */
  private static TaskInfo task(String id, TaskState state) {
    TaskInfo task = new TaskInfo();
    task.setTaskId(id);
    task.setTaskState(state);
    return task;
  }

  /**
   * Keys equal the task ids, so a selected id finds its task through this map.
   */
  private static final Map<String, TaskInfo> TASKS = ImmutableMap.of(
      "running", task("running", TaskState.RUNNING),
      "failed", task("failed", TaskState.FAILED),
      "scheduled", task("scheduled", TaskState.SCHEDULED),
      "finished", task("finished", TaskState.FINISHED));

  @Test
  public void operationIsEnabledWhenOneSelectedTaskAllowsIt() {
    // One task is enough to enable an action: the running task enables cancel and the failed one
    // enables retry. Neither state enables resume.
    TaskActionEnabler enabler = TaskActionEnabler.getEnabler(ImmutableSet.of("running", "failed"), TASKS);
    assertTrue(enabler.hasCancelSelection());
    assertTrue(enabler.hasRetrySelection());
    assertFalse(enabler.hasResumeSelection());

    // "gone" is not in the map and is skipped without failing; the scheduled task alone enables
    // resume.
    enabler = TaskActionEnabler.getEnabler(ImmutableSet.of("scheduled", "gone"), TASKS);
    assertTrue(enabler.hasResumeSelection());
    assertFalse(enabler.hasRetrySelection());

    // A finished task enables no action at all.
    enabler = TaskActionEnabler.getEnabler(ImmutableSet.of("finished"), TASKS);
    assertFalse(enabler.hasCancelSelection() || enabler.hasRetrySelection() || enabler.hasResumeSelection());
  }

  @Test
  public void onlyTasksAllowingAnOperationCanBeSelected() {
    // Long-running and canceled tasks can be selected. Finished ones, those finished with errors
    // and those still canceling cannot.
    assertTrue(TaskUtils.canBeSelected(TaskStatusGroup.LONG_RUNNING));
    assertTrue(TaskUtils.canBeSelected(TaskStatusGroup.CANCELED));
    assertFalse(TaskUtils.canBeSelected(TaskStatusGroup.FINISHED));
    assertFalse(TaskUtils.canBeSelected(TaskStatusGroup.FINISHED_WITH_ERRORS));
    assertFalse(TaskUtils.canBeSelected(TaskStatusGroup.CANCELING));
  }
}
