/*
 * Holds the logged-in user's identity and tenant memberships, and works out which UI features and
 * access levels that user gets. A fixed table, built once when the class loads, lists for each
 * feature the roles allowed and the access type each one gets. setUserPrivileges copies the login
 * response, turns the backend role into a single UiRole and checks the global feature flags. It
 * then fills featureAccessMap for every feature and fires UserPrivilegesSetEvent. Until that call
 * the map is empty, so every access query returns false and getLandingPage returns null.
 */
package com.peldavik.ui.webconsole.client;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/** Filters client-related UI features and views based on user privileges. */
@Singleton
public class UserPrivileges {

  /**
   * Access levels a role can hold on a feature; callers ask for one or more of them and get a
   * match if any one is present.
   */
  public enum AccessType {
    FULL,
    LIMITED_ACTIONS,
    READONLY;
  }

  /** User roles as used inside the UI. */
  public enum UiRole {
    SUPER_USER,
    SUPER_USER_READONLY,
    FILESYSTEM_ADMIN,
    FILESYSTEM_ADMIN_READONLY,
    TENANT_ADMIN,
    TENANT_MEMBER,
    HARDWARE_OPERATOR,
    UNPRIVILEGED_USER;
  }

  /**
   * Pairs one UI role with the access type it gets on a feature; there are no setters, so entries
   * in the permission table do not change after creation.
   */
  public static class Role {
    private UiRole userRole;
    private AccessType accessType;

    private Role(final UiRole userRole, final AccessType accessType) {
      this.userRole = userRole;
      this.accessType = accessType;
    }

    public static final Role create(final UiRole userRole, final AccessType accessType) {
      return new Role(userRole, accessType);
    }

    public UiRole getUiRole() {
      return userRole;
    }

    public AccessType getAccessType() {
      return accessType;
    }
  }

  /**
   * Named UI features that can be accessed, configured or otherwise different for user roles or
   * license types.
   */
  public enum UiFeature {
    DASHBOARD,
    ALERTS,
    LICENSE,
    VOLUMES,
    MY_USAGE,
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
    S3_CONFIG,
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
    FEATURE_QUERY_ENGINE;
  }

  /**
   * Built once at class load; features that createMap leaves out have no entry, and getAccessType
   * then returns null for them.
   */
  private static final Map<UiFeature, List<Role>> USER_PERMISSIONS_MAP = createMap();

  // Map of UI features to current users' access (null if no access is allowed at all).
  private final Map<UiFeature, List<AccessType>> featureAccessMap;
  /**
   * Receives UserPrivilegesSetEvent once a login's privileges are fully computed.
   */
  private EventBus eventBus;
  private String loggedInUserId;
  private String loggedInTenantId;
  private String primaryGroup;
  private boolean isDefaultPeldavikUser;
  private boolean isBuiltinDbUser;
  /**
   * Stored as received from the login response and may be null or empty.
   */
  @Nullable private List<String> adminOfTenants;
  /**
   * Normalised so that an empty membership list from the server is stored as null; when present it
   * is a HashSet copy, so duplicate tenant ids collapse.
   */
  @Nullable private Set<String> memberOfTenants;
  private License.LicenseCategory licenseCategory;

  /**
   * featureAccessMap starts empty, so this object answers "no access" to everything until
   * setUserPrivileges runs.
   */
  @Inject
  public UserPrivileges(final EventBus eventBus) {
    this.eventBus = eventBus;
    featureAccessMap = new HashMap<>();
  }

  /**
   * Each call writes an entry for every UiFeature, so a later login fully replaces the previous
   * user's feature access rather than merging with it.
   */
  public void setUserPrivileges(final LoginResponse loginResponse) {
    this.loggedInUserId = loginResponse.getLoggedInUserId();
    this.loggedInTenantId = loginResponse.getLoggedInTenantId();
    this.primaryGroup = loginResponse.getPrimaryGroup();
    this.isDefaultPeldavikUser = loginResponse.isDefaultPeldavikUser();
    this.isBuiltinDbUser = loginResponse.isBuiltinDbUser();
    this.adminOfTenants = loginResponse.getAdminOfTenants();
    // Treating empty as null here lets isMemberOfTenant and getAdminAndMemberOfTenants handle "no
    // memberships" through a single null check.
    this.memberOfTenants =
        loginResponse.getMemberOfTenants() == null || loginResponse.getMemberOfTenants().isEmpty()
            ? null
            : new HashSet<>(loginResponse.getMemberOfTenants());
    this.licenseCategory = loginResponse.getLicenseCategory();
    // The backend role is reduced to exactly one UiRole, using the tenant lists stored above, so
    // memberOfTenants must be normalised before this line.
    final UiRole role =
        UserUtils.convertToUiRole(loginResponse.getUserRole(), adminOfTenants, memberOfTenants);
    // Each stored value is null (feature disabled globally or not in the table), an empty list
    // (feature mapped but not for this role), or the access types found.
    for (final UiFeature feature : UiFeature.values()) {
      featureAccessMap.put(
          feature,
          getAccessType(
              feature, loginResponse.getGlobalFeatureAccessMap(), Arrays.asList(new UiRole[] {role})));
    }
    // Fired only after the loop completes, so listeners that query access see the full map; if
    // getAccessType throws, the event is not fired.
    eventBus.fireEvent(new UserPrivilegesSetEvent());
  }

  /**
   * Only FULL counts here. For example, SUPER_USER_READONLY has [READONLY] on DASHBOARD, so this
   * overload returns false for it.
   */
  public boolean hasAccessToFeature(final UiFeature feature) {
    return hasAccessToFeature(feature, AccessType.FULL);
  }

  /**
   * Returns true as soon as any requested type is in the user's list for the feature; with no
   * types passed the loop never runs and the result is false.
   */
  public boolean hasAccessToFeature(final UiFeature feature, final AccessType... types) {
    // If global parameter is disabled, will return null
    if (featureAccessMap.get(feature) == null) {
      return false;
    }

    final List<AccessType> accessTypes = featureAccessMap.get(feature);

    // An empty list means the feature exists in the table but the user's role is not listed for
    // it.
    if (accessTypes == null || accessTypes.isEmpty()) {
      return false;
    }

    for (final AccessType type : types) {
      if (accessTypes.contains(type)) {
        return true;
      }
    }

    return false;
  }

  /** Returns the state where the user should be upon successful login. */
  @Nullable
  public XssuiPlace getLandingPage() {
    // Pages are tried in a fixed order and the first match wins. A TENANT_ADMIN lacks DASHBOARD
    // but has FULL on VOLUMES, so it lands on the volume list. A HARDWARE_OPERATOR holds only
    // LIMITED_ACTIONS on DEVICES and lands on the device list.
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
    // This entry is also gated by its global flag, so a TENANT_MEMBER reaches the personal page
    // only while that flag is enabled.
    if (hasAccessToFeature(UiFeature.FEATURE_MANAGEMENT_UNPRIVILEGED_USER, AccessType.FULL)) {
      return new MyPeldavikPageState();
    }
    // Callers must handle a null place, which is returned when none of the four checks match,
    // including before setUserPrivileges has run.
    Tools.log("no page access");
    return null;
  }

  public String getLoggedInUser() {
    return loggedInUserId;
  }

  @Deprecated
  public String getPrimaryGroup() {
    return primaryGroup;
  }

  public String getLoggedInTenantId() {
    return loggedInTenantId;
  }

  @Nullable
  public List<String> getAdminOfTenants() {
    return adminOfTenants;
  }

  @Nullable
  public Set<String> getMemberOfTenants() {
    return memberOfTenants;
  }

  /**
   * Union of both tenant lists with duplicates removed; the result is never null, is empty when
   * the user has no tenants, and has no defined order because it comes from a HashSet.
   */
  public List<String> getAdminAndMemberOfTenants() {
    final Set<String> tenants = new HashSet<>();
    if (adminOfTenants != null && !adminOfTenants.isEmpty()) {
      tenants.addAll(adminOfTenants);
    }
    if (memberOfTenants != null && !memberOfTenants.isEmpty()) {
      tenants.addAll(memberOfTenants);
    }
    return new ArrayList<>(tenants);
  }

  public boolean isDefaultPeldavikUser() {
    return isDefaultPeldavikUser;
  }

  public boolean isBuiltinDbUser() {
    return isBuiltinDbUser;
  }

  /**
   * Null memberships, which includes an empty list at login, always yield false.
   */
  public boolean isMemberOfTenant(final String tenantId) {
    return memberOfTenants == null ? false : memberOfTenants.contains(tenantId);
  }

  /**
   * Support needs a known license category that is neither FREE_EDITION nor IMPLICIT_EVALUATION; a
   * null category gives false.
   */
  public boolean canUseSupport() {
    return licenseCategory != null
        && licenseCategory != License.LicenseCategory.FREE_EDITION
        && licenseCategory != License.LicenseCategory.IMPLICIT_EVALUATION;
  }

  public License.LicenseCategory getLicenseCategory() {
    return licenseCategory;
  }

  /**
   * The default branch throws, so adding a UiFeature without listing it in a case makes class
   * initialisation fail with ExceptionInInitializerError rather than silently denying the feature.
   */
  private static final Map<UiFeature, List<Role>> createMap() {
    final Map<UiFeature, List<Role>> map = new HashMap<>();

    for (final UiFeature feature : UiFeature.values()) {
      switch (feature) {
        case DASHBOARD:
        case ALERTS:
        case LICENSE:
        case AUDIT_LOG:
        case SERVICES:
        case SERVICE_PAGE:
        case CONFIG:
        case SECURITY:
        case NETWORK:
        case NFS_CONFIG:
        case GENERAL_CONFIG:
        case USER_CONFIG:
        case EXTERNAL_STORAGE_LOCATION:
        case SMTP:
        case S3_CONFIG:
        case HEALTH_MANAGER:
        case DEVICE_MANAGER:
        case DNS_SERVER_CONFIG:
        case ALERT_RULES:
        case NOTIFICATION_RULES:
        case CERTIFICATE_CONFIG:
        case SUPPORT_DUMP:
        case FEATURE_ENCRYPTED_TLS:
        case FEATURE_SERVICE_CERTIFICATES:
        case FEATURE_MANAGEMENT_DIFFERENTIATED_ROLES:
          // Can only be accessed by super users.
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        // Unlike the super-user-only group above, filesystem admins and tenant admins get FULL
        // here.
        case VOLUMES:
        case FEATURE_ASYNC_REPLICATION:
        case FEATURE_SNAPSHOTS:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.FULL)));
          break;
        // Same as the volume group plus TENANT_MEMBER with FULL, so tenant members can see this
        // page.
        case MY_USAGE:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
                  Role.create(UiRole.TENANT_MEMBER, AccessType.FULL)));
          break;
        // Tenant admins get limited actions only.
        case QUOTAS:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.LIMITED_ACTIONS)));
          break;
        case CLIENTS:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY)));
          break;
        // FILESYSTEM_ADMIN_READONLY and HARDWARE_OPERATOR are absent, so they get an empty access
        // list here; the remaining non-super roles only get LIMITED_ACTIONS.
        case TASKS:
        case FEATURE_COPY_WORKER:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.LIMITED_ACTIONS),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.LIMITED_ACTIONS),
                  Role.create(UiRole.TENANT_MEMBER, AccessType.LIMITED_ACTIONS)));
          break;
        // No tenant roles are listed here, so TENANT_ADMIN and TENANT_MEMBER get an empty list.
        case LATEST_AUDIT_LOG:
        case POLICY_RULES:
        case FEATURE_ERASURE_CODING:
        case FEATURE_ENCRYPTION:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        // HARDWARE_OPERATOR gets LIMITED_ACTIONS here; getLandingPage accepts that level, so this
        // operator lands on the device list.
        case DEVICES:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.HARDWARE_OPERATOR, AccessType.LIMITED_ACTIONS)));
          break;
        // Tenant admins get LIMITED_ACTIONS here, while filesystem and super admins keep their
        // usual FULL or READONLY.
        case TENANTS:
        case FEATURE_MULTI_TENANCY:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.TENANT_ADMIN, AccessType.LIMITED_ACTIONS),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.READONLY),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.READONLY),
                  Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        // The read-only admin roles get FULL here rather than READONLY, so the single-argument
        // hasAccessToFeature returns true for them.
        case MY_PELDAVIK_PAGE:
        case CREATE_ACCESS_KEYS:
        case FEATURE_MANAGEMENT_UNPRIVILEGED_USER:
          // Can be accessed by all users except hardware operators
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.UNPRIVILEGED_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.FULL),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
                  Role.create(UiRole.TENANT_MEMBER, AccessType.FULL)));
          break;
        // Every role except UNPRIVILEGED_USER is listed, and all of them get FULL.
        case MENU_DATA:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.FULL),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
                  Role.create(UiRole.TENANT_MEMBER, AccessType.FULL),
                  Role.create(UiRole.HARDWARE_OPERATOR, AccessType.FULL)));
          break;
        case CLI_AND_API_LINKS:
          // Can be accessed by all users
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.UNPRIVILEGED_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER_READONLY, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN_READONLY, AccessType.FULL),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
                  Role.create(UiRole.TENANT_MEMBER, AccessType.FULL),
                  Role.create(UiRole.HARDWARE_OPERATOR, AccessType.FULL)));
          break;
        // No table entry is made, so getAccessType returns null for these once their global flag
        // check passes. hasAccessToFeature therefore returns false for them whatever the flag
        // says.
        case FEATURE_FILE_SYSTEM_ACCESS_KEYS:
        case FEATURE_FEDERATION:
        case FEATURE_WINDOWS_CLIENT:
        case FEATURE_MACOS_CLIENT:
        case CLIENT_COUNT_LIMIT_100:
        case FEATURE_RDMA:
          break;
        // Only four roles are listed, with no read-only or hardware roles, and all of them get
        // FULL.
        case FEATURE_QUERY_ENGINE:
          map.put(
              feature,
              List.of(
                  Role.create(UiRole.TENANT_MEMBER, AccessType.FULL),
                  Role.create(UiRole.TENANT_ADMIN, AccessType.FULL),
                  Role.create(UiRole.FILESYSTEM_ADMIN, AccessType.FULL),
                  Role.create(UiRole.SUPER_USER, AccessType.FULL)));
          break;
        default:
          throw new IllegalStateException("Unknown UI feature: " + feature);
      }
    }
    // Wrapping prevents callers from changing the shared permission table after initialisation.
    return Collections.unmodifiableMap(map);
  }

  /**
   * Returns null when the feature is disabled globally, has no table entry, or no roles are given.
   * Otherwise it returns the access types that the table grants to the given roles, which may be
   * an empty list.
   */
  private static List<AccessType> getAccessType(
      final UiFeature feature,
      final Map<GlobalFeatureIdentifier, Boolean> globalFeatureAccessMap,
      final List<UiRole> userRoles) {
    // First check if feature is enabled globally
    final GlobalFeatureIdentifier globalFeatureIdentifier =
        convertUiFeatureToGlobalFeatureIfExists(feature);
    if (globalFeatureIdentifier != null) {
      // The server must report every feature that convertUiFeatureToGlobalFeatureIfExists maps; a
      // missing key is treated as an unsupported feature.
      final Boolean isEnabled = globalFeatureAccessMap.get(globalFeatureIdentifier);

      // If feature is not in globalFeatureAccess list then this is an unsupported feature
      if (isEnabled == null) {
        // The exception propagates out of setUserPrivileges, leaving later features unset and the
        // event unfired.
        throw new IllegalStateException(
            "Global feature is not supported: " + globalFeatureIdentifier);
      }
      // If Feature is disabled globally no need to check further
      if (!isEnabled) {
        // A disabled global flag overrides the role table entirely, so even SUPER_USER gets null
        // here.
        return null;
      }
    }

    if (userRoles == null || userRoles.isEmpty()) {
      return null;
    }

    final List<Role> featurePermissions = USER_PERMISSIONS_MAP.get(feature);

    if (featurePermissions == null) {
      return null;
    }

    // Return access types if it cannot be determined by a global parameter check
    final List<AccessType> accessList = new ArrayList<>();

    // Collects every table entry whose role matches. For example, SUPER_USER on VOLUMES matches
    // only its FULL entry and yields [FULL]; a role listed twice would add two entries.
    for (final UiRole role : userRoles) {
      for (final Role permission : featurePermissions) {
        // Entries with a null access type are skipped, so they add nothing to the result.
        if (permission.getUiRole() == role && permission.getAccessType() != null) {
          accessList.add(permission.getAccessType());
        }
      }
    }

    return accessList;
  }

  /**
   * Only the license- or flag-controlled features have a global identifier; for all others the
   * null result skips the global check in getAccessType.
   */
  private static GlobalFeatureIdentifier convertUiFeatureToGlobalFeatureIfExists(
      final UiFeature feature) {
    switch (feature) {
      case FEATURE_ERASURE_CODING:
        return GlobalFeatureIdentifier.FEATURE_ERASURE_CODING;
      case FEATURE_ENCRYPTION:
        return GlobalFeatureIdentifier.FEATURE_ENCRYPTION;
      case FEATURE_ENCRYPTED_TLS:
        return GlobalFeatureIdentifier.FEATURE_ENCRYPTED_TLS;
      case FEATURE_SERVICE_CERTIFICATES:
        return GlobalFeatureIdentifier.FEATURE_SERVICE_CERTIFICATES;
      case FEATURE_FILE_SYSTEM_ACCESS_KEYS:
        return GlobalFeatureIdentifier.FEATURE_FILE_SYSTEM_ACCESS_KEYS;
      case FEATURE_MANAGEMENT_UNPRIVILEGED_USER:
        return GlobalFeatureIdentifier.FEATURE_MANAGEMENT_UNPRIVILEGED_USER;
      case FEATURE_MANAGEMENT_DIFFERENTIATED_ROLES:
        return GlobalFeatureIdentifier.MANAGEMENT_DIFFERENTIATED_ROLES;
      case FEATURE_COPY_WORKER:
        return GlobalFeatureIdentifier.FEATURE_COPY_WORKER;
      case FEATURE_ASYNC_REPLICATION:
        return GlobalFeatureIdentifier.FEATURE_ASYNC_REPLICATION;
      case FEATURE_FEDERATION:
        return GlobalFeatureIdentifier.FEATURE_FEDERATION;
      case FEATURE_SNAPSHOTS:
        return GlobalFeatureIdentifier.FEATURE_SNAPSHOTS;
      case FEATURE_MULTI_TENANCY:
        return GlobalFeatureIdentifier.FEATURE_MULTI_TENANCY;
      case FEATURE_WINDOWS_CLIENT:
        return GlobalFeatureIdentifier.FEATURE_WINDOWS_CLIENT;
      case FEATURE_MACOS_CLIENT:
        return GlobalFeatureIdentifier.FEATURE_MACOS_CLIENT;
      case CLIENT_COUNT_LIMIT_100:
        return GlobalFeatureIdentifier.CLIENT_COUNT_LIMIT_100;
      case FEATURE_RDMA:
        return GlobalFeatureIdentifier.FEATURE_RDMA;
      case FEATURE_QUERY_ENGINE:
        return GlobalFeatureIdentifier.FEATURE_QUERY_ENGINE;
      // Ordinary page and configuration features reach here and are governed only by the role
      // table.
      default:
        return null;
    }
  }
}
