/*
 * Records one audited action: when it happened, who did it, which kind and id of subject it
 * touched, plus an action text and a comment. Values are set only through the Builder and copied
 * once into the event, and there are no setters. getEventKey derives the storage key from subject
 * type, subject id and timestamp.
 */
package com.peldavik.ui.webconsole.shared.events;

import java.io.Serializable;

public class AuditEvent implements Serializable {
  private static final long serialVersionUID = 1L;
  public enum SubjectType {
    DEVICE,
    VOLUME,
    TASK,
    CONFIGURATION,
    USER,
    VOLUME_CONFIGURATION,
    QUOTA,
    RULE,
    POLICY_RULE,
    KEY_STORE,
  }

  /**
   * In milliseconds; stays 0 when the builder never sets it.
   */
  private long timestampInMs;
  private String username;
  private SubjectType subjectType;
  private String subjectId;
  private String action;
  private String comment;

  /**
   * Setters may be called in any order and repeated, with the last value winning, and unset fields
   * stay null.
   */
  public static class Builder {
    private long timestampInMs;
    private String username;
    private SubjectType subjectType;
    private String subjectId;
    private String action;
    private String comment;

    public Builder timestampInMs(long timestampInMs) {
      this.timestampInMs = timestampInMs;
      return this;
    }

    public Builder username(String username) {
      this.username = username;
      return this;
    }

    public Builder subjectType(SubjectType type) {
      this.subjectType = type;
      return this;
    }

    public Builder subjectId(String id) {
      this.subjectId = id;
      return this;
    }

    public Builder action(String action) {
      this.action = action;
      return this;
    }

    public Builder comment(String comment) {
      this.comment = comment;
      return this;
    }

    public AuditEvent build() {
      return new AuditEvent(this);
    }
  }

  /**
   * Leaves every field null and the timestamp 0.
   */
  public AuditEvent() {
  }

  private AuditEvent(Builder builder) {
    this.timestampInMs = builder.timestampInMs;
    this.username = builder.username;
    this.subjectType = builder.subjectType;
    this.subjectId = builder.subjectId;
    this.action = builder.action;
    this.comment = builder.comment;
  }

  public long getTimestampInMs() {
    return timestampInMs;
  }

  public String getUsername() {
    return username;
  }

  public SubjectType getSubjectType() {
    return subjectType;
  }

  public String getSubjectId() {
    return subjectId;
  }

  public String getAction() {
    return action;
  }

  public String getComment() {
    return comment;
  }

  /**
   * Creates a new key on each call. Events that differ only in username, action or comment give
   * the same three key parts.
   */
  public AuditDatabaseKey getEventKey() {
    return new AuditDatabaseKey(subjectType, subjectId, timestampInMs);
  }

}
