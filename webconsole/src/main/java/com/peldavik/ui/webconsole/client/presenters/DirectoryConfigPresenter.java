/*
 * Presenter for the user directory settings screen, covering LDAP and Keystone. The view's three
 * observers route save, test and refresh actions to requestSetSecurityServerConfig,
 * callTestSecuritySettingsWithUser and load. Each of these makes one call on rpcService and
 * reports back through the view's tester status, the notification bar or rpcErrorHandler, and a
 * successful save reloads the configs. onNewApplicationState loads only for users with access.
 * mayStop uses that same access check, the loading flag and the view's change state to decide
 * whether to warn about unsaved edits.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.state.DirectoryConfigState;
import com.peldavik.ui.webconsole.client.ui.config.directory.AuthSetup;
import com.peldavik.ui.webconsole.client.ui.config.directory.DirectoryConfigView;
import com.peldavik.ui.webconsole.client.ui.config.directory.DirectoryConfigurationTester;
import com.peldavik.ui.webconsole.client.ui.config.directory.UserDirectory;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.ConfigurationErrorException;
import com.peldavik.ui.webconsole.shared.configs.TestConfigurationWithUserResponse;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryConfigs;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DirectoryConfigPresenter extends XssuiActivity {

    /**
     * GWT i18n message texts in which {0} is replaced by the method's argument, so
     * updated("Directory service") yields "Directory service updated".
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("{0} updated")
        @Description("Message for succsessfull update.")
        String updated(String name);

        @DefaultMessage("{0} authentication failed. Current configuration cannot be saved.")
        @Description("Message for ldap authentication failure.")
        String authenticationFailure(String directoryName);

        @DefaultMessage("{0} authentication and configuration test was successful. New configuration can be saved.")
        @Description("Message for ldap authentication success.")
        String authenticationSuccess(String directoryName);

        @DefaultMessage("Testing authentication with current {0} configuration...")
        @Description("Message for ldap authentication test in progress.")
        String testInProcess(String directoryName);

    }

    /**
     * GWT.create supplies the WidgetMessages implementation through GWT deferred binding, holding
     * the default texts declared above.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private DirectoryConfigView view;
    private IsWidget widget;
    private RpcErrorHandler rpcErrorHandler;
    private XssuiServiceAsync rpcService;
    private NotificationBar messagingPanel;
    private final UserPrivileges userPrivileges;
    /**
     * True while getUserDirectoryConfigs is outstanding; mayStop returns null while it is set.
     */
    private boolean loading = false;
    private DirectoryConfigState currentState;

    @Inject
    public DirectoryConfigPresenter(DirectoryConfigView view,
                                    @DirectoryConfigView.SecurityConfigWidget IsWidget widget,
                                    RpcErrorHandler rpcErrorHandler,
                                    XssuiServiceAsync rpcService,
                                    PlaceController controller,
                                    NotificationBar messagingPanel,
                                    GoToTargetObserver observer,
                                    UserPrivileges userPrivileges) {
        this.view = view;
        this.widget = widget;
        this.rpcErrorHandler = rpcErrorHandler;
        this.rpcService = rpcService;
        this.messagingPanel = messagingPanel;
        this.userPrivileges = userPrivileges;

        view.addSaveObserver(new Observer<UserDirectoryConfigs>() {
            @Override
            public void update(UserDirectoryConfigs configs) {
                requestSetSecurityServerConfig(configs);
            }});

        view.addTestSecurityObserver(new Observer<AuthSetup>() {
            @Override
            public void update(AuthSetup setup) {
                callTestSecuritySettingsWithUser(setup);
            }});

        view.addRefreshObserver(new Observer<Void>() {
            @Override
            public void update(Void v) {
                load();
            }});
    }

    @Override
    public String mayStop() {
        // Null is returned when access is denied or a load is running. Only an accessible, idle
        // view with changes yields the unsaved-changes text.
        if (currentState != null && !currentState.isAccessGranted(userPrivileges)) {
            return null;
        }
        if (loading) {
            return null;
        }
        if (view.hasChanges()) {
            return SharedMessages.MESSAGES.unsavedChanges();
        }
        return null;
    }

    @Override
    public void start(AcceptsOneWidget widget, EventBus bus) {
        widget.setWidget(this.widget);
        view.resetScroll();
    }

    @Override
    public void onNewApplicationState(Place place) {
        // The place must be a DirectoryConfigState, or this cast throws ClassCastException.
        currentState = (DirectoryConfigState) place;
        if (!currentState.isAccessGranted(userPrivileges)) {
            view.clearAll();
        } else {
            load();
        }
    }

    private void load() {
        loading = true;
        rpcService.getUserDirectoryConfigs(new AsyncCallback<UserDirectoryConfigs>() {
            @Override
            public void onFailure(Throwable e) {
                rpcErrorHandler.handleRpcError(e);
                loading = false;
            }

            @Override
            public void onSuccess(UserDirectoryConfigs configs) {
                // The view is reset before the fetched configs are applied, and loading is cleared
                // only after both steps.
                view.reset();
                view.setData(configs);
                loading = false;
            }
        });
    }

    private void requestSetSecurityServerConfig(UserDirectoryConfigs configs) {
        rpcService.setUserDirectoryConfigs(configs, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable e) {
                // Save errors are shown on the bar with the exception message and are not passed
                // to rpcErrorHandler, so no reload or status-code handling happens here.
                messagingPanel.showMessage("Failed to save User Directory configuration: " + e.getMessage(),
                        NotificationBar.MessageType.FAILURE);
            }

            @Override
            public void onSuccess(Void v) {
                // The shared directory-service label is lowercased, passed through
                // Tools.capitalizeFirstLetter and placed into {0} of the updated message.
                messagingPanel.showMessage(
                        MESSAGES.updated(
                                Tools.capitalizeFirstLetter(SharedMessages.MESSAGES.directoryService().toLowerCase())),
                        NotificationBar.MessageType.STATUS);
                // Reload so the view shows the configs as the server now holds them.
                load();
            }
        });
    }

    private void callTestSecuritySettingsWithUser(final AuthSetup request) {
        // The tester entry for this configId is set to PROCESSING before the call is sent, and the
        // callbacks later replace it with SUCCESS or FAILURE under the same id.
        // UserDirectory.LDAP.name() gives "LDAP", so the text reads "Testing authentication with
        // current LDAP configuration...".
        view.setConfigurationTestStatus(
                request.getConfigId(),
                DirectoryConfigurationTester.TestStatus.PROCESSING,
                MESSAGES.testInProcess(request.getDirectory().name()));

        // Only the configuration under test goes into the request. LDAP adds its config only when
        // it is non-null, and KEYSTONE sets whatever getKeystoneConfig returns. Any other case,
        // including LDAP with a null config, sends a builder with nothing added.
        UserDirectoryConfigs.Builder builder = new UserDirectoryConfigs.Builder();
        if (request.getDirectory() == UserDirectory.LDAP && request.getLdapConfig() != null) {
            builder.addLdapConfig(request.getLdapConfig());
        } else if (request.getDirectory() == UserDirectory.KEYSTONE) {
            builder.keystoneConfig(request.getKeystoneConfig());
        }

        rpcService.testSecuritySettingsWithUser(
                request.getUserId(),
                request.getPassword(),
                builder.build(),
                new AsyncCallback<TestConfigurationWithUserResponse>() {

                    @Override
                    public void onFailure(Throwable e) {
                        // A ConfigurationErrorException adds its message to the tester status. Any
                        // other failure marks the test as failed and is passed to rpcErrorHandler.
                        if (e instanceof ConfigurationErrorException) {
                            // For LDAP with the exception message "bad credentials", the status
                            // reads "LDAP authentication failed. Current configuration cannot be
                            // saved." followed by a space and that message after
                            // Tools.capitalizeFirstLetter.
                            view.setConfigurationTestStatus(
                                    request.getConfigId(),
                                    DirectoryConfigurationTester.TestStatus.FAILURE,
                                    MESSAGES.authenticationFailure(request.getDirectory().name())
                                        + " "
                                        + Tools.capitalizeFirstLetter(e.getMessage()));
                        } else {
                            view.setConfigurationTestStatus(
                                    request.getConfigId(),
                                    DirectoryConfigurationTester.TestStatus.FAILURE,
                                    MESSAGES.authenticationFailure(request.getDirectory().name()));
                            rpcErrorHandler.handleRpcError(e);
                        }
                    }

                    @Override
                    public void onSuccess(TestConfigurationWithUserResponse response) {
                        // The response object is not read; any successful return marks the test as
                        // passed.
                        view.setConfigurationTestStatus(
                                request.getConfigId(),
                                DirectoryConfigurationTester.TestStatus.SUCCESS,
                                MESSAGES.authenticationSuccess(request.getDirectory().name()));
                    }
                });
    }

}
