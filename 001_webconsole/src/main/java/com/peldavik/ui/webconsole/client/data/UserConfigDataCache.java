package com.peldavik.ui.webconsole.client.data;

import javax.inject.Singleton;

/**
 * Cache of the users, bound for UserRepository in XssuiGinModule.
 */
@Singleton
public class UserConfigDataCache implements UserRepository {
}
