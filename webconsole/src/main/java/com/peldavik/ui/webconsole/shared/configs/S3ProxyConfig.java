/*
 * Holds the S3 gateway settings as a serializable value built through the nested Builder: host
 * names, ports, an HTTPS redirect flag, a bucket name and an LDAP attribute mapping. Most fields
 * are boxed and may be null. The two port getters with "AsPrimitive" map null to 0. combineToUrl
 * is a static helper that does not read any instance, and callers pass host, port and scheme to
 * it.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;
import java.util.List;

/**
 * Settings of the S3 gateway.
 */
public class S3ProxyConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> hostnames;
    /**
     * Boxed, so it is null when unset, and isRedirectToHttps returns that null; a caller that
     * unboxes it has to check for null first.
     */
    private Boolean redirectToHttps;
    private Integer httpPort;
    private Integer httpsPort;
    private String browserBucketName;
    private LdapAttributesMapping ldapAttributesMapping;

    public S3ProxyConfig() {
    }

    /**
     * Copies references, so the hostnames list is the same object the builder holds.
     */
    public S3ProxyConfig(Builder builder) {
        this.hostnames = builder.hostnames;
        this.redirectToHttps = builder.redirectToHttps;
        this.httpPort = builder.httpPort;
        this.httpsPort = builder.httpsPort;
        this.browserBucketName = builder.browserBucketName;
        this.ldapAttributesMapping = builder.ldapAttributesMapping;
    }

    public List<String> getHostnames() {
        return hostnames;
    }

    public Boolean isRedirectToHttps() {
        return redirectToHttps;
    }

    public Integer getHttpPort() {
        return httpPort;
    }

    public Integer getHttpsPort() {
        return httpsPort;
    }

    public String getBrowserBucketName() {
        return browserBucketName;
    }

    /**
     * @return the LDAP attributes of the S3 access keys kept in LDAP, null if unset
     */
    public LdapAttributesMapping getLdapAttributesMapping() {
        return ldapAttributesMapping;
    }

    /**
     * Null becomes 0, so 0 stands for "unset" in this form: null gives 0, and 8080 gives 8080.
     */
    public int getHttpPortAsPrimitive() {
        return httpPort == null ? 0 : httpPort;
    }

    /**
     * Same mapping as getHttpPortAsPrimitive: null gives 0.
     */
    public int getHttpsPortAsPrimitive() {
        return httpsPort == null ? 0 : httpsPort;
    }

    /**
     * @return for example {@code https://s3.example.com:443}
     */
    public static String combineToUrl(String host, int port, boolean https) {
        return (https ? "https://" : "http://") + host + ":" + port;
    }

    public static class Builder {
        private List<String> hostnames;
        private Boolean redirectToHttps;
        private Integer httpPort;
        private Integer httpsPort;
        private String browserBucketName;
        private LdapAttributesMapping ldapAttributesMapping;

        public Builder hostnames(List<String> hostnames) {
            this.hostnames = hostnames;
            return this;
        }

        public Builder redirectToHttps(Boolean redirectToHttps) {
            this.redirectToHttps = redirectToHttps;
            return this;
        }

        public Builder httpPort(Integer httpPort) {
            this.httpPort = httpPort;
            return this;
        }

        public Builder httpsPort(Integer httpsPort) {
            this.httpsPort = httpsPort;
            return this;
        }

        public Builder browserBucketName(String browserBucketName) {
            this.browserBucketName = browserBucketName;
            return this;
        }

        public Builder ldapAttributesMapping(LdapAttributesMapping ldapAttributesMapping) {
            this.ldapAttributesMapping = ldapAttributesMapping;
            return this;
        }

        public S3ProxyConfig build() {
            return new S3ProxyConfig(this);
        }
    }
}
