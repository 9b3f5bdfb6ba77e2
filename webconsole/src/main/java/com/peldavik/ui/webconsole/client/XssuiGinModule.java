/*
 * Wires the web console's client-side object graph for GIN, the GWT port of Guice dependency
 * injection. One shared event bus feeds the place controller, user privileges and the main event
 * handler. An activity mapper pairs each navigable presenter with the place (state) class that
 * shows it. Data caches are exposed under their repository or resolver interfaces, and each view
 * implementation is bound both to its view interface and to an annotated IsWidget key. @Provides
 * methods run lazily on first request. The bindings in configure() are fixed when the injector is
 * built, and presenters are created eagerly at that point.
 */
package com.peldavik.ui.webconsole.client;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.inject.client.AbstractGinModule;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceController;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.SimpleEventBus;
import com.peldavik.ui.webconsole.client.data.AlertDataCache;
import com.peldavik.ui.webconsole.client.data.AlertRawDataCache;
import com.peldavik.ui.webconsole.client.data.ClientDataCache;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.DeviceDataCache;
import com.peldavik.ui.webconsole.client.data.DeviceRepository;
import com.peldavik.ui.webconsole.client.data.LabelDataCache;
import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.PolicyDataCache;
import com.peldavik.ui.webconsole.client.data.PolicyRepository;
import com.peldavik.ui.webconsole.client.data.QuotaDataCache;
import com.peldavik.ui.webconsole.client.data.QuotaRepository;
import com.peldavik.ui.webconsole.client.data.ServiceDataCache;
import com.peldavik.ui.webconsole.client.data.ServiceRepository;
import com.peldavik.ui.webconsole.client.data.TaskDataCache;
import com.peldavik.ui.webconsole.client.data.TaskRepository;
import com.peldavik.ui.webconsole.client.data.TenantDataCache;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.UserConfigDataCache;
import com.peldavik.ui.webconsole.client.data.UserDirectoryDataCache;
import com.peldavik.ui.webconsole.client.data.UserDirectoryResolver;
import com.peldavik.ui.webconsole.client.data.UserRepository;
import com.peldavik.ui.webconsole.client.data.VolumeDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeMappingDataCache;
import com.peldavik.ui.webconsole.client.data.VolumeRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.presenters.AlertListPresenter;
import com.peldavik.ui.webconsole.client.presenters.AuditLogListPresenter;
import com.peldavik.ui.webconsole.client.presenters.CertificateConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.ClientListPresenter;
import com.peldavik.ui.webconsole.client.presenters.CsrConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.DeviceListPresenter;
import com.peldavik.ui.webconsole.client.presenters.DeviceManagerConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.DirectoryConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.DnsConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.EncryptionConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.GeneralConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.HealthManagerConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.LicenseConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.MainPagePresenter;
import com.peldavik.ui.webconsole.client.presenters.ModuleHeaderPresenter;
import com.peldavik.ui.webconsole.client.presenters.ModuleMenuPresenter;
import com.peldavik.ui.webconsole.client.presenters.MyPeldavikPagePresenter;
import com.peldavik.ui.webconsole.client.presenters.NetworkConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.NfsConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.NotificationRuleListPresenter;
import com.peldavik.ui.webconsole.client.presenters.PolicyListPresenter;
import com.peldavik.ui.webconsole.client.presenters.QuotaListPresenter;
import com.peldavik.ui.webconsole.client.presenters.RuleListPresenter;
import com.peldavik.ui.webconsole.client.presenters.S3ConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.ServiceListPresenter;
import com.peldavik.ui.webconsole.client.presenters.ServicePagePresenter;
import com.peldavik.ui.webconsole.client.presenters.SetupWizardPresenter;
import com.peldavik.ui.webconsole.client.presenters.SmtpConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.TaskListPresenter;
import com.peldavik.ui.webconsole.client.presenters.UserConfigPresenter;
import com.peldavik.ui.webconsole.client.presenters.VolumeListPresenter;
import com.peldavik.ui.webconsole.client.state.AlertListState;
import com.peldavik.ui.webconsole.client.state.AuditLogListState;
import com.peldavik.ui.webconsole.client.state.CertificateConfigState;
import com.peldavik.ui.webconsole.client.state.ClientListState;
import com.peldavik.ui.webconsole.client.state.CsrConfigState;
import com.peldavik.ui.webconsole.client.state.DeviceListState;
import com.peldavik.ui.webconsole.client.state.DeviceManagerConfigState;
import com.peldavik.ui.webconsole.client.state.DirectoryConfigState;
import com.peldavik.ui.webconsole.client.state.DnsConfigState;
import com.peldavik.ui.webconsole.client.state.EncryptionConfigState;
import com.peldavik.ui.webconsole.client.state.GeneralConfigState;
import com.peldavik.ui.webconsole.client.state.HealthManagerConfigState;
import com.peldavik.ui.webconsole.client.state.LicenseConfigState;
import com.peldavik.ui.webconsole.client.state.MainPageState;
import com.peldavik.ui.webconsole.client.state.MyPeldavikPageState;
import com.peldavik.ui.webconsole.client.state.NetworkConfigState;
import com.peldavik.ui.webconsole.client.state.NfsConfigState;
import com.peldavik.ui.webconsole.client.state.NotificationRuleListState;
import com.peldavik.ui.webconsole.client.state.PolicyListState;
import com.peldavik.ui.webconsole.client.state.QuotaListState;
import com.peldavik.ui.webconsole.client.state.RuleListState;
import com.peldavik.ui.webconsole.client.state.S3ConfigState;
import com.peldavik.ui.webconsole.client.state.ServiceListState;
import com.peldavik.ui.webconsole.client.state.ServicePageState;
import com.peldavik.ui.webconsole.client.state.SetupWizardState;
import com.peldavik.ui.webconsole.client.state.SmtpConfigState;
import com.peldavik.ui.webconsole.client.state.TaskListState;
import com.peldavik.ui.webconsole.client.state.UserConfigState;
import com.peldavik.ui.webconsole.client.state.VolumeListState;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertListView;
import com.peldavik.ui.webconsole.client.ui.alerts.AlertListViewImpl;
import com.peldavik.ui.webconsole.client.ui.auditlog.AuditLogListView;
import com.peldavik.ui.webconsole.client.ui.auditlog.AuditLogListViewImpl;
import com.peldavik.ui.webconsole.client.ui.clients.ClientListView;
import com.peldavik.ui.webconsole.client.ui.clients.ClientListViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.certificates.CertificateConfigView;
import com.peldavik.ui.webconsole.client.ui.config.certificates.CertificateConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.certificates.CsrConfigView;
import com.peldavik.ui.webconsole.client.ui.config.certificates.CsrConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.directory.DirectoryConfigView;
import com.peldavik.ui.webconsole.client.ui.config.directory.DirectoryConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.dm.DeviceManagerConfigView;
import com.peldavik.ui.webconsole.client.ui.config.dm.DeviceManagerConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.dns.DnsConfigView;
import com.peldavik.ui.webconsole.client.ui.config.dns.DnsConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.encryption.EncryptionConfigView;
import com.peldavik.ui.webconsole.client.ui.config.encryption.EncryptionConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.general.GeneralConfigView;
import com.peldavik.ui.webconsole.client.ui.config.general.GeneralConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.HealthManagerConfigView;
import com.peldavik.ui.webconsole.client.ui.config.healthmanager.HealthManagerConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.license.LicenseConfigView;
import com.peldavik.ui.webconsole.client.ui.config.license.LicenseConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.network.NetworkConfigView;
import com.peldavik.ui.webconsole.client.ui.config.network.NetworkConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.nfs.NfsConfigView;
import com.peldavik.ui.webconsole.client.ui.config.nfs.NfsConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.s3.S3ConfigView;
import com.peldavik.ui.webconsole.client.ui.config.s3.S3ConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.smtp.SmtpConfigView;
import com.peldavik.ui.webconsole.client.ui.config.smtp.SmtpConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.config.users.UserConfigView;
import com.peldavik.ui.webconsole.client.ui.config.users.UserConfigViewImpl;
import com.peldavik.ui.webconsole.client.ui.devices.DeviceListView;
import com.peldavik.ui.webconsole.client.ui.devices.DeviceListViewImpl;
import com.peldavik.ui.webconsole.client.ui.mainpage.MainPageView;
import com.peldavik.ui.webconsole.client.ui.mainpage.MainPageViewImpl;
import com.peldavik.ui.webconsole.client.ui.mainpage.ModuleHeaderView;
import com.peldavik.ui.webconsole.client.ui.mainpage.ModuleHeaderViewImpl;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuView;
import com.peldavik.ui.webconsole.client.ui.mainpage.menumodule.ModuleMenuViewImpl;
import com.peldavik.ui.webconsole.client.ui.myquobyte.MyPeldavikPageView;
import com.peldavik.ui.webconsole.client.ui.myquobyte.MyPeldavikPageViewImpl;
import com.peldavik.ui.webconsole.client.ui.notifications.NotificationRuleListView;
import com.peldavik.ui.webconsole.client.ui.notifications.NotificationRuleListViewImpl;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyListView;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyListViewImpl;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaListView;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaListViewImpl;
import com.peldavik.ui.webconsole.client.ui.rules.RuleListView;
import com.peldavik.ui.webconsole.client.ui.rules.RuleListViewImpl;
import com.peldavik.ui.webconsole.client.ui.services.ServiceListView;
import com.peldavik.ui.webconsole.client.ui.services.ServiceListViewImpl;
import com.peldavik.ui.webconsole.client.ui.services.ServicePageView;
import com.peldavik.ui.webconsole.client.ui.services.ServicePageViewImpl;
import com.peldavik.ui.webconsole.client.ui.setupwizard.SetupWizardView;
import com.peldavik.ui.webconsole.client.ui.setupwizard.SetupWizardViewImpl;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskListView;
import com.peldavik.ui.webconsole.client.ui.tasks.TaskListViewImpl;
import com.peldavik.ui.webconsole.client.ui.volumes.VolumeListView;
import com.peldavik.ui.webconsole.client.ui.volumes.VolumeListViewImpl;

import java.lang.annotation.Annotation;

/**
 * GIN injector module for the XSSUI application module that sets up the dependency injection of views, presenters 
 * and controllers.
 * 
 */
public class XssuiGinModule extends AbstractGinModule
{
  @Provides
  @Singleton
  EventBus getEventBus()
  {
    return new SimpleEventBus();
  }
  
  /**
   * Builds the application-wide event handler from the shared bus, the shared place controller and
   * the shared privileges object; GIN resolves those three parameters through the providers below
   * before calling this method, so declaration order in the class does not matter.
   */
  @Provides
  @Singleton
  XssuiEventHandler getXssuiEventHandler(EventBus eventBus, PlaceController placeController, 
      UserPrivileges userPrivileges)
  {
    return new XssuiEventHandler(eventBus, placeController, userPrivileges);
  }
  
  /**
   * The place controller fires its place-change events on the injected shared bus; binding it as a
   * singleton keeps every caller of goTo() and getWhere() on the same navigation state.
   */
  @Provides
  @Singleton
  PlaceController getPlaceController(EventBus eventBus)
  {
    return new PlaceController(eventBus);
  }
  
  /**
   * Privileges are given the shared bus so they can exchange events with the rest of the client;
   * as a singleton, every consumer sees the same privilege state.
   */
  @Provides
  @Singleton
  UserPrivileges getUserPrivileges(EventBus eventBus)
  {
    return new UserPrivileges(eventBus);
  }
    
  /**
   * Builds the single mapper from place classes to presenters. Each presenter parameter is
   * resolved through the eager-singleton bindings made in presenters(), so the instance registered
   * here is the same one injected anywhere else. Adding a new page needs three matching edits: a
   * parameter here, a registerActivity call below, and an entry in presenters(). Without the entry
   * in presenters(), GIN would bind the presenter just-in-time with no singleton scope.
   */
  @Provides
  @Singleton
  XssuiActivityMapper getActivityMapper(MainPagePresenter mainPagePresenter, SetupWizardPresenter setupWizardPresenter,
      DeviceListPresenter deviceListPresenter,
      ServiceListPresenter serviceListPresenter, ServicePagePresenter servicePagePresenter,
      VolumeListPresenter volumesListPresenter, AlertListPresenter alertListPresenter,
      ClientListPresenter clientListPresenter, QuotaListPresenter quotaListPresenter,
      TaskListPresenter taskListPresenter, RuleListPresenter ruleListPresenter,
      AuditLogListPresenter auditLogListPresenter, PolicyListPresenter policyListPresenter, SmtpConfigPresenter smtpConfigPresenter,
      LicenseConfigPresenter licenseConfigPresenter, DirectoryConfigPresenter directoryConfigPresenter,
      UserConfigPresenter userConfigPresenter, CertificateConfigPresenter certificateConfigPresenter,
      CsrConfigPresenter csrConfigPresenter, NotificationRuleListPresenter notificationRuleListPresenter,
      S3ConfigPresenter s3ConfigPresenter, HealthManagerConfigPresenter healthManagerConfigPresenter,
      DeviceManagerConfigPresenter deviceManagerConfigPresenter, NetworkConfigPresenter networkConfigPresenter,
      GeneralConfigPresenter generalConfigPresenter, EncryptionConfigPresenter encryptionConfigPresenter, 
      MyPeldavikPagePresenter myPeldavikPagePresenter, DnsConfigPresenter dnsConfigPresenter, NfsConfigPresenter nfsConfigPresenter)
  {
    // Created empty; it is filled only by the registerActivity calls that follow, so its full set
    // of mappings exists by the time the provider returns it.
    XssuiActivityMapper activityMapper = new XssuiActivityMapper();
    
    
    // Each call pairs one presenter instance with the place class that should activate it. For
    // example, a DeviceListState place is associated with deviceListPresenter. Of the 31
    // presenters made eager in configure(), 29 are registered here; ModuleMenuPresenter and
    // ModuleHeaderPresenter are not mapped to any place.
    activityMapper.registerActivity(mainPagePresenter, MainPageState.class);
    activityMapper.registerActivity(setupWizardPresenter, SetupWizardState.class);
    activityMapper.registerActivity(deviceListPresenter, DeviceListState.class);

    activityMapper.registerActivity(alertListPresenter, AlertListState.class);
    activityMapper.registerActivity(serviceListPresenter, ServiceListState.class);
    activityMapper.registerActivity(servicePagePresenter, ServicePageState.class);
    activityMapper.registerActivity(volumesListPresenter, VolumeListState.class);
    activityMapper.registerActivity(clientListPresenter, ClientListState.class);
    activityMapper.registerActivity(quotaListPresenter, QuotaListState.class);
    activityMapper.registerActivity(taskListPresenter, TaskListState.class);
    activityMapper.registerActivity(auditLogListPresenter, AuditLogListState.class);    
    activityMapper.registerActivity(policyListPresenter, PolicyListState.class);
    activityMapper.registerActivity(smtpConfigPresenter, SmtpConfigState.class);
    activityMapper.registerActivity(licenseConfigPresenter, LicenseConfigState.class);
    activityMapper.registerActivity(directoryConfigPresenter, DirectoryConfigState.class);
    activityMapper.registerActivity(userConfigPresenter, UserConfigState.class);
    activityMapper.registerActivity(certificateConfigPresenter, CertificateConfigState.class);
    activityMapper.registerActivity(csrConfigPresenter, CsrConfigState.class);
    activityMapper.registerActivity(notificationRuleListPresenter, NotificationRuleListState.class);
    activityMapper.registerActivity(ruleListPresenter, RuleListState.class);
    activityMapper.registerActivity(s3ConfigPresenter, S3ConfigState.class);
    activityMapper.registerActivity(healthManagerConfigPresenter, HealthManagerConfigState.class);
    activityMapper.registerActivity(deviceManagerConfigPresenter, DeviceManagerConfigState.class);
    activityMapper.registerActivity(networkConfigPresenter, NetworkConfigState.class);
    activityMapper.registerActivity(generalConfigPresenter, GeneralConfigState.class);
    activityMapper.registerActivity(encryptionConfigPresenter, EncryptionConfigState.class);
    activityMapper.registerActivity(myPeldavikPagePresenter, MyPeldavikPageState.class);
    activityMapper.registerActivity(dnsConfigPresenter, DnsConfigState.class);
    activityMapper.registerActivity(nfsConfigPresenter, NfsConfigState.class);
    
    // Returned only after all 29 registrations, so the singleton that GIN caches is already
    // complete on first use.
    return activityMapper;
  }
  
  /**
   * The initial state of the application
   */
  @Provides
  Place initialPlace()
  {
    // Not scoped @Singleton, so every injection of Place receives a fresh MainPageState. Callers
    // get equal-purpose but distinct objects, never one shared initial place.
    return new MainPageState();
  }
  
  @Provides
  @Singleton
  XssuiServiceAsync getRpcService()
  {
    return GWT.create(XssuiService.class);
  }

  /**
   * Exposes the volume mapping cache under the VolumeResolver interface, so consumers depend on
   * the interface only. The singleton scope applies to this VolumeResolver key; whether a direct
   * injection of VolumeMappingDataCache yields the same object depends on how that class itself is
   * scoped.
   */
  @Provides
  @Singleton
  VolumeResolver getVolumeNameResolver(VolumeMappingDataCache volumeMappingDataCache)
  {
    return volumeMappingDataCache;
  }  
  
  /**
   * Same pattern as the resolver above: the volume data cache serves as the VolumeRepository,
   * cached once for all holders of the interface.
   */
  @Provides
  @Singleton
  VolumeRepository getVolumeRepository(VolumeDataCache volumeDataCache)
  {
    return volumeDataCache;
  }
  
  /**
   * Serves the user directory cache as the UserDirectoryResolver; GIN constructs the cache through
   * its own binding before this method runs.
   */
  @Provides
  @Singleton
  UserDirectoryResolver getUserDirectoryResolver(UserDirectoryDataCache userDirectoryDataCache)
  {
    return userDirectoryDataCache;
  }
  
  /**
   * Quota lookups go to the quota cache through the QuotaRepository interface; every repository
   * holder shares one instance.
   */
  @Provides
  @Singleton
  QuotaRepository getQuotaRepository(QuotaDataCache quotaDataCache)
  {
    return quotaDataCache;
  }
  
  /**
   * Device repository requests resolve to the device data cache; swapping in another
   * implementation only needs a change here, not in consumers.
   */
  @Provides
  @Singleton
  DeviceRepository getDeviceRepository(DeviceDataCache deviceDataCache)
  {
    return deviceDataCache;
  }
  
  /**
   * Here the target interface is itself named as a cache: consumers asking for AlertRawDataCache
   * receive the AlertDataCache object.
   */
  @Provides
  @Singleton
  AlertRawDataCache getAlertRawDataCache(AlertDataCache alertDataCache)
  {
    return alertDataCache;
  }
  
  /**
   * Tenant resolution is answered by the tenant data cache, shared as a single instance across
   * every TenantResolver consumer.
   */
  @Provides
  @Singleton
  TenantResolver getTenantResolver(TenantDataCache tenantDataCache)
  {
    return tenantDataCache;
  }
  
  /**
   * Client repository requests go to the client data cache, with one instance for all consumers of
   * the interface.
   */
  @Provides
  @Singleton
  ClientRepository getClientRepository(ClientDataCache clientDataCache) 
  {
    return clientDataCache;
  }
  
  /**
   * The service data cache backs the ServiceRepository interface and is held as a singleton under
   * that key.
   */
  @Provides
  @Singleton
  ServiceRepository getServiceRepository(ServiceDataCache serviceDataCache) 
  {
    return serviceDataCache;
  }
  
  /**
   * Task lookups go through the TaskRepository interface to the task data cache.
   */
  @Provides
  @Singleton
  TaskRepository getTaskRepository(TaskDataCache taskDataCache)
  {
    return taskDataCache;
  }
  
  /**
   * UserRepository is backed by UserConfigDataCache, so consumers of user data read from the user
   * configuration cache.
   */
  @Provides
  @Singleton
  UserRepository getUserRepository(UserConfigDataCache userConfigDataCache)
  {
    return userConfigDataCache;
  }
  
  /**
   * Label resolution is served by the label data cache under the LabelResolver interface.
   */
  @Provides
  @Singleton
  LabelResolver getLabelResolver(LabelDataCache labelDataCache)
  {
    return labelDataCache;
  }
  
  /**
   * Policy repository requests resolve to the policy data cache; like the other interface
   * providers, it returns the injected cache unchanged.
   */
  @Provides
  @Singleton
  PolicyRepository getPolicyRepository(PolicyDataCache policyDataCache) 
  {
    return policyDataCache;
  }
  
  /**
   * Runs once while the injector is being built. Every bindView and presenters() call must name a
   * type not already bound elsewhere, because binding the same key twice is a duplicate-binding
   * error in GIN/Guice.
   */
  @Override
  protected void configure()
  {
    // Each line binds one view trio (interface, implementation and widget annotation). For
    // example, the DeviceListView line makes DeviceListView, DeviceListViewImpl and
    // @DeviceListWidget IsWidget all resolve to one DeviceListViewImpl object. The annotation must
    // be unique per line, since each one forms a separate IsWidget key.
    bindView(MainPageView.class, MainPageViewImpl.class, MainPageView.MainPageWidget.class);
    bindView(SetupWizardView.class, SetupWizardViewImpl.class, SetupWizardView.SetupWizardWidget.class);
    bindView(ModuleMenuView.class, ModuleMenuViewImpl.class, ModuleMenuView.ModuleMenuWidget.class);
    bindView(ModuleHeaderView.class, ModuleHeaderViewImpl.class, ModuleHeaderView.ModuleHeaderWidget.class);
    bindView(DeviceListView.class, DeviceListViewImpl.class, DeviceListView.DeviceListWidget.class);
    bindView(ServiceListView.class, ServiceListViewImpl.class, ServiceListView.ServiceListWidget.class);
    bindView(ServicePageView.class, ServicePageViewImpl.class, ServicePageView.ServicePageWidget.class);
    bindView(VolumeListView.class, VolumeListViewImpl.class, VolumeListView.VolumeListWidget.class);
    bindView(ClientListView.class, ClientListViewImpl.class, ClientListView.ClientListWidget.class);
    bindView(QuotaListView.class, QuotaListViewImpl.class, QuotaListView.QuotaListWidget.class);
    bindView(TaskListView.class, TaskListViewImpl.class, TaskListView.TaskListWidget.class);
    bindView(AlertListView.class, AlertListViewImpl.class, AlertListView.AlertListWidget.class);
    bindView(AuditLogListView.class, AuditLogListViewImpl.class, AuditLogListView.AuditLogListWidget.class);
    bindView(PolicyListView.class, PolicyListViewImpl.class, PolicyListView.PolicyListWidget.class);
    bindView(NetworkConfigView.class, NetworkConfigViewImpl.class, NetworkConfigView.NetworkConfigWidget.class);
    bindView(GeneralConfigView.class, GeneralConfigViewImpl.class, GeneralConfigView.GeneralConfigWidget.class);
    bindView(EncryptionConfigView.class, EncryptionConfigViewImpl.class, EncryptionConfigView.EncryptionConfigWidget.class);
    bindView(SmtpConfigView.class, SmtpConfigViewImpl.class, SmtpConfigView.SmtpConfigWidget.class);
    // The annotation passed for the directory view is DirectoryConfigView.SecurityConfigWidget, so
    // an IsWidget requested with that annotation receives the DirectoryConfigViewImpl.
    bindView(DirectoryConfigView.class, DirectoryConfigViewImpl.class, DirectoryConfigView.SecurityConfigWidget.class);
    bindView(LicenseConfigView.class, LicenseConfigViewImpl.class, LicenseConfigView.LicenseConfigWidget.class);
    bindView(UserConfigView.class, UserConfigViewImpl.class, UserConfigView.UserConfigWidget.class);
    bindView(CertificateConfigView.class, CertificateConfigViewImpl.class, CertificateConfigView.CertificateConfigWidget.class);
    bindView(CsrConfigView.class, CsrConfigViewImpl.class, CsrConfigView.CsrConfigWidget.class);
    bindView(NotificationRuleListView.class, NotificationRuleListViewImpl.class, NotificationRuleListView.NotificationRuleListWidget.class);
    bindView(RuleListView.class, RuleListViewImpl.class, RuleListView.RuleListWidget.class);
    bindView(S3ConfigView.class, S3ConfigViewImpl.class, S3ConfigView.S3ConfigWidget.class);
    bindView(HealthManagerConfigView.class, HealthManagerConfigViewImpl.class, HealthManagerConfigView.HealthManagerConfigWidget.class);
    bindView(DeviceManagerConfigView.class, DeviceManagerConfigViewImpl.class, DeviceManagerConfigView.DeviceManagerConfigWidget.class);
    bindView(MyPeldavikPageView.class, MyPeldavikPageViewImpl.class, MyPeldavikPageView.MyPeldavikPageWidget.class);
    bindView(DnsConfigView.class, DnsConfigViewImpl.class, DnsConfigView.DnsConfigWidget.class);
    bindView(NfsConfigView.class, NfsConfigViewImpl.class, NfsConfigView.NfsConfigWidget.class);
    
    
    // Makes all 31 listed presenter types eager singletons, so they are constructed when the
    // injector is created rather than on first use. Their constructors, and the views they inject,
    // run at startup. These are the same instances passed into getActivityMapper.
    presenters(ModuleMenuPresenter.class, SetupWizardPresenter.class, ModuleHeaderPresenter.class,
        AlertListPresenter.class, DeviceListPresenter.class, MainPagePresenter.class,
        ServiceListPresenter.class, ServicePagePresenter.class, VolumeListPresenter.class,
        PolicyListPresenter.class, ClientListPresenter.class, QuotaListPresenter.class, 
        TaskListPresenter.class, AuditLogListPresenter.class, SmtpConfigPresenter.class, 
        LicenseConfigPresenter.class, DirectoryConfigPresenter.class, UserConfigPresenter.class, 
        CertificateConfigPresenter.class, CsrConfigPresenter.class, NotificationRuleListPresenter.class,
        RuleListPresenter.class, S3ConfigPresenter.class, HealthManagerConfigPresenter.class, 
        DeviceManagerConfigPresenter.class, NetworkConfigPresenter.class,
        GeneralConfigPresenter.class, EncryptionConfigPresenter.class, MyPeldavikPagePresenter.class,
        DnsConfigPresenter.class, NfsConfigPresenter.class);
  }
  
  
  /**
   * The generic bounds tie the three classes together: R must be an IsWidget, and viewPointer must
   * be a supertype of R. A call whose implementation does not implement its view interface, or is
   * not a widget, fails to compile rather than failing at injection time.
   */
  protected <R extends IsWidget> void bindView(Class<? super R> viewPointer, Class<R> impl, Class<? extends Annotation> widgetBind)
  {
    // Scoping the concrete class first gives a single instance that the two linked bindings below
    // delegate to. Without it, the interface key and the annotated widget key would each cache its
    // own singleton, and a presenter could drive a different view object than the one placed on
    // the page.
    bind(impl).in(Singleton.class);
    // Lets presenters depend on the view interface; as a linked binding it resolves to the
    // singleton implementation bound above.
    bind(viewPointer).to(impl).in(Singleton.class);
    // Makes the same view object available as a plain IsWidget under the given annotation, so
    // layout code can obtain the widget without knowing its view interface.
    bind(IsWidget.class).annotatedWith(widgetBind).to(impl).in(Singleton.class);
  }
  
  /**
   * Accepts any number of classes; an empty call binds nothing, and repeating a class in the list,
   * or across calls, would be a duplicate binding.
   */
  protected void presenters(Class<?>... presenterTypes)
  {
    for (Class<?> presenterType : presenterTypes) {
      // asEagerSingleton both scopes the type as a singleton and forces its creation at injector
      // startup, so any exception from a presenter constructor surfaces when the injector is
      // built.
      bind(presenterType).asEagerSingleton();
    }
  }
}
