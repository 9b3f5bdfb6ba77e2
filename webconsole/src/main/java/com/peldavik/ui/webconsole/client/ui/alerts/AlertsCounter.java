/*
 * Three counts fixed at construction; the info count has no getter and appears only in the total.
 */
package com.peldavik.ui.webconsole.client.ui.alerts;

/**
 * Numbers of active (neither silenced nor acknowledged) alerts by severity.
 */
public class AlertsCounter {

    private final int infoAlerts;
    private final int warnAlerts;
    private final int errorAlerts;

    public AlertsCounter(int infoAlerts, int warnAlerts, int errorAlerts) {
        this.infoAlerts = infoAlerts;
        this.warnAlerts = warnAlerts;
        this.errorAlerts = errorAlerts;
    }

    public int getWarnAlerts() {
        return warnAlerts;
    }

    public int getErrorAlerts() {
        return errorAlerts;
    }

    /**
     * Sums the three severities, e.g. 1 info, 2 warning and 3 error alerts give 6.
     */
    public int getAllActiveAlertsCount() {
        return infoAlerts + warnAlerts + errorAlerts;
    }
}
