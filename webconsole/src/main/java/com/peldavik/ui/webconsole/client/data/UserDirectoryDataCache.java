package com.peldavik.ui.webconsole.client.data;

import javax.inject.Singleton;

/**
 * Cache of the user directories, bound for UserDirectoryResolver in XssuiGinModule.
 */
@Singleton
public class UserDirectoryDataCache implements UserDirectoryResolver {
}
