/*
 * Builds a widget describing one file job: a target line, an optional file-filter restriction and
 * an optional rule for existing destination files. The constructor assembles everything at once
 * from the Job; createJobTargetEntry produces the target line as a CompositeSpan built from HTML
 * fragments. Volume names can be made clickable, and a click publishes a VOLUME target with the
 * volume's UUID through this widget's observable. Containers such as the settings cell and the
 * show-more popup subscribe via addGoToTargetObserver.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.widgets.CompositeSpan;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Filter;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Job;

import java.util.List;

public class CopyJobEntry extends Composite {
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Publishes volume navigation targets from the clickable names built in createJobTargetEntry.
     */
    private Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

    private UserPrivileges userPrivileges;
    /**
     * When false, volume names are always plain text, whatever the user's privileges.
     */
    private boolean enableTargets;
    private TenantResolver tenantResolver;
    private VolumeResolver volumeResolver;

    public CopyJobEntry(Job job, boolean enableTargets, VolumeResolver volumeResolver,
                        TenantResolver tenantResolver, UserPrivileges userPrivileges) {
        this.enableTargets = enableTargets;
        this.tenantResolver = tenantResolver;
        this.volumeResolver = volumeResolver;
        this.userPrivileges = userPrivileges;

        // Blocks are added in order: target line, restriction, create behavior; empty ones are
        // skipped.
        FlowPanel container = new FlowPanel();

        CompositeSpan copyJobTargetEntry = createJobTargetEntry(job);
        if (!copyJobTargetEntry.isEmpty()) {
            container.add(copyJobTargetEntry);
        }

        String filters = "";
        // Null filters and filters lacking a type or operator are dropped; the rest are escaped
        // because the result is rendered as HTML, and joined with " and ", e.g. two filters A and
        // B give "Restrict to files with: A and B".
        if (job.getFilters() != null && !job.getFilters().isEmpty()) {
            List<String> humanReadable = Lists.newArrayList();
            for (Filter filter : job.getFilters()) {
                if (filter != null && filter.getType() != null && filter.getOperator() != null) {
                    humanReadable.add(SafeHtmlUtils.htmlEscape(TaskUtils.convertToHumanReadable(filter)));
                }
            }
            filters += MESSAGES.restrictToFiles(Joiner.on(" and ").join(humanReadable));
        }
        if (!filters.isEmpty()) {
            HTML restrictionWidget = new HTML(filters);

            container.add(restrictionWidget);
        }
        String createBehavior = "";
        // Each known create behavior maps to one phrase; a value not listed throws
        // IllegalStateException, so the constructor fails instead of showing nothing.
        if (job.getDestinationFileSettings() != null
                && job.getDestinationFileSettings().getCreateBehavior() != null) {
            switch(job.getDestinationFileSettings().getCreateBehavior()) {
                case FAIL_IF_FILE_EXISTS:
                    createBehavior += MESSAGES.ifFileExists("fail (don't overwrite)");
                    break;
                case OVERWRITE_EXISTING_FILE:
                    createBehavior += MESSAGES.ifFileExists("overwrite");
                    break;
                case OVERWRITE_EXISTING_FILE_IF_OLDER:
                    createBehavior += MESSAGES.ifFileExists("overwrite if source file is newer");
                    break;
                default:
                    throw new IllegalStateException("Unknown create behavior: "
                            + job.getDestinationFileSettings().getCreateBehavior());
            }
        }
        if (!createBehavior.isEmpty()) {
            container.add(new HTML(createBehavior));
        }
        // Must follow all container.add calls above, since the whole container is wrapped as this
        // composite's widget.
        initWidget(container);
    }

    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    /**
     * Builds a line such as "Copy from <source volume>: /src to <dest volume>: /dst". Parts go in
     * as HTML, so names, paths and registries are escaped first. A job without a Peldavik source
     * throws on the first line.
     */
    private CompositeSpan createJobTargetEntry(Job job) {
        String sourceVolumeUuid = job.getSource().getPeldavik().getVolume();
        // A volume counts as known only if the resolver has a name for its UUID; unknown volumes
        // are never clickable.
        boolean isSourceVolumeKnown = volumeResolver.getVolumeName(sourceVolumeUuid) != null;
        String volumeFullyQualifiedName = VolumeUtils.getFullyQualifiedVolumeName(
                sourceVolumeUuid, tenantResolver, volumeResolver);
        Job.JobType jobType = job.getJobType();

        CompositeSpan.Builder compositeSpanBuilder = new CompositeSpan.Builder();
        // The lead word comes from the enum name, e.g. COPY gives "Copy from " and RECODE gives
        // "Recode volume ".
        compositeSpanBuilder.appendTextEntryAsSpan(Tools.capitalizeFirstLetter(jobType.name().toLowerCase())
                .concat(jobType == Job.JobType.RECODE ? " volume" : " from").concat("&nbsp")
        );

        // Clickable only when targets are enabled, the volume is known and the user has full or
        // read-only access to the volumes feature.
        if (enableTargets && isSourceVolumeKnown
                && userPrivileges.hasAccessToFeature(
                        UserPrivileges.UiFeature.VOLUMES, UserPrivileges.AccessType.FULL,
                        UserPrivileges.AccessType.READONLY)) {
            compositeSpanBuilder.appendClickableTextEntry(Tools.toClickableLabelHtml(volumeFullyQualifiedName),
                    new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // The UUID, not the display name, is published, so the receiver can locate the
                    // volume.
                    goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
                            GoToTargetObserver.TargetType.VOLUME, sourceVolumeUuid));
                }
            });
        } else {
            compositeSpanBuilder.appendTextEntryAsSpan(SafeHtmlUtils.htmlEscape(volumeFullyQualifiedName));
        }

        // The source path is shown only when non-empty, after ": " and escaped.
        if (!Strings.isNullOrEmpty(job.getSource().getPeldavik().getPath())) {
            compositeSpanBuilder.appendTextEntryAsSpan(
                    ": " + SafeHtmlUtils.htmlEscape(job.getSource().getPeldavik().getPath()));
        }

        // RECODE has no destination part. For COPY and MOVE, only a Peldavik destination is
        // described, and any other destination adds nothing. A new job type throws.
        switch (jobType) {
        case RECODE:
            break;
        case COPY:
        case MOVE:
            if (job.getDestination().getPeldavik() != null) {
                String destVolumeUuid = job.getDestination().getPeldavik().getVolume();
                String destVolumeFullyQualifiedName = VolumeUtils.getFullyQualifiedVolumeName(
                        destVolumeUuid, tenantResolver, volumeResolver);
                // Falls back to the UUID, so the prefix stripping below still has a name to
                // compare against.
                String destVolumeName = volumeResolver.getVolumeName(destVolumeUuid);
                if (destVolumeName == null) {
                    destVolumeName = destVolumeUuid;
                }
                boolean isDestVolumeKnown = volumeResolver.getVolumeName(destVolumeUuid) != null;

                compositeSpanBuilder.appendTextEntryAsSpan("&nbspto&nbsp");
                // Registries are joined with ", ", nulls skipped, then "/" appended and the whole
                // escaped, e.g. ["r1", "r2"] gives "r1, r2/".
                boolean hasRegistries = (
                        job.getDestination().getPeldavik().getRegistries() != null
                        && !job.getDestination().getPeldavik().getRegistries().isEmpty());
                if (hasRegistries) {
                    compositeSpanBuilder.appendTextEntryAsSpan(SafeHtmlUtils.htmlEscape(Joiner.on(", ").skipNulls()
                            .join(job.getDestination().getPeldavik().getRegistries()).concat("/"))
                    );
                }

                if (enableTargets && isDestVolumeKnown
                        && userPrivileges.hasAccessToFeature(
                                UserPrivileges.UiFeature.VOLUMES, UserPrivileges.AccessType.FULL,
                                UserPrivileges.AccessType.READONLY)) {
                    compositeSpanBuilder.appendClickableTextEntry(Tools.toClickableLabelHtml(destVolumeFullyQualifiedName),
                            new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(
                                    GoToTargetObserver.TargetType.VOLUME, destVolumeUuid));
                        }
                    });
                } else {
                    // Without a click target, the destination name is shown only when the
                    // qualified name is non-empty.
                    if (!destVolumeFullyQualifiedName.isEmpty()) {
                        compositeSpanBuilder.appendTextEntryAsSpan(
                                SafeHtmlUtils.htmlEscape(destVolumeFullyQualifiedName));
                    }
                }
                // Strip the leading volume name from the destination path
                String destinationPath = Job.sanitizePath(job.getDestination().getPeldavik().getPath());
                // Appending "/" on both sides matches whole path segments only, so volume "vol1"
                // strips "vol1/a" to "/a" but leaves "vol10/a"; "/vol1/a" takes the second branch,
                // substring(5) giving "/a", and a bare "vol1" becomes empty.
                if ((destinationPath + "/").startsWith(destVolumeName + "/")) {
                    destinationPath = destinationPath.substring(destVolumeName.length());
                } else if ((destinationPath + "/").startsWith("/" + destVolumeName + "/")) {
                    destinationPath = destinationPath.substring(destVolumeName.length() + 1);
                }
                // An empty remainder shows no path; otherwise a leading "/" is added and "//"
                // collapsed, e.g. "/a" becomes "//a" and then "/a".
                if (!destinationPath.isEmpty()) {
                    compositeSpanBuilder.appendTextEntryAsSpan(": "
                            + SafeHtmlUtils.htmlEscape(("/" + destinationPath).replace("//", "/"))
                    );
                }
            }
            break;
        default:
            throw new IllegalStateException("Unknown job type: " + jobType);
        }
        return compositeSpanBuilder.build();
    }

    /**
     * GWT Messages interface; each {n} placeholder in a default message is filled from the method
     * argument of the same position.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Restrict to files with: {0}")
        @Description("Composed message")
        String restrictToFiles(String restrictToFiles);

        @DefaultMessage("If file exists: {0}")
        @Description("Composed message")
        String ifFileExists(String ifFileExists);

        @DefaultMessage("to external S3 storage location {0} (key id: {1})")
        @Description("Composed message")
        String toExternalS3(String location, String keyId);

        @DefaultMessage("to external Azure object storage location {0}")
        @Description("Composed message")
        String toExternalAzure(String location);

  }
}
