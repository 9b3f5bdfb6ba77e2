/*
 * Shows the key store page as a box with a header and a key store table, and forwards everything
 * else to that table. Observer registrations for key store actions and navigation targets go
 * straight to the table, so the returned registrations belong to it. setData makes the box visible
 * and passes the status and disable flag on. clearAll resets the table and hides the box until the
 * next setData.
 */
package com.peldavik.ui.webconsole.client.ui.config.encryption;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The file encryption page: a box with the key store table.
 */
@Singleton
public class EncryptionConfigViewImpl extends Composite implements EncryptionConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Key store")
        String keyStore();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final KeyStoreTable keyStoreTable;
    private final FlowPanel box = new FlowPanel();

    @Inject
    public EncryptionConfigViewImpl(UserPrivileges userPrivileges) {
        // The table receives the user's privileges; this view makes no access check of its own.
        keyStoreTable = new KeyStoreTable(userPrivileges);
        box.addStyleName(APPStyle.getCss().configBox());
        Label header = new Label(MESSAGES.keyStore());
        header.addStyleName(APPStyle.getCss().contentBoxHeader());
        box.add(header);
        box.add(keyStoreTable);
        // Composite needs initWidget before the widget is used; the box becomes the root of this
        // view.
        initWidget(box);
    }

    @Override
    public HandlerRegistration addActionObserver(Observer<KeyStoreActionRequest> observer) {
        return keyStoreTable.addActionObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return keyStoreTable.addGoToTargetObserver(observer);
    }

    @Override
    public void setData(KeyStoreStatus status, boolean disable) {
        // Reverses the hiding done by clearAll.
        box.setVisible(true);
        keyStoreTable.setData(status, disable);
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        // The table is reset before the box is hidden, so nothing from the previous status is left
        // in it.
        keyStoreTable.reset();
        box.setVisible(false);
    }
}
