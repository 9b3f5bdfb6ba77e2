/*
 * Shows the system's overall state as a coloured bar whose background matches the worst level
 * computed by a private SystemStateReporter. Each public setter stores its input in the reporter
 * and then calls updateIndicator, so the bar always reflects the latest combination of health,
 * actionable devices, alerts and migration state. Until a setter is called, the bar carries only
 * the indicatorPanel style and no background colour.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertsCounter;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;

/**
 * Shows the overall state of the system. Green color indicates nominal. Yellow color indicates a
 * warning. Red color indicated error or critical state. The indicator reacts on alert presence,
 * device actionability and on the general system health.
 */
public class SystemHealthIndicator extends Composite {

  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();
  static {
    CSS.ensureInjected();
  }

  private SystemStateReporter systemStateReporter;
  private FlowPanel bar;

  public SystemHealthIndicator() {
    bar = new FlowPanel();
    bar.addStyleName(CSS.indicatorPanel());
    this.systemStateReporter = new SystemStateReporter();
    initWidget(bar);
  }

  /**
   * Enabled encryption forces the health level to GRAY, which makes the overall level GRAY
   * whatever the other inputs are. Otherwise a null status or null health skips the reporter call,
   * and the previous health level stays in effect.
   */
  public void setHealthStatus(HealthManagerStatus status, boolean encryptionEnabled) {
    if (encryptionEnabled) {
      systemStateReporter.setHealth(null);
    } else {
      HealthManagerStatus.SystemHealth health = null;
      if (status != null && status.getSystemHealth() != null) {
        health = status.getSystemHealth();
      }
      if (health != null) {
        systemStateReporter.setHealth(health);
      }
    }
    updateIndicator();
  }

  public void setActionableDevices(int count) {
    systemStateReporter.setActionableDevices(count);
    updateIndicator();
  }

  public void setAlerts(AlertsCounter counter) {
    systemStateReporter.setAlerts(counter);
    updateIndicator();
  }

  /**
   * Passing false makes the migration level RED, so the bar turns red unless health is GRAY.
   */
  public void setMigrationState(boolean migrationOk) {
    systemStateReporter.setMigrationState(migrationOk);
    updateIndicator();
  }

  /**
   * Sets the chosen colour as an inline background on the bar's element. Example: health HEALTHY,
   * zero actionable devices, one warn alert and no error alerts gives an overall YELLOW, so the
   * bar gets APPStyle's yellow.
   */
  private void updateIndicator() {
    switch (systemStateReporter.getOverallLevel()) {
      case GRAY:
        bar.getElement().getStyle().setBackgroundColor(APPStyle.getCss().statePanelGray());
        break;
      case GREEN:
        bar.getElement().getStyle().setBackgroundColor(APPStyle.getCss().green());
        break;
      case RED:
        bar.getElement().getStyle().setBackgroundColor(APPStyle.getCss().red());
        break;
      case YELLOW:
        bar.getElement().getStyle().setBackgroundColor(APPStyle.getCss().yellow());
        break;
    }
  }

  public interface Resources extends ClientBundle {

    @Source("css/SystemHealthIndicator.css")
    Css css();

    interface Css extends CssResource {

      String indicatorPanel();
    }
  }
}
