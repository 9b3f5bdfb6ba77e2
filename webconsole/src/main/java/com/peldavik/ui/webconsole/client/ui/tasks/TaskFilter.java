/*
 * Parses filter text, taken either from the filter box or from the URL fragment, through
 * FilterData and then tests tasks against it. An ID: prefix yields a list of ids that are matched
 * exactly but case-insensitively. Without the prefix, the free text is matched as a lowercase
 * substring against task fields and the task's volumes, with volume names looked up through the
 * VolumeResolver given to test.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.client.utils.filter.FilterData;
import com.peldavik.ui.webconsole.shared.SubjectList;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import java.util.List;

public class TaskFilter extends FilterData {

  public interface WidgetMessages extends Messages {
    @DefaultMessage("Looks for matches in task <i>id</i>, <i>type</i>, <i>state</i>, <i>comment</i> and "
        + "<i>volume name/uuid</i>.<br>Use following prefixed filter to get exact matches (case "
        + "insensitive):<br><b>ID:&lttask id&gt</b>")
    @Description("Dialog message")
    String filterHelpText();
  }

  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  public enum Prefix {
    ID
  }

  /**
   * test treats null as "no ID prefix given". A non-null list, even an empty one, makes test match
   * by id alone, so an empty list matches no task.
   */
  private List<String> byIds;

  private TaskFilter(String text, FilterConstants.Format format) {
    super(text, format);
    byIds = super.getValuesByKey(Prefix.ID.name());
  }

  public static TaskFilter parseTextFormat(String text) {
    return new TaskFilter(text, FilterConstants.Format.FILTERBOX_TEXT);
  }

  public static TaskFilter parseUrlFormat(String text) {
    return new TaskFilter(text, FilterConstants.Format.URI_FRAGMENT);
  }

  /**
   * The ID prefix, when given, decides alone. Otherwise a case-insensitive substring match of the
   * free text on id, type, status group, comment and the uuids and names of the task's volumes;
   * an empty filter matches every task.
   */
  public boolean test(TaskInfo task, VolumeResolver resolver) {
    if (byIds != null) {
      for (String id : byIds) {
        // For example, the filter "ID:abc" matches a task whose id is "ABC".
        if (id.equalsIgnoreCase(task.getTaskId())) {
          return true;
        }
      }
      return false;
    }
    if (Strings.isNullOrEmpty(super.getFullText())) {
      return true;
    }
    // The filter is lowered once here, while contains lowers each field, so "run" matches the
    // status group RUNNING.
    String lowerText = super.getFullText().toLowerCase();
    // The task type may be null and is checked before name() is called; a null id or comment is
    // skipped inside contains.
    if (contains(task.getTaskId(), lowerText)
        || (task.getTaskType() != null && contains(task.getTaskType().name(), lowerText))
        || contains(task.getTaskStatusGroup().name(), lowerText)
        || contains(task.getComment(), lowerText)) {
      return true;
    }
    if (task.getScope() != null) {
      for (SubjectList subjects : task.getScope()) {
        // Only VOLUME subject lists are searched, so device ids in the scope never match the free
        // text.
        if (subjects.getType() == SubjectList.Type.VOLUME && subjects.getSubjectIds() != null) {
          for (String uuid : subjects.getSubjectIds()) {
            if (contains(uuid, lowerText) || contains(resolver.getVolumeName(uuid), lowerText)) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  private static boolean contains(String field, String lowerText) {
    // A null field never matches. An empty lowerText never reaches this method, because of the
    // early return in test.
    return field != null && field.toLowerCase().indexOf(lowerText) >= 0;
  }
}
