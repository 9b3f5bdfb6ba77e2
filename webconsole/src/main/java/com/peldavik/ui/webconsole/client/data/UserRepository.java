package com.peldavik.ui.webconsole.client.data;

/**
 * Access to the users, served by UserConfigDataCache.
 */
public interface UserRepository {
}
