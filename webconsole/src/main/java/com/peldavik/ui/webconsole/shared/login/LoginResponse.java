/*
 * Holds what a login yields for the console: the user's identity, tenant and primary group, flags
 * for the kind of user, an optional role, the tenants the user administers or belongs to,
 * per-feature access flags and a licence category. Callers chain setters on a Builder and call
 * build(), whose constructor copies every builder field into the response. After that the response
 * has only getters, plus isUnprivilegedUser and isTenantAdmin, which combine the role with the two
 * tenant lists. Implementing both Serializable and GWT's IsSerializable lets the same object pass
 * through Java serialization and GWT RPC.
 */
package com.peldavik.ui.webconsole.shared.login;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.peldavik.ui.webconsole.shared.GlobalFeatureIdentifier;
import com.peldavik.ui.webconsole.shared.configs.License;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class LoginResponse implements Serializable, IsSerializable {

    /**
     * Java deserialization rejects a stream whose serialVersionUID differs, so changing this value
     * stops older serialized responses from being read.
     */
    private static final long serialVersionUID = 1L;

    private String loggedInUserId;

    private String loggedInTenantId;

    private String primaryGroup;

    private boolean isSystemUser;

    private boolean isDefaultPeldavikUser;

    private boolean isBuiltinDbUser;

    private boolean isPolicyEngineEnabled;

    @Nullable
    private UserRole userRole;

    /**
     * Null means addAdminOfTenant and addAllAdminOfTenants were never called. An empty list is
     * also possible, from addAllAdminOfTenants with an empty argument, and the derived checks
     * treat null and empty alike.
     */
    @Nullable
    private List<String> adminOfTenants;

    @Nullable
    private List<String> memberOfTenants;

    private Map<GlobalFeatureIdentifier, Boolean> globalFeatureAccessMap;

    private License.LicenseCategory licenseCategory;

    public static class Builder {

        private String loggedInUserId;

        private String loggedInTenantId;

        private String primaryGroup;

        private boolean isSystemUser;

        private boolean isDefaultPeldavikUser;

        private boolean isBuiltinDbUser;

        private boolean isPolicyEngineEnabled;

        @Nullable
        private UserRole userRole;

        @Nullable
        private List<String> adminOfTenants;

        @Nullable
        private List<String> memberOfTenants;

        private Map<GlobalFeatureIdentifier, Boolean> globalFeatureAccessMap;

        private License.LicenseCategory licenseCategory;

        public Builder loggedInUserId(String loggedInUserId) {
            this.loggedInUserId = loggedInUserId;
            return this;
        }

        public Builder loggedInTenantId(String loggedInTenantId) {
            this.loggedInTenantId = loggedInTenantId;
            return this;
        }

        public Builder primaryGroup(String primaryGroup) {
            this.primaryGroup = primaryGroup;
            return this;
        }

        public Builder isSystemUser(boolean isSystemUser) {
            this.isSystemUser = isSystemUser;
            return this;
       }

        public Builder isDefaultPeldavikUser(boolean isDefaultPeldavikUser) {
            this.isDefaultPeldavikUser = isDefaultPeldavikUser;
            return this;
       }

        public Builder isBuiltinDbUser(boolean isBuiltinDbUser) {
            this.isBuiltinDbUser = isBuiltinDbUser;
            return this;
        }

        public Builder isPolicyEngineEnabled(boolean isPolicyEngineEnabled) {
            this.isPolicyEngineEnabled = isPolicyEngineEnabled;
            return this;
        }

        public Builder userRole(UserRole userRole) {
            this.userRole = userRole;
            return this;
        }

        /**
         * The list is created on the first add. Duplicates are kept, so adding "t1" twice stores
         * it twice.
         */
        public Builder addAdminOfTenant(String tenantId) {
            if (this.adminOfTenants == null) {
                this.adminOfTenants = Lists.newArrayList();
            }
            this.adminOfTenants.add(tenantId);
            return this;
        }

        /**
         * An empty tenantIds still creates the list, leaving it non-null but empty. A null
         * tenantIds makes ArrayList.addAll throw NullPointerException after the list has been
         * created.
         */
        public Builder addAllAdminOfTenants(List<String> tenantIds) {
            if (this.adminOfTenants == null) {
                this.adminOfTenants = Lists.newArrayList();
            }
            this.adminOfTenants.addAll(tenantIds);
            return this;
        }

        public Builder addMemberOfTenant(String tenantId) {
            if (this.memberOfTenants == null) {
                this.memberOfTenants = Lists.newArrayList();
            }
            this.memberOfTenants.add(tenantId);
            return this;
        }

        public Builder addAllMemberOfTenants(List<String> tenantIds) {
            if (this.memberOfTenants == null) {
                this.memberOfTenants = Lists.newArrayList();
            }
            this.memberOfTenants.addAll(tenantIds);
            return this;
        }

        /**
         * Backed by a HashMap, so a second call with the same identifier replaces the earlier
         * access value. A null Boolean is stored as given.
         */
        public Builder addFeatureAccess(GlobalFeatureIdentifier identifier, Boolean access) {
            if (globalFeatureAccessMap == null) {
                globalFeatureAccessMap = Maps.newHashMap();
            }
            globalFeatureAccessMap.put(identifier, access);
            return this;
        }

        public Builder licenseCategory(License.LicenseCategory licenseCategory) {
            this.licenseCategory = licenseCategory;
            return this;
        }

        /**
         * The new response receives the builder's own list and map objects, not copies. Further
         * add calls on this builder therefore also change responses it has already built.
         */
        public LoginResponse build() {
            return new LoginResponse(this);
        }
    }

    /**
     * Leaves all references null and all flags false, so getAdminOfTenants, getMemberOfTenants and
     * getGlobalFeatureAccessMap return null.
     */
    @Deprecated
    public LoginResponse() {
        super();
    }

    public LoginResponse(Builder builder) {
        this.loggedInUserId = builder.loggedInUserId;
        this.loggedInTenantId = builder.loggedInTenantId;
        this.primaryGroup = builder.primaryGroup;
        this.isSystemUser = builder.isSystemUser;
        this.isDefaultPeldavikUser = builder.isDefaultPeldavikUser;
        this.isBuiltinDbUser = builder.isBuiltinDbUser;
        this.isPolicyEngineEnabled = builder.isPolicyEngineEnabled;
        this.userRole = builder.userRole;
        this.adminOfTenants = builder.adminOfTenants;
        this.memberOfTenants = builder.memberOfTenants;
        this.globalFeatureAccessMap = builder.globalFeatureAccessMap;
        this.licenseCategory = builder.licenseCategory;
    }

    public String getLoggedInTenantId() {
        return loggedInTenantId;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    @Nullable
    public List<String> getAdminOfTenants() {
        return adminOfTenants;
    }

    @Nullable
    public List<String> getMemberOfTenants() {
        return memberOfTenants;
    }

    @Nullable
    public UserRole getUserRole() {
        return userRole;
    }

    public boolean isSystemUser() {
        return isSystemUser;
    }

    /**
     * True only when the role is absent or UNPRIVILEGED_USER and both tenant lists are null or
     * empty. For example, no role with adminOfTenants ["t1"] gives false, because the user
     * administers a tenant. A role other than UNPRIVILEGED_USER gives false even when both lists
     * are empty.
     */
    public boolean isUnprivilegedUser() {
        return (userRole == null || userRole == UserRole.UNPRIVILEGED_USER)
                && (adminOfTenants == null || adminOfTenants.isEmpty())
                && (memberOfTenants == null || memberOfTenants.isEmpty());
    }

    public String getLoggedInUserId() {
        return loggedInUserId;
    }

    public boolean isPolicyEngineEnabled() {
        return isPolicyEngineEnabled;
    }

    public boolean isDefaultPeldavikUser() {
        return isDefaultPeldavikUser;
    }

    public boolean isBuiltinDbUser() {
        return isBuiltinDbUser;
    }

    public Map<GlobalFeatureIdentifier, Boolean> getGlobalFeatureAccessMap() {
        return globalFeatureAccessMap;
    }

    public License.LicenseCategory getLicenseCategory() {
        return this.licenseCategory;
    }

    /**
     * Only a user with no role, or with UNPRIVILEGED_USER, can count here, and then only if
     * adminOfTenants holds at least one entry; memberOfTenants is not consulted. For example, no
     * role with adminOfTenants ["t1"] gives true, while any other role gives false whatever the
     * lists hold.
     */
    public boolean isTenantAdmin() {
        if (userRole == null || userRole == UserRole.UNPRIVILEGED_USER) {
            return adminOfTenants != null && !adminOfTenants.isEmpty();
        } else {
            return false;
        }
    }
}
