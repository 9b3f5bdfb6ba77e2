/*
 * Shows every job of a multi-job copy task in a one-button dialog. The constructor sets the title
 * and a close button, sorts the jobs by type and adds one CopyJobEntry per job with volume names
 * clickable. Each entry's navigation targets are forwarded into this popup's observable for
 * subscribers of addGoToTargetObserver. Pressing the button hides the dialog.
 */
package com.peldavik.ui.webconsole.client.ui.tasks;

import com.google.common.base.Strings;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OneButtonDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.tasks.copyfile.Job;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShowMoreCopyTaskPopup extends OneButtonDialogBoxGeneric {
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    /**
     * Relay for targets from the CopyJobEntry children created in the constructor.
     */
    private Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();

    public ShowMoreCopyTaskPopup(String title, List<Job> jobs, VolumeResolver volumeResolver,
                                 TenantResolver tenantResolver, UserPrivileges userPrivileges) {
        super();

        // A null or empty title falls back to the localized default.
        title = !Strings.isNullOrEmpty(title) ? title : MESSAGES.title();
        super.setText(title);
        super.getButton().setText(SharedMessages.MESSAGES.close());

        // A null or empty list gives a single message label instead of entries.
        if (jobs == null || jobs.isEmpty()) {
            Label label = new Label(MESSAGES.noCopyJobs());
            label.addStyleName(APPStyle.getCss().label14_16_R());
            super.addDialogEntry(label);
        } else {
            // Sorts the caller's list in place by JobType ordinal, so the order seen by the list's
            // other holders changes as well; if getJobType throws, the pair compares as equal.
            Collections.sort(jobs, new Comparator<Job>() {
                @Override
                public int compare(Job o1, Job o2) {
                    try {
                        Job.JobType type1 = o1.getJobType();
                        Job.JobType type2 = o2.getJobType();
                        return (type1.ordinal() - type2.ordinal());
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
            for (Job job : jobs) {
              // Targets are always enabled here; whether a name is clickable still depends on
              // privileges and a known volume.
              CopyJobEntry copyJobEntry = new CopyJobEntry(
                      job, true, volumeResolver, tenantResolver, userPrivileges);
                copyJobEntry.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
                    @Override
                    public void update(GoToTargetObserver.Target target) {
                        goToTargetObservable.notifyObservers(target);
                    }
                });
                copyJobEntry.addStyleName(APPStyle.getCss().label14_16_M());
                // Width bounds of 500 to 700 px keep entries readable, and "anywhere" wrapping
                // lets long unbroken paths break within that width.
                copyJobEntry.getElement().getStyle()
                        .setProperty("maxWidth", 700, Style.Unit.PX);
                copyJobEntry.getElement().getStyle()
                        .setProperty("minWidth", 500, Style.Unit.PX);
                copyJobEntry.getElement().getStyle()
                        .setProperty("overflowWrap", "anywhere");

                // The negative top margin pulls each entry up, while the bottom margin uses the
                // shared config-table row spacing.
                copyJobEntry.getElement().getStyle().setMarginTop(-8, Style.Unit.PX);
                copyJobEntry.getElement().getStyle().setMarginBottom(
                        APPStyle.getCss().marginBetweenConfigTableRows(), Style.Unit.PX);
                super.addDialogEntry(copyJobEntry);
            }
        }
    }

    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    @Override
    protected void processOnClick() {
        // The single close button only hides the dialog.
        this.hide();
    }

    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        // Returns false for every key code.
        return false;
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Copy File Settings")
        @Description("Title")
        String title();

        @DefaultMessage("There are no copy/move/recode jobs")
        @Description("Message")
        String noCopyJobs();
    }
}
