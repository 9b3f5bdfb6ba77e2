/*
 * Edits the S3 gateway settings: host names, HTTP and HTTPS ports, the redirect switch, the
 * browser bucket and, through an embedded widget, the LDAP attributes used for access keys.
 * setData fills the fields from a config, substituting empty or default values for nulls, and
 * locks everything for users without full S3 access. extract builds a config from the fields on
 * top of the loaded one; hasChanges compares that config with the loaded one, and saving sends it
 * to the save observers. A label below the form asks the go-to-target observers to open the user
 * directory page.
 */
package com.peldavik.ui.webconsole.client.ui.config.s3;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigTable;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.ConfigurationForm;
import com.peldavik.ui.webconsole.client.ui.widgets.configtab.SwitchEntry;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.configs.LdapAttributesMapping;
import com.peldavik.ui.webconsole.shared.configs.S3ProxyConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Form of the S3 gateway settings: endpoints, ports, browser bucket and the LDAP attributes of
 * access keys kept in LDAP. Read-only without full S3 access.
 */
@Singleton
public class S3ConfigViewImpl extends ConfigurationForm implements S3ConfigView {

    public interface WidgetMessages extends Messages {
        @DefaultMessage("S3 gateway")
        String s3Gateway();

        @DefaultMessage("The host names and ports under which the S3 gateways are reached.")
        String s3GatewayNotice();

        @DefaultMessage("Host names (comma-separated)")
        String hostnames();

        @DefaultMessage("HTTP port (empty: off)")
        String httpPort();

        @DefaultMessage("HTTPS port (empty: off)")
        String httpsPort();

        @DefaultMessage("Redirect HTTP to HTTPS")
        String redirectToHttps();

        @DefaultMessage("Browser bucket name")
        String browserBucketName();

        @DefaultMessage("LDAP directories are configured under User Directory Services.")
        String goToDirectories();
    }

    /**
     * Localized texts, generated by GWT.create from the default messages above.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private final Observable<Void> refreshObservable = Observable.createObservable();
    private final Observable<S3ProxyConfig> saveObservable = Observable.createObservable();
    /**
     * Observers of navigation requests; the only request sent from this view is the one raised by
     * the directory label.
     */
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();
    private final UserPrivileges userPrivileges;
    private final TextBox hostnamesField = new TextBox();
    private final IntegerBox httpPortField = new IntegerBox();
    private final IntegerBox httpsPortField = new IntegerBox();
    private final SwitchEntry redirectSwitch = new SwitchEntry(MESSAGES.redirectToHttps());
    private final TextBox bucketField = new TextBox();
    /**
     * Edits the LDAP attribute names of access keys; extract reads its getters and hasChanges asks
     * it for its own change state.
     */
    private final S3LdapAccessKeySettingsWidget ldapSettings = new S3LdapAccessKeySettingsWidget();
    private final FlowPanel panel = new FlowPanel();
    /**
     * Last loaded config and the baseline for hasChanges; extract also takes from it the mapping
     * fields that the LDAP widget does not edit.
     */
    private S3ProxyConfig data = new S3ProxyConfig();

    @Inject
    public S3ConfigViewImpl(UserPrivileges userPrivileges) {
        this.userPrivileges = userPrivileges;
        panel.addStyleName(APPStyle.getCss().configBox());
        ConfigTable gateway = new ConfigTable(MESSAGES.s3Gateway(), MESSAGES.s3GatewayNotice());
        hostnamesField.addStyleName(APPStyle.getCss().inputField());
        httpPortField.addStyleName(APPStyle.getCss().inputField());
        httpsPortField.addStyleName(APPStyle.getCss().inputField());
        bucketField.addStyleName(APPStyle.getCss().inputField());
        gateway.addRow(new ConfigEntry(MESSAGES.hostnames(), hostnamesField, APPStyle.getCss().marginItemAndTopLabel()));
        gateway.addRow(new ConfigEntry(MESSAGES.httpPort(), httpPortField, APPStyle.getCss().marginItemAndTopLabel()));
        gateway.addRow(new ConfigEntry(MESSAGES.httpsPort(), httpsPortField, APPStyle.getCss().marginItemAndTopLabel()));
        gateway.addRow(redirectSwitch);
        gateway.addRow(new ConfigEntry(MESSAGES.browserBucketName(), bucketField, APPStyle.getCss().marginItemAndTopLabel()));
        panel.add(gateway);
        panel.add(ldapSettings);
        Label link = new Label(MESSAGES.goToDirectories());
        link.addStyleName(APPStyle.getCss().clickableLabel());
        link.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Targets the user directory page, passing null as the target's second argument.
                goToTargetObservable.notifyObservers(
                        new GoToTargetObserver.Target(GoToTargetObserver.TargetType.USER_DIRECTORY, null));
            }
        });
        panel.add(link);
        addConfigContainerEntry(panel);
    }

    @Override
    public HandlerRegistration addRefreshObserver(Observer<Void> observer) {
        return refreshObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addSaveObserver(Observer<S3ProxyConfig> observer) {
        return saveObservable.registerObserver(observer);
    }

    @Override
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    @Override
    public void setData(S3ProxyConfig config) {
        // A null config is treated as an empty one.
        data = config == null ? new S3ProxyConfig() : config;
        boolean readOnly = !userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.S3,
                UserPrivileges.AccessType.FULL);
        panel.setVisible(true);
        // Host names are shown comma-separated, e.g. [a, b] becomes "a, b"; a null list shows as
        // empty.
        hostnamesField.setText(data.getHostnames() == null ? "" : Joiner.on(", ").join(data.getHostnames()));
        httpPortField.setValue(data.getHttpPort());
        httpsPortField.setValue(data.getHttpsPort());
        // A null redirect flag shows as off.
        redirectSwitch.setSwitchOn(Boolean.TRUE.equals(data.isRedirectToHttps()));
        bucketField.setText(Strings.nullToEmpty(data.getBrowserBucketName()));
        // Without a stored mapping, the LDAP widget shows the default mapping.
        ldapSettings.setData(data.getLdapAttributesMapping() == null
                ? LdapAttributesMapping.getDefault() : data.getLdapAttributesMapping());
        hostnamesField.setEnabled(!readOnly);
        httpPortField.setEnabled(!readOnly);
        httpsPortField.setEnabled(!readOnly);
        redirectSwitch.setEnabled(!readOnly);
        bucketField.setEnabled(!readOnly);
        ldapSettings.setEnabled(!readOnly);
        // Every input, the LDAP widget and the form buttons follow the same read-only flag.
        setButtonsVisible(!readOnly);
    }

    @Override
    public boolean hasChanges() {
        S3ProxyConfig current = extract();
        // Host names are compared joined by a plain comma after extract has trimmed them, so
        // spacing does not count: the field "a,  b" and the stored [a, b] both give "a,b". Null
        // stored values are mapped the same way setData shows them, so an untouched form reports
        // no change. Any change reported by the LDAP widget also counts.
        return !Joiner.on(",").join(current.getHostnames()).equals(
                        data.getHostnames() == null ? "" : Joiner.on(",").join(data.getHostnames()))
                || current.getHttpPortAsPrimitive() != data.getHttpPortAsPrimitive()
                || current.getHttpsPortAsPrimitive() != data.getHttpsPortAsPrimitive()
                || current.isRedirectToHttps() != Boolean.TRUE.equals(data.isRedirectToHttps())
                || !current.getBrowserBucketName().equals(Strings.nullToEmpty(data.getBrowserBucketName()))
                || ldapSettings.hasChanges();
    }

    @Override
    public void resetScroll() {
        Window.scrollTo(0, 0);
    }

    @Override
    public void clearAll() {
        super.clear();
        panel.setVisible(false);
        setButtonsVisible(false);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void saveConfiguration() {
        // Sends the config built from the fields, without a separate change check.
        saveObservable.notifyObservers(extract());
    }

    @Override
    protected void discardChanges() {
        refreshObservable.notifyObservers(null);
    }

    private S3ProxyConfig extract() {
        // Building from the stored mapping keeps any mapping fields the LDAP widget does not edit;
        // the seven attributes it does edit are overwritten below.
        LdapAttributesMapping mapping = data.getLdapAttributesMapping() == null
                ? new LdapAttributesMapping() : data.getLdapAttributesMapping();
        // Empty port boxes give null ports, and host names are split on commas, trimmed, with
        // empty entries skipped, e.g. "a, ,b" yields [a, b].
        return new S3ProxyConfig.Builder()
                .hostnames(Lists.newArrayList(Splitter.on(',').trimResults().omitEmptyStrings()
                        .split(hostnamesField.getText())))
                .httpPort(httpPortField.getValue())
                .httpsPort(httpsPortField.getValue())
                .redirectToHttps(redirectSwitch.getValue())
                .browserBucketName(bucketField.getText().trim())
                .ldapAttributesMapping(mapping.toBuilder()
                        .userObjectClass(ldapSettings.getUserObjectClass())
                        .accessKeyObjectClass(ldapSettings.getAccessKeyObjectClass())
                        .accessKeyIdAttribute(ldapSettings.getAccessKeyIdAttribute())
                        .accessKeySecretAttribute(ldapSettings.getAccessKeySecretAttribute())
                        .accessKeyExpirationAttribute(ldapSettings.getAccessKeyExpirationAttribute())
                        .accessKeyMemberUidAttribute(ldapSettings.getAccessKeyGroupMemberAttribute())
                        .accessKeyTenantAttribute(ldapSettings.getAccessKeyTenantAttribute())
                        .build())
                .build();
    }
}
