/*
 * Acts on the menu key chosen in the side menu's user, info and support menus. Logout, password
 * changes and support dump requests or cancels go out through four observables; notifications,
 * links and the dialogs are handled here. The owner supplies the logged-in user and the service
 * links through the two setProcessor overloads, and pushes the support dump state through
 * setSupportDumpStatus. That state sits in fields shared with the inner SupportDumpDialog, which
 * reads them each time update runs. The inner ChangePasswordDialog reads the logged-in user when
 * it is confirmed.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuKeys.InfoMenuKeys;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuKeys.SupportMenuKeys;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.sidebarmenu.SidebarMenuKeys.UserMenuKeys;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.OneButtonDialogBoxGeneric;
import com.peldavik.ui.webconsole.client.ui.widgets.menu.MenuKey;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.shared.DownloadURL;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Carries out the entries of the user, info and support menus of the side menu. Logout, password
 * change and the support dump requests go to the observers; the rest is handled here.
 */
public class SidebarMenuProcessor {

    /**
     * GWT.create binds this interface to generated code that returns the default messages or a
     * locale's translations.
     */
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Label column width used by both dialogs.
     */
    private static final int LABEL_WIDTH_PX = 140;
    /**
     * The hour choices in list order; SupportDumpDialog preselects index 2, which is 24 hours.
     */
    private static final int[] SUPPORT_DUMP_HOURS = {1, 6, 24, 72};

    private final Observable<Void> logoutObservable = Observable.createObservable();
    private final Observable<UserParameter> changePasswordObservable = Observable.createObservable();
    private final Observable<Integer> requestSupportDumpObservable = Observable.createObservable();
    private final Observable<Void> cancelSupportDumpObservable = Observable.createObservable();

    private final NotificationBar notificationBar;
    private final UserPrivileges userPrivileges;
    /**
     * Null until setProcessor(String) is called; a password change before that sends a null
     * username.
     */
    private String loggedInUser;
    /**
     * May stay null; getLinks then yields an empty map.
     */
    private LinksToServices linksToServices;
    /**
     * Starts as NOT_STARTED, so the first FINISHED or FAILED update always produces a
     * notification.
     */
    private GetSupportDumpStatusResponse.Status supportDumpStatus = GetSupportDumpStatusResponse.Status.NOT_STARTED;
    /**
     * Holds the failure message, or for FINISHED the dump id that becomes the download target.
     */
    private String supportDumpText;
    /**
     * Progress is shown only when both counts are non-null.
     */
    private Integer finishedServices;
    private Integer numberOfServices;
    /**
     * The most recently opened dialog; a new one replaces it on each opening, and it is refreshed
     * only while it is showing.
     */
    private SupportDumpDialog supportDumpDialog;

    public SidebarMenuProcessor(NotificationBar notificationBar, UserPrivileges userPrivileges, EventBus eventBus) {
        this.notificationBar = notificationBar;
        this.userPrivileges = userPrivileges;
    }

    public HandlerRegistration addLogoutObserver(Observer<Void> observer) {
        return logoutObservable.registerObserver(observer);
    }

    public HandlerRegistration addChangePasswordObserver(Observer<UserParameter> observer) {
        return changePasswordObservable.registerObserver(observer);
    }

    /**
     * Notified with the number of hours of logs the support dump shall hold.
     */
    public HandlerRegistration addRequestSupportDumpObserver(Observer<Integer> observer) {
        return requestSupportDumpObservable.registerObserver(observer);
    }

    public HandlerRegistration addCancelSupportDumpObserver(Observer<Void> observer) {
        return cancelSupportDumpObservable.registerObserver(observer);
    }

    public void setProcessor(String loggedInUser) {
        this.loggedInUser = loggedInUser;
    }

    public void setProcessor(LinksToServices linksToServices) {
        this.linksToServices = linksToServices;
    }

    /**
     * @param text the message of the dump; for FINISHED the id of the dump, which its download
     * link names as target
     */
    public void setSupportDumpStatus(GetSupportDumpStatusResponse.Status status, @Nullable String text,
            @Nullable Integer finishedServices, @Nullable Integer numberOfServices) {
        // The notification appears only on a change into FINISHED or FAILED, so repeated updates
        // with the same status stay silent. The comparison must run before the field is
        // overwritten below.
        if (status != supportDumpStatus && status == GetSupportDumpStatusResponse.Status.FINISHED) {
            notificationBar.showMessage(MESSAGES.supportDumpFinished(), NotificationBar.MessageType.STATUS);
        } else if (status != supportDumpStatus && status == GetSupportDumpStatusResponse.Status.FAILED) {
            // A null text yields an empty reason instead of a null argument.
            notificationBar.showMessage(MESSAGES.supportDumpFailed(Strings.nullToEmpty(text)),
                    NotificationBar.MessageType.FAILURE);
        }
        // The state is stored even when no dialog is open, so a dialog opened later shows the
        // latest values.
        this.supportDumpStatus = status;
        this.supportDumpText = text;
        this.finishedServices = finishedServices;
        this.numberOfServices = numberOfServices;
        if (supportDumpDialog != null && supportDumpDialog.isShowing()) {
            supportDumpDialog.update();
        }
    }

    /**
     * Keys are compared by identity with the enum constants; a key matching none of them does
     * nothing.
     */
    public void processAction(MenuKey key) {
        if (key == UserMenuKeys.LOGOUT) {
            logoutObservable.notifyObservers(null);
        } else if (key == UserMenuKeys.CHANGE_PASSWORD) {
            // A new dialog each time, so both password fields start empty.
            new ChangePasswordDialog().showCentered();
        } else if (key == InfoMenuKeys.NOTIFICATIONS) {
            notificationBar.show(true);
        } else if (key == InfoMenuKeys.CLI_AND_API) {
            showLinks();
        } else if (key == SupportMenuKeys.GET_STARTED || key == SupportMenuKeys.DOCUMENTATION) {
            // The key's string, for example "DOCUMENTATION", is looked up in the service link map.
            String link = getLinks().get(key.getKey());
            if (link != null) {
                Window.open(link, "_blank", "");
            } else {
                notificationBar.showMessage(MESSAGES.noLink(), NotificationBar.MessageType.FAILURE);
            }
        } else if (key == SupportMenuKeys.SUPPORT_DUMP) {
            // Support dumps are part of the licence: not in the free or evaluation categories.
            if (!userPrivileges.canUseSupport()) {
                // Returning here means no dialog is created or shown.
                notificationBar.showMessage(MESSAGES.supportNotLicensed(), NotificationBar.MessageType.FAILURE);
                return;
            }
            // The dialog is updated before it is shown, so it opens with the current dump state.
            supportDumpDialog = new SupportDumpDialog();
            supportDumpDialog.update();
            supportDumpDialog.showCentered();
        }
    }

    /**
     * Returns a new empty map when no links are known, so callers need no null checks; otherwise
     * it returns the map held by linksToServices.
     */
    private Map<String, String> getLinks() {
        if (linksToServices == null || linksToServices.getLinks() == null) {
            return new HashMap<>();
        }
        return linksToServices.getLinks();
    }

    /**
     * Lists the links to the cluster's API services, for users allowed to see them.
     */
    private void showLinks() {
        final OneButtonDialogBoxGeneric dialog = new OneButtonDialogBoxGeneric() {
            @Override
            protected void processOnClick() {
                hide();
            }

            @Override
            protected boolean hasKeyEventConsumer(int keyCode) {
                return false;
            }
        };
        dialog.setText(MESSAGES.cliUndApi());
        dialog.getButton().setText(SharedMessages.MESSAGES.close());
        Map<String, String> links = getLinks();
        // An empty link map and missing privileges both give the same single message; access needs
        // FULL or READONLY on the feature.
        if (links.isEmpty() || !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.CLI_AND_API_LINKS,
                UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY)) {
            dialog.addDialogEntry(new Label(MESSAGES.noLink()));
        } else {
            for (Map.Entry<String, String> link : links.entrySet()) {
                // The map key becomes the anchor text and the value its target, opened in a new
                // window.
                Anchor anchor = new Anchor(link.getKey(), link.getValue(), "_blank");
                anchor.addStyleName(APPStyle.getCss().label14_21_R());
                dialog.addDialogEntry(anchor);
            }
        }
        dialog.showCentered();
    }

    /**
     * Checks the two entries and sends the new password for the logged-in user to the change
     * password observers.
     */
    private class ChangePasswordDialog extends ConfirmationDialogBoxGeneric {
        private final PasswordTextBox password = new PasswordTextBox();
        private final PasswordTextBox repeatedPassword = new PasswordTextBox();

        ChangePasswordDialog() {
            setText(MESSAGES.changePassword());
            getConfirmButton().setText(MESSAGES.changePassword());
            password.addStyleName(APPStyle.getCss().inputField());
            repeatedPassword.addStyleName(APPStyle.getCss().inputField());
            addDialogEntry(MESSAGES.newPassword(), password, LABEL_WIDTH_PX);
            addDialogEntry(MESSAGES.repeatPassword(), repeatedPassword, LABEL_WIDTH_PX);
        }

        @Override
        protected void processYesClick() {
            // Each failed check sets an error message and leaves the dialog open; only a non-empty
            // matching pair is sent.
            if (Strings.isNullOrEmpty(password.getText())) {
                setErrorMessage(MESSAGES.emptyPassword());
            } else if (!password.getText().equals(repeatedPassword.getText())) {
                setErrorMessage(MESSAGES.passwordsDiffer());
            } else {
                // The username is read when the dialog is confirmed, so a later
                // setProcessor(String) call is picked up.
                changePasswordObservable.notifyObservers(new UserParameter.Builder().username(loggedInUser)
                        .password(password.getText()).build());
                hide();
            }
        }

        @Override
        protected void processNoClick() {
            hide();
        }

        @Override
        protected boolean hasKeyEventConsumer(int keyCode) {
            return false;
        }
    }

    /**
     * Shows the state of the support dump; offers a new dump (with the hours of logs to collect),
     * the cancelling of a running one and the download of a finished one.
     */
    private class SupportDumpDialog extends ConfirmationDialogBoxGeneric {
        private final Label statusLabel = new Label();
        private final ListBox hours = new ListBox();
        private final Anchor downloadLink = new Anchor(MESSAGES.download());

        SupportDumpDialog() {
            setText(MESSAGES.support());
            statusLabel.addStyleName(APPStyle.getCss().label14_18_R());
            addDialogEntry(statusLabel);
            for (int value : SUPPORT_DUMP_HOURS) {
                // The label uses the plural message, for example 1 becomes "1 hour" and 6 becomes
                // "6 hours". The value is the plain number, which processYesClick parses back.
                hours.addItem(MESSAGES.hours(value), String.valueOf(value));
            }
            // Index 2 of SUPPORT_DUMP_HOURS preselects 24 hours.
            hours.setSelectedIndex(2);
            hours.addStyleName(APPStyle.getCss().formBoxListBox());
            addDialogEntry(MESSAGES.logsOfLast(), hours, LABEL_WIDTH_PX);
            downloadLink.addStyleName(APPStyle.getCss().clickableLabel());
            addDialogEntry(downloadLink);
            getDenyButton().setText(SharedMessages.MESSAGES.close());
        }

        /**
         * Rebuilds every part of the dialog from the shared status fields, so it can be called any
         * number of times.
         */
        void update() {
            boolean running = supportDumpStatus == GetSupportDumpStatusResponse.Status.IN_PROGRESS;
            // With 3 finished of 10 the suffix is "(3 of 10 services)"; if either count is null
            // the suffix is empty.
            String progress = finishedServices != null && numberOfServices != null
                    ? MESSAGES.progress(finishedServices, numberOfServices) : "";
            statusLabel.setText(MESSAGES.status(supportDumpStatus.name(), progress));
            // The hour choice is locked while a dump runs, because the confirm button then cancels
            // the dump.
            hours.setEnabled(!running);
            getConfirmButton().setText(running ? MESSAGES.cancelDump() : MESSAGES.requestDump());
            // The link appears only for FINISHED with a non-empty text, because the text is the
            // download target.
            boolean finished = supportDumpStatus == GetSupportDumpStatusResponse.Status.FINISHED
                    && !Strings.isNullOrEmpty(supportDumpText);
            downloadLink.setVisible(finished);
            if (finished) {
                downloadLink.setHref(new DownloadURL.Builder()
                        .addRequestQuery(DownloadURL.RequestType.SUPPORT_DUMP.name())
                        .addTargetQuery(supportDumpText).build().getURL());
            }
        }

        @Override
        protected void processYesClick() {
            // The choice follows the stored status, which matches the button label as long as
            // update ran after the last status change.
            if (supportDumpStatus == GetSupportDumpStatusResponse.Status.IN_PROGRESS) {
                cancelSupportDumpObservable.notifyObservers(null);
            } else {
                // The third item, for example, sends 24. The dialog stays open so later status
                // updates can show the progress.
                requestSupportDumpObservable.notifyObservers(
                        Integer.valueOf(hours.getSelectedValue()));
            }
        }

        @Override
        protected void processNoClick() {
            hide();
        }

        @Override
        protected boolean hasKeyEventConsumer(int keyCode) {
            return false;
        }
    }

    /**
     * Default English texts; each {0} or {1} is replaced by the method's arguments in order.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Change password")
        String changePassword();

        @DefaultMessage("Logout")
        String logout();

        @DefaultMessage("Messages")
        String messages();

        @DefaultMessage("CLI & API")
        String cliUndApi();

        @DefaultMessage("Get started")
        String getStarted();

        @DefaultMessage("Documentation")
        String documentation();

        @DefaultMessage("Support")
        String support();

        @DefaultMessage("New password")
        String newPassword();

        @DefaultMessage("Repeat password")
        String repeatPassword();

        @DefaultMessage("Enter a password")
        String emptyPassword();

        @DefaultMessage("The passwords differ")
        String passwordsDiffer();

        @DefaultMessage("No link available")
        String noLink();

        @DefaultMessage("Support dumps are not part of your license.")
        String supportNotLicensed();

        @DefaultMessage("Support dump: {0} {1}")
        String status(String status, String progress);

        @DefaultMessage("({0} of {1} services)")
        String progress(int finished, int total);

        @DefaultMessage("Logs of the last")
        String logsOfLast();

        /**
         * For a count of one the "one" plural form is used, giving "1 hour" in place of "1 hours".
         */
        @DefaultMessage("{0} hours")
        @AlternateMessage({"one", "1 hour"})
        String hours(@PluralCount int hours);

        @DefaultMessage("Request support dump")
        String requestDump();

        @DefaultMessage("Cancel support dump")
        String cancelDump();

        @DefaultMessage("Download support dump")
        String download();

        @DefaultMessage("Support dump finished")
        String supportDumpFinished();

        @DefaultMessage("Support dump failed: {0}")
        String supportDumpFailed(String message);
    }
}
