/*
 * Builds the main dashboard page as a vertical stack of three parts: a status strip holding a
 * hidden loading spinner, a system health board, and a metric board. Data flows in through the
 * MainPageView setters, and each one passes its arguments on to one of the two boards. User
 * actions flow out the other way. The constructor subscribes to each board's events and
 * re-publishes them through five view-level observables, so listeners register with this view and
 * never with the boards. Go-to-target events from both boards merge into a single observable.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage;

import com.google.common.collect.Lists;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.ServiceRepository;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.DeviceUsageData;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.MetricBoard;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.SystemHealthBoard;
import com.peldavik.ui.webconsole.client.ui.mainpage.dashboard.TopConsumerChartEntry;
import com.peldavik.ui.webconsole.client.ui.widgets.plots.PlotDataSet;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.shared.healthmanager.HealthManagerStatus;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreActionRequest;
import com.peldavik.ui.webconsole.shared.keystore.KeyStoreStatus;
import com.peldavik.ui.webconsole.shared.monitoring.rules.FiringRule;
import com.peldavik.ui.webconsole.shared.monitoring.rules.SilenceAlertRequest;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class MainPageViewImpl extends Composite implements MainPageView {

  /**
   * The bundle is created through GWT deferred binding once per class. The static block injects
   * its stylesheet before any instance exists, so the style names applied in the constructor
   * already have rules behind them.
   */
  private static final Resources RES = GWT.create(Resources.class);
  private static final Resources.Css CSS = RES.css();
  static {
    CSS.ensureInjected();
  }

  /**
   * Each observable re-publishes one kind of board event. Observers added through the add*Observer
   * methods are reached only through the forwarding wired in the constructor.
   */
  private final Observable<Boolean> holdRefreshListObservable = Observable.createObservable();
  private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();
  private final Observable<List<SilenceAlertRequest>> silenceAlertObservable = Observable.createObservable();
  private final Observable<KeyStoreActionRequest> keyStoreActionObservable = Observable.createObservable();
  private final Observable<Void> enablePolicyEngineObservable = Observable.createObservable();

  /**
   * Kept as fields because clearContents and showLoadingProgressBar change them after
   * construction.
   */
  private FlowPanel statusPanel;
  private Image inlineLoader;
  private MetricBoard metricBoard;
  private SystemHealthBoard systemHealthBoard;

  @Inject
  public MainPageViewImpl(UserPrivileges privileges, VolumeResolver volumeResolver, TenantResolver tenantResolver,
      ClientRepository clientRepository, ServiceRepository serviceRepository) {

    VerticalPanel panel = new VerticalPanel();

    statusPanel = new FlowPanel();
    statusPanel.setStyleName(CSS.statusPanel());

    // The spinner starts hidden. It becomes visible only through clearContents or
    // showLoadingProgressBar(true).
    inlineLoader = new Image(RES.inlineLoader());
    inlineLoader.setStyleName(CSS.inlineLoader());
    statusPanel.add(inlineLoader);
    inlineLoader.setVisible(false);
    panel.add(statusPanel);

    // The health board receives all five injected collaborators. Its five event streams are each
    // relayed to the matching view observable below.
    systemHealthBoard =
        new SystemHealthBoard(privileges, volumeResolver, tenantResolver, clientRepository, serviceRepository);
    systemHealthBoard.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
      @Override
      public void update(GoToTargetObserver.Target target) {
        goToTargetObservable.notifyObservers(target);
      }
    });
    // The board's Boolean menu event is republished unchanged as the hold-refresh signal. A
    // hold-refresh listener therefore receives exactly the value the board sends.
    systemHealthBoard.addMenuOpenObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean open) {
        holdRefreshListObservable.notifyObservers(open);
      }
    });
    systemHealthBoard.addSilenceAlertObserver(new Observer<List<SilenceAlertRequest>>() {
      @Override
      public void update(List<SilenceAlertRequest> silenceRequests) {
        silenceAlertObservable.notifyObservers(silenceRequests);
      }
    });
    systemHealthBoard.addKeyStoreActionObserver(new Observer<KeyStoreActionRequest>() {
      @Override
      public void update(KeyStoreActionRequest request) {
        keyStoreActionObservable.notifyObservers(request);
      }
    });
    // The Void payload is passed through as received, so observers should not expect a non-null
    // value.
    systemHealthBoard.addEnablePolicyEngineObserver(new Observer<Void>() {
      @Override
      public void update(Void value) {
        enablePolicyEngineObservable.notifyObservers(value);
      }
    });
    panel.add(systemHealthBoard);

    // The metric board needs only the volume resolver and client repository. Its go-to-target
    // events share goToTargetObservable with the health board, so one listener sees navigation
    // requests from both boards.
    metricBoard = new MetricBoard(volumeResolver, clientRepository);
    metricBoard.addGoToTargetObserver(new Observer<GoToTargetObserver.Target>() {
      @Override
      public void update(GoToTargetObserver.Target target) {
        goToTargetObservable.notifyObservers(target);
      }
    });

    panel.add(metricBoard);

    // initWidget is called last, after every child has been added, and wraps the vertical panel as
    // this composite's root.
    initWidget(panel);
  }

  /**
   * The returned registration lets the caller unsubscribe. The other add*Observer methods below
   * follow the same pattern.
   */
  @Override
  public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
    return goToTargetObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addHoldRefreshListObserver(Observer<Boolean> observer) {
    return holdRefreshListObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addSilenceAlertObserver(Observer<List<SilenceAlertRequest>> observer) {
    return silenceAlertObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addKeyStoreActionObserver(Observer<KeyStoreActionRequest> observer) {
    return keyStoreActionObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addEnablePolicyEngineObserver(Observer<Void> observer) {
    return enablePolicyEngineObservable.registerObserver(observer);
  }

  @Override
  public void resetScroll() {
    // Scrolls the browser window to its top-left corner, coordinates (0, 0).
    Window.scrollTo(0, 0);
  }

  @Override
  public void showLoadingProgressBar(boolean visible) {
    inlineLoader.setVisible(visible);
  }

  @Override
  public void setHealthStatus(HealthManagerStatus status, boolean encryptionEnabled, boolean policyEngineIsMigrating) {
    systemHealthBoard.setHealthStatus(status, encryptionEnabled, policyEngineIsMigrating);
  }

  @Override
  public void setActionableDevices(int count) {
    systemHealthBoard.setActionableDevices(count);
  }

  @Override
  public void setEncryptionStatus(KeyStoreStatus status) {
    systemHealthBoard.setEncryptionStatus(status);
  }

  @Override
  public void setPolicyEngineMigrationInfo(boolean policyEngineIsMigrating) {
    systemHealthBoard.setPolicyEngineMigrationInfo(policyEngineIsMigrating);
  }

  @Override
  public void setAlerts(Collection<FiringRule> firingRules) {
    // Guava copies the incoming collection into a new ArrayList because the board takes a List.
    // Later changes to the caller's collection do not reach the list handed to the board.
    systemHealthBoard.setAlerts(Lists.newArrayList(firingRules));
  }

  @Override
  public void setDataDeviceUsageData(DeviceUsageData usageData, DeviceUsageData secondUsageData) {
    // Both usage data sets are passed to the metric board in the same order they arrive.
    metricBoard.setDataDeviceUsageData(usageData, secondUsageData);
  }

  @Override
  public void setMetadataDeviceUsageData(DeviceUsageData usageData) {
    metricBoard.setMetadataDeviceUsageData(usageData);
  }

  @Override
  public void setSpindleMetricData(PlotDataSet plotDataSet) {
    // The view's method names differ from the board's: spindle data goes to setSpindleUtilization,
    // and system statistics goes to setSystemStatistics.
    metricBoard.setSpindleUtilization(plotDataSet);
  }

  @Override
  public void setSystemStatisticsMetricData(PlotDataSet plotDataSet) {
    metricBoard.setSystemStatistics(plotDataSet);
  }

  @Override
  public void setMetadataDatabaseMetricData(PlotDataSet plotDataSet) {
    metricBoard.setMetadataDatabaseMetricData(plotDataSet);
  }

  @Override
  public void setMetadataPerformanceMetricData(PlotDataSet plotDataSet) {
    metricBoard.setMetadataPerformanceMetricData(plotDataSet);
  }

  @Override
  public void setTopConsumersThroughputAndIops(List<TopConsumerChartEntry> entries) {
    metricBoard.setTopConsumersThroughputAndIops(entries);
  }

  @Override
  public void setTopConsumersCreatesDeletesStat(List<TopConsumerChartEntry> entries) {
    metricBoard.setTopConsumersCreatesDeletesStat(entries);
  }

  @Override
  public void clearContents() {
    // setStyleName replaces every style name, so any style added elsewhere is dropped and only the
    // base name remains. The spinner is then shown. Neither board's contents are touched here.
    statusPanel.setStyleName(CSS.statusPanel());
    inlineLoader.setVisible(true);
  }

  public interface Resources extends ClientBundle {

    @Source("css/MainPageWidget.css")
    Css css();

    @Source("images/inline_loader.gif")
    ImageResource inlineLoader();


    /**
     * Each method returns the class name GWT generates for the selector of the same name in
     * MainPageWidget.css.
     */
    interface Css extends CssResource {

      String statusPanel();

      String inlineLoader();
    }
  }
}
