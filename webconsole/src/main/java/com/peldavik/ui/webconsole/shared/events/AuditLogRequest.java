/*
 * Carries the filters and paging choices for an audit log query as a serializable value built
 * through the chained Builder. The three only fields narrow the events by subject type, subject id
 * or username, and a null one leaves that dimension open. The limit and order flag are primitives,
 * so they default to 0 and false when never set.
 */
package com.peldavik.ui.webconsole.shared.events;

import java.io.Serializable;

/**
 * Selects audit events. Unset restrictions select all.
 */
public class AuditLogRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuditEvent.SubjectType onlySubjectType;
    private String onlySubjectId;
    private String onlyUsername;
    /**
     * Stored as given, including 0 or a negative number; this class gives no meaning to either.
     */
    private int logsLimit;
    private boolean oldestLogFirst;

    public AuditLogRequest() {
    }

    public AuditLogRequest(Builder builder) {
        this.onlySubjectType = builder.onlySubjectType;
        this.onlySubjectId = builder.onlySubjectId;
        this.onlyUsername = builder.onlyUsername;
        // Copies the limit and order flag by value, so the builder can be reused without affecting
        // this request.
        this.logsLimit = builder.logsLimit;
        this.oldestLogFirst = builder.oldestLogFirst;
    }

    public AuditEvent.SubjectType getOnlySubjectType() {
        return onlySubjectType;
    }

    public String getOnlySubjectId() {
        return onlySubjectId;
    }

    public String getOnlyUsername() {
        return onlyUsername;
    }

    public int getLogsLimit() {
        return logsLimit;
    }

    public boolean isOldestLogFirst() {
        return oldestLogFirst;
    }

    /**
     * Every setter returns this builder, so a request is assembled in one chained expression
     * ending in build.
     */
    public static class Builder {
        private AuditEvent.SubjectType onlySubjectType;
        private String onlySubjectId;
        private String onlyUsername;
        private int logsLimit;
        private boolean oldestLogFirst;

        public Builder onlySubjectType(AuditEvent.SubjectType onlySubjectType) {
            this.onlySubjectType = onlySubjectType;
            return this;
        }

        public Builder onlySubjectId(String onlySubjectId) {
            this.onlySubjectId = onlySubjectId;
            return this;
        }

        public Builder onlyUsername(String onlyUsername) {
            this.onlyUsername = onlyUsername;
            return this;
        }

        public Builder logsLimit(int logsLimit) {
            this.logsLimit = logsLimit;
            return this;
        }

        public Builder oldestLogFirst(boolean oldestLogFirst) {
            this.oldestLogFirst = oldestLogFirst;
            return this;
        }

        public AuditLogRequest build() {
            return new AuditLogRequest(this);
        }
    }
}
