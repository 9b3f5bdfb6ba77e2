/*
 * Drives the side menu and its background data. The constructor links each view observer to a
 * PlaceController navigation or an RPC call: entry clicks, logout, password change, and requesting
 * or cancelling a support dump. It also registers the event-bus handlers. No data is fetched until
 * UserPrivilegesSetEvent arrives; then the menu is shown, the one-off values are loaded, and
 * refresh runs at once and every 30 seconds after that. The static getModule and getSubModule map
 * a place to its menu entry, and ModuleHeaderPresenter reuses them for its title.
 */
package com.peldavik.ui.webconsole.client.presenters;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.XssuiActivity;
import com.peldavik.ui.webconsole.client.XssuiServiceAsync;
import com.peldavik.ui.webconsole.client.data.RpcErrorHandler;
import com.peldavik.ui.webconsole.client.events.DataChangeEvent;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.state.AuditLogListState;
import com.peldavik.ui.webconsole.client.state.CertificateConfigState;
import com.peldavik.ui.webconsole.client.state.ClientListState;
import com.peldavik.ui.webconsole.client.state.CsrConfigState;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.DeviceManagerConfigState;
import com.peldavik.ui.webconsole.client.state.DirectoryConfigState;
import com.peldavik.ui.webconsole.client.state.EncryptionConfigState;
import com.peldavik.ui.webconsole.client.state.GeneralConfigState;
import com.peldavik.ui.webconsole.client.state.HealthManagerConfigState;
import com.peldavik.ui.webconsole.client.state.LicenseConfigState;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.client.state.NotificationRuleListState;
import com.peldavik.ui.webconsole.client.state.PolicyListState;
import com.peldavik.ui.webconsole.client.state.QuotaListState;
import com.peldavik.ui.webconsole.client.state.RuleListState;
import com.peldavik.ui.webconsole.client.state.S3ConfigState;
import com.peldavik.ui.webconsole.client.state.ServiceListState;
import com.peldavik.ui.webconsole.client.state.ServicePageState;
import com.peldavik.ui.webconsole.client.state.SmtpConfigState;
import com.peldavik.ui.webconsole.client.state.TaskListState;
import com.peldavik.ui.webconsole.client.state.UserConfigState;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertsCounter;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView.Module;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView.Status;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView.SubModule;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.NotificationBar;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.login.UserParameter;
import com.peldavik.ui.webconsole.shared.monitoring.SystemStats;
import com.peldavik.ui.webconsole.shared.monitoring.TaskCount;
import com.peldavik.ui.webconsole.shared.tasks.TaskInfo;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Drives the side menu: navigation per module and configuration page, the active entry after
 * every place change, counts and status colours, the cluster name, the health dot, logout,
 * password change and the support dump. Not a page of its own; it is started by the user
 * privileges being set and refreshes its data periodically from then on.
 */
@Singleton
public class ModuleMenuPresenter extends XssuiActivity {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Password changed")
        String passwordChanged();
    }

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Period of the repeating refresh of counts, status colours and health; it starts only once
     * user privileges are set.
     */
    private static final int REFRESH_PERIOD_MS = 30000;
    /**
     * Delay before the next support dump status request. The timer is one-shot and is rescheduled
     * only while the dump is in progress.
     */
    private static final int SUPPORT_DUMP_POLL_MS = 3000;

    private final ModuleMenuView view;
    private final XssuiServiceAsync rpcService;
    private final UserPrivileges userPrivileges;
    private final RpcErrorHandler rpcErrorHandler;
    private final NotificationBar notificationBar;
    private final Timer refreshTimer;
    private final Timer supportDumpTimer;

    @Inject
    public ModuleMenuPresenter(final ModuleMenuView view, final PlaceController placeController,
            com.google.web.bindery.event.shared.EventBus eventBus, final XssuiServiceAsync rpcService,
            final UserPrivileges userPrivileges, final RpcErrorHandler rpcErrorHandler,
            NotificationBar notificationBar) {
        this.view = view;
        this.rpcService = rpcService;
        this.userPrivileges = userPrivileges;
        this.rpcErrorHandler = rpcErrorHandler;
        this.notificationBar = notificationBar;

        // Both timers exist before any handler or observer that schedules them is registered, so
        // their callbacks never see a null field.
        refreshTimer = new Timer() {
            @Override
            public void run() {
                refresh();
            }
        };
        supportDumpTimer = new Timer() {
            @Override
            public void run() {
                requestSupportDumpStatus();
            }
        };

        view.addEntryClickObserver(new Observer<Module>() {
            @Override
            public void update(Module module) {
                // Each click creates a new place from getPlace; the TENANTS entry opens the volume
                // list.
                placeController.goTo(getPlace(module));
            }
        });
        view.addSubMenuEntryClickObserver(new Observer<SubModule>() {
            @Override
            public void update(SubModule subModule) {
                placeController.goTo(getPlace(subModule));
            }
        });
        view.addLogoutObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                // On success the client calls Tools.reload instead of navigating to a place; on
                // failure the error goes to the shared RPC error handler.
                rpcService.userLogout(new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Tools.reload(false);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }
                });
            }
        });
        view.addChangePasswordObserver(new Observer<UserParameter>() {
            @Override
            public void update(UserParameter user) {
                rpcService.changePassword(user, new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // The notification bar is read through the presenter's field, not the
                        // constructor parameter.
                        ModuleMenuPresenter.this.notificationBar.showMessage(MESSAGES.passwordChanged(),
                                NotificationBar.MessageType.STATUS);
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }
                });
            }
        });
        view.addRequestSupportDumpObserver(new Observer<Integer>() {
            @Override
            public void update(Integer hours) {
                // The request shares the status callback, so if the response already reports
                // IN_PROGRESS, polling starts without a separate status call.
                rpcService.requestSupportDump(hours, supportDumpCallback());
            }
        });
        view.addCancelSupportDumpObserver(new Observer<Void>() {
            @Override
            public void update(Void value) {
                rpcService.cancelSupportDump(new AsyncCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // After a successful cancel, the status is fetched once more so the view
                        // shows the new state. Polling then stops unless the server still reports
                        // IN_PROGRESS.
                        requestSupportDumpStatus();
                    }

                    @Override
                    public void onFailure(Throwable caught) {
                        rpcErrorHandler.handleRpcError(caught);
                    }
                });
            }
        });

        eventBus.addHandler(PlaceChangeEvent.TYPE, new PlaceChangeEvent.Handler() {
            @Override
            public void onPlaceChange(PlaceChangeEvent event) {
                onNewApplicationState(event.getNewPlace());
            }
        });
        // The menu is made visible first, then the one-off values are requested. refresh is called
        // directly because scheduleRepeating waits one full period before its first run. A second
        // event restarts that period instead of adding another timer, because GWT cancels a
        // scheduled timer before rescheduling it.
        eventBus.addHandler(UserPrivilegesSetEvent.TYPE, new UserPrivilegesSetEvent.Handler() {
            @Override
            public void onSet(UserPrivilegesSetEvent event) {
                view.setModuleMenuVisibility();
                requestClusterName();
                requestLinksToServices();
                requestSupportDumpStatus();
                refresh();
                refreshTimer.scheduleRepeating(REFRESH_PERIOD_MS);
            }
        });
        eventBus.addHandler(DataChangeEvent.TYPE, new DataChangeEvent.Handler() {
            @Override
            public void onDataChange(DataChangeEvent event) {
                // Only cluster name changes concern the menu; every other data type is ignored.
                if (event.getDataType() == DataChangeEvent.DataType.CLUSTER_NAME) {
                    requestClusterName();
                }
            }
        });
    }

    /**
     * The menu is no page, so it is never started by the activity manager.
     */
    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
    }

    /**
     * Marks the module (and configuration page) of the place as active.
     */
    @Override
    public void onNewApplicationState(Place place) {
        // A configuration page yields CONFIGS plus its page; other pages yield their module with a
        // null page. A place unknown to both mappings passes null twice.
        view.setActiveModule(getModule(place), getSubModule(place));
    }

    private void refresh() {
        // MENU_DATA governs the counts and colours, while DASHBOARD governs the health dot and
        // migration status. A stats failure is only logged, so the 30-second refresh never raises
        // an error dialog.
        if (userPrivileges.hasAccessToFeature(UiFeature.MENU_DATA, AccessType.FULL, AccessType.READONLY)) {
            rpcService.getSystemStats(new AsyncCallback<SystemStats>() {
                @Override
                public void onSuccess(SystemStats stats) {
                    setSystemStats(stats);
                }

                @Override
                public void onFailure(Throwable caught) {
                    Tools.log("Menu data not available: " + caught.getMessage());
                }
            });
        }
        if (userPrivileges.hasAccessToFeature(UiFeature.DASHBOARD, AccessType.FULL, AccessType.READONLY)) {
            rpcService.getHealthManagerStatus(new AsyncCallback<HealthManagerStatus>() {
                @Override
                public void onSuccess(HealthManagerStatus status) {
                    // A known status is passed with false, while the failure path passes null with
                    // true.
                    view.setHealthStatus(status, false);
                }

                @Override
                public void onFailure(Throwable caught) {
                    // the state is not known: grey
                    view.setHealthStatus(null, true);
                }
            });
            // The migration status comes from the privileges held on the client, not from an RPC,
            // so it is set at once on every refresh.
            view.setMigrationStatus(userPrivileges.isPolicyEngineEnabled());
        }
    }

    private void setSystemStats(SystemStats stats) {
        view.setCount(Module.VOLUMES, String.valueOf(stats.getVolumeCount()));
        view.setCount(Module.DEVICES, String.valueOf(stats.getRegisteredDeviceCount()));
        view.setCount(Module.CLIENTS, String.valueOf(stats.getClientCount()));
        // The services count includes both available and unavailable services; for example, 5
        // available plus 2 unavailable shows 7.
        view.setCount(Module.SERVICES,
                String.valueOf(stats.getAvailableServiceCount() + stats.getUnavailableServiceCount()));
        // Alerts of every severity are counted; for example, 1 info, 2 warn and 0 error shows 3.
        int activeAlerts = stats.getActiveInfoAlertCount() + stats.getActiveWarnAlertCount()
                + stats.getActiveErrorAlertCount();
        view.setCount(Module.ALERTS, String.valueOf(activeAlerts));

        int runningTasks = 0;
        boolean taskErrors = false;
        // A null task list leaves the count at 0 and the indicator green.
        if (stats.getTaskCount() != null) {
            for (TaskCount taskCount : stats.getTaskCount()) {
                // Only RUNNING tasks are counted, but errors from any state turn the indicator
                // red. For example, 3 RUNNING tasks without errors and 2 tasks in another state
                // with errors show 3 in red.
                if (taskCount.getTaskState() == TaskInfo.TaskState.RUNNING) {
                    runningTasks += taskCount.getTaskCount();
                }
                taskErrors |= taskCount.hasErrors();
            }
        }
        view.setCount(Module.TASKS, String.valueOf(runningTasks));
        view.setStatusIndicator(Module.TASKS, taskErrors ? Status.RED : Status.GREEN);

        // An unavailable device or service only ever turns its entry yellow, never red.
        view.setStatusIndicator(Module.DEVICES, stats.getUnavailableDeviceCount() > 0 ? Status.YELLOW : Status.GREEN);
        view.setDeviceStatusTooltip(stats.getUnavailableDeviceCount());
        view.setStatusIndicator(Module.SERVICES, stats.getUnavailableServiceCount() > 0 ? Status.YELLOW : Status.GREEN);
        // Errors outrank warnings. For example, 0 errors and 4 warnings give yellow, while info
        // alerts alone give green.
        view.setStatusIndicator(Module.ALERTS, stats.getActiveErrorAlertCount() > 0 ? Status.RED
                : stats.getActiveWarnAlertCount() > 0 ? Status.YELLOW : Status.GREEN);

        view.setActionableDevices(stats.getUnavailableDeviceCount());
        view.setAlerts(new AlertsCounter(stats.getActiveInfoAlertCount(), stats.getActiveWarnAlertCount(),
                stats.getActiveErrorAlertCount()));
    }

    private void requestClusterName() {
        rpcService.getClusterName(new AsyncCallback<String>() {
            @Override
            public void onSuccess(String name) {
                view.setClusterName(name);
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure the view receives null as the name.
                view.setClusterName(null);
            }
        });
    }

    private void requestLinksToServices() {
        rpcService.getLinksToServices(new AsyncCallback<LinksToServices>() {
            @Override
            public void onSuccess(LinksToServices links) {
                view.setLinksToServices(links);
            }

            @Override
            public void onFailure(Throwable caught) {
                // On failure the previously shown links stay in place; the error is only logged.
                Tools.log("Links to services not available: " + caught.getMessage());
            }
        });
    }

    private void requestSupportDumpStatus() {
        // Without this feature, neither the status request nor the polling that depends on its
        // response ever starts.
        if (userPrivileges.hasAccessToFeature(UiFeature.SUPPORT_DUMP)) {
            rpcService.getSupportDumpStatus(supportDumpCallback());
        }
    }

    /**
     * Shows the state and, while the dump is collected, asks for it again after a few seconds.
     * A finished dump passes its id, the target of its download link.
     */
    private AsyncCallback<GetSupportDumpStatusResponse> supportDumpCallback() {
        return new AsyncCallback<GetSupportDumpStatusResponse>() {
            @Override
            public void onSuccess(GetSupportDumpStatusResponse response) {
                // A response without a status is shown as NOT_STARTED.
                GetSupportDumpStatusResponse.Status status = response.getStatus() != null ? response.getStatus()
                        : GetSupportDumpStatusResponse.Status.NOT_STARTED;
                view.setSupportDumpStatus(status,
                        status == GetSupportDumpStatusResponse.Status.FINISHED ? String.valueOf(response.getDumpId())
                                : response.getMessage(),
                        response.getFinishedServices(), response.getNumberOfServices());
                // Each poll schedules at most one more, so polling ends with the first response
                // that is not IN_PROGRESS. A failed call also ends it, because onFailure does not
                // reschedule.
                if (status == GetSupportDumpStatusResponse.Status.IN_PROGRESS) {
                    supportDumpTimer.schedule(SUPPORT_DUMP_POLL_MS);
                }
            }

            @Override
            public void onFailure(Throwable caught) {
                rpcErrorHandler.handleRpcError(caught);
            }
        };
    }

    /**
     * The menu entry of the place; null for a place without one.
     */
    @Nullable
    public static Module getModule(Place place) {
        // The checks run in order, and ServicePageState also maps to SERVICES. TENANTS is never
        // returned, so after the Tenants entry opens the volume list, VOLUMES is the active entry.
        // Any remaining place counts as CONFIGS only if getSubModule recognises it.
        if (place instanceof MainPageState) {
            return Module.START_PAGE;
        } else if (place instanceof MyPeldavikPageState) {
            return Module.MY_PELDAVIK;
        } else if (place instanceof DeviceListState) {
            return Module.DEVICES;
        } else if (place instanceof VolumeListState) {
            return Module.VOLUMES;
        } else if (place instanceof PolicyListState) {
            return Module.POLICY_RULES;
        } else if (place instanceof QuotaListState) {
            return Module.QUOTAS;
        } else if (place instanceof ClientListState) {
            return Module.CLIENTS;
        } else if (place instanceof TaskListState) {
            return Module.TASKS;
        } else if (place instanceof ServiceListState || place instanceof ServicePageState) {
            return Module.SERVICES;
        } else if (place instanceof AlertListState) {
            return Module.ALERTS;
        } else if (place instanceof AuditLogListState) {
            return Module.AUDIT_LOG;
        }
        return getSubModule(place) != null ? Module.CONFIGS : null;
    }

    /**
     * The configuration page of the place; null for a place that is none.
     */
    @Nullable
    public static SubModule getSubModule(Place place) {
        if (place instanceof NetworkConfigState) {
            // The group is compared by name, so SECURITY gives NETWORK_ENCRYPTION. Any other
            // group, including null (equals returns false for it), gives NETWORK.
            return NetworkConfigState.NetworkConfigGroup.SECURITY.name().equals(((NetworkConfigState) place).getGroup())
                    ? SubModule.NETWORK_ENCRYPTION : SubModule.NETWORK;
        } else if (place instanceof GeneralConfigState) {
            return SubModule.GENERAL;
        } else if (place instanceof HealthManagerConfigState) {
            return SubModule.HEALTH_MANAGER;
        } else if (place instanceof DeviceManagerConfigState) {
            return SubModule.DEVICE_MANAGER;
        } else if (place instanceof RuleListState) {
            return SubModule.ALERT_RULES;
        } else if (place instanceof NotificationRuleListState) {
            return SubModule.NOTIFICATIONS;
        } else if (place instanceof SmtpConfigState) {
            return SubModule.SMTP;
        } else if (place instanceof S3ConfigState) {
            return SubModule.S3;
        } else if (place instanceof LicenseConfigState) {
            return SubModule.LICENSE;
        } else if (place instanceof EncryptionConfigState) {
            return SubModule.FILE_ENCRYPTION;
        } else if (place instanceof DirectoryConfigState) {
            return SubModule.DIRECTORY_SERVICE;
        } else if (place instanceof UserConfigState) {
            return SubModule.USER_DATABASE;
        } else if (place instanceof CertificateConfigState) {
            return SubModule.CERTIFICATE_CONFIG;
        } else if (place instanceof CsrConfigState) {
            return SubModule.CERTIFICATE_SIGNING_REQUESTS;
        }
        return null;
    }

    /**
     * START_PAGE falls to the default branch, VOLUMES and TENANTS share the volume list, and
     * CONFIGS opens the general configuration page.
     */
    private static Place getPlace(Module module) {
        switch (module) {
        case MY_PELDAVIK:
            return new MyPeldavikPageState();
        case DEVICES:
            return new DeviceListState();
        case VOLUMES:
        case TENANTS:
            return new VolumeListState();
        case POLICY_RULES:
            return new PolicyListState();
        case QUOTAS:
            return new QuotaListState();
        case CLIENTS:
            return new ClientListState();
        case TASKS:
            return new TaskListState();
        case SERVICES:
            return new ServiceListState();
        case ALERTS:
            return new AlertListState();
        case AUDIT_LOG:
            return new AuditLogListState();
        case CONFIGS:
            return new GeneralConfigState();
        default:
            return new MainPageState();
        }
    }

    private static Place getPlace(SubModule subModule) {
        switch (subModule) {
        case NETWORK:
            // The plain network page is the GENERAL group and the encryption page the SECURITY
            // group, matching the test in getSubModule. GENERAL and any unlisted page fall to the
            // default general configuration page.
            return new NetworkConfigState(NetworkConfigState.NetworkConfigGroup.GENERAL);
        case NETWORK_ENCRYPTION:
            return new NetworkConfigState(NetworkConfigState.NetworkConfigGroup.SECURITY);
        case HEALTH_MANAGER:
            return new HealthManagerConfigState();
        case DEVICE_MANAGER:
            return new DeviceManagerConfigState();
        case ALERT_RULES:
            return new RuleListState();
        case NOTIFICATIONS:
            return new NotificationRuleListState();
        case SMTP:
            return new SmtpConfigState();
        case S3:
            return new S3ConfigState();
        case LICENSE:
            return new LicenseConfigState();
        case FILE_ENCRYPTION:
            return new EncryptionConfigState();
        case DIRECTORY_SERVICE:
            return new DirectoryConfigState();
        case USER_DATABASE:
            return new UserConfigState();
        case CERTIFICATE_CONFIG:
            return new CertificateConfigState();
        case CERTIFICATE_SIGNING_REQUESTS:
            return new CsrConfigState();
        default:
            return new GeneralConfigState();
        }
    }
}
