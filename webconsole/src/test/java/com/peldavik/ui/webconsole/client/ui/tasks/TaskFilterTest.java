/*
 * Checks the task filter against one running scrub task whose scope is volume v-1. Volume names
 * come from a stub resolver that knows only that volume.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gwt.junit.GWTMockUtilities;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public class TaskFilterTest {

  /**
   * Only uuid v-1 has a name, "Projects"; the tenant lookup gives null for every volume.
   */
  private static final VolumeResolver RESOLVER = new VolumeResolver() {
    @Override
    public String getVolumeName(String volumeUuid) {
      return "v-1".equals(volumeUuid) ? "Projects" : null;
    }

    @Override
    public Collection<String> getVolumeNames() {
      return Collections.singleton("Projects");
    }

    @Override
    public Set<String> getVolumeUuidSet() {
      return Collections.singleton("v-1");
    }

    @Override
    public String getTenantIdByVolumeUuid(String volumeUuid) {
      return null;
    }
  };

  @BeforeClass
  public static void disarmGwtCreate() {
    // the filters' help messages come from GWT.create
    GWTMockUtilities.disarm();
  }

  @Test
  public void idPrefixDecidesAloneAndFreeTextFindsVolumeNames() {
    TaskInfo task = new TaskInfo();
    task.setTaskId("42");
    task.setTaskType(TaskInfo.TaskType.SCRUB);
    task.setTaskState(TaskInfo.TaskState.RUNNING);
    task.setScope(Collections.singletonList(new SubjectList.Builder().type(SubjectList.Type.VOLUME)
        .subjectIds(Collections.singletonList("v-1")).build()));

    // The URL form with the ID prefix matches the task's exact id.
    assertTrue(TaskFilter.parseUrlFormat(TaskFilter.Prefix.ID.name() + ":42").test(task, RESOLVER));
    // "scrub" alone would match the task type, yet the result is false: a failed ID prefix decides
    // the result by itself. The prefix is also accepted in lower case.
    assertFalse(TaskFilter.parseTextFormat("id:43 scrub").test(task, RESOLVER));
    // the ID is matched whole, not as a part of the value
    assertFalse(TaskFilter.parseTextFormat("ID:420").test(task, RESOLVER));
    // "project" matches the name "Projects", which the resolver gives for the scope uuid v-1, so
    // the match is partial and ignores case.
    assertTrue(TaskFilter.parseTextFormat("project").test(task, RESOLVER));
    // No field of the task or its volume contains "erase".
    assertFalse(TaskFilter.parseTextFormat("erase").test(task, RESOLVER));
  }
}
