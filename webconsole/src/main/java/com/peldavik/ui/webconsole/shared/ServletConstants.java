/*
 * Holds servlet path segments and the query-string keys and values shared between client and
 * server, with enums that map wire strings to constants and back.
 */
package com.peldavik.ui.webconsole.shared;

public class ServletConstants {
  public final static String PROXY_SERVLET_PATH = "proxy";

  public final static String OAUTH_CODE_SERVLET_PATH = "oauth/code";

  public enum QueryKey {
    UUID("uuid"),
    CLIENT_UUID("cluuid"),
    PAGE("page"),
    DOWNLOAD("download"),
    OIDC_ID("oidcid"),
    FORMAT("f"),
    FILTER("filter");

    private String name;

    private QueryKey() {}

    private QueryKey(String name) {
      this.name = name;
    }

    public String getValue() {
      return name;
    }

    public static QueryKey getByValue(String value) {
      // Linear scan over values(); e.g. "f" yields FORMAT. An unmatched string, including null,
      // throws IllegalArgumentException rather than returning null.
      for (QueryKey queryKey : QueryKey.values()) {
        if (queryKey.getValue().equals(value)) {
          return queryKey;
        }
      }
      throw new IllegalArgumentException("Unknown query key value: " + value);
    }
  }

  public enum QueryValue {
    LOG("log"),
    RAW("raw"),
    WARN_FILTER("warn");
    private String name;

    private QueryValue() {}

    private QueryValue(String name) {
      this.name = name;
    }

    public String getValue() {
      return name;
    }

    public static QueryValue getByValue(String value) {
      // Same lookup as QueryKey.getByValue: "warn" yields WARN_FILTER and anything unmatched
      // throws.
      for (QueryValue queryValue : QueryValue.values()) {
        if (queryValue.getValue().equals(value)) {
          return queryValue;
        }
      }
      throw new IllegalArgumentException("Unknown query value: " + value);
    }
  }
}
