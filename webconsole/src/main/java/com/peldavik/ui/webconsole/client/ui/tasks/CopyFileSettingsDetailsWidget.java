/*
 * Renders the settings of a copy, move or recode task inside a details cell. setData clears the
 * container and shows one of three layouts: a "has no settings" label, a single CopyJobEntry for
 * one job, or a one-line count summary with a "show more" link that opens a ShowMoreCopyTaskPopup
 * listing every job. Clicks on volume names in either the inline entry or the popup come back as
 * targets through this widget's own observable. Observers registered with addGoToTargetObserver
 * therefore receive them no matter which layout is showing.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.CopyFileSettings;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Job;

import java.util.List;

public class CopyFileSettingsDetailsWidget extends Composite {
    /**
     * GWT.create binds the messages interface below, so titles come from the locale's message set,
     * with the annotated defaults as fallback.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Relay point for navigation targets; child entries and popups forward into it rather than
     * exposing their own observables to callers.
     */
    private Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

    private UserPrivileges userPrivileges;
    private TenantResolver tenantResolver;
    private VolumeResolver volumeResolver;
    private FlowPanel container;

    public CopyFileSettingsDetailsWidget(TenantResolver tenantResolver,
                                         VolumeResolver volumeResolver,
                                         UserPrivileges userPrivileges) {
        this.tenantResolver = tenantResolver;
        this.volumeResolver = volumeResolver;
        this.userPrivileges = userPrivileges;

        // Built once; setData only replaces its children, so padding and base style stay across
        // calls.
        container = new FlowPanel();
        container.getElement().getStyle().setPaddingLeft(16, Style.Unit.PX);
        container.addStyleName(APPStyle.getCss().label12_16_M());
        initWidget(container);
    }

    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public void setData(TaskInfo.TaskType taskType, CopyFileSettings settings) {
        // Clearing first lets setData be called repeatedly, each call replacing the previous
        // content.
        container.clear();

        // Null settings, a null job list and an empty one all take the same path and end here
        // without a title.
        if (settings == null || settings.getJobs() == null || settings.getJobs().isEmpty()) {
            Label label = new Label(Tools.convertTaskTypeToName(taskType) + " has no settings");
            label.addStyleName(APPStyle.getCss().label12_16_M());
            container.add(label);
            return;
        }

        Label title = new Label(getTitle(taskType));
        title.getElement().getStyle().setPaddingTop(3, Style.Unit.PX);
        title.getElement().getStyle().setPaddingBottom(3, Style.Unit.PX);
        title.addStyleName(APPStyle.getCss().label12_16_R_g());
        container.add(title);

        // More than one job is summarised to keep the cell to one line; exactly one job is shown
        // in full, with volume names clickable.
        if (settings.getJobs().size() > 1) {
            container.add(createSummary(getTitle(taskType), settings.getJobs()));
        } else {
            for (Job job : settings.getJobs()) {
                CopyJobEntry copyJobEntry = new CopyJobEntry(
                        job, true, volumeResolver, tenantResolver, userPrivileges);
                // Forwards the entry's targets outward, since callers only know this widget's
                // observable.
                copyJobEntry.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
                    @Override
                    public void update(GoToTargetObserver.Target target) {
                        goToTargetObservable.notifyObservers(target);
                    }
                });
                container.add(copyJobEntry);
            }
        }
    }

    /**
     * Counts jobs by type and lays the summary text and a "show more" link into one table row.
     */
    private Widget createSummary(final String title, final List<Job> jobs) {
        int copy = 0;
        int move = 0;
        int recode = 0;
        int push = 0;
        int pull = 0;

        for (Job job : jobs) {
            // getJobType may throw; such a job is logged and left out of every count, while the
            // popup still receives the full list.
            try {
                Job.JobType jobType = job.getJobType();
                if (jobType == Job.JobType.RECODE) {
                    recode++;
                } else if (jobType == Job.JobType.COPY) {
                    copy++;
                } else if (jobType == Job.JobType.MOVE) {
                    move++;
                }
            } catch (Exception e) {
                Tools.log("Job action error: " + e.getMessage());
            }
        }
        // Joins the nonzero counts in fixed order, e.g. two COPY and one RECODE give "2 copy, 1
        // recode jobs".
        String summary = "";
        if (copy > 0) {
            summary += copy + " copy";
        }
        if (move > 0) {
            summary += (summary.isEmpty() ? "" : ", ") + move + " move";
        }
        if (recode > 0) {
            summary += (summary.isEmpty() ? "" : ", ") + recode + " recode";
        }
        if (push > 0) {
            summary += (summary.isEmpty() ? "" : ", ") + push + " push";
        }
        if (pull > 0) {
            summary += (summary.isEmpty() ? "" : ", ") + pull + " pull";
        }
        // " jobs" is only appended when some count was added, so otherwise the label is empty but
        // the link still shows.
        if (!summary.isEmpty()) {
            summary += " jobs";
        }

        FlexTableExtended table = new FlexTableExtended(0);

        Label summaryMessageLabel = new Label(summary);
        // HTML rather than Label so the entity renders as a non-breaking space before the bracket.
        Widget leftBracket = new HTML("&nbsp(");
        Widget rightBracket = new Label(")");
        Label showMore = new Label("show more");
        showMore.addStyleName(APPStyle.getCss().label12_16_M());
        showMore.addStyleName(APPStyle.getCss().clickableLabel());
        // Each click builds a fresh popup from the same title and job list and forwards its
        // targets into this widget's observable.
        showMore.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                ShowMoreCopyTaskPopup showMorePopupDialog =
                        new ShowMoreCopyTaskPopup(title, jobs, volumeResolver, tenantResolver, userPrivileges);
                showMorePopupDialog.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
                    @Override
                    public void update(GoToTargetObserver.Target target) {
                        goToTargetObservable.notifyObservers(target);
                    }
                });
            }
        });
        // Row 0 holds four cells in reading order: summary, "(", the link, ")".
        table.setWidget(0, 0, summaryMessageLabel);
        table.getCellFormatter().addStyleName(0, 0, APPStyle.getCss().label12_16_M());
        table.setWidget(0, 1, leftBracket);
        table.getCellFormatter().addStyleName(0, 1, APPStyle.getCss().label12_16_M());
        table.setWidget(0, 2, showMore);
        table.setWidget(0, 3, rightBracket);

        return table;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Copy file settings")
        @Description("Title label for the details cell")
        String copyFileSettings();

        @DefaultMessage("Move file settings")
        @Description("Title label for the details cell")
        String moveFileSettings();

        @DefaultMessage("Recode settings")
        @Description("Title label for the details cell")
        String recodeDataSettings();
    }

    /**
     * Task types other than the three handled here get "-" as the title.
     */
    private static String getTitle(TaskInfo.TaskType type) {
        switch (type) {
        case COPY_FILES:
            return MESSAGES.copyFileSettings();
        case MOVE_FILES:
            return MESSAGES.moveFileSettings();
        case RECODE_FILES:
            return MESSAGES.recodeDataSettings();
        default:
            return "-";
        }
    }
}
