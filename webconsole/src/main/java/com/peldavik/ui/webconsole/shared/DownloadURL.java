/*
 * Builds links to the module's download endpoint. A Builder starts from the GWT module base URL
 * plus DOWNLOAD and appends name=value query pairs, and build() hands the finished string to a
 * DownloadURL, which only exposes it through getURL(). The enums hold the parameter names and the
 * values callers pass for them.
 */
package com.peldavik.ui.webconsole.shared;

import com.google.gwt.core.client.GWT;

public class DownloadURL {

  public final static String DOWNLOAD = "download";

  private String URL;

  public DownloadURL(Builder b) {
    this.URL = b.URL;
  }

  public String getURL() {
    return URL;
  }

  public enum RequestType {
    SUPPORT_DUMP,
    TASK,
    ANALYZE_VOLUME_REPORT,
    DOWNLOAD_FILE_ERROR_LIST_FOR_VOLUME,
    DOWNLOAD_FILE_ERROR_LIST_FOR_TENANT,
    DOWNLOAD_FILE_ERROR_LIST_FOR_DEVICE,
    DOWNLOAD_FILE_LIST_FOR_VOLUME_BY_FAILURE_DOMAIN,
    DOWNLOAD_FILE_LIST_FOR_TENANT_BY_FAILURE_DOMAIN,
  }

  public enum TaskTargetType {
    SUBTASK_ERROR_ITEMS,
    SUPERTASK_ERROR_ITEMS
  }

  public enum AnalyzeVolumeFormat {
    HTML
  }

  public enum OutputType {
    FILE,
    PAGE
  }

  /**
   * Parameter names used by the add*Query helpers, so each helper only has to supply the value.
   */
  public enum Query {
    REQUEST("request"), UUID("uuid"), TARGET("target"), FORMAT("format"), OUTPUT("output");
    private String value;

    Query(String value) {
      this.value = value;
    }

    public String getValue() {
      return this.value;
    }
  }

  public static class Builder {
    /**
     * Each builder's URL begins as the module base URL followed by "download".
     */
    private String URL = GWT.getModuleBaseURL() + DOWNLOAD;
    private boolean hasQuery;

    public Builder addQuery(String query, String value) {
      // The first pair gets '?' and every later one '&', tracked by hasQuery; e.g.
      // addRequestQuery("TASK") then addUuidQuery("x") yields base +
      // "download?request=TASK&uuid=x". Names and values are appended verbatim.
      this.URL += (hasQuery ? "&" : "?") + query + "=" + value;
      hasQuery = true;
      return this;
    }

    public Builder addRequestQuery(String value) {
      return addQuery(Query.REQUEST.getValue(), value);
    }

    public Builder addUuidQuery(String value) {
      return addQuery(Query.UUID.getValue(), value);
    }

    public Builder addTargetQuery(String value) {
      return addQuery(Query.TARGET.getValue(), value);
    }

    public Builder addFormatQuery(String value) {
      return addQuery(Query.FORMAT.getValue(), value);
    }

    public Builder addOutputQuery(String value) {
      return addQuery(Query.OUTPUT.getValue(), value);
    }

    public DownloadURL build() {
      return new DownloadURL(this);
    }
  }

}
