/*
 * Filter for the audit log list, built on FilterData and created from filter box text or from a
 * URL fragment. On creation the SUBJECTTYPE and SUBJECTID prefixed values are pulled into lists.
 * test checks an AuditEvent against those lists and the free text. parseToUrl goes the other way:
 * it writes the lists back as prefixes and re-parses the text to get the URL form.
 */
package com.peldavik.ui.webconsole.client.ui.auditlog;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.client.utils.filter.FilterData;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;

import java.util.Collections;
import java.util.List;

public class AuditLogFilter extends FilterData {

  public interface WidgetMessages extends Messages {
    @DefaultMessage("Looks for matches in audit event <i>user</i>, <i>action</i>, <i>comment</i>, "
        + "<i>subject type</i> and <i>subject id</i>.<br>Use following prefixed filters to get exact "
        + "matches (case insensitive):<br><b>SubjectType:&ltsubject type&gt</b> (e.g. volume)<br>"
        + "<b>SubjectID:&ltsubject id&gt</b><br>")
    @Description("Dialog message")
    String filterHelpText();
  }

  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  public enum Prefix {
    SUBJECTTYPE,
    SUBJECTID
  }

  /**
   * A null list places no constraint on that field in test; the setters replace a list with
   * exactly one value.
   */
  private List<String> bySubjectTypes, bySubjectIds;

  /**
   * An empty filter, to be narrowed by the setters and written with parseToUrl.
   */
  public AuditLogFilter() {
    super(null, FilterConstants.Format.FILTERBOX_TEXT);
  }

  private AuditLogFilter(String text, FilterConstants.Format format) {
    super(text, format);
    bySubjectTypes = super.getValuesByKey(Prefix.SUBJECTTYPE.name());
    bySubjectIds = super.getValuesByKey(Prefix.SUBJECTID.name());
  }

  public static AuditLogFilter parseTextFormat(String text) {
    return new AuditLogFilter(text, FilterConstants.Format.FILTERBOX_TEXT);
  }

  public static AuditLogFilter parseUrlFormat(String text) {
    return new AuditLogFilter(text, FilterConstants.Format.URI_FRAGMENT);
  }

  public void setSubjectType(String subjectType) {
    bySubjectTypes = Collections.singletonList(subjectType);
  }

  public void setSubjectId(String subjectId) {
    bySubjectIds = Collections.singletonList(subjectId);
  }

  /**
   * The filter in the form an audit log place stores it.
   */
  public static String parseToUrl(AuditLogFilter filter) {
    // With full text "disk" and subject type VOLUME, the text becomes disk, a space, SUBJECTTYPE,
    // the prefix separator and "VOLUME" in quotes. It is then parsed as filter box text, which
    // yields the URL form.
    StringBuilder text = new StringBuilder(filter.getFullText());
    appendPrefixed(text, Prefix.SUBJECTTYPE, filter.bySubjectTypes);
    appendPrefixed(text, Prefix.SUBJECTID, filter.bySubjectIds);
    return parseTextFormat(text.toString()).toUrlFormat();
  }

  /**
   * Every prefix given must match (subject type and id exactly, ignoring case); the free text is a
   * case-insensitive substring match on user, action, comment, subject type and id.
   */
  public boolean test(AuditEvent event) {
    // The subject type is compared by enum name. An event without one passes null to the prefix
    // check and to the free-text loop, and that loop skips null fields.
    String subjectType = event.getSubjectType() == null ? null : event.getSubjectType().name();
    if ((bySubjectTypes != null && !StringUtil.containsIgnoreCase(bySubjectTypes, subjectType))
        || (bySubjectIds != null && !StringUtil.containsIgnoreCase(bySubjectIds, event.getSubjectId()))) {
      return false;
    }
    // Prefix checks come first, so an event that fails them is rejected even when the free text is
    // empty. With no free text, every event that passes them is accepted.
    if (Strings.isNullOrEmpty(super.getFullText())) {
      return true;
    }
    // Example: free text "Adm" is lower-cased to "adm" and matches the username "Admin", since
    // each field is also lower-cased before the substring search.
    String lowerText = super.getFullText().toLowerCase();
    for (String field : new String[] {event.getUsername(), event.getAction(), event.getComment(), subjectType,
        event.getSubjectId()}) {
      if (field != null && field.toLowerCase().indexOf(lowerText) >= 0) {
        return true;
      }
    }
    return false;
  }

  private static void appendPrefixed(StringBuilder text, Prefix prefix, List<String> values) {
    if (values != null) {
      for (String value : values) {
        text.append(' ').append(prefix.name()).append(FilterConstants.PREFIX_SEPARATOR)
            .append('"').append(value).append('"');
      }
    }
  }
}
