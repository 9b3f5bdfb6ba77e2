package com.peldavik.ui.webconsole.client;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;
import com.peldavik.ui.webconsole.shared.login.UserRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Provides utility functions.
 *
 */
public class UserUtils {

  private UserUtils() {}

  /**
   * @param role the UiRole
   * @return the converted Core UserRole
   */
  @Nullable
  public static UserRole convertFromUiRole(UserPrivileges.UiRole role) {
    // Tenant roles exist only in the UI, so they have no core equivalent.
    switch (role) {
      case SUPER_USER:
        return UserRole.SUPER_USER;
      case SUPER_USER_READONLY:
        return UserRole.SUPER_USER_READONLY;
      case FILESYSTEM_ADMIN:
        return UserRole.FILESYSTEM_ADMIN;
      case FILESYSTEM_ADMIN_READONLY:
        return UserRole.FILESYSTEM_ADMIN_READONLY;
      case HARDWARE_OPERATOR:
        return UserRole.HARDWARE_OPERATOR;
      case UNPRIVILEGED_USER:
      case TENANT_ADMIN:
      case TENANT_MEMBER:
        // these UI roles have no core role
        return null;
      default:
        // Reached only if UiRole gains a value not handled above.
        throw new IllegalStateException("Unknown UI role: " + role);
    }
  }

  /**
   * @param coreRole the Core UserRole
   * @return the converted UserPrivileges.UiRole
   */
  @Nullable
  public static UserPrivileges.UiRole convertToUiRole(
      @Nullable UserRole coreRole,
      @Nullable String adminOfTenant,
      @Nullable String memberOfTenant) {
    // A null or empty tenant id is treated as no tenancy, not as a one-element list.
    List<String> adminOfTenants = null;
    List<String> memberOfTenants = null;
    if (!Strings.isNullOrEmpty(adminOfTenant))
      adminOfTenants = Lists.newArrayList(adminOfTenant);
    if (!Strings.isNullOrEmpty(memberOfTenant))
      memberOfTenants = Lists.newArrayList(memberOfTenant);

    return convertToUiRole(coreRole, adminOfTenants, memberOfTenants);
  }

  /**
   * @param coreRole the Core UserRole
   * @param adminOfTenants The tenantIds for which the user is a tenant admin
   * @param memberOfTenants The tenantIds for which the user is a tenant member
   * @return the converted UserPrivileges.UiRole
   */
  @Nullable
  public static UserPrivileges.UiRole convertToUiRole(
      @Nullable UserRole coreRole,
      @Nullable List<String> adminOfTenants,
      @Nullable List<String> memberOfTenants) {
    // A core role takes precedence over tenant lists. For example, a SUPER_USER who is also a
    // tenant admin stays SUPER_USER.
    if (coreRole != null) {
      switch (coreRole) {
        case SUPER_USER:
          return UserPrivileges.UiRole.SUPER_USER;
        case SUPER_USER_READONLY:
          return UserPrivileges.UiRole.SUPER_USER_READONLY;
        case FILESYSTEM_ADMIN:
          return UserPrivileges.UiRole.FILESYSTEM_ADMIN;
        case FILESYSTEM_ADMIN_READONLY:
          return UserPrivileges.UiRole.FILESYSTEM_ADMIN_READONLY;
        case HARDWARE_OPERATOR:
          return UserPrivileges.UiRole.HARDWARE_OPERATOR;
        case UNPRIVILEGED_USER:
          // Tenant admin outranks tenant member when the user appears in both lists.
          if (adminOfTenants != null && !adminOfTenants.isEmpty())
            return UserPrivileges.UiRole.TENANT_ADMIN;
          else if (memberOfTenants != null && !memberOfTenants.isEmpty())
            return UserPrivileges.UiRole.TENANT_MEMBER;
          else
            return UserPrivileges.UiRole.UNPRIVILEGED_USER;
      }
    } else {
      // Without a core role the UI role follows from the tenant membership
      if (adminOfTenants != null && !adminOfTenants.isEmpty())
        return UserPrivileges.UiRole.TENANT_ADMIN;
      else if (memberOfTenants != null && !memberOfTenants.isEmpty())
        return UserPrivileges.UiRole.TENANT_MEMBER;
    }

    // Returned when there is no core role and no tenant, or when the core role is not one of the
    // cases above.
    return null;
  }

  /**
   * Creates a formatted string representation of comma-separated groups the user is in.
   *
   * @param primaryGroup the primary group (first group after sorted list)
   * @param groups the list of the user's groups
   *
   * @return the formatted string representation of groups the user is in.
   */
  public static String formatUserGroups(@Nullable String primaryGroup, @Nullable List<String> groups) {
    // A dash is shown when there is neither a primary group nor any other group.
    if (Strings.isNullOrEmpty(primaryGroup) && (groups == null || groups.isEmpty())) {
      return "—";
    }

    final List<String> othergroups = new ArrayList<>();
    if (groups != null && !groups.isEmpty()) {
      for (String groupName : groups) {
        // Every occurrence of the primary group is skipped here so it appears only once, at the
        // front. Duplicates of other groups are kept.
        if (groupName.equals(primaryGroup)) {
          continue;
        }
        othergroups.add(groupName);
      }

      // sort alphabetically
      Collections.sort(othergroups, new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
          return o1.compareTo(o2);
        }
      });
    }

    // add primary group to front if not null or empty
    if (!Strings.isNullOrEmpty(primaryGroup)) {
      othergroups.add(0, SharedMessages.MESSAGES.primaryGroup(primaryGroup));
    }

    if (othergroups.isEmpty()) {
      return "—";
    }

    // Null entries are left out of the output rather than printed as "null".
    return Joiner.on(", ").skipNulls().join(othergroups);
  }
}
