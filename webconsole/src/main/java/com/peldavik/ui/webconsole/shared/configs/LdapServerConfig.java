/*
 * Holds the settings of one LDAP directory as a serializable value: address and connection
 * security, certificate and key locations, bind credentials, where user attributes come from and
 * how groups map to attributes. Instances are made through the nested Builder. Its build() passes
 * the builder to the constructor, which copies each field across. toBuilder() copies the other
 * way, so a changed copy is made with toBuilder(), then the builder's setters, then build(). The
 * config has getters only, and two of them turn nullable values into forms that are easy to test
 * or display.
 */
package com.peldavik.ui.webconsole.shared.configs;

import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.List;

/**
 * One LDAP user directory.
 */
public class LdapServerConfig implements Serializable {

    /**
     * A fixed value keeps the serialized class version stable when fields are added or removed;
     * Java serialization then leaves fields that are absent from the stream at their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Values for userAttributesSource; the field is null until a builder sets it.
     */
    public enum DataSource {
        LOCAL_DATABASE, LDAP_ATTRIBUTE, LDAP_GROUP_MEMBERSHIP
    }

    /**
     * Values for connectionSecurity; the field is null until a builder sets it, and nothing here
     * maps null to NONE.
     */
    public enum ConnectionSecurity {
        NONE, STARTTLS, TLS
    }

    private String id;
    private String name;
    /**
     * Primitive, so a config built without calling disabled(...) is enabled (false).
     */
    private boolean disabled;
    private String url;
    private ConnectionSecurity connectionSecurity;
    private String caContainerOrFile;
    private String certContainerOrFile;
    private String pkcs12ContainerOrFile;
    private String keyContainerOrFile;
    private String baseDn;
    private String bindUserDn;
    private String bindUserSecret;
    private String userRdnAttributeName;
    private LdapAttributesMapping ldapAttributesMapping;
    /**
     * Boxed so that it can be null as well as true or false; getReferralFollowAsPrimitive folds
     * null into false.
     */
    private Boolean referralFollow;
    /**
     * May be null; getGroupRdnsAsFormattedStringOrEmpty treats null like an empty list.
     */
    private List<String> groupRdns;
    private DataSource userAttributesSource;
    private List<GroupsToAttributesMapping> groupsToAttributesMapping;

    /**
     * Leaves every reference field null and disabled false.
     */
    public LdapServerConfig() {
    }

    /**
     * Copies references, not contents, so the lists and the mapping object are shared with the
     * builder that is passed in.
     */
    public LdapServerConfig(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.disabled = builder.disabled;
        this.url = builder.url;
        this.connectionSecurity = builder.connectionSecurity;
        this.caContainerOrFile = builder.caContainerOrFile;
        this.certContainerOrFile = builder.certContainerOrFile;
        this.pkcs12ContainerOrFile = builder.pkcs12ContainerOrFile;
        this.keyContainerOrFile = builder.keyContainerOrFile;
        this.baseDn = builder.baseDn;
        this.bindUserDn = builder.bindUserDn;
        this.bindUserSecret = builder.bindUserSecret;
        this.userRdnAttributeName = builder.userRdnAttributeName;
        this.ldapAttributesMapping = builder.ldapAttributesMapping;
        this.referralFollow = builder.referralFollow;
        this.groupRdns = builder.groupRdns;
        this.userAttributesSource = builder.userAttributesSource;
        this.groupsToAttributesMapping = builder.groupsToAttributesMapping;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getUrl() {
        return url;
    }

    public ConnectionSecurity getConnectionSecurity() {
        return connectionSecurity;
    }

    public String getCaContainerOrFile() {
        return caContainerOrFile;
    }

    public String getCertContainerOrFile() {
        return certContainerOrFile;
    }

    public String getPkcs12ContainerOrFile() {
        return pkcs12ContainerOrFile;
    }

    public String getKeyContainerOrFile() {
        return keyContainerOrFile;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public String getBindUserDn() {
        return bindUserDn;
    }

    public String getBindUserSecret() {
        return bindUserSecret;
    }

    public String getUserRdnAttributeName() {
        return userRdnAttributeName;
    }

    public LdapAttributesMapping getLdapAttributesMapping() {
        return ldapAttributesMapping;
    }

    public Boolean getReferralFollow() {
        return referralFollow;
    }

    public List<String> getGroupRdns() {
        return groupRdns;
    }

    public DataSource getUserAttributesSource() {
        return userAttributesSource;
    }

    public List<GroupsToAttributesMapping> getGroupsToAttributesMapping() {
        return groupsToAttributesMapping;
    }

    /**
     * Null counts as false: null gives false, TRUE gives true, FALSE gives false. The null check
     * runs first, so the unboxing never meets a null.
     */
    public boolean getReferralFollowAsPrimitive() {
        return referralFollow != null && referralFollow;
    }

    /**
     * @return the group RDNs joined by ", ", or "" when there are none
     */
    public String getGroupRdnsAsFormattedStringOrEmpty() {
        // Example: ["ou=a", "ou=b"] gives "ou=a, ou=b", and an empty list also gives "". Guava's
        // Joiner without useForNull throws NullPointerException on a null element, so every
        // element must be non-null.
        return groupRdns == null ? "" : Joiner.on(", ").join(groupRdns);
    }

    /**
     * Fills a fresh builder with every field of this config. The lists and the mapping object go
     * over by reference, so changing their contents through the builder also changes this config.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.id = id;
        builder.name = name;
        builder.disabled = disabled;
        builder.url = url;
        builder.connectionSecurity = connectionSecurity;
        builder.caContainerOrFile = caContainerOrFile;
        builder.certContainerOrFile = certContainerOrFile;
        builder.pkcs12ContainerOrFile = pkcs12ContainerOrFile;
        builder.keyContainerOrFile = keyContainerOrFile;
        builder.baseDn = baseDn;
        builder.bindUserDn = bindUserDn;
        builder.bindUserSecret = bindUserSecret;
        builder.userRdnAttributeName = userRdnAttributeName;
        builder.ldapAttributesMapping = ldapAttributesMapping;
        builder.referralFollow = referralFollow;
        builder.groupRdns = groupRdns;
        builder.userAttributesSource = userAttributesSource;
        builder.groupsToAttributesMapping = groupsToAttributesMapping;
        return builder;
    }

    /**
     * Starts with every field null or false; any subset may be set before build(), in any order.
     */
    public static class Builder {
        private String id;
        private String name;
        private boolean disabled;
        private String url;
        private ConnectionSecurity connectionSecurity;
        private String caContainerOrFile;
        private String certContainerOrFile;
        private String pkcs12ContainerOrFile;
        private String keyContainerOrFile;
        private String baseDn;
        private String bindUserDn;
        private String bindUserSecret;
        private String userRdnAttributeName;
        private LdapAttributesMapping ldapAttributesMapping;
        private Boolean referralFollow;
        private List<String> groupRdns;
        private DataSource userAttributesSource;
        private List<GroupsToAttributesMapping> groupsToAttributesMapping;

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder connectionSecurity(ConnectionSecurity connectionSecurity) {
            this.connectionSecurity = connectionSecurity;
            return this;
        }

        public Builder caContainerOrFile(String caContainerOrFile) {
            this.caContainerOrFile = caContainerOrFile;
            return this;
        }

        public Builder certContainerOrFile(String certContainerOrFile) {
            this.certContainerOrFile = certContainerOrFile;
            return this;
        }

        public Builder pkcs12ContainerOrFile(String pkcs12ContainerOrFile) {
            this.pkcs12ContainerOrFile = pkcs12ContainerOrFile;
            return this;
        }

        public Builder keyContainerOrFile(String keyContainerOrFile) {
            this.keyContainerOrFile = keyContainerOrFile;
            return this;
        }

        public Builder baseDn(String baseDn) {
            this.baseDn = baseDn;
            return this;
        }

        public Builder bindUserDn(String bindUserDn) {
            this.bindUserDn = bindUserDn;
            return this;
        }

        public Builder bindUserSecret(String bindUserSecret) {
            this.bindUserSecret = bindUserSecret;
            return this;
        }

        public Builder userRdnAttributeName(String userRdnAttributeName) {
            this.userRdnAttributeName = userRdnAttributeName;
            return this;
        }

        public Builder ldapAttributesMapping(LdapAttributesMapping ldapAttributesMapping) {
            this.ldapAttributesMapping = ldapAttributesMapping;
            return this;
        }

        public Builder referralFollow(Boolean referralFollow) {
            this.referralFollow = referralFollow;
            return this;
        }

        public Builder groupRdns(List<String> groupRdns) {
            this.groupRdns = groupRdns;
            return this;
        }

        public Builder userAttributesSource(DataSource userAttributesSource) {
            this.userAttributesSource = userAttributesSource;
            return this;
        }

        public Builder groupsToAttributesMapping(
                List<GroupsToAttributesMapping> groupsToAttributesMapping) {
            this.groupsToAttributesMapping = groupsToAttributesMapping;
            return this;
        }

        /**
         * Does no validation, so unset fields stay null (or false). Each call returns a new config
         * that reads the builder's fields as they are at that moment.
         */
        public LdapServerConfig build() {
            return new LdapServerConfig(this);
        }
    }
}
