package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * List of jobs for a copy file task. A job without a commit action works in
 * "copy" mode; with <code>commitAction = DELETE_SOURCE_FILE</code> it works in
 * "move" mode. See {@link Job#getJobType()}.
 */
public class CopyFileSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Job> jobs;

    /**
     * Leaves jobs null; populated instances come from the builder.
     */
    @Deprecated
    public CopyFileSettings() {
    }

    public CopyFileSettings(Builder builder) {
        // The builder's list is shared, not copied, so jobs added to the same builder after
        // build() also appear here.
        jobs = builder.jobs;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public static class Builder {

        private List<Job> jobs;

        public Builder addJob(Job job) {
            // Created on first add, so settings built without any job return null from getJobs(),
            // not an empty list.
            if (jobs == null) {
                jobs = Lists.newArrayList();
            }

            jobs.add(job);

            return this;
        }

        public CopyFileSettings build() {
            return new CopyFileSettings(this);
        }
    }

}
