package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.peldavik.ui.webconsole.client.ui.alerts.AlertsCounter;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;

/* These private fields are set by appropriate methods and at the end the getOverallLevel method
 * determines the overall state. */
public class SystemStateReporter {

  /** Meaning of the states is:<br>
   * GREEN = OK, everything OK<br>
   * YELLOW = minor problem or warning<br>
   * RED = big problem or error<br>
   * GRAY = state not known<br>
   * Color marks will aggregate the state of all fields and display the worst case. */
  public enum SystemStateLevel {
    GREEN, YELLOW, RED, GRAY
  }

  /**
   * All levels start GREEN, so an input that is never set does not make the overall level worse.
   */
  private SystemStateLevel healthLevel;
  private SystemStateLevel deviceActionLevel;
  private SystemStateLevel alertsLevel;
  private SystemStateLevel migrationLevel;

  public SystemStateReporter() {
    healthLevel = SystemStateLevel.GREEN;
    deviceActionLevel = SystemStateLevel.GREEN;
    alertsLevel = SystemStateLevel.GREEN;
    migrationLevel = SystemStateLevel.GREEN;
  }

  /** @param health Is null, if health status is unavailable.*/
  public void setHealth(HealthManagerStatus.SystemHealth health) {
    // GRAY here overrides every other level in getOverallLevel, even RED.
    if (health == null) {
      healthLevel = SystemStateLevel.GRAY;
      return;
    }
    switch (health) {
      case DEGRADED:
        healthLevel = SystemStateLevel.YELLOW;
        break;
      case HEALTHY:
        healthLevel = SystemStateLevel.GREEN;
        break;
      // Any SystemHealth value other than these two throws, so new values must be mapped here.
      default:
        throw new IllegalArgumentException("Unknown system health: " + health);
    }
  }

  public void setActionableDevices(int count) {
    // Zero and negative counts both mean GREEN.
    deviceActionLevel = count > 0 ? SystemStateLevel.YELLOW : SystemStateLevel.GREEN;
  }

  /**
   * The checks run in rising severity, so errors win. For example, 2 warnings and 1 error gives
   * RED. Negative counts that are neither zero nor positive leave the previous level in place.
   */
  public void setAlerts(AlertsCounter counter) {
    if (counter.getWarnAlerts() == 0 && counter.getErrorAlerts() == 0) {
      alertsLevel = SystemStateLevel.GREEN;
    }
    if (counter.getWarnAlerts() > 0) {
      alertsLevel = SystemStateLevel.YELLOW;
    }
    if (counter.getErrorAlerts() > 0) {
      alertsLevel = SystemStateLevel.RED;
    }
  }

  public void setMigrationState(boolean migrationOk) {
    migrationLevel = migrationOk ? SystemStateLevel.GREEN : SystemStateLevel.RED;
  }

  /**
   * Worst case wins in this order: GRAY (health only), RED, YELLOW, GREEN. The migration level is
   * only ever GREEN or RED, so it is not part of the YELLOW check.
   */
  public SystemStateLevel getOverallLevel() {
    if (healthLevel == SystemStateLevel.GRAY) {
      return SystemStateLevel.GRAY;
    }

    if (healthLevel == SystemStateLevel.RED || deviceActionLevel == SystemStateLevel.RED
        || alertsLevel == SystemStateLevel.RED || migrationLevel == SystemStateLevel.RED) {
      return SystemStateLevel.RED;
    } else if (healthLevel == SystemStateLevel.YELLOW || deviceActionLevel == SystemStateLevel.YELLOW
        || alertsLevel == SystemStateLevel.YELLOW) {
      return SystemStateLevel.YELLOW;
    } else {
      return SystemStateLevel.GREEN;
    }
  }

  public SystemStateLevel getHealthLevel() {
    return healthLevel;
  }

  public SystemStateLevel getDeviceActionLevel() {
    return deviceActionLevel;
  }

  public SystemStateLevel getAlertsLevel() {
    return alertsLevel;
  }
}
