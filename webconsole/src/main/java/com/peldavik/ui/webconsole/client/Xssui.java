/*
 * Boots the web console in the browser and decides whether the user sees the setup wizard or the
 * main application. onModuleLoad creates the history handler and the privileges holder, then asks
 * the server whether setup is still needed. If setup is needed, a wizard session is created, a
 * welcome page is shown, and its start observer mounts the wizard. Otherwise an existing session
 * is checked, and the code either starts the application directly or shows the login dialog. A
 * dialog login runs a release-version check before starting the application, and a repeating timer
 * repeats that check afterwards.
 */
package com.peldavik.ui.webconsole.client;

import com.google.common.base.Strings;
import com.google.gwt.activity.shared.ActivityManager;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.place.shared.PlaceHistoryHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.RootPanel;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.AbstractDataModel;
import com.peldavik.ui.webconsole.client.data.VolumeMappingDataCache;
import com.peldavik.ui.webconsole.client.state.SetupWizardState;
import com.peldavik.ui.webconsole.client.ui.mainpage.AppContainerWidget;
import com.peldavik.ui.webconsole.client.ui.setupwizard.SetupWizardContainerWidget;
import com.peldavik.ui.webconsole.client.ui.setupwizard.WelcomeToPeldavikSetupPage;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.AuthorizationException;
import com.peldavik.ui.webconsole.shared.clients.Client;
import com.peldavik.ui.webconsole.shared.clients.ClientRequest;
import com.peldavik.ui.webconsole.shared.configs.UserDirectoryInfo;
import com.peldavik.ui.webconsole.shared.login.LoginResponse;
import com.peldavik.ui.webconsole.shared.volumes.GetTenantResponse;
import com.peldavik.ui.webconsole.shared.volumes.TenantDomainRequest;
import com.peldavik.ui.webconsole.shared.volumes.VolumeMappingInfo;

import java.util.List;
import java.util.Map;

/**
 * Main entry point.
 */
public class Xssui implements EntryPoint {

    /**
     * Passed to the event handler before either startup path continues, so it knows whether the
     * wizard or the application is active.
     */
    public enum AppModule {
        APPLICATION,
        SETUP_WIZARD
    }

    /**
     * Evaluates to the simple class name and is handed to every cache request in getInitialData as
     * the caller identifier.
     */
    private static final String CALLER_ID = Xssui.class.getSimpleName();

    //check every 12 hours if the ui was upgraded
    private static final int VERSION_CHECK_PERIOD_MS = 1000 * 60 * 60 * 12;

    /**
     * These element IDs must exist in the host page, because the lookups call removeFromParent on
     * the result without a null check.
     */
    private static final String INTRO_SCREEN_CONTAINER_ID = "intro_screen_container";
    private static final String INTRO_SCREEN_ID = "introscreen";
    private static final String LOADER_CONTAINER_ID = "loading";

    /**
     * Local-storage key for the last release version this browser accepted, compared against the
     * server's version in requestReleaseVersion.
     */
    private static final String RELEASE_VERSION_KEY = "Xssui.releaseVersion";

    /**
     * Created once through deferred binding, and the source of every service, cache, widget and
     * place used below.
     */
    private final XssuiGInjector injector = GWT.create(XssuiGInjector.class);
    /**
     * Created in onModuleLoad but registered only once a view is chosen, with the wizard or the
     * application default place.
     */
    private PlaceHistoryHandler historyHandler;
    /**
     * Filled from a LoginResponse before startAplication runs, because getInitialData reads it to
     * choose which tenant and client data to request.
     */
    private UserPrivileges userPrivileges;
    /**
     * The session cookie name ends with the page port, so port 8443 gives the name
     * JSESSIONID_8443.
     */
    private static final String JSESSIONID_PREFIX = "JSESSIONID_";

    /**
     * The history handler and privileges are set up before the async check because its callbacks
     * use both.
     */
    public void onModuleLoad() {
        XssuiPlaceHistoryMapper historyMapper = GWT.create(XssuiPlaceHistoryMapper.class);
        historyHandler = new PlaceHistoryHandler(historyMapper);
        userPrivileges = injector.getUserPrivileges();
        startSetupWizardIfNeededOrContinue();
    }

    /**
     * A true result leads to the wizard and false leads to the login check, and each branch
     * records the app module before continuing.
     */
    private void startSetupWizardIfNeededOrContinue() {
        injector.getXssuiServiceAsync().isSetupWizardNeeded(new AsyncCallback<Boolean>() {

            @Override
            public void onFailure(Throwable caught) {
                // Only an alert is shown, so the loader stays on screen and no view is built.
                Window.alert("User database check failed. Please check if server is available.");
            }

            @Override
            public void onSuccess(Boolean result) {
                if (!result) {
                    injector.getXssuiEventHandler().setAppModule(AppModule.APPLICATION);
                    checkIfUserIsLoggedIn();
                } else {
                    injector.getXssuiEventHandler().setAppModule(AppModule.SETUP_WIZARD);
                    // The welcome page appears only after the wizard session exists, and the
                    // loader is removed in that success callback.
                    injector.getXssuiServiceAsync().createSetupWizardSession(new AsyncCallback<Void>() {
                        public void onFailure(Throwable caught) {

                        }
                        public void onSuccess(Void aVoid) {
                            Document.get().getElementById(LOADER_CONTAINER_ID).removeFromParent();
                            showWelcomeToSetup();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs when the welcome page's start observer fires, and replaces the intro screen with the
     * wizard container. The activity manager shows the activity for each place in the container's
     * contents panel.
     */
    private void startSetupWizard() {
        Document.get().getElementById(INTRO_SCREEN_ID).removeFromParent();
        SetupWizardContainerWidget setupWizardContainerWidget = injector.getSetupWizardContainerWidget();
        ActivityManager contentsActivityManager = new ActivityManager(injector.getActivityMapper(),
                injector.getEventBus());
        contentsActivityManager.setDisplay(setupWizardContainerWidget.getContentsPanel());
        RootPanel.get().add(setupWizardContainerWidget);
        // Registration comes before handleCurrentHistory, which goes to the place in the current
        // URL or, if there is none, to the SetupWizardState default.
        historyHandler.register(injector.getPlaceController(), injector.getEventBus(), new SetupWizardState());
        historyHandler.handleCurrentHistory();
    }

    /**
     * This method checks if there is an active session for the current user and reuses it. If there is no session, it asks
     * the user for his credentials to proceed.
     */
    private void checkIfUserIsLoggedIn() {
        // Both a failed check and a response for the system user lead to the login dialog. Any
        // other user gets privileges stored and the application started directly, with no
        // release-version check on this path.
        injector.getXssuiServiceAsync().checkUserLoggedIn(new AsyncCallback<LoginResponse>() {

            @Override
            public void onFailure(Throwable caught) {
                Document.get().getElementById(LOADER_CONTAINER_ID).removeFromParent();
                showLoginDialog();
            }

            @Override
            public void onSuccess(LoginResponse response) {
                Document.get().getElementById(LOADER_CONTAINER_ID).removeFromParent();
                if(response.isSystemUser()) {
                    showLoginDialog();
                } else {
                    userPrivileges.setUserPrivileges(response);
                    startAplication();
                }
            }
        });
    }

    /**
     * Shows the welcome page in the intro container, and its start observer hands over to
     * startSetupWizard.
     */
    private void showWelcomeToSetup() {
        final WelcomeToPeldavikSetupPage welcomeView = new WelcomeToPeldavikSetupPage();
        RootPanel.get(INTRO_SCREEN_CONTAINER_ID).add(welcomeView);
        welcomeView.addStartObserver(new Observer<Void>() {
            @Override
            public void update(Void item) {
                startSetupWizard();
            }
        });
    }

    /*
     * If the user does not have an active session, ask for password and username
     * to proceed.
     */
    private void showLoginDialog() {
        // Builds the login screen and resets the dialog to no error and no login in progress. The
        // cluster name and user directory lookups run in the background, and a failed lookup just
        // leaves the dialog without that information.
        VendorPanel vendorLoginPanel = new VendorPanel();
        RootPanel.get(INTRO_SCREEN_CONTAINER_ID).add(vendorLoginPanel);

        final XssuiLoginDialog loginDialog = new XssuiLoginDialog();
        RootPanel.get(INTRO_SCREEN_CONTAINER_ID).add(loginDialog);
        loginDialog.setErrorMessage(XssuiLoginDialog.ErrorCode.NONE);
        loginDialog.setLoginInProgress(false);

        // observable for the event that the user press login
        loginDialog.addLoginObserver(new Observer<Map<String, String>>() {
            @Override
            public void update(Map<String, String> loginMap) {
                // Each login attempt from the dialog goes to startLogin, together with the dialog
                // so results can be shown on it.
                Xssui.this.startLogin(loginMap, loginDialog);
            }
        });

        // show the name of the cluster on the login page
        injector.getXssuiServiceAsync().getClusterName(new AsyncCallback<String>() {

            @Override
            public void onFailure(Throwable caught) {
                // ignore

            }

            @Override
            public void onSuccess(String result) {
                loginDialog.setClusterName(result);

            }
        });

        injector.getXssuiServiceAsync().getUserDirectoryInfos(new AsyncCallback<List<UserDirectoryInfo>>() {
            public void onSuccess(List<UserDirectoryInfo> userDirectoryInfos) {
                loginDialog.setUserDirectories(userDirectoryInfos);
            }

            public void onFailure(Throwable caught) {
                // ignore
            }
        });

        // remove cookies for previous sessions
        if (!Strings.isNullOrEmpty(Window.Location.getPort())) {
            // A cookie is removed only when the URL has an explicit port, because with an empty
            // port no cookie name is built.
            Cookies.removeCookie(JSESSIONID_PREFIX + Window.Location.getPort());
        }
    }

    /**
     * getInitialData only starts asynchronous requests, so the application view is mounted without
     * waiting for them. History is registered with the injector's initial place as the default
     * before the current URL is handled.
     */
    private void startAplication() {
        getInitialData();

        Document.get().getElementById(INTRO_SCREEN_ID).removeFromParent();
        AppContainerWidget view = injector.getAppContainerWidget();
        ActivityManager contentsActivityManager = new ActivityManager(injector.getActivityMapper(),
                injector.getEventBus());
        contentsActivityManager.setDisplay(view.getContentsPanel());
        RootPanel.get().add(view);

        historyHandler.register(injector.getPlaceController(), injector.getEventBus(),
                injector.initialPlace());
        historyHandler.handleCurrentHistory();
    }

    /**
     * Loads the page limit and fills three data caches ahead of use. The response callbacks are
     * empty because the data stays in the caches, and each request has its own try so an exception
     * in one does not stop the rest.
     */
    private void getInitialData() {
        injector.getXssuiServiceAsync().getPageLimit(new AsyncCallback<Integer>() {
            public void onFailure(Throwable caught) {
                Tools.log("Failed to get page limit from webconsole.cfg");
            }
            public void onSuccess(Integer pageLimit) {
                // A null limit keeps whatever entries-per-page value UiConfig already holds.
                if(pageLimit != null) {
                    injector.getUiConfig().setNumberOfEntriesPerPage(pageLimit);
                }
            }
        });

        // fill the caches
        try {
            injector.getVolumeMappingDataCache().sendRequest(true, CALLER_ID,
                    VolumeMappingDataCache.VOLUME_MAPPING_REQUEST,
                    new AbstractDataModel.ResponseCallback<List<VolumeMappingInfo>>() {

                        @Override
                        public void onSuccess(List<VolumeMappingInfo> info) {
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        } catch (Exception e) {
        }

        try {
            TenantDomainRequest.Builder builder = new TenantDomainRequest.Builder();
            // Users with full or read-only tenant access get all tenants, while others only get
            // names resolved for the tenants they administer or belong to.
            if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.TENANTS, UserPrivileges.AccessType.FULL,
                    UserPrivileges.AccessType.READONLY)) {
                builder.requestType(TenantDomainRequest.RequestType.GET_TENANTS);
            } else {
                builder.requestType(TenantDomainRequest.RequestType.RESOLVE_NAMES);
                builder.tenantIds(userPrivileges.getAdminAndMemberOfTenants());
            }

            injector.getTenantDomainConfigDataCache().sendRequest(true, CALLER_ID,
                    builder.build(),
                    new AbstractDataModel.ResponseCallback<GetTenantResponse>() {

                        @Override
                        public void onSuccess(GetTenantResponse response) {
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                        }

                        @Override
                        public void onCancelled() {
                        }
                    });
        } catch (Exception e) {
        }

        try {
            // The client cache is filled only for users with full or read-only client access.
            if (userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.CLIENTS, UserPrivileges.AccessType.FULL,
                    UserPrivileges.AccessType.READONLY)) {
                // perform one "empty" initial update so that clients are available when the user
                // navigates to the client view
                injector.getClientDataCache().sendRequest(true, CALLER_ID, new ClientRequest.Builder().build(),
                        new AbstractDataModel.ResponseCallback<List<Client>>() {

                            @Override
                            public void onSuccess(List<Client> response) {
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                            }

                            @Override
                            public void onCancelled() {
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each map entry starts one userLogin call, with the key as the user and the value as the
     * second argument. On success the page is cleared and requestReleaseVersion(true) starts the
     * application after the version check.
     */
    private void startLogin(final Map<String, String> loginmap, final XssuiLoginDialog loginDialog) {
        for (String user : loginmap.keySet()) {
            loginDialog.setLoginInProgress(true);
            injector.getXssuiServiceAsync().userLogin(user, loginmap.get(user),
                    new AsyncCallback<LoginResponse>() {

                        @Override
                        public void onSuccess(LoginResponse response) {
                            // The in-progress flag is cleared on both outcomes so the dialog
                            // accepts input again.
                            loginDialog.setLoginInProgress(false);
                            userPrivileges.setUserPrivileges(response);
                            // delete the current view
                            RootPanel.get().clear();

                            // start the request for the new release upgrade
                            requestReleaseVersion(true);
                            Timer versionRequestTimer = new Timer() {

                                @Override
                                public void run() {
                                    requestReleaseVersion(false);
                                }
                            };
                            // The first timer run comes one full period (43,200,000 ms) after
                            // login, because the immediate check already ran just above.
                            versionRequestTimer.scheduleRepeating(VERSION_CHECK_PERIOD_MS);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            loginDialog.setLoginInProgress(false);
                            // NOT_AUTHORIZED shows the server's message, the other two typed
                            // errors map to their own codes, and other error types set no message.
                            // Exceptions that are not AuthorizationException show FAILED.
                            if (caught instanceof AuthorizationException) {
                                AuthorizationException authorizationException = (AuthorizationException) caught;
                                if (authorizationException.getError() ==
                                        AuthorizationException.AuthorizationErrorType.NOT_AUTHORIZED) {
                                    loginDialog.setErrorMessage(XssuiLoginDialog.ErrorCode.NOT_AUTHORIZED,
                                            authorizationException.getMessage());
                                } else if ( authorizationException.getError() ==
                                        AuthorizationException.AuthorizationErrorType.CONNECTION_ERROR) {
                                    loginDialog.setErrorMessage(XssuiLoginDialog.ErrorCode.CONNECTION_ERROR);
                                } else if ( authorizationException.getError() ==
                                        AuthorizationException.AuthorizationErrorType.FAILED) {
                                    loginDialog.setErrorMessage(XssuiLoginDialog.ErrorCode.FAILED);
                                }
                            } else {
                                loginDialog.setErrorMessage(XssuiLoginDialog.ErrorCode.FAILED);
                            }
                        }
                    });
        }
    }

    private void requestReleaseVersion(final boolean startApplication) {
        // The stored version is read before the request, so the comparison uses the value from
        // before this check.
        final String storedReleaseVersion = (String) XssuiLocalStorage.getInstance().get(RELEASE_VERSION_KEY);

        injector.getXssuiServiceAsync().getReleaseVersion(new AsyncCallback<String>() {

            @Override
            public void onFailure(Throwable caught) {
                // A failed version request shows only an alert, so after a dialog login the
                // application is not started.
                Window.alert(caught.getMessage());
            }

            @Override
            public void onSuccess(String version) {
                // With no stored version, the server version is just saved. For example, if "A" is
                // stored and the server returns "B", the user is asked to reload. Accepting saves
                // "B" and reloads, while declining keeps "A", so the next timer check asks again.
                if (!Strings.isNullOrEmpty(storedReleaseVersion)) {
                    if (!storedReleaseVersion.equals(version)) {
                        if (Window.confirm(Tools.confirmReloadMessage())) {
                            XssuiLocalStorage.getInstance().put(RELEASE_VERSION_KEY, version);
                            Tools.reload(true);
                        }
                    }
                } else {
                    // first UI start
                    XssuiLocalStorage.getInstance().put(RELEASE_VERSION_KEY, version);
                }
                // Only the first check after login starts the application, also after a declined
                // reload. On failure only the alert is shown.
                if (startApplication) {
                    startAplication();
                }
            }
        });
    }
}
