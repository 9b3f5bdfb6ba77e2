/*
 * Renders the users page as a FlowPanel with one box per UserConfiguration. Each box shows id and
 * optional e-mail, role, groups, member and admin tenants resolved to names, and an
 * AccessKeyListWidget. Write access is decided on each setData from USER_CONFIG with FULL access;
 * without it the key list is read-only and no create link is shown. Confirmed key deletions and
 * requests from the create dialog both go to the observers added with addAccessKeyActionObserver.
 * The result comes back through setAccessKeyCreated, which reaches only the most recently opened
 * create dialog.
 */
package com.peldavik.ui.webconsole.client.ui.config.users;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.ui.config.users.dialog.AccessKeyActionDialogBox;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyActionRequest;
import com.peldavik.ui.webconsole.shared.configs.AccessKeyCredentials;
import com.peldavik.ui.webconsole.shared.configs.UserConfiguration;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The users page: one box per user with role, groups and tenants, and the user's access keys,
 * which can be created and deleted with full access.
 */
@Singleton
public class UserConfigViewImpl extends Composite implements UserConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Role: {0}")
        String role(String role);

        @DefaultMessage("Groups: {0}")
        String groups(String groups);

        @DefaultMessage("Member of tenants: {0}")
        String memberOf(String tenants);

        @DefaultMessage("Admin of tenants: {0}")
        String adminOf(String tenants);

        @DefaultMessage("Create access key")
        String createAccessKey();

        @DefaultMessage("You are about to delete access key \"{0}\". Are you sure?")
        String confirmDelete(String accessKeyId);
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * The single outlet for both create and delete requests of every user box.
     */
    private final Observable<AccessKeyActionRequest> accessKeyActionObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final TenantResolver tenantResolver;
    private final FlowPanel panel = new FlowPanel();
    /**
     * The create dialog opened last, replaced on each click of any create link; null until the
     * first click.
     */
    private AccessKeyActionDialogBox accessKeyDialog;

    @Inject
    public UserConfigViewImpl(UserPrivileges userPrivileges, TenantResolver tenantResolver) {
        this.userPrivileges = userPrivileges;
        this.tenantResolver = tenantResolver;
        initWidget(panel);
    }

    @Override
    public HandlerRegistration addAccessKeyActionObserver(Observer<AccessKeyActionRequest> observer) {
        return accessKeyActionObservable.registerObserver(observer);
    }

    @Override
    public void setData(List<UserConfiguration> users) {
        // Making the panel visible again undoes a previous clearAll.
        panel.clear();
        panel.setVisible(true);
        // Null users leave the panel visible but empty.
        if (users == null) {
            return;
        }
        // Checked on every setData, so a change of privileges takes effect with the next data.
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.USER_CONFIG,
                UserPrivileges.AccessType.FULL);
        for (UserConfiguration user : users) {
            panel.add(createUserBox(user, readOnly));
        }
    }

    private FlowPanel createUserBox(final UserConfiguration user, boolean readOnly) {
        FlowPanel box = new FlowPanel();
        box.addStyleName(APPStyle.getCss().configBox());
        // The e-mail is appended in angle brackets only when it is non-empty; otherwise the header
        // is the bare id.
        Label name = new Label(user.getId() + (Strings.isNullOrEmpty(user.getEmail()) ? "" : " <" + user.getEmail() + ">"));
        name.addStyleName(APPStyle.getCss().contentBoxHeader());
        box.add(name);
        // A null role shows "Role: " with nothing after it.
        box.add(createLabel(MESSAGES.role(user.getRole() == null ? "" : user.getRole().name())));
        box.add(createLabel(MESSAGES.groups(join(user.getGroups()))));
        box.add(createLabel(MESSAGES.memberOf(tenantNames(user.getMemberOfTenantIds()))));
        box.add(createLabel(MESSAGES.adminOf(tenantNames(user.getAdminOfTenantIds()))));

        AccessKeyListWidget accessKeys = new AccessKeyListWidget(readOnly, tenantResolver);
        // Window.confirm blocks until answered; cancelling sends nothing, and confirming sends a
        // delete request built from this box's user id and the clicked key id.
        accessKeys.addDeleteAccessKeyObserver(new Observer<String>() {
            @Override
            public void update(String accessKeyId) {
                if (Window.confirm(MESSAGES.confirmDelete(accessKeyId))) {
                    accessKeyActionObservable.notifyObservers(
                            AccessKeyActionRequest.constructDeleteAccessKeyRequest(user.getId(), accessKeyId));
                }
            }
        });
        // The membership list is passed so that keys of tenants the user no longer belongs to are
        // greyed.
        accessKeys.setData(user.getAccessKeyCredentialsList(), user.getMemberOfTenantIds());
        box.add(accessKeys);

        if (!readOnly) {
            Label create = new Label(MESSAGES.createAccessKey());
            create.addStyleName(APPStyle.getCss().clickableLabel());
            create.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // A new dialog is made on each click and stored, so a result delivered later
                    // goes to this newest dialog; the third argument is whether the user has a
                    // non-empty primary group.
                    accessKeyDialog = new AccessKeyActionDialogBox(user.getId(), user.getMemberOfTenantIds(),
                            !Strings.isNullOrEmpty(user.getPrimaryGroup()), userPrivileges, tenantResolver);
                    // Requests from the dialog are passed on unchanged to this view's observers.
                    accessKeyDialog.addAccessKeyActionRequest(new Observer<AccessKeyActionRequest>() {
                        @Override
                        public void update(AccessKeyActionRequest request) {
                            accessKeyActionObservable.notifyObservers(request);
                        }
                    });
                }
            });
            box.add(create);
        }
        return box;
    }

    private static Label createLabel(String text) {
        Label label = new Label(text);
        label.addStyleName(APPStyle.getCss().label14_18_R());
        return label;
    }

    /**
     * Null gives an empty string, e.g. ["a", "b"] gives "a, b".
     */
    private static String join(List<String> values) {
        return values == null ? "" : Joiner.on(", ").join(values);
    }

    /**
     * Resolves each tenant id to its name, falling back to the id. If only "t1" resolves, to
     * "Sales", then ["t1", "t2"] gives "Sales, t2". Null gives "".
     */
    private String tenantNames(List<String> tenantIds) {
        if (tenantIds == null) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (String id : tenantIds) {
            String name = tenantResolver.getTenantName(id);
            // The separator is added only once something is already in the builder, so no leading
            // comma appears.
            names.append(names.length() == 0 ? "" : ", ").append(name == null ? id : name);
        }
        return names.toString();
    }

    @Override
    public void setAccessKeyCreated(AccessKeyCredentials credentials) {
        // With no dialog opened yet the result is dropped.
        if (accessKeyDialog != null) {
            accessKeyDialog.setAccessKeyCreated(credentials);
        }
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        // Hidden as well as emptied; the next setData makes the panel visible again.
        panel.clear();
        panel.setVisible(false);
    }
}
