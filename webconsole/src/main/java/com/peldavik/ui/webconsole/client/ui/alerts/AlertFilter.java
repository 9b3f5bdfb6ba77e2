/*
 * Parses alert filter text into optional value lists for rule ID, status and subject, and matches
 * firing rules against it. One of the two static factories picks the input format. The constructor
 * then reads each prefix's values once from the parent's parsing. After that, test uses the first
 * prefix that is present, or falls back to a case-insensitive substring search of the full text.
 */
package com.peldavik.ui.webconsole.client.ui.alerts;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.client.utils.filter.FilterData;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;

import java.util.List;

public class AlertFilter extends FilterData {
  
  public interface WidgetMessages extends Messages {
    /**
     * The braces in the example lists are wrapped in apostrophes so the Messages formatter prints
     * them literally instead of reading them as arguments.
     */
    @DefaultMessage("Looks for matches in alerts <i>status</i>, "
        + "<i>subject</i>, <i>alert message</i> and <i>rule identifier</i>.<br>Use "
        + "following prefixed filters to get exact matches (case insensitive):<br><b>RuleID:&ltrule "
        + "identifier&gt</b> (e.g. volume/has_no_primary)<br><b>Status:&ltalert status&gt</b> '{error, "
        + "warning, info, silenced, acknowledged'}<br>"
        + "<b>Subject:&ltalert subject&gt</b> '{volume, client, db, configuration, "
        + "service, device, misc'}<br>")
    @Description("Dialog message")
    String filterHelpText();
  }

  /**
   * GWT.create supplies the generated implementation returning the default help text.
   */
  public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  
  /**
   * Constant names are the keys passed to getValuesByKey, so renaming a constant changes which
   * prefix is read.
   */
  public enum Prefix {
    STATUS,
    SUBJECT,
    RULEID
  }
  
  private List<String> byRuleIds, byStatus, bySubjects;
  
  /**
   * Prefix values are read once here; a null list means that prefix was not given.
   */
  private AlertFilter(String text, FilterConstants.Format format) {
    super(text, format);
    byRuleIds = super.getValuesByKey(Prefix.RULEID.name());
    byStatus = super.getValuesByKey(Prefix.STATUS.name());
    bySubjects = super.getValuesByKey(Prefix.SUBJECT.name());
  }

  public static AlertFilter parseTextFormat(String text) {
    return new AlertFilter(text, FilterConstants.Format.FILTERBOX_TEXT);
  }
  
  /**
   * Only the first prefix present applies, in the order rule ID, status, subject. A filter with
   * both RuleID and Status therefore tests rule IDs only.
   */
  public boolean test(FiringRule rule) {
    if (byRuleIds != null) {
      return StringUtil.containsIgnoreCase(byRuleIds, rule.getRuleIdentifier());
    } else if (byStatus != null) {
      return StringUtil.containsIgnoreCase(byStatus, rule.determineStatus().name());
    } else if (bySubjects != null) {
      return StringUtil.containsIgnoreCase(bySubjects, rule.determineSubject().name());
    } else if (!Strings.isNullOrEmpty(super.getFullText())){
      String lowerText = super.getFullText().toLowerCase();
      // The user message and rule identifier must be non-null here, since each is lowercased
      // before searching.
      return rule.getUserMessage().toLowerCase().indexOf(lowerText) >= 0 ||
          rule.getRuleIdentifier().toLowerCase().indexOf(lowerText) >= 0 ||
          rule.determineStatus().name().toLowerCase().indexOf(lowerText) >= 0 ||
          rule.determineSubject().name().toLowerCase().indexOf(lowerText) >= 0;
    } else {
      // Null or empty filter text accepts every rule.
      return true;
    }
  }
  
  /**
   * Same parsing as parseTextFormat, but reads the URI fragment format.
   */
  public static AlertFilter parseUrlFormat(String text) {
    return new AlertFilter(text, FilterConstants.Format.URI_FRAGMENT);
  }

}
