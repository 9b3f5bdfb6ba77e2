package com.peldavik.ui.webconsole.shared.configs;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Enumerates configuration kinds, serializable through both standard Java serialization and GWT
 * RPC.
 */
public enum ConfigurationType implements Serializable, IsSerializable {
  FAILURE_DOMAINS,
  TENANT_DOMAIN,
  RULE_CONFIGURATION,
  USER,
  QUOTA_POOL,
  SYSTEM_CONFIGURATION,
  VIRTUAL_IP;
}
