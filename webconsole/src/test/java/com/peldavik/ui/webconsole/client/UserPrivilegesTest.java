/*
 * Checks how UserPrivileges turns a login response into feature access and a landing page. Every
 * privilege object is made through one helper: it refuses all global features, grants only the
 * listed ones, then loads the result into a fresh UserPrivileges. The tests vary the user role,
 * tenant admin rights and granted global features. They then assert on hasAccessToFeature, with
 * and without explicit access types, on the landing page class, and on whether certificate page
 * states grant access.
 */
package com.peldavik.ui.webconsole.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.web.bindery.event.shared.SimpleEventBus;
import com.peldavik.ui.webconsole.client.UserPrivileges.AccessType;
import com.peldavik.ui.webconsole.client.UserPrivileges.UiFeature;
import com.peldavik.ui.webconsole.client.state.CertificateConfigState;
import com.peldavik.ui.webconsole.client.state.CsrConfigState;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.shared.GlobalFeatureIdentifier;
import com.peldavik.ui.webconsole.shared.login.LoginResponse;
import com.peldavik.ui.webconsole.shared.login.UserRole;

import org.junit.Test;

public class UserPrivilegesTest {

    /**
     * A login with every global feature refused except the given ones.
     */
    private static UserPrivileges login(LoginResponse.Builder builder, GlobalFeatureIdentifier... granted) {
        // Refusing every feature first means a test only has the features it names. Without this
        // loop, features missing from the response would fall back to whatever UserPrivileges
        // assumes by default.
        for (GlobalFeatureIdentifier feature : GlobalFeatureIdentifier.values()) {
            builder.addFeatureAccess(feature, false);
        }
        // This loop runs after the refusals, so each granted feature is added after its false
        // entry.
        for (GlobalFeatureIdentifier feature : granted) {
            builder.addFeatureAccess(feature, true);
        }
        // A new SimpleEventBus keeps each privilege object apart from the others' events.
        UserPrivileges privileges = new UserPrivileges(new SimpleEventBus());
        privileges.setUserPrivileges(builder.build());
        return privileges;
    }

    @Test
    public void rolesGetTheirAccessAndLandingPage() {
        UserPrivileges superUser = login(new LoginResponse.Builder().userRole(UserRole.SUPER_USER));
        assertTrue(superUser.hasAccessToFeature(UiFeature.DASHBOARD));
        assertTrue(superUser.hasAccessToFeature(UiFeature.DNS_SERVER_CONFIG));
        assertEquals(MainPageState.class, superUser.getLandingPage().getClass());

        // The read-only super user is refused S3 in the one-argument check but allowed it when
        // READONLY is asked for explicitly.
        UserPrivileges readOnly = login(new LoginResponse.Builder().userRole(UserRole.SUPER_USER_READONLY));
        assertFalse(readOnly.hasAccessToFeature(UiFeature.S3));
        assertTrue(readOnly.hasAccessToFeature(UiFeature.S3, AccessType.READONLY));

        // An unprivileged user who administers tenant t1 gets no dashboard, even read-only, but
        // gets LIMITED_ACTIONS on quotas and lands on the volume list.
        UserPrivileges tenantAdmin = login(new LoginResponse.Builder()
                .userRole(UserRole.UNPRIVILEGED_USER).addAdminOfTenant("t1"));
        assertFalse(tenantAdmin.hasAccessToFeature(UiFeature.DASHBOARD, AccessType.FULL, AccessType.READONLY));
        assertTrue(tenantAdmin.hasAccessToFeature(UiFeature.QUOTAS, AccessType.LIMITED_ACTIONS));
        assertEquals(VolumeListState.class, tenantAdmin.getLandingPage().getClass());

        UserPrivileges operator = login(new LoginResponse.Builder().userRole(UserRole.HARDWARE_OPERATOR));
        assertEquals(DeviceListState.class, operator.getLandingPage().getClass());
    }

    @Test
    public void globalFeaturesGateEveryRole() {
        // Even a super user is refused encryption while FEATURE_ENCRYPTION is not granted.
        UserPrivileges unlicensed = login(new LoginResponse.Builder().userRole(UserRole.SUPER_USER));
        assertFalse(unlicensed.hasAccessToFeature(UiFeature.FEATURE_ENCRYPTION));

        UserPrivileges licensed = login(new LoginResponse.Builder().userRole(UserRole.SUPER_USER),
                GlobalFeatureIdentifier.FEATURE_ENCRYPTION);
        assertTrue(licensed.hasAccessToFeature(UiFeature.FEATURE_ENCRYPTION));

        // the certificate pages, opened by address, need their feature as the menu entry does
        assertFalse(new CertificateConfigState().isAccessGranted(unlicensed));
        assertFalse(new CsrConfigState().isAccessGranted(unlicensed));
        UserPrivileges certificates = login(new LoginResponse.Builder().userRole(UserRole.SUPER_USER),
                GlobalFeatureIdentifier.FEATURE_SERVICE_CERTIFICATES);
        assertTrue(new CertificateConfigState().isAccessGranted(certificates));
        assertTrue(new CsrConfigState().isAccessGranted(certificates));

        // With the unprivileged-user management feature granted, an unprivileged user lands on
        // MyPeldavikPageState.
        UserPrivileges user = login(new LoginResponse.Builder().userRole(UserRole.UNPRIVILEGED_USER),
                GlobalFeatureIdentifier.FEATURE_MANAGEMENT_UNPRIVILEGED_USER);
        assertEquals(MyPeldavikPageState.class, user.getLandingPage().getClass());
    }
}
