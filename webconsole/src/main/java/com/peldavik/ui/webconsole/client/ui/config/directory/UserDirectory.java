/*
 * Defines two constants, LDAP and KEYSTONE, with no fields or methods.
 */
package com.peldavik.ui.webconsole.client.ui.config.directory;

public enum UserDirectory {
  LDAP,
  KEYSTONE
}
