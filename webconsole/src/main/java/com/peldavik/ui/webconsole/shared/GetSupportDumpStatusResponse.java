/*
 * Reports the state of a support dump collection, as a serializable value filled through the
 * nested Builder. Besides the status, it carries an optional message, the count of services done
 * out of the total, and the dump's id. Each field the builder never set keeps its default.
 */
package com.peldavik.ui.webconsole.shared;

import java.io.Serializable;

/**
 * Progress of the support dump collection.
 */
public class GetSupportDumpStatusResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The status is a plain enum value; nothing here checks that it agrees with the service
     * counts.
     */
    public enum Status {
        NOT_STARTED, IN_PROGRESS, FINISHED, FAILED, CANCELED
    }

    private Status status;
    private String message;
    /**
     * Both counts are boxed Integers, so either can be null when the builder never set it; with 3
     * finished of 10, a caller could show 30 percent.
     */
    private Integer finishedServices;
    private Integer numberOfServices;
    /**
     * The id is a primitive long, so it is 0 rather than null when the builder never set it.
     */
    private long dumpId;

    public GetSupportDumpStatusResponse() {
    }

    public GetSupportDumpStatusResponse(Builder builder) {
        this.status = builder.status;
        this.message = builder.message;
        this.finishedServices = builder.finishedServices;
        this.numberOfServices = builder.numberOfServices;
        this.dumpId = builder.dumpId;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Integer getFinishedServices() {
        return finishedServices;
    }

    public Integer getNumberOfServices() {
        return numberOfServices;
    }

    public long getDumpId() {
        return dumpId;
    }

    public static class Builder {
        private Status status;
        private String message;
        private Integer finishedServices;
        private Integer numberOfServices;
        private long dumpId;

        public Builder status(Status status) {
            this.status = status;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder finishedServices(Integer finishedServices) {
            this.finishedServices = finishedServices;
            return this;
        }

        public Builder numberOfServices(Integer numberOfServices) {
            this.numberOfServices = numberOfServices;
            return this;
        }

        public Builder dumpId(long dumpId) {
            this.dumpId = dumpId;
            return this;
        }

        public GetSupportDumpStatusResponse build() {
            return new GetSupportDumpStatusResponse(this);
        }
    }
}
