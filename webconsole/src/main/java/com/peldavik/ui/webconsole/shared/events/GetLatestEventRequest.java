/*
 * Names one audit subject by type and id, the same two parts that start an AuditDatabaseKey but
 * without its timestamp. It is built through the chained Builder, and either part is null if never
 * set.
 */
package com.peldavik.ui.webconsole.shared.events;

import java.io.Serializable;

/**
 * Asks for the latest audit event of one subject.
 */
public class GetLatestEventRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private AuditEvent.SubjectType subjectType;
    private String subjectId;

    public GetLatestEventRequest() {
    }

    /**
     * Copies both references at build time, so changing the builder afterwards does not alter this
     * request.
     */
    public GetLatestEventRequest(Builder builder) {
        this.subjectType = builder.subjectType;
        this.subjectId = builder.subjectId;
    }

    public AuditEvent.SubjectType getSubjectType() {
        return subjectType;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public static class Builder {
        private AuditEvent.SubjectType subjectType;
        private String subjectId;

        public Builder subjectType(AuditEvent.SubjectType subjectType) {
            this.subjectType = subjectType;
            return this;
        }

        public Builder subjectId(String subjectId) {
            this.subjectId = subjectId;
            return this;
        }

        /**
         * Can be called repeatedly; each call yields a new request.
         */
        public GetLatestEventRequest build() {
            return new GetLatestEventRequest(this);
        }
    }
}
