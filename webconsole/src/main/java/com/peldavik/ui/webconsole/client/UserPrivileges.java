/*
 * Holds the logged-in user's access rights for the web console pages and features. A static table
 * maps each UiFeature to the roles allowed on it, each with an AccessType. setUserPrivileges
 * copies the session fields from the login response and turns the server role and tenant lists
 * into one UiRole via UserUtils.convertToUiRole. It then fills featureAccessMap for every feature
 * and fires UserPrivilegesSetEvent. hasAccessToFeature and getLandingPage read only that
 * per-instance map, so they report no access until setUserPrivileges has run. Features tied to a
 * global feature are checked against the server's enabled flags before any role is looked at.
 */
package com.peldavik.ui.webconsole.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.client.state.XssuiPlace;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.GlobalFeatureIdentifier;
import com.peldavik.ui.webconsole.shared.configs.License;
import com.peldavik.ui.webconsole.shared.login.LoginResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stores the access permissions for the currently logged in user.
 * This class knows the application pages a user can see based on the role
 * and it states what access right the user has for each of those pages.
 */
@Singleton
public class UserPrivileges {

  /**
   * Used only to announce, through UserPrivilegesSetEvent, that featureAccessMap has been filled.
   */
  private EventBus eventBus;

  // Application pages
  public enum UiFeature {
    /**
     * Every constant prefixed FEATURE_, plus CLIENT_COUNT_LIMIT_100, is tied to a global feature
     * by convertUiFeatureToGlobalFeatureIfExists and is gated by the server's flag before roles
     * are checked; the other constants are gated by role alone.
     */
    DASHBOARD,
    ALERTS,
    LICENSE,
    VOLUMES,
    QUOTAS,
    CLIENTS,
    TASKS,
    AUDIT_LOG,
    LATEST_AUDIT_LOG,
    SERVICES,
    SERVICE_PAGE,
    DEVICES,
    CONFIG,
    SECURITY,
    POLICY_RULES,
    NETWORK,
    NFS_CONFIG,
    GENERAL_CONFIG,
    TENANTS,
    USER_CONFIG,
    EXTERNAL_STORAGE_LOCATION,
    SMTP,
    S3,
    HEALTH_MANAGER,
    DEVICE_MANAGER,
    DNS_SERVER_CONFIG,
    ALERT_RULES,
    NOTIFICATION_RULES,
    CERTIFICATE_CONFIG,
    SUPPORT_DUMP,
    MY_PELDAVIK_PAGE,
    CREATE_ACCESS_KEYS,
    MENU_DATA,
    CLI_AND_API_LINKS,
    FEATURE_ERASURE_CODING,
    FEATURE_ENCRYPTION,
    FEATURE_ENCRYPTED_TLS,
    FEATURE_SERVICE_CERTIFICATES,
    FEATURE_FILE_SYSTEM_ACCESS_KEYS,
    FEATURE_MANAGEMENT_UNPRIVILEGED_USER,
    FEATURE_MANAGEMENT_DIFFERENTIATED_ROLES,
    FEATURE_COPY_WORKER,
    FEATURE_ASYNC_REPLICATION,
    FEATURE_FEDERATION,
    FEATURE_SNAPSHOTS,
    FEATURE_MULTI_TENANCY,
    FEATURE_WINDOWS_CLIENT,
    FEATURE_MACOS_CLIENT,
    CLIENT_COUNT_LIMIT_100,
    FEATURE_RDMA,
    FEATURE_QUERY_ENGINE
  }

  /**
   * Each role entry in the table carries exactly one of these; callers pass the types they accept
   * to hasAccessToFeature, and the single-argument overload accepts FULL only.
   */
  public enum AccessType {
    FULL,
    LIMITED_ACTIONS,
    READONLY
  }

  /**
   * Produced by UserUtils.convertToUiRole: TENANT_ADMIN and TENANT_MEMBER come from an
   * UNPRIVILEGED_USER or null core role combined with non-empty tenant lists, and an admin list
   * wins over a member list.
   */
  public enum UiRole {
    SUPER_USER,
    SUPER_USER_READONLY,
    FILESYSTEM_ADMIN,
    FILESYSTEM_ADMIN_READONLY,
    TENANT_ADMIN,
    TENANT_MEMBER,
    HARDWARE_OPERATOR,
    UNPRIVILEGED_USER
  }

  /**
   * User roles with access type
   */
  public static class Role {
    private UiRole userRole;
    private AccessType accessType;

    private Role(UiRole userRole, AccessType accessType) {
      this.userRole = userRole;
      this.accessType = accessType;
    }

    /**
     * The only way to build a Role, since the constructor is private; createMap builds every table
     * entry with it.
     */
    public static final Role create(UiRole userRole, AccessType accessType) {
      return new Role(userRole, accessType);
    }

    public UiRole getUiRole() {
      return userRole;
    }

    public AccessType getAccessType() {
      return accessType;
    }
  }

  // Stored privileges for each UI features
  private static final Map<UiFeature, List<Role>> USER_PERMISSIONS_MAP = createMap();
  /**
   * Filled by setUserPrivileges with one key per UiFeature. A null value means the global feature
   * is off or the feature has no table entry; an empty list means the user's role is not listed
   * for it. Both count as no access.
   */
  private final Map<UiFeature, List<AccessType>> featureAccessMap;

  /** Contains privilege information sent by server. */
  private String loggedInUserId;
  private String loggedInTenantId;
  private boolean policyEngineEnabled;
  private boolean isDefaultPeldavikUser;
  private boolean isBuiltinDbUser;
  /**
   * Kept as the login response returns them and may be null; they also decide whether an
   * unprivileged user becomes a tenant admin or member.
   */
  @Nullable private List<String> adminOfTenants;
  @Nullable private List<String> memberOfTenants;
  private License.LicenseCategory licenseCategory;

  @Inject
  public UserPrivileges(EventBus eventBus) {
    this.eventBus = eventBus;
    featureAccessMap = Maps.newHashMap();
  }

  /**
   * Set user's privileges for UI features
   *
   * @param loginResponse
   */
  public void setUserPrivileges(LoginResponse loginResponse) {
    // Each call overwrites all session fields and every featureAccessMap key, so a second login
    // response fully replaces the first.
    loggedInUserId = loginResponse.getLoggedInUserId();
    loggedInTenantId = loginResponse.getLoggedInTenantId();
    policyEngineEnabled = loginResponse.isPolicyEngineEnabled();
    isDefaultPeldavikUser = loginResponse.isDefaultPeldavikUser();
    isBuiltinDbUser = loginResponse.isBuiltinDbUser();
    adminOfTenants = loginResponse.getAdminOfTenants();
    memberOfTenants = loginResponse.getMemberOfTenants();
    licenseCategory = loginResponse.getLicenseCategory();
    // convert the UserRole(core) to UiRole
    UiRole creatorUiRole =
        UserUtils.convertToUiRole(
            loginResponse.getUserRole(),
            adminOfTenants,
            memberOfTenants);
    // The single role is wrapped in a list because getAccessType accepts several roles. If
    // convertToUiRole returns null, the list holds one null, which matches no entry, so each
    // listed feature gets an empty list. A missing global flag throws out of this loop, and the
    // event below is then never fired.
    for (UiFeature feature : UiFeature.values()) {
      featureAccessMap.put(feature, getAccessType(feature,
                                                  loginResponse.getGlobalFeatureAccessMap(),
                                                  Lists.newArrayList(creatorUiRole)));
    }

    // Fired only after the loop has filled every feature, so listeners always see complete access
    // data.
    eventBus.fireEvent(new UserPrivilegesSetEvent());
  }

  /**
   * Check if the user has privilege to access given feature.
   *
   * @param feature
   * @return true if the UI feature is accessible by the user otherwise false.
   */
  public boolean hasAccessToFeature(UiFeature feature) {
    // Only FULL counts here, so a SUPER_USER_READONLY user (READONLY on DASHBOARD) gets false for
    // DASHBOARD.
    return hasAccessToFeature(feature, AccessType.FULL);
  }

  /**
   * Method for AccessType support
   *
   * for e.g. In case of tenant admin if the user has permission to access the given UiFeature
   * find the access type by whether it is full or limited
   *
   * @param feature
   * @param accessTypes
   * @return true if the user's AccessType contains any of the given accessTypes
   */
  public boolean hasAccessToFeature(UiFeature feature, AccessType... accessTypes) {
    // Covers both a call made before setUserPrivileges and a feature whose getAccessType returned
    // null.
    if (featureAccessMap.get(feature) == null) {
      return false;
    }

    List<AccessType> allowedAccessTypes = featureAccessMap.get(feature);
    if (allowedAccessTypes == null || allowedAccessTypes.isEmpty()) {
      return false;
    }

    // Succeeds on the first requested type the user holds; with no types passed it returns false.
    // Example: a TENANT_ADMIN has [LIMITED_ACTIONS] on QUOTAS, so (QUOTAS) is false but (QUOTAS,
    // FULL, LIMITED_ACTIONS) is true.
    for (AccessType accessType : accessTypes) {
      if (allowedAccessTypes.contains(accessType)) {
        return true;
      }
    }
    return false;
  }


  /**
   * @return the {@link XssuiPlace} or null for the landing page based on user's role.
   */
  @Nullable
  public XssuiPlace getLandingPage() {
    // Checks run in priority order and the first match wins. Super users land on the dashboard.
    // Filesystem and tenant admins land on volumes. Hardware operators land on devices, which is
    // why LIMITED_ACTIONS is accepted there. Tenant members and unprivileged users reach their own
    // page only when that global feature is enabled.
    if (hasAccessToFeature(UiFeature.DASHBOARD, AccessType.FULL, AccessType.READONLY)) {
      return new MainPageState();
    }
    if (hasAccessToFeature(UiFeature.VOLUMES, AccessType.FULL, AccessType.READONLY)) {
      return new VolumeListState();
    }
    if (hasAccessToFeature(
        UiFeature.DEVICES,
        AccessType.FULL,
        AccessType.LIMITED_ACTIONS,
        AccessType.READONLY)) {
      return new DeviceListState();
    }
    if (hasAccessToFeature(UiFeature.FEATURE_MANAGEMENT_UNPRIVILEGED_USER, AccessType.FULL)) {
      return new MyPeldavikPageState();
    }
    // Reached when no check matched, including before setUserPrivileges has run.
    Tools.log("no page access");
    return null;
  }

  public String getLoggedInUser() {
    return loggedInUserId;
  }

  public String getLoggedInTenantId() {
    return loggedInTenantId;
  }

  @Nullable
  public List<String> getAdminOfTenants() {
    return adminOfTenants;
  }

  @Nullable
  public List<String> getMemberOfTenants() {
    return memberOfTenants;
  }

  /**
   * @return Returns a list of all tenant-ids (tenant names) of which the loggedInUser is an Admin or a Member of
   */
  public List<String> getAdminAndMemberOfTenants() {
    // The set drops a tenant that appears in both lists. A HashSet gives no defined order to the
    // returned list, and if both lists are null or empty the result is empty.
    Set<String> tenants = Sets.newHashSet();
    if (adminOfTenants != null && !adminOfTenants.isEmpty())
      tenants.addAll(adminOfTenants);
    if (memberOfTenants != null && !memberOfTenants.isEmpty())
      tenants.addAll(memberOfTenants);

    return Lists.newArrayList(tenants);
  }

  public boolean isPolicyEngineEnabled() {
    return policyEngineEnabled;
  }

  public boolean isDefaultPeldavikUser() {
    return isDefaultPeldavikUser;
  }

  public boolean isBuiltinDbUser() {
    return isBuiltinDbUser;
  }

  /**
   * A null category, meaning no login response yet or none sent, is treated the same as the two
   * excluded categories.
   */
  public boolean canUseSupport() {
    return (licenseCategory != null)
        && (licenseCategory != License.LicenseCategory.FREE_EDITION)
        && (licenseCategory != License.LicenseCategory.IMPLICIT_EVALUATION);
  }

  public License.LicenseCategory getLicenseCategory() {
    return licenseCategory;
  }

  /**
   * Map of UiFeature to allowed User Roles
   *
   * @return the map if successful.
   */
  private static final Map<UiFeature, List<Role>> createMap() {
    // Visits every UiFeature. The default branch throws, so a new constant left out of every case
    // makes class initialization fail rather than go silently ungranted.
    final Map<UiFeature, List<Role>> map = Maps.newHashMap();
    for (UiFeature supportedFeature : UiFeature.values()) {
      switch (supportedFeature) {
        case DASHBOARD:
        case GENERAL_CONFIG:
        case NETWORK:
        case NFS_CONFIG:
        case SECURITY:
        case LICENSE:
        case SERVICES:
        case AUDIT_LOG:
        case SERVICE_PAGE:
        case SMTP:
        case TASKS:
        case USER_CONFIG:
        case EXTERNAL_STORAGE_LOCATION:
        case CONFIG:
        case CERTIFICATE_CONFIG:
        case S3:
        case HEALTH_MANAGER:
        case DEVICE_MANAGER:
        case DNS_SERVER_CONFIG:
        case ALERT_RULES:
        case NOTIFICATION_RULES:
        case ALERTS:
        case SUPPORT_DUMP:
        case FEATURE_ENCRYPTED_TLS:
        case FEATURE_SERVICE_CERTIFICATES:
        case FEATURE_MANAGEMENT_DIFFERENTIATED_ROLES:
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
              Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        case TENANTS:
        case FEATURE_MULTI_TENANCY:
        case FEATURE_QUERY_ENGINE:
          // TENANT_ADMIN gets only LIMITED_ACTIONS here, and TENANT_MEMBER and HARDWARE_OPERATOR
          // get nothing.
          map.put(supportedFeature, Lists.newArrayList(
            Role.create(UiRole.TENANT_ADMIN, AccessType.LIMITED_ACTIONS),
            Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
            Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
            Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
            Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        case POLICY_RULES:
        case LATEST_AUDIT_LOG:
        case FEATURE_ERASURE_CODING:
        case FEATURE_ENCRYPTION:
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
              Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        case FEATURE_SNAPSHOTS:
        case FEATURE_COPY_WORKER:
        case FEATURE_ASYNC_REPLICATION:
        case VOLUMES:
          // Unlike the TENANTS group, TENANT_ADMIN gets FULL here, so VOLUMES becomes the landing
          // page for tenant admins.
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
              Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
              Role.create(UiRole.TENANT_ADMIN, AccessType.FULL)));
          break;
        case CLIENTS:
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY)));
          break;
        case QUOTAS:
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
              Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
              Role.create(UiRole.TENANT_ADMIN, AccessType.LIMITED_ACTIONS)));
          break;
        case DEVICES:
          // HARDWARE_OPERATOR appears on no other page entry, so DEVICES is its only landing page.
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
              Role.create(UiRole.HARDWARE_OPERATOR, AccessType.LIMITED_ACTIONS)));
          break;
        case MY_PELDAVIK_PAGE:
        case CREATE_ACCESS_KEYS:
        case FEATURE_MANAGEMENT_UNPRIVILEGED_USER:
          // Every role except HARDWARE_OPERATOR gets FULL, the read-only ones included.
          // getLandingPage therefore sends tenant members and unprivileged users to their own
          // page.
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.UNPRIVILEGED_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.FULL),
              Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
              Role.create(UiRole.TENANT_MEMBER, AccessType.FULL)));
          break;
        case MENU_DATA:
          // TENANT_MEMBER and UNPRIVILEGED_USER are absent, so they get an empty access list for
          // MENU_DATA.
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.FULL),
              Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
              Role.create(UiRole.HARDWARE_OPERATOR, AccessType.FULL)));
          break;
        case CLI_AND_API_LINKS:
          map.put(supportedFeature, Lists.newArrayList(
              Role.create(UiRole.UNPRIVILEGED_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER, AccessType.FULL),
              Role.create(UiRole.SUPER_USER_READONLY, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
              Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.FULL),
              Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
              Role.create(UiRole.TENANT_MEMBER, AccessType.FULL),
              Role.create(UiRole.HARDWARE_OPERATOR, AccessType.FULL)));
          break;
        case FEATURE_FILE_SYSTEM_ACCESS_KEYS:
        // With no entry, getAccessType returns null for these after their global flag check
        // passes, so no role gets access even when the flag is true.
        case CLIENT_COUNT_LIMIT_100:
        case FEATURE_FEDERATION:
        case FEATURE_MACOS_CLIENT:
        case FEATURE_RDMA:
        case FEATURE_WINDOWS_CLIENT:
          // no role is granted access to these features
          break;
        default:
          throw new IllegalStateException("Unknown UI feature: " + supportedFeature);
      }
    }
    // Shared by all instances through the static field, so it is made unmodifiable once built.
    return Collections.unmodifiableMap(map);
  }

  private static List<AccessType> getAccessType(UiFeature feature,
                                                Map<GlobalFeatureIdentifier, Boolean> globalFeatures,
                                                List<UiRole> userRoles) {
    // ensure that globalFeature is enabled when the feature is supposed to be
    // enabled and only in this case check user role
    GlobalFeatureIdentifier globalFeature = convertUiFeatureToGlobalFeatureIfExists(feature);
    // The global flag is checked before roles. A flag missing from the server map throws, and a
    // false flag returns null whatever the role. For example, FEATURE_SNAPSHOTS with the flag
    // false yields no access even for SUPER_USER.
    if (globalFeature != null) {
      Boolean isEnabled = globalFeatures.get(globalFeature);
      if (isEnabled == null) {
        throw new IllegalStateException("Global feature is not supported: " + globalFeature);
      } else if (!isEnabled) {
        return null;
      }
    }

    // A null or empty role list yields null, which hasAccessToFeature reads as no access.
    if (userRoles == null || userRoles.isEmpty()) {
      return null;
    }

    // Null here only for the features createMap left without an entry.
    List<Role> roles = USER_PERMISSIONS_MAP.get(feature);
    if (roles == null) {
      return null;
    }

    // Collects every matching entry in user-role order, then table order. With one role this
    // usually gives one element, and an empty list when the role is not listed.
    List<AccessType> accessType = Lists.newArrayList();
    for (UiRole userRole : userRoles) {
      for (Role role : roles) {
        // Skips entries built with a null access type, so null never enters the list that
        // hasAccessToFeature searches.
        if (role.getUiRole() == userRole && role.getAccessType() != null) {
          accessType.add(role.getAccessType());
        }
      }
    }
    return accessType;
  }

  /**
   * Maps a UI feature to the global feature that must be enabled for it, if there is one.
   *
   * @param supportedFeature
   * @return GlobalFeatureIdentifier or null if the UI feature has no global feature
   */
  private static GlobalFeatureIdentifier convertUiFeatureToGlobalFeatureIfExists(
      UiFeature supportedFeature) {
    // Each constant prefixed FEATURE_ and CLIENT_COUNT_LIMIT_100 maps to its global feature; every
    // other UiFeature returns null, meaning it has no flag gate.
    switch (supportedFeature) {
      case FEATURE_ENCRYPTED_TLS:
        return GlobalFeatureIdentifier.FEATURE_ENCRYPTED_TLS;
      case FEATURE_SERVICE_CERTIFICATES:
        return GlobalFeatureIdentifier.FEATURE_SERVICE_CERTIFICATES;
      case FEATURE_MANAGEMENT_DIFFERENTIATED_ROLES:
        return GlobalFeatureIdentifier.MANAGEMENT_DIFFERENTIATED_ROLES;
      case FEATURE_MULTI_TENANCY:
        return GlobalFeatureIdentifier.FEATURE_MULTI_TENANCY;
      case FEATURE_QUERY_ENGINE:
        return GlobalFeatureIdentifier.FEATURE_QUERY_ENGINE;
      case FEATURE_ERASURE_CODING:
        return GlobalFeatureIdentifier.FEATURE_ERASURE_CODING;
      case FEATURE_ENCRYPTION:
        return GlobalFeatureIdentifier.FEATURE_ENCRYPTION;
      case FEATURE_SNAPSHOTS:
        return GlobalFeatureIdentifier.FEATURE_SNAPSHOTS;
      case FEATURE_COPY_WORKER:
        return GlobalFeatureIdentifier.FEATURE_COPY_WORKER;
      case FEATURE_ASYNC_REPLICATION:
        return GlobalFeatureIdentifier.FEATURE_ASYNC_REPLICATION;
      case FEATURE_MANAGEMENT_UNPRIVILEGED_USER:
        return GlobalFeatureIdentifier.FEATURE_MANAGEMENT_UNPRIVILEGED_USER;
      case FEATURE_FILE_SYSTEM_ACCESS_KEYS:
        return GlobalFeatureIdentifier.FEATURE_FILE_SYSTEM_ACCESS_KEYS;
      case CLIENT_COUNT_LIMIT_100:
        return GlobalFeatureIdentifier.CLIENT_COUNT_LIMIT_100;
      case FEATURE_FEDERATION:
        return GlobalFeatureIdentifier.FEATURE_FEDERATION;
      case FEATURE_MACOS_CLIENT:
        return GlobalFeatureIdentifier.FEATURE_MACOS_CLIENT;
      case FEATURE_RDMA:
        return GlobalFeatureIdentifier.FEATURE_RDMA;
      case FEATURE_WINDOWS_CLIENT:
        return GlobalFeatureIdentifier.FEATURE_WINDOWS_CLIENT;
      default:
        return null;
    }
  }
}
