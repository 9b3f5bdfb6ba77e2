/*
 * Serializable pair of a fraction and a success flag, filled through the nested Builder, which
 * copies both on build.
 */
package com.peldavik.ui.webconsole.shared.tasks;

import java.io.Serializable;

/**
 * Progress of a task.
 */
public class Progress implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing here clamps or checks this value, so any double passes through unchanged. It
     * defaults to 0.0 when the builder never sets it.
     */
    private double fractionDone;
    /**
     * This is a primitive boolean, so it defaults to false when unset. Its getter uses the get
     * prefix rather than is.
     */
    private boolean areAllSubjectOperationsOk;

    public Progress() {
    }

    public Progress(Builder builder) {
        this.fractionDone = builder.fractionDone;
        this.areAllSubjectOperationsOk = builder.areAllSubjectOperationsOk;
    }

    public double getFractionDone() {
        return fractionDone;
    }

    public boolean getAreAllSubjectOperationsOk() {
        return areAllSubjectOperationsOk;
    }

    public static class Builder {
        private double fractionDone;
        private boolean areAllSubjectOperationsOk;

        public Builder fractionDone(double fractionDone) {
            this.fractionDone = fractionDone;
            return this;
        }

        public Builder areAllSubjectOperationsOk(boolean areAllSubjectOperationsOk) {
            this.areAllSubjectOperationsOk = areAllSubjectOperationsOk;
            return this;
        }

        public Progress build() {
            return new Progress(this);
        }
    }
}
