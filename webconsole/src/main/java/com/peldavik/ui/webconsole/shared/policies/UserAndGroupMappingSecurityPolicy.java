/*
 * Holds two optional strings naming the user and the group that root is mapped to. The Builder
 * sets them independently, so one may be set while the other stays null. The strings are stored as
 * given, with no lookup or format check.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * The user and group the root user of a client is mapped to.
 */
public class UserAndGroupMappingSecurityPolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mapRootUserTo;
    private String mapRootGroupTo;

    public UserAndGroupMappingSecurityPolicy() {
    }

    /**
     * Copies both names by reference; a name never given to the builder is null here.
     */
    public UserAndGroupMappingSecurityPolicy(Builder builder) {
        this.mapRootUserTo = builder.mapRootUserTo;
        this.mapRootGroupTo = builder.mapRootGroupTo;
    }

    public String getMapRootUserTo() {
        return mapRootUserTo;
    }

    public String getMapRootGroupTo() {
        return mapRootGroupTo;
    }

    public static class Builder {
        private String mapRootUserTo;
        private String mapRootGroupTo;

        public Builder mapRootUserTo(String mapRootUserTo) {
            this.mapRootUserTo = mapRootUserTo;
            return this;
        }

        public Builder mapRootGroupTo(String mapRootGroupTo) {
            this.mapRootGroupTo = mapRootGroupTo;
            return this;
        }

        public UserAndGroupMappingSecurityPolicy build() {
            return new UserAndGroupMappingSecurityPolicy(this);
        }
    }
}
