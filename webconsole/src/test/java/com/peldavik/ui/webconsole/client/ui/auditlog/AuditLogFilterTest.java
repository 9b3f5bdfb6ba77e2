/*
 * Checks that an audit-log filter built for one subject survives the trip through its URL form and
 * then matches only events of that subject, with added free text narrowing the match further.
 */
package com.peldavik.ui.webconsole.client.ui.auditlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gwt.junit.GWTMockUtilities;
import com.peldavik.ui.webconsole.shared.events.AuditEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class AuditLogFilterTest {

  /**
   * Events built here differ only in subject type and id, and the fixed action "Rename" is the
   * only field that contains the free-text term used below.
   */
  private static AuditEvent event(AuditEvent.SubjectType type, String id) {
    return new AuditEvent.Builder().subjectType(type).subjectId(id).username("admin").action("Rename").build();
  }

  @BeforeClass
  public static void disarmGwtCreate() {
    // the filters' help messages come from GWT.create
    GWTMockUtilities.disarm();
  }

  @Test
  public void linkFilterMatchesOnlyItsSubjectAndFreeTextNarrowsFurther() {
    AuditLogFilter link = new AuditLogFilter();
    link.setSubjectType(AuditEvent.SubjectType.VOLUME.name());
    link.setSubjectId("v-1");
    String url = AuditLogFilter.parseToUrl(link);
    assertEquals("SUBJECTTYPE:VOLUME SUBJECTID:v-1", url);

    AuditLogFilter filter = AuditLogFilter.parseUrlFormat(url);
    assertTrue(filter.test(event(AuditEvent.SubjectType.VOLUME, "v-1")));
    assertFalse(filter.test(event(AuditEvent.SubjectType.VOLUME, "v-2")));
    // The term "rena" is lower case and only part of "Rename", yet it matches, so free text is
    // matched case-insensitively against part of a field.
    assertTrue(AuditLogFilter.parseTextFormat(url + " rena").test(event(AuditEvent.SubjectType.VOLUME, "v-1")));
    assertFalse(AuditLogFilter.parseTextFormat(url + " delete").test(event(AuditEvent.SubjectType.VOLUME, "v-1")));
  }
}
