package com.peldavik.ui.webconsole.client.data;

import javax.inject.Singleton;

/**
 * Cache of the firing alerts, bound for AlertRawDataCache in XssuiGinModule.
 */
@Singleton
public class AlertDataCache extends AlertRawDataCache {
}
