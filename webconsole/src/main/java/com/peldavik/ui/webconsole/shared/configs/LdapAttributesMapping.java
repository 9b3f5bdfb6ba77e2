/*
 * Serializable set of LDAP names used for user entries, access-key entries and their attributes,
 * plus an optional group search setting. Any attribute left null falls back to a value from the
 * shared default instance: each OrDefault getter checks its own field and, when null, reads the
 * matching field of DEFAULT_CONFIG. The plain getters return the raw field, null included, so code
 * that needs a usable name should call the OrDefault form. toBuilder starts a builder from an
 * existing mapping, which lets callers change some names while keeping the rest.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * Names of the LDAP attributes that hold the user's data and access keys. A
 * null name means the default; the OrDefault getters resolve it.
 */
public class LdapAttributesMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userObjectClass;
    private String accessKeyObjectClass;
    private String accessKeyIdAttribute;
    private String accessKeySecretAttribute;
    private String accessKeyExpirationAttribute;
    private String accessKeyMemberUidAttribute;
    private String accessKeyTenantAttribute;
    private String emailAttribute;
    private String uidAttribute;
    /**
     * Has no OrDefault getter and stays null in the defaults, so a null here means no group search
     * settings and is not replaced.
     */
    private LdapGroupSearch groupSearch;

    public LdapAttributesMapping() {
    }

    /**
     * Copies all ten builder fields; groupSearch is shared by reference with the builder.
     */
    public LdapAttributesMapping(Builder builder) {
        this.userObjectClass = builder.userObjectClass;
        this.accessKeyObjectClass = builder.accessKeyObjectClass;
        this.accessKeyIdAttribute = builder.accessKeyIdAttribute;
        this.accessKeySecretAttribute = builder.accessKeySecretAttribute;
        this.accessKeyExpirationAttribute = builder.accessKeyExpirationAttribute;
        this.accessKeyMemberUidAttribute = builder.accessKeyMemberUidAttribute;
        this.accessKeyTenantAttribute = builder.accessKeyTenantAttribute;
        this.emailAttribute = builder.emailAttribute;
        this.uidAttribute = builder.uidAttribute;
        this.groupSearch = builder.groupSearch;
    }

    public String getUserObjectClass() {
        return userObjectClass;
    }

    public String getAccessKeyObjectClass() {
        return accessKeyObjectClass;
    }

    public String getAccessKeyIdAttribute() {
        return accessKeyIdAttribute;
    }

    public String getAccessKeySecretAttribute() {
        return accessKeySecretAttribute;
    }

    public String getAccessKeyExpirationAttribute() {
        return accessKeyExpirationAttribute;
    }

    public String getAccessKeyMemberUidAttribute() {
        return accessKeyMemberUidAttribute;
    }

    public String getAccessKeyTenantAttribute() {
        return accessKeyTenantAttribute;
    }

    public String getEmailAttribute() {
        return emailAttribute;
    }

    public String getUidAttribute() {
        return uidAttribute;
    }

    public LdapGroupSearch getGroupSearch() {
        // May be null, since neither the builder nor the defaults set it unless asked.
        return groupSearch;
    }

    /**
     * The defaults of every attribute name, without group search.
     */
    private static final LdapAttributesMapping DEFAULT_CONFIG = new Builder()
            .userObjectClass("posixAccount")
            .accessKeyObjectClass("accessCredentials")
            .accessKeyIdAttribute("peldavikS3AccessKeyId")
            .accessKeySecretAttribute("peldavikS3Secret")
            .accessKeyExpirationAttribute("peldavikS3AccessKeyExpiration")
            .accessKeyMemberUidAttribute("memberUid")
            .accessKeyTenantAttribute("peldavikMemberOfTenantId")
            .emailAttribute("mail")
            .uidAttribute("uid")
            .build();

    /**
     * Returns the one shared instance on every call; the class has no setters, so callers wanting
     * a variant use getDefault().toBuilder() and build a new object.
     */
    public static LdapAttributesMapping getDefault() {
        return DEFAULT_CONFIG;
    }

    public String getUserObjectClassOrDefault() {
        // Example: with userObjectClass null this returns posixAccount; with it set to
        // inetOrgPerson it returns inetOrgPerson. The same null-only check is used by every
        // OrDefault getter below.
        return userObjectClass == null ? DEFAULT_CONFIG.userObjectClass
                : userObjectClass;
    }

    public String getAccessKeyObjectClassOrDefault() {
        return accessKeyObjectClass == null ? DEFAULT_CONFIG.accessKeyObjectClass
                : accessKeyObjectClass;
    }

    public String getAccessKeyIdAttributeOrDefault() {
        return accessKeyIdAttribute == null ? DEFAULT_CONFIG.accessKeyIdAttribute
                : accessKeyIdAttribute;
    }

    public String getAccessKeySecretAttributeOrDefault() {
        return accessKeySecretAttribute == null ? DEFAULT_CONFIG.accessKeySecretAttribute
                : accessKeySecretAttribute;
    }

    public String getAccessKeyExpirationAttributeOrDefault() {
        // Only null triggers the fallback; any non-null value, including one the directory does
        // not know, is returned unchanged.
        return accessKeyExpirationAttribute == null ? DEFAULT_CONFIG.accessKeyExpirationAttribute
                : accessKeyExpirationAttribute;
    }

    public String getAccessKeyMemberUidAttributeOrDefault() {
        // Falls back to memberUid when unset.
        return accessKeyMemberUidAttribute == null ? DEFAULT_CONFIG.accessKeyMemberUidAttribute
                : accessKeyMemberUidAttribute;
    }

    public String getAccessKeyTenantAttributeOrDefault() {
        return accessKeyTenantAttribute == null ? DEFAULT_CONFIG.accessKeyTenantAttribute
                : accessKeyTenantAttribute;
    }

    public String getEmailAttributeOrDefault() {
        // A mapping with emailAttribute null resolves to mail, the value set in DEFAULT_CONFIG.
        return emailAttribute == null ? DEFAULT_CONFIG.emailAttribute
                : emailAttribute;
    }

    public String getUidAttributeOrDefault() {
        // Example: a mapping built with only uidAttribute("cn") returns cn here but still mail
        // from getEmailAttributeOrDefault.
        return uidAttribute == null ? DEFAULT_CONFIG.uidAttribute
                : uidAttribute;
    }

    /**
     * Copies the ten fields into a new builder, so build() on it gives an equal but separate
     * object; null fields stay null and keep resolving to the defaults after rebuilding.
     */
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.userObjectClass = userObjectClass;
        builder.accessKeyObjectClass = accessKeyObjectClass;
        builder.accessKeyIdAttribute = accessKeyIdAttribute;
        builder.accessKeySecretAttribute = accessKeySecretAttribute;
        builder.accessKeyExpirationAttribute = accessKeyExpirationAttribute;
        builder.accessKeyMemberUidAttribute = accessKeyMemberUidAttribute;
        builder.accessKeyTenantAttribute = accessKeyTenantAttribute;
        builder.emailAttribute = emailAttribute;
        builder.uidAttribute = uidAttribute;
        // The group search object is passed on by reference, not copied.
        builder.groupSearch = groupSearch;
        return builder;
    }

    /**
     * Setters store values as given and return the builder; each build makes a new mapping, and
     * DEFAULT_CONFIG is created through this same path during class initialization.
     */
    public static class Builder {
        private String userObjectClass;
        private String accessKeyObjectClass;
        private String accessKeyIdAttribute;
        private String accessKeySecretAttribute;
        private String accessKeyExpirationAttribute;
        private String accessKeyMemberUidAttribute;
        private String accessKeyTenantAttribute;
        private String emailAttribute;
        private String uidAttribute;
        private LdapGroupSearch groupSearch;

        public Builder userObjectClass(String userObjectClass) {
            this.userObjectClass = userObjectClass;
            return this;
        }

        public Builder accessKeyObjectClass(String accessKeyObjectClass) {
            this.accessKeyObjectClass = accessKeyObjectClass;
            return this;
        }

        public Builder accessKeyIdAttribute(String accessKeyIdAttribute) {
            this.accessKeyIdAttribute = accessKeyIdAttribute;
            return this;
        }

        public Builder accessKeySecretAttribute(String accessKeySecretAttribute) {
            this.accessKeySecretAttribute = accessKeySecretAttribute;
            return this;
        }

        public Builder accessKeyExpirationAttribute(String accessKeyExpirationAttribute) {
            this.accessKeyExpirationAttribute = accessKeyExpirationAttribute;
            return this;
        }

        public Builder accessKeyMemberUidAttribute(String accessKeyMemberUidAttribute) {
            this.accessKeyMemberUidAttribute = accessKeyMemberUidAttribute;
            return this;
        }

        public Builder accessKeyTenantAttribute(String accessKeyTenantAttribute) {
            this.accessKeyTenantAttribute = accessKeyTenantAttribute;
            return this;
        }

        public Builder emailAttribute(String emailAttribute) {
            this.emailAttribute = emailAttribute;
            return this;
        }

        public Builder uidAttribute(String uidAttribute) {
            this.uidAttribute = uidAttribute;
            return this;
        }

        /**
         * Passing null here removes any group search copied in by toBuilder.
         */
        public Builder groupSearch(LdapGroupSearch groupSearch) {
            this.groupSearch = groupSearch;
            return this;
        }

        public LdapAttributesMapping build() {
            return new LdapAttributesMapping(this);
        }
    }
}
