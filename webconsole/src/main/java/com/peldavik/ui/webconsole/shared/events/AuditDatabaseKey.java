/*
 * Forms a value key from subject type, subject id and millisecond timestamp, with equals and
 * hashCode over exactly those three fields so keys can index hash-based maps and sets. There are
 * no setters, so a key's hash stays fixed after construction.
 */
package com.peldavik.ui.webconsole.shared.events;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * Identifies an audit event by its subject and time.
 */
public class AuditDatabaseKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuditEvent.SubjectType subjectType;
    private String subjectId;
    private long timestampInMs;

    public AuditDatabaseKey() {
    }

    public AuditEvent.SubjectType getSubjectType() {
        return subjectType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public long getTimestampInMs() {
        return timestampInMs;
    }

    public AuditDatabaseKey(AuditEvent.SubjectType subjectType, String subjectId,
            long timestampInMs) {
        this.subjectType = subjectType;
        this.subjectId = subjectId;
        this.timestampInMs = timestampInMs;
    }

    @Override
    public boolean equals(Object other) {
        // Also rejects null, since instanceof is false for it.
        if (!(other instanceof AuditDatabaseKey)) {
            return false;
        }
        AuditDatabaseKey key = (AuditDatabaseKey) other;
        // Guava's Objects.equal lets two null subject ids match; keys that differ only by one
        // millisecond are unequal.
        return subjectType == key.subjectType && Objects.equal(subjectId, key.subjectId)
                && timestampInMs == key.timestampInMs;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(subjectType, subjectId, timestampInMs);
    }
}
