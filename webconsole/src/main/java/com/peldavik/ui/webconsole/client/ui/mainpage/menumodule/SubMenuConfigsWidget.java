/*
 * Builds the configuration submenu as a vertical list of clickable entries grouped under System,
 * Components, Security and Monitoring titles, with separators between the groups. Each entry is
 * registered in a map keyed by its SubModule and forwards its clicks to one shared observable.
 * Callers subscribe once through addSubmenuClickedObserver and receive the SubModule of whichever
 * entry was clicked. setActive uses the same map to highlight at most one entry. The file
 * encryption entry and the certificate group are shown or hidden each time a
 * UserPrivilegesSetEvent arrives on the event bus.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.menumodule;

import com.google.common.collect.Maps;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.web.bindery.event.shared.EventBus;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.events.UserPrivilegesSetEvent;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.shareresources.SharedMessages;

import java.util.Map;

public class SubMenuConfigsWidget extends Composite implements SubMenuGroup {

  /**
   * Localized strings obtained through GWT.create; each default message is the text shown when no
   * translation overrides it.
   */
  public interface WidgetMessages extends Messages {
    @DefaultMessage("Configurations menu")
    @Description("Title for configurations menu")
    String clickableBar();

    @DefaultMessage("Volume")
    @Description("Label for volume configuration item")
    String volumes();

    @DefaultMessage("General")
    @Description("Label for general configuration item")
    String general();

    @DefaultMessage("Networks")
    @Description("Label for network configuration item")
    String network();

    @DefaultMessage("Health Manager")
    @Description("Label for health manager configuration item")
    String healthManager();

    @DefaultMessage("Devices")
    @Description("Label for health manager configuration item")
    String deviceManager();

    @DefaultMessage("Alerting Rules")
    @Description("Label for alert rule configuration item")
    String alertRules();

    @DefaultMessage("Notification Rules")
    @Description("Label for notifications setup")
    String notifications();

    @DefaultMessage("SMTP")
    @Description("Label for smtp configuration item")
    String smtp();

    @DefaultMessage("License")
    @Description("Label for license configuration item")
    String license();

    @DefaultMessage("Client Certificate Permissions")
    @Description("Label for certificate configuration item")
    String certificateConfiguration();

    @DefaultMessage("Certificate Signing Requests")
    @Description("Label for CSR configuration item")
    String csrConfiguration();

    @DefaultMessage("S3 Gateway Services")
    @Description("Label for S3 configuration item")
    String s3();

    @DefaultMessage("System")
    @Description("Label for group")
    String systemGroup();

    @DefaultMessage("Components")
    @Description("Label for group")
    String componentsGroup();

    @DefaultMessage("Security")
    @Description("Label for group")
    String securityGroup();

    @DefaultMessage("Monitoring")
    @Description("Label for group")
    String monitoringGroup();

    @DefaultMessage("File Encryption")
    @Description("Label for item")
    String fileEncryption();

    @DefaultMessage("User Directory Services")
    @Description("Label for item")
    String directoryService();

    @DefaultMessage("User Directory")
    @Description("Label for item")
    String userDirectory();
  }

  /**
   * Created once when the class is initialized and shared by all instances.
   */
  public final static WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

  /**
   * Single notification channel for every entry; the click observer that createSubmenuEntry
   * attaches to each entry pushes that entry's SubModule here.
   */
  private final Observable<ModuleMenuView.SubModule> subMenuEntryObservable =
      Observable.createObservable();

  /**
   * Lookup from SubModule to its entry widget, filled by createSubmenuEntry during construction;
   * setActive relies on every entry being in it, including the one nested inside
   * certificatesGroup.
   */
  private final Map<ModuleMenuView.SubModule, SubMenuEntryWidget> entries = Maps.newHashMap();

  /**
   * Kept as fields, not only as children of the container, because the privilege handler changes
   * their visibility after construction.
   */
  private SubMenuEntryWidget fileEncryption;
  private FlowPanel certificatesGroup;

  public SubMenuConfigsWidget(final UserPrivileges userPrivileges,
      EventBus eventBus) {
    FlowPanel container = new FlowPanel();
    container.addStyleName(APPStyle.getCss().submenueEntryContainer());

    // The order of the add calls is the on-screen order: each group is a title label followed by
    // its entries, and separators divide the groups.
    container.add(createGroupLabel(MESSAGES.systemGroup()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.GENERAL, MESSAGES.general()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.LICENSE, MESSAGES.license()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.NETWORK, MESSAGES.network()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.DEVICE_MANAGER, MESSAGES.deviceManager()));

    container.add(createGroupSeparator());
    container.add(createGroupLabel(MESSAGES.componentsGroup()));
    container
        .add(createSubmenuEntry(ModuleMenuView.SubModule.HEALTH_MANAGER, MESSAGES.healthManager()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.S3, MESSAGES.s3()));

    container.add(createGroupSeparator());
    container.add(createGroupLabel(MESSAGES.securityGroup()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.NETWORK_ENCRYPTION, MESSAGES.network()));
    fileEncryption =
        createSubmenuEntry(ModuleMenuView.SubModule.FILE_ENCRYPTION, MESSAGES.fileEncryption());
    container.add(fileEncryption);
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.USER_DATABASE, MESSAGES.userDirectory()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.DIRECTORY_SERVICE, SharedMessages.MESSAGES.directoryService()));
    // The certificate entry sits in its own panel so the privilege handler can hide that panel as
    // a unit; the entry stays registered in entries and can still be marked active while hidden.
    certificatesGroup = new FlowPanel();
    container.add(certificatesGroup);
    certificatesGroup.add(createSubmenuEntry(
        ModuleMenuView.SubModule.CERTIFICATE_CONFIG, MESSAGES.certificateConfiguration()));

    container.add(createGroupSeparator());
    container.add(createGroupLabel(MESSAGES.monitoringGroup()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.SMTP, MESSAGES.smtp()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.ALERT_RULES, MESSAGES.alertRules()));
    container.add(createSubmenuEntry(ModuleMenuView.SubModule.NOTIFICATIONS,
        MESSAGES.notifications()));


    // initWidget wraps the finished container as this Composite's widget; the handler below only
    // toggles visibility of children that are already built.
    initWidget(container);

    // Until this event fires, file encryption and certificates keep their default visibility. Each
    // time it fires, both are recomputed from the current userPrivileges, passing FULL and
    // READONLY as the access types to check.
    eventBus.addHandler(UserPrivilegesSetEvent.TYPE, new UserPrivilegesSetEvent.Handler() {

      @Override public void onSet(UserPrivilegesSetEvent event) {
        fileEncryption.setVisible(userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_ENCRYPTION, UserPrivileges.AccessType.FULL, UserPrivileges.AccessType.READONLY));
        certificatesGroup.setVisible(userPrivileges.hasAccessToFeature(
            UserPrivileges.UiFeature.FEATURE_SERVICE_CERTIFICATES, UserPrivileges.AccessType.FULL,
            UserPrivileges.AccessType.READONLY));
      }
    });
  }

  @Override
  public HandlerRegistration addSubmenuClickedObserver(Observer<ModuleMenuView.SubModule> observer) {
    return subMenuEntryObservable.registerObserver(observer);
  }

  /**
   * Deactivates every entry first, then applies active to the requested one, so at most one entry
   * is highlighted. Passing active=false, a null subModule, or one that has no entry leaves all
   * entries inactive; for example setActive(SMTP, true) after setActive(S3, true) clears S3 and
   * highlights SMTP.
   */
  @Override
  public void setActive(ModuleMenuView.SubModule subModule, boolean active) {
    for (SubMenuEntryWidget widget : entries.values()) {
      widget.setActive(false);
    }

    SubMenuEntryWidget widget = entries.get(subModule);
    if (widget != null)
      widget.setActive(active);
  }

  /**
   * Builds an entry and wires it up: the anonymous observer captures subModule, so a click on the
   * SMTP entry notifies observers with SubModule.SMTP. Registering the same SubModule twice would
   * overwrite the earlier map entry, leaving only the later widget reachable by setActive.
   */
  private SubMenuEntryWidget createSubmenuEntry(final ModuleMenuView.SubModule subModule, String label) {
    SubMenuEntryWidget widget = new SubMenuEntryWidget(label);
    widget.addClickObserver(new Observer<Void>() {
      @Override
      public void update(Void value) {
        subMenuEntryObservable.notifyObservers(subModule);
      }
    });
    entries.put(subModule, widget);
    return widget;
  }

  /**
   * Empty label whose look comes entirely from the separator style.
   */
  private Label createGroupSeparator() {
    Label label = new Label("");
    label.addStyleName(APPStyle.getCss().subMenuGroupSeparator());
    return label;
  }

  private Label createGroupLabel(String text) {
    Label label = new Label(text);
    label.addStyleName(APPStyle.getCss().subMenuGroupTitle());
    return label;
  }
}
