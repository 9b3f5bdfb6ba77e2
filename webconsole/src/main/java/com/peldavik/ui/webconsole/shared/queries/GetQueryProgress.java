/*
 * Reports a query id, a finished flag, a percentage and an error message, filled through the
 * Builder. Unlike the policy classes, finished and progressPercent are primitives, so a builder
 * that never sets them yields false and 0, not null. Nothing clamps progressPercent, and nothing
 * ties the error message to the finished flag.
 */
package com.peldavik.ui.webconsole.shared.queries;

import java.io.Serializable;

/**
 * Progress of a running query.
 */
public class GetQueryProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    private String queryId;
    private boolean finished;
    /**
     * Stored unchecked: 150 or -1 would be kept as given.
     */
    private int progressPercent;
    private String errorMessage;

    public GetQueryProgress() {
    }

    public GetQueryProgress(Builder builder) {
        this.queryId = builder.queryId;
        this.finished = builder.finished;
        this.progressPercent = builder.progressPercent;
        this.errorMessage = builder.errorMessage;
    }

    public String getQueryId() {
        return queryId;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Primitive fields here start at false and 0; the string fields start null.
     */
    public static class Builder {
        private String queryId;
        private boolean finished;
        private int progressPercent;
        private String errorMessage;

        public Builder queryId(String queryId) {
            this.queryId = queryId;
            return this;
        }

        public Builder finished(boolean finished) {
            this.finished = finished;
            return this;
        }

        public Builder progressPercent(int progressPercent) {
            this.progressPercent = progressPercent;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public GetQueryProgress build() {
            // Each call builds a new object from the builder's current values.
            return new GetQueryProgress(this);
        }
    }
}
