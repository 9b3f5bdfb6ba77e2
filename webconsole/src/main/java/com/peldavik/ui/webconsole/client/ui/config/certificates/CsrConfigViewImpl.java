/*
 * Static informational panel about certificate signing requests, with a link to the certificate
 * authority page. The constructor builds the header, notice and link once. Clicking the link sends
 * observers a target of type CERT_CONFIG with a null second argument. show and clearAll only
 * toggle the panel's visibility, and resetScroll moves the browser window to the top.
 */
package com.peldavik.ui.webconsole.client.ui.config.certificates;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;

import javax.inject.Singleton;

/**
 * The certificate signing requests page: certificate signing requests are signed by the cluster's
 * certificate authorities, which are added on the client certificates page.
 */
@Singleton
public class CsrConfigViewImpl extends Composite implements CsrConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Certificate signing requests")
        String csr();

        @DefaultMessage("Certificate signing requests are signed with a certificate authority of the cluster.")
        String csrNotice();

        @DefaultMessage("Manage the certificate authorities")
        String goToCertificates();
    }

    /**
     * GWT.create binds the message interface to its generated, localized implementation.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Carries navigation requests from the link to whoever registered through
     * addGoToTargetObserver.
     */
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();
    private final FlowPanel box = new FlowPanel();

    public CsrConfigViewImpl() {
        box.addStyleName(APPStyle.getCss().configBox());
        Label header = new Label(MESSAGES.csr());
        header.addStyleName(APPStyle.getCss().contentBoxHeader());
        box.add(header);
        // An HTML widget renders the message as markup, unlike the plain Labels used for the
        // header and the link.
        HTML notice = new HTML(MESSAGES.csrNotice());
        notice.addStyleName(APPStyle.getCss().label14_21_R());
        box.add(notice);
        Label link = new Label(MESSAGES.goToCertificates());
        // A Label styled as clickable serves as the link; the navigation itself is left to the
        // observers.
        link.addStyleName(APPStyle.getCss().clickableLabel());
        link.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                goToTargetObservable.notifyObservers(
                        new GoToTargetObserver.Target(GoToTargetObserver.TargetType.CERT_CONFIG, null));
            }
        });
        box.add(link);
        // initWidget runs once, with the panel fully built, before the Composite is used.
        initWidget(box);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    @Override
    public void show() {
        box.setVisible(true);
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        // Hiding rather than removing the content lets show bring it back without rebuilding.
        box.setVisible(false);
    }
}
