/*
 * Shows a confirmation dialog asking the user to switch the cluster to the Policy Engine. The
 * constructor sets the maximum width, the localized title and message, and the button captions.
 * Confirming notifies the registered observers and then hides the dialog; denying only hides it.
 * Callers must register through addEnablePolicyEngineObserver before the user confirms, or they
 * will not hear about the confirmation.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.dialogbox.ConfirmationDialogBoxGeneric;

public class EnablePolicyEngineDialog extends ConfirmationDialogBoxGeneric {

    public interface WidgetMessages extends Messages {

        @DefaultMessage("Switch to Policy Engine")
        String title();

        @DefaultMessage("This will enable your cluster to use the Policy Engine instead of Volume configurations. The webconsole will be reloaded subsequently.")
        String dialogMessage();

        @DefaultMessage("Proceed")
        String confirmationButtonText();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final int MAX_WIDTH = 400;
    /**
     * Typed Void because the notification carries no data, only the fact that the user confirmed.
     */
    private final Observable<Void> enablePolicyEngineObservable = Observable.createObservable();

    public EnablePolicyEngineDialog() {
        super.setDialogBoxMaxWidthInPx(MAX_WIDTH);
        super.setText(MESSAGES.title());
        super.setDialogMessage(MESSAGES.dialogMessage());
        super.getConfirmButton().setText(MESSAGES.confirmationButtonText());
        super.getDenyButton().setText(SharedMessages.MESSAGES.cancelButtonText());

        super.getDenyButton().addStyleName(APPStyle.getCss().secondaryButton());
    }

    /**
     * Returns the registration so the caller can detach its observer later.
     */
    public HandlerRegistration addEnablePolicyEngineObserver(Observer<Void> observer) {
        return enablePolicyEngineObservable.registerObserver(observer);
    }

    @Override
    protected void processYesClick() {
        // Observers run first and the dialog hides only after they return, so an exception in an
        // observer leaves the dialog open.
        enablePolicyEngineObservable.notifyObservers(null);
        hide();
    }

    @Override
    protected void processNoClick() {
        hide();
    }

    /**
     * Returns false for every key code, so this dialog claims no key for itself.
     */
    @Override
    protected boolean hasKeyEventConsumer(int keyCode) {
        return false;
    }


}
