/*
 * Serializable LDAP group search settings: a Boolean choice of retrieving from the user, a user
 * member attribute, and the group object class, member attribute, ID attribute and search base DN.
 * All six are set through the nested Builder and returned unchanged; the class applies no defaults
 * and checks no combination of them.
 */
package com.peldavik.ui.webconsole.shared.configs;

import java.io.Serializable;

/**
 * How the groups of an LDAP user are found: from an attribute of the user, or
 * by searching the groups that list the user as member.
 */
public class LdapGroupSearch implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Boolean, so it has three states: true, false and null when never set; unboxing it
     * without a null check throws a NullPointerException.
     */
    private Boolean retrieveFromUser;
    private String userMemberAttribute;
    private String groupObjectClass;
    private String groupMemberAttribute;
    private String groupIdAttribute;
    private String groupSearchBaseDn;

    public LdapGroupSearch() {
    }

    /**
     * Strings are stored as given; an unset one reads back as null from its getter.
     */
    public LdapGroupSearch(Builder builder) {
        this.retrieveFromUser = builder.retrieveFromUser;
        this.userMemberAttribute = builder.userMemberAttribute;
        this.groupObjectClass = builder.groupObjectClass;
        this.groupMemberAttribute = builder.groupMemberAttribute;
        this.groupIdAttribute = builder.groupIdAttribute;
        this.groupSearchBaseDn = builder.groupSearchBaseDn;
    }

    /**
     * Can return null; Boolean.TRUE.equals(getRetrieveFromUser()) treats null as false.
     */
    public Boolean getRetrieveFromUser() {
        return retrieveFromUser;
    }

    public String getUserMemberAttribute() {
        return userMemberAttribute;
    }

    public String getGroupObjectClass() {
        return groupObjectClass;
    }

    public String getGroupMemberAttribute() {
        return groupMemberAttribute;
    }

    public String getGroupIdAttribute() {
        return groupIdAttribute;
    }

    public String getGroupSearchBaseDn() {
        return groupSearchBaseDn;
    }

    public static class Builder {
        private Boolean retrieveFromUser;
        private String userMemberAttribute;
        private String groupObjectClass;
        private String groupMemberAttribute;
        private String groupIdAttribute;
        private String groupSearchBaseDn;

        /**
         * Accepts null, which resets the choice to unset rather than to false.
         */
        public Builder retrieveFromUser(Boolean retrieveFromUser) {
            this.retrieveFromUser = retrieveFromUser;
            return this;
        }

        public Builder userMemberAttribute(String userMemberAttribute) {
            this.userMemberAttribute = userMemberAttribute;
            return this;
        }

        public Builder groupObjectClass(String groupObjectClass) {
            this.groupObjectClass = groupObjectClass;
            return this;
        }

        public Builder groupMemberAttribute(String groupMemberAttribute) {
            this.groupMemberAttribute = groupMemberAttribute;
            return this;
        }

        public Builder groupIdAttribute(String groupIdAttribute) {
            this.groupIdAttribute = groupIdAttribute;
            return this;
        }

        public Builder groupSearchBaseDn(String groupSearchBaseDn) {
            this.groupSearchBaseDn = groupSearchBaseDn;
            return this;
        }

        /**
         * Each call yields a new object from the current values, so one builder can produce
         * several searches.
         */
        public LdapGroupSearch build() {
            return new LdapGroupSearch(this);
        }
    }
}
