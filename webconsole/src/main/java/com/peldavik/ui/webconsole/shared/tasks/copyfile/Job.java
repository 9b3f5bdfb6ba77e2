/*
 * Describes one copy-file job and works out which kind of job it is. A Job is filled once from its
 * Builder. getJobType validates both locations with determineTypeAndValidate and isValid,
 * normalizes the destination path with sanitizePath, and then picks RECODE, MOVE or COPY. The
 * filters, the destination file settings and the two boolean flags are only stored and returned
 * here.
 */
package com.peldavik.ui.webconsole.shared.tasks.copyfile;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nullable;

public class Job implements Serializable {

    private static final long serialVersionUID = 1L;

    enum LocationType {

        PELDAVIK;
    }

    public enum JobType {

        COPY, MOVE, RECODE;
    }

    public enum CommitAction {

        DELETE_SOURCE_FILE;
    }

    private Location source;

    private Location destination;

    private List<Filter> filters;

    private DestinationFileSettings destinationFileSettings;

    private CommitAction commitAction;

    private boolean doNotFailOnModifiedFiles;

    private boolean doNotFailOnAnyError;

    @Deprecated
    public Job() {
    }

    /**
     * Fields are taken by reference: the filters list is the builder's own, so addFilter after
     * build() also changes this Job's filters.
     */
    public Job(Builder builder) {
        source = builder.source;
        destination = builder.destination;
        filters = builder.filters;
        destinationFileSettings = builder.destinationFileSettings;
        commitAction = builder.commitAction;
        doNotFailOnModifiedFiles = builder.doNotFailOnModifiedFiles;
        doNotFailOnAnyError = builder.doNotFailOnAnyError;
    }

    public Location getSource() {
        return source;
    }

    public Location getDestination() {
        return destination;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public DestinationFileSettings getDestinationFileSettings() {
        return destinationFileSettings;
    }

    public CommitAction getCommitAction() {
        return commitAction;
    }

    public boolean isDoNotFailOnModifiedFiles() {
        return doNotFailOnModifiedFiles;
    }

    public boolean isDoNotFailOnAnyError() {
        return doNotFailOnAnyError;
    }

    /**
     * Validates and classifies on each call and caches nothing; an invalid location throws
     * IllegalArgumentException. A same-volume job is RECODE before the commit action is checked,
     * so same volume plus DELETE_SOURCE_FILE is still RECODE. Example: volume "v1" to "v2" with
     * DELETE_SOURCE_FILE gives MOVE, and the same job without a commit action gives COPY.
     */
    public JobType getJobType() {
        LocationType sourceType = determineTypeAndValidate(source, true);
        LocationType destinationType = determineTypeAndValidate(destination, false);
        // Computed for every job but read only in the RECODE branch; a null path or "/" sanitizes
        // to "", which counts as no path.
        String destinationPath = determinePath(destinationType, destination);
        
        if (sourceType == LocationType.PELDAVIK
                && destinationType == LocationType.PELDAVIK
                && source.getPeldavik().getVolume()
                        .equals(destination.getPeldavik().getVolume())) {
            // Example: source and destination both on volume "v1" with destination path "out/"
            // sanitizes to "/out", which is non-empty, so this throws.
            if (!destinationPath.isEmpty()) {
                throw new IllegalArgumentException("Must not define destination path when recoding. " +
                        "Could lead to infinite recursion.");
            }

            return JobType.RECODE;

        } else if (commitAction != null
                && commitAction == CommitAction.DELETE_SOURCE_FILE) {
            return JobType.MOVE;
        } else {
            return JobType.COPY;
        }
    }
     
    /**
     * Normalizes a path to start with "/" and drop one trailing "/". Traces: null or "" gives "";
     * "/a/b" is returned unchanged; "a/b/" becomes "a/b", then "/a/b"; "/a/" becomes "/a"; "/"
     * becomes "" and returns ""; "a" becomes "/a". Only a single trailing slash is stripped, so
     * "a//" becomes "/a/".
     */
    public static String sanitizePath(@Nullable String path) {
        if (Strings.isNullOrEmpty(path)) {
            return "";
        }
        
        if (path.startsWith("/") && !path.endsWith("/")) {
            return path;
        }
        
        String withoutTrailingSlash = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        
        // Reached only for the input "/", since every other empty input returned at the top.
        if (withoutTrailingSlash.isEmpty()) {
            return "";
        }
        
        return !withoutTrailingSlash.startsWith("/") ? "/" + withoutTrailingSlash : withoutTrailingSlash;
    }

    /**
     * Only Peldavik locations are recognized. A location without a Peldavik part fails with "Missing
     * location", and the message always ends in null.
     */
    private static LocationType determineTypeAndValidate(Location location,
            boolean isSource) {
        if (location.getPeldavik() != null) {
            if (isValid(location.getPeldavik(), isSource)) {
                return LocationType.PELDAVIK;
            } else {
                throw new IllegalArgumentException("Invalid Peldavik location: "
                        + location.getPeldavik().toString());
            }
        }

        throw new IllegalArgumentException("Missing location: "
                + location.getPeldavik());
    }

    /**
     * Destinations may list registries, sources may not, and both need a non-empty volume.
     * Example: a Peldavik with registries ["r1"] and volume "v" is invalid as a source but valid
     * as a destination.
     */
    private static boolean isValid(Peldavik peldavik, boolean isSource) {
        return (!isSource || peldavik.getRegistries() == null || peldavik.getRegistries()
                .isEmpty()) && !Strings.isNullOrEmpty(peldavik.getVolume());
    }

    private static String determinePath(LocationType type, Location location) {
        switch (type) {
        case PELDAVIK:
            return sanitizePath(location.getPeldavik().getPath());

        default:
            // Unreachable while PELDAVIK is the only LocationType.
            throw new IllegalStateException("Unknown location type: " + type);
        }
    }

    public static class Builder {

        private Location source;

        private Location destination;

        private List<Filter> filters;

        private DestinationFileSettings destinationFileSettings;

        private CommitAction commitAction;

        private boolean doNotFailOnModifiedFiles;

        private boolean doNotFailOnAnyError;

        public Builder source(Location source) {
            this.source = source;

            return this;
        }

        public Builder destination(Location destination) {
            this.destination = destination;

            return this;
        }

        public Builder destinationFileSettings(
                DestinationFileSettings destinationFileSettings) {
            this.destinationFileSettings = destinationFileSettings;

            return this;
        }

        public Builder commitAction(CommitAction commitAction) {
            this.commitAction = commitAction;

            return this;
        }

        public Builder doNotFailOnModifiedFiles(boolean doNotFailOnModifiedFiles) {
            this.doNotFailOnModifiedFiles = doNotFailOnModifiedFiles;

            return this;
        }

        public Builder doNotFailOnAnyError(boolean doNotFailOnAnyError) {
            this.doNotFailOnAnyError = doNotFailOnAnyError;

            return this;
        }

        /**
         * Creates the list on first use, so a Job built without filters has a null filter list
         * rather than an empty one; null filters are stored like any other.
         */
        public Builder addFilter(Filter filter) {
            if (filters == null) {
                filters = Lists.newArrayList();
            }

            filters.add(filter);

            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
