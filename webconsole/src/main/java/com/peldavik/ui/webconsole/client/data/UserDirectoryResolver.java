package com.peldavik.ui.webconsole.client.data;

/**
 * Access to the user directories, served by UserDirectoryDataCache.
 */
public interface UserDirectoryResolver {
}
