package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.inject.BindingAnnotation;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertsCounter;
import com.peldavik.ui.webconsole.shared.GetSupportDumpStatusResponse;
import com.peldavik.ui.webconsole.shared.LinksToServices;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.login.UserParameter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nullable;

/**
 * <p>View of module menu. {@link ModuleMenuWidget}</p>
 */
public interface ModuleMenuView {
  /**
   * Top-level menu entries; the same values key counts, status indicators and the entry and config
   * click notifications.
   */
  enum Module {
    START_PAGE,
    MY_PELDAVIK,
    DEVICES,
    VOLUMES,
    POLICY_RULES,
    QUOTAS,
    CLIENTS,
    TASKS,
    SERVICES,
    ALERTS,
    AUDIT_LOG,
    TENANTS,
    CONFIGS
  }

  /**
   * Entries of the configurations submenu; SubMenuConfigsWidget creates one entry for each value
   * it lists.
   */
  enum SubModule {
    NETWORK,
    GENERAL,
    HEALTH_MANAGER,
    DEVICE_MANAGER,
    ALERT_RULES,
    NOTIFICATIONS,
    SMTP,
    S3,
    LICENSE,
    NETWORK_ENCRYPTION,
    FILE_ENCRYPTION,
    DIRECTORY_SERVICE,
    USER_DATABASE,
    CERTIFICATE_CONFIG,
    CERTIFICATE_SIGNING_REQUESTS
  }

  /**
   * Colours available to setStatusIndicator for a module's indicator.
   */
  enum Status {
    GREEN, YELLOW, RED, GRAY
  }

  /**
   * Either argument may be null, so implementations must cope with no active module or no active
   * sub-module.
   */
  void setActiveModule(@Nullable Module module, @Nullable SubModule subModule);

  /**
   * The count arrives as an already formatted String, so number formatting is the caller's job.
   */
  void setCount(Module module, String count);

  void setStatusIndicator(Module module, Status status);

  /**
   * Takes a raw device count; the tooltip text is built by the implementation.
   */
  void setDeviceStatusTooltip(int faultyDevices);

  /**
   * Sets the visibility of modules, based upon user
   * authorization.
   */
  void setModuleMenuVisibility();

  /**
   * Returns the width of module menu in pixels
   * @return width of module menu
   */
  int getMenuWidth();

  void setLinksToServices(LinksToServices links);



  /**
   * Progress and ETA are boxed Integers so null can mean "not known" as distinct from zero. The
   * storage location may also be null.
   */
  void setSupportDumpStatus(GetSupportDumpStatusResponse.Status status,
      @Nullable String storageLocation,
      @Nullable Integer progress,
      @Nullable Integer etaInSeconds);

  /**
   * Shows the given cluster name in the menu.
   */
  void setClusterName(String clusterName);

  /**
   * Updates Health Manager status in module list
   * @param status last Health Manager status item
   * @param demoMode true if demo mode is active
   */
  void setHealthStatus(HealthManagerStatus status, boolean demoMode);

  /**
   * Updates number of actionable (unavailable) devices
   * @param actionableDevices Number of actionable devices
   */
  void setActionableDevices(int actionableDevices);

  /**
   * Updates alert details
   * @param alertsCounters alert counters
   */
  void setAlerts(AlertsCounter alertsCounters);

  /**
   * Only a flag is passed; the view gets no migration details.
   */
  void setMigrationStatus(boolean isActive);

  /**
   * Binding annotation purpose is for guice injection. Multiple contracts with same type cannot be registered
   */
  @BindingAnnotation
  @Retention(RetentionPolicy.RUNTIME)
  @interface ModuleMenuWidget {}

  /**
   * Adds Observer which notifies when entry is clicked
   * @param observer observer which gets notified
   * @return registration handler to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addEntryClickObserver(Observer<Module> observer);

  /**
   * Adds Observer which notifies when config entry is clicked
   * @param observer observer which gets notified
   * @return registration handler to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addConfigClickObserver(Observer<Module> observer);

  /**
   * Adds Observer which notifies when entry is clicked
   * @param observer observer which gets notified
   * @return registration handler to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addSubMenuEntryClickObserver(Observer<SubModule> observer);

  /**
   * Adds Observer which notifies when logout button has been clicked.
   * @param observer observer which gets notified
   * @return registration handler to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addLogoutObserver(Observer<Void> observer);

  /**
   * Adds Observer which notifies when change password button has been clicked.
   * @param observer observer which gets notified
   * @return registration handle to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addChangePasswordObserver(Observer<UserParameter> observer);

  /**
   * Adds Observer which notifies when support dump request is made.
   * @param observer observer which gets notified
   * @return registration handle to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addRequestSupportDumpObserver(Observer<Integer> observer);

  /**
   * Adds Observer which notifies when support dump cancelling has been requested.
   * @param observer observer which gets notified
   * @return registration handle to remove the {@link
   * Observer} from observer list to stop further notification
   */
  HandlerRegistration addCancelSupportDumpObserver(Observer<Void> observer);
}
