/*
 * Turns a navigation request into a change of the console's current place. A caller hands update a
 * Target holding a TargetType and an optional name; the switch picks the State to open through the
 * injected PlaceController, or steps back in browser history. For list pages the name usually
 * becomes the page's filter, either as typed or after a filter prefix and a colon. Pages that take
 * no argument are opened in their default state and ignore the name. Being a singleton, one
 * instance and one PlaceController serve every caller.
 */
package com.peldavik.ui.webconsole.client.utils;

import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.History;
import com.google.inject.Inject;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.state.AuditLogListState;
import com.peldavik.ui.webconsole.client.state.CertificateConfigState;
import com.peldavik.ui.webconsole.client.state.ClientListState;
import com.peldavik.ui.webconsole.client.state.CsrConfigState;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.DeviceManagerConfigState;
import com.peldavik.ui.webconsole.client.state.DirectoryConfigState;
import com.peldavik.ui.webconsole.client.state.EncryptionConfigState;
import com.peldavik.ui.webconsole.client.state.ExternalStorageConfigState;
import com.peldavik.ui.webconsole.client.state.GeneralConfigState;
import com.peldavik.ui.webconsole.client.state.HealthManagerConfigState;
import com.peldavik.ui.webconsole.client.state.LicenseConfigState;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.client.state.NotificationRuleListState;
import com.peldavik.ui.webconsole.client.state.PolicyListState;
import com.peldavik.ui.webconsole.client.state.QuotaListState;
import com.peldavik.ui.webconsole.client.state.RuleListState;
import com.peldavik.ui.webconsole.client.state.S3ConfigState;
import com.peldavik.ui.webconsole.client.state.ServiceListState;
import com.peldavik.ui.webconsole.client.state.SmtpConfigState;
import com.peldavik.ui.webconsole.client.state.TaskListState;
import com.peldavik.ui.webconsole.client.state.UserConfigState;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.client.ui.devices.DeviceFilter;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskFilter;
import com.peldavik.ui.webconsole.shared.devices.DeviceDescriptor;

import javax.annotation.Nullable;
import javax.inject.Singleton;

@Singleton
public class GoToTargetObserver implements Observer<GoToTargetObserver.Target> {

    /**
     * Each constant needs a matching case in update; a constant the switch does not handle falls
     * to the default branch and throws IllegalStateException.
     */
    public enum TargetType {
        HISTORY_BACK,
        ALERTS,
        DEVICE,
        DEVICE_BY_STATUS,
        DEVICE_BY_TAG_GROUP,
        UNFORMATTED_DEVICE,
        VOLUME,
        TENANT,
        CLIENT,
        RULE,
        MAINTENANCE_TASK,
        DATA_MOVER_TASK,
        NETWORK,
        SMTP,
        S3,
        FILE_ENCRYPTION,
        USER_DIRECTORY,
        LICENSE,
        USER_CONFIG,
        CERT_CONFIG,
        CSR_CONFIG,
        NOTIFICATION,
        SERVICE,
        QUOTA,
        DASHBOARD,
        HEALTH_MANAGER,
        DEVICE_MANAGER,
        AUDIT_LOG,
        SNAPSHOT,
        POLICY_RULE_EFFECTIVE_FILTER,
        POLICY_RULE,
        ALERT_RULES,
        GENERAL_CONFIG,
        EXTERNAL_STORAGE_LOCATIONS
    }

    /**
     * Every case except HISTORY_BACK goes through this controller's goTo, which makes the given
     * State the current place.
     */
    private final PlaceController placeController;

    @Inject
    public GoToTargetObserver(PlaceController placeController) {
        this.placeController = placeController;
    }

    /**
     * Value passed to update; it has no setters, so type and name are fixed at construction.
     */
    public static class Target {
        private TargetType targetType;
        /**
         * Argument for the chosen page, such as an id or filter text; may be null, and cases that
         * open a page without a filter never read it.
         */
        private String targetName;

        public Target(TargetType targetType, @Nullable String targetName) {
            this.targetType = targetType;
            this.targetName = targetName;
        }

        public TargetType getTargetType() {
            return targetType;
        }

        @Nullable
        public String getTargetName() {
            return targetName;
        }
    }

    @Override
    public void update(Target target) {
        // One State per target type, built fresh on each call, so no filter or grouping carries
        // over from an earlier navigation.
        switch (target.getTargetType()) {
            case HISTORY_BACK:
                // Uses the browser history directly rather than the PlaceController, so the target
                // name plays no part here.
                History.back();
                break;

            case ALERTS:
                placeController.goTo(new AlertListState()
                        .setFilter(target.getTargetName()));
                break;

            case DEVICE:
                // The device filter is the prefix's constant name, a colon and the name, e.g. name
                // "d7" gives the filter "ID:d7".
                placeController.goTo(new DeviceListState().setFilter(
                        DeviceFilter.Prefix.ID.name() + ":" + target.getTargetName()));
                break;

            case DEVICE_BY_STATUS:
                // Groups the device list by status instead of filtering it, so the target name is
                // ignored.
                placeController.goTo(new DeviceListState().setGroup(
                        DeviceDescriptor.DeviceGroupType.STATUS.name()));
                break;

            case DEVICE_BY_TAG_GROUP:
                // Same prefix-and-colon form as DEVICE, but with the placement group prefix, e.g.
                // "PLACEMENT_GROUP:" followed by the name.
                placeController.goTo(new DeviceListState().setFilter(
                        DeviceFilter.Prefix.PLACEMENT_GROUP.name() + ":" + target.getTargetName()));
                break;

            case UNFORMATTED_DEVICE:
                // Opens the same id-filtered device list as DEVICE.
                placeController.goTo(new DeviceListState().setFilter(
                        DeviceFilter.Prefix.ID.name() + ":" + target.getTargetName()));
                break;

            case VOLUME:
                placeController.goTo(new VolumeListState()
                        .setFilter(target.getTargetName()));
                break;

            case TENANT:
                // A tenant has no page of its own here; it opens the volume list with the tenant
                // name as the plain filter.
                placeController.goTo(new VolumeListState()
                        .setFilter(target.getTargetName()));
                break;

            case CLIENT:
                placeController.goTo(new ClientListState()
                        .setFilter(target.getTargetName()));
                break;

            case RULE:
                placeController.goTo(new RuleListState()
                        .setFilter(target.getTargetName()));
                break;

            case MAINTENANCE_TASK:
                // Task ids use the task filter's own ID prefix, giving "ID:" plus the name.
                placeController.goTo(new TaskListState().setFilter(
                        TaskFilter.Prefix.ID.name() + ":" + target.getTargetName()));
                break;

            case DATA_MOVER_TASK:
                // Handled exactly like MAINTENANCE_TASK.
                placeController.goTo(new TaskListState().setFilter(
                        TaskFilter.Prefix.ID.name() + ":" + target.getTargetName()));
                break;

            // Configuration pages from here to CSR_CONFIG take no argument and ignore the name.
            case NETWORK:
                placeController.goTo(new NetworkConfigState());
                break;

            case SMTP:
                placeController.goTo(new SmtpConfigState());
                break;

            case S3:
                placeController.goTo(new S3ConfigState());
                break;

            case FILE_ENCRYPTION:
                placeController.goTo(new EncryptionConfigState());
                break;

            case USER_DIRECTORY:
                placeController.goTo(new DirectoryConfigState());
                break;

            case LICENSE:
                placeController.goTo(new LicenseConfigState());
                break;

            case USER_CONFIG:
                placeController.goTo(new UserConfigState());
                break;

            case CERT_CONFIG:
                placeController.goTo(new CertificateConfigState());
                break;

            case CSR_CONFIG:
                placeController.goTo(new CsrConfigState());
                break;

            case NOTIFICATION:
                placeController.goTo(new NotificationRuleListState());
                break;

            case SERVICE:
                // The service list receives the name as an unprefixed filter, like the volume,
                // client and rule lists.
                placeController.goTo(new ServiceListState().setFilter(target.getTargetName()));
                break;

            case QUOTA:
                placeController.goTo(new QuotaListState()
                        .setFilter(target.getTargetName()));
                break;

            case DASHBOARD:
                placeController.goTo(new MainPageState());
                break;

            case HEALTH_MANAGER:
                placeController.goTo(new HealthManagerConfigState());
                break;

            case DEVICE_MANAGER:
                placeController.goTo(new DeviceManagerConfigState());
                break;

            case AUDIT_LOG:
                placeController.goTo(new AuditLogListState()
                        .setFilter(target.getTargetName()));
                break;

            case POLICY_RULE_EFFECTIVE_FILTER:
                // Sets the policy list's effective-policy query, not its ordinary filter, which
                // POLICY_RULE uses below.
                placeController.goTo(new PolicyListState()
                        .setEffectivePolicyQuery(target.getTargetName()));
                break;

            case POLICY_RULE:
                placeController.goTo(new PolicyListState()
                        .setFilter(target.getTargetName()));
                break;

            case ALERT_RULES:
                // Opens the same rule list as RULE but without any filter.
                placeController.goTo(new RuleListState());
                break;

            case GENERAL_CONFIG:
                placeController.goTo(new GeneralConfigState());
                break;

            case EXTERNAL_STORAGE_LOCATIONS:
                placeController.goTo(new ExternalStorageConfigState()
                        .setFilter(target.getTargetName()));
                break;

            default:
                // Reached by any TargetType the cases above do not list.
                throw new IllegalStateException("Unknown target type: " + target.getTargetType());
        }
    }
}
