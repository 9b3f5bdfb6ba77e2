package com.peldavik.ui.webconsole.client.data;

import javax.inject.Singleton;

/**
 * Cache of the firing alerts. XssuiGinModule hands out AlertDataCache for it.
 */
@Singleton
public class AlertRawDataCache {
}
