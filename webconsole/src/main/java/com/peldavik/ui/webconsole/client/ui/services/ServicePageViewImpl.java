/*
 * Builds the log page for one service: a toolbar with refresh, back and download buttons, a header
 * with title, service UUID, availability status, a status-page link and a log-level filter, and a
 * frame that shows the log text. User actions are not handled here but published through
 * observables that a presenter subscribes to with the add...Observer methods. setWidgetValues must
 * run before the status link or the download button is used, because it stores the service UUID in
 * a static field that setTargetAddress reads when building proxy URLs. Since that field is static,
 * every instance sees the UUID of the last descriptor set.
 */
package com.peldavik.ui.webconsole.client.ui.services;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.EntryRow;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.RefreshButton;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;
import com.peldavik.ui.webconsole.shared.ServletConstants;
import com.peldavik.ui.webconsole.shared.services.ServiceDescriptor;

import javax.inject.Inject;

/**
 * Implementation of {@link ServicePageView}
 */
public class ServicePageViewImpl extends Composite implements ServicePageView {

  /**
   * Deferred binding via GWT.create supplies the implementations of the message and resource
   * interfaces declared at the end of this class.
   */
  private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
  private static final Resourecs RES = GWT.create(Resourecs.class);
  /**
   * The CSS handle is shared by all instances and injected once in the static block below, so its
   * class names are in the page before any widget uses them.
   */
  private static final Resourecs.Css CSS = RES.css();

  /**
   * Fired both by the refresh button and by refreshLog(), always with the value true.
   */
  private final Observable<Boolean> refreshLogObservable = Observable.createObservable();
  private final Observable<Boolean> goToLogListObservable = Observable.createObservable();
  /**
   * Carries the value of the selected list item, which is "warning" or "full" as added in
   * createHeaderContainer.
   */
  private final Observable<String> filterObservable = Observable.createObservable();
  /**
   * Static, so it is shared across instances; written by setWidgetValues and read by
   * setTargetAddress.
   */
  private static String endpointServiceUuid;

  private FlowPanel container = new FlowPanel();
  private FlowPanel logPageContainer;
  private RefreshButton refreshButton;

  private Label statusPageTitleLabel;
  private Anchor statusPageAddressLabel;
  private Button backButton;
  private HTML html;
  private Label serviceUuidLabel;
  private ListBox logLevelListBox;
  private HTML statusCircle;
  private InlineLabel statusText;

  static {
    CSS.ensureInjected();
  }

  /**
   * The helper methods assign the widget fields that the setters later use, so they must run here
   * before any setter is called. The toolbar is added first, then the header, then the log frame,
   * which fixes their order on the page.
   */
  @Inject
  public ServicePageViewImpl() {
    container.setStyleName(APPStyle.getCss().container());

    final FlowPanel toolsParent = new FlowPanel();
    toolsParent.setStyleName(APPStyle.getCss().toolsContainerParent());
    container.add(toolsParent);

    final HorizontalPanel toolsPanel = new HorizontalPanel();
    toolsPanel.setStyleName(APPStyle.getCss().toolsContainer());
    toolsPanel.add(createOptionButtons());
    toolsParent.add(toolsPanel);

    logPageContainer = new FlowPanel();
    logPageContainer.addStyleName(CSS.logPageContainer());

    FlowPanel logFrame = new FlowPanel();
    logFrame.addStyleName(CSS.logFrame());
    logPageContainer.add(logFrame);

    html = new HTML();
    logFrame.add(html);

		container.add(createHeaderContainer());
		container.add(logPageContainer);

    initWidget(container);
  }

  @Override
  public HandlerRegistration addRefreshLogObserver(Observer<Boolean> observer) {
    return refreshLogObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addGoToLogListObserver(Observer<Boolean> observer) {
    return goToLogListObservable.registerObserver(observer);
  }

  @Override
  public HandlerRegistration addFilterObserver(Observer<String> observer) {
    return filterObservable.registerObserver(observer);
  }

  @Override
  public void reset() {
    // Placeholder text that stays until setLogPageContent replaces the frame's HTML.
    html.setHTML("Please wait, loading log file...");
  }

  @Override
  public void resetScroll() {
    Window.scrollTo(0, 0);
  }

  @Override
  public void clearAll() {
    // Removes every child of the root panel, including toolbar and header; the fields still
    // reference those widgets, but they are no longer displayed.
    container.clear();
  }

  @Override
  public void showLoadingIndicator(boolean loading) {
    refreshButton.setLoading(loading);
  }

  @Override
  public void refreshLog() {
    // Lets the presenter notify the same observers that a refresh button click notifies.
    refreshLogObservable.notifyObservers(true);
  }

  @Override
  public void setWidgetValues(ServiceDescriptor descriptor) {
    // Stored first because setTargetAddress, called two lines below, reads it.
    endpointServiceUuid = descriptor.getServiceUuid();
    // Falls back to a dash when the descriptor has no status server or the server has no IP
    // address.
    final String statusIp =
        descriptor.getStatusServer() != null && descriptor.getStatusServer().getIpAddress() != null
            ? descriptor.getStatusServer().getIpAddress()
            : "—";
    // For example, a metadata service with no status IP yields "Logs for the Metadata Service
    // running on <service name> (—)" with the default messages.
    statusPageTitleLabel.setText(MESSAGES.logTitle(getServiceName(descriptor.getServiceType()),
        descriptor.getServiceName(), statusIp));
    // The link points at the proxy with the UUID key and an empty page value, giving the form base
    // + "proxy?" + uuidKey + "=" + uuid + "&" + pageKey + "=".
    statusPageAddressLabel.setHref(setTargetAddress(ServletConstants.QueryKey.PAGE.getValue() + "="));
    serviceUuidLabel.setText(MESSAGES.serviceUuid(descriptor.getServiceUuid()));
    setService(descriptor);
  }

  @Override
  public void setLogPageContent(String content) {
    // Escaping makes markup inside the log show as literal text, and the pre element keeps its
    // line breaks; String.valueOf turns a null content into the text "null".
    html.setHTML("<pre>" +  SafeHtmlUtils.htmlEscape(String.valueOf(content)) + "</pre>");
  }

  @Override
  public void setFilter(String filter) {
    // The indices follow the addItem order in createHeaderContainer (0 is "warning", 1 is "full");
    // any other value leaves the selection unchanged, and a null filter throws a
    // NullPointerException.
    if (filter.equals("full")) {
      logLevelListBox.setSelectedIndex(1);
    } else if (filter.equals("warning")) {
      logLevelListBox.setSelectedIndex(0);
    }
  }

  private void setService(final ServiceDescriptor descriptor) {
    // Only the icon colour and the text change; green means available, yellow means unavailable.
    if (descriptor.isAvailable()) {
      statusCircle.getElement().getStyle().setColor(APPStyle.getCss().green());
      statusText.setText(MESSAGES.available());
    } else {
      statusCircle.getElement().getStyle().setColor(APPStyle.getCss().yellow());
      statusText.setText(MESSAGES.unavailable());
    }
  }

  private Panel createOptionButtons() {
    final FlowPanel panel = new FlowPanel();
    panel.addStyleName(APPStyle.getCss().buttonsContainer());

    refreshButton = new RefreshButton();
    refreshButton.getElement().getStyle().setMarginRight(8, Style.Unit.PX);
    // The button's own observer forwards every refresh to refreshLogObservable and ignores the
    // value it receives.
    refreshButton.addRefreshObserver(new Observer<Boolean>() {
      @Override
      public void update(Boolean value) {
        refreshLogObservable.notifyObservers(true);
      }
    });
    panel.add(refreshButton);

    backButton = new Button(MESSAGES.backButton());
    backButton.addStyleName(CSS.backButton());
    backButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
    backButton.getElement().getStyle().setMarginRight(8, Style.Unit.PX);
    backButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // Navigates back in the browser history, so the page shown depends on how the user arrived
        // here.
        History.back();
      }
    });
    panel.add(backButton);

    Button downloadButton = new Button(MESSAGES.downloadButton());
    downloadButton.addStyleName(APPStyle.getCss().secondaryButtonSmall());
    downloadButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        // Replaces the current location with a proxy URL asking for the log download with the
        // warning filter, whatever the list box currently shows.
        Window.Location.replace(setTargetAddress(
            ServletConstants.QueryKey.DOWNLOAD.getValue() + "="
                + ServletConstants.QueryValue.LOG.getValue() + "&"
                + ServletConstants.QueryKey.FILTER.getValue() + "="
                + ServletConstants.QueryValue.WARN_FILTER.getValue()));
      }
    });
    panel.add(downloadButton);

    return panel;
  }

  private Panel createHeaderContainer() {
    final FlowPanel panel = new FlowPanel();
    panel.setStylePrimaryName(APPStyle.getCss().headerContainer());
    panel.addStyleName(CSS.logPageHeader());

    statusPageTitleLabel = new Label();
    statusPageTitleLabel.setStyleName(CSS.statusPageTitleLabel());
    statusPageTitleLabel.addStyleName(APPStyle.getCss().label14_21_M());
    panel.add(statusPageTitleLabel);

    // Each addWidget call adds one widget with three size and spacing numbers; build() yields the
    // row added to the header.
    final EntryRow.Builder builder = new EntryRow.Builder();

    serviceUuidLabel = new Label();
    EntryRow.decorateAsListEntryLabel(serviceUuidLabel);
    serviceUuidLabel.addStyleName(APPStyle.getCss().labelAsIcon());
    builder.addWidget(serviceUuidLabel, 330, 16, 0);

    // The icon and its text share one table row, cells 0 and 1, so the colour set in setService
    // affects only the icon.
    final FlexTableExtended flexTable = new FlexTableExtended(0);
    statusCircle = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.CIRCLE)
        .style(FontAwesome5.Style.SOLID).size(FontAwesome5.Size.FA_XS).build().toSafeHtml());
    statusCircle.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndTopLabel(), Style.Unit.PX);
    flexTable.setWidget(0, 0, statusCircle);
    statusText = new InlineLabel();
    EntryRow.decorateAsListEntryLabel(statusText);
    flexTable.setWidget(0, 1, statusText);
    builder.addWidget(flexTable, 100, 16, 0);

    // Opens in a new browser tab; the href stays empty until setWidgetValues sets it.
    statusPageAddressLabel = new Anchor(MESSAGES.statusPage(), false, "", "_blank");
    EntryRow.decorateAsListEntryLabel(statusPageAddressLabel);
    statusPageAddressLabel.addStyleName(APPStyle.getCss().clickableLabel());
    builder.addWidget(statusPageAddressLabel, 100, 8, 8);

    logLevelListBox = new ListBox();
    logLevelListBox.addStyleName(APPStyle.getCss().formBoxListBox());
    // These item values are what filterObservable emits and what setFilter matches against.
    logLevelListBox.addItem(MESSAGES.filterByErrors(), "warning");
    logLevelListBox.addItem(MESSAGES.fullLog(), "full");
    logLevelListBox.addChangeHandler(new ChangeHandler() {
      @Override
      public void onChange(ChangeEvent event) {
        // Emits the value, not the label, of the newly selected item.
        filterObservable.notifyObservers(logLevelListBox.getValue(logLevelListBox.getSelectedIndex()));
      }
    });
    builder.addWidget(logLevelListBox, 280, 8, 0);

    panel.add(builder.build());

    return panel;
  }

  /**
   * Maps each listed type to its localized label; any type not listed reaches the default branch
   * and throws IllegalStateException, and a null type throws a NullPointerException from the
   * switch.
   */
  private static String getServiceName(ServiceDescriptor.ServiceType type) {
    switch (type) {
      case DIRECTORY_SERVICE:
        return MESSAGES.directoryService();
      case METADATA_SERVICE:
        return MESSAGES.metadataService();
      case STORAGE_SERVICE:
        return MESSAGES.storageService();
      case S3_PROXY:
        return MESSAGES.s3ProxyService();
      case API_PROXY:
        return MESSAGES.apiProxyService();
      case CLIENT:
        return MESSAGES.clientService();
      case NFS_PROXY:
        return MESSAGES.nfsProxyService();
      case WEBCONSOLE:
        return MESSAGES.webconsoleService();
      default:
        throw new IllegalStateException("Unknown service type");
    }
  }

  /**
   * Uses the client GWT class for the module base URL; the result is base + "proxy?" + uuidKey +
   * "=" + endpointServiceUuid + "&" + pageQuery, with pageQuery appended unchanged.
   */
  private static final String setTargetAddress(String pageQuery) {
    return com.google.gwt.core.client.GWT.getModuleBaseURL() + "proxy?"
        + ServletConstants.QueryKey.UUID.getValue() + "="
        + endpointServiceUuid + "&" + pageQuery;
  }

  /**
   * Binds the page's CSS file; each Css method returns the class name for the rule of the same
   * name.
   */
  public static interface Resourecs extends ClientBundle {
    @Source("css/ServicePageViewImpl.css")
    Css css();

    public interface Css extends CssResource {

      String logPageHeader();

      String backButton();

      String statusPageTitleLabel();

      String logPageContainer();

      String logFrame();

    }
  }

  /**
   * Localized texts with English defaults; placeholders {0}, {1} and {2} are filled by the method
   * arguments in order.
   */
  public interface WidgetMessages extends Messages {

    @Description("Label for butoon to download log")
    @DefaultMessage("download log")
    String downloadButton();

    @Description("Link text for a link to the service status page.")
    @DefaultMessage("Service status page")
    String statusPage();

    @Description("Title for the log page")
    @DefaultMessage("Logs for the {0} running on {1} ({2})")
    String logTitle(String serviceName, String hostName, String ipAddress);

    @Description("label for available service")
    @DefaultMessage("available")
    String available();

    @Description("label for unavailable service")
    @DefaultMessage("unavailable")
    String unavailable();

    @Description("label for back button")
    @DefaultMessage("« back")
    String backButton();

    @Description("label for back button")
    @DefaultMessage("Service UUID: {0}")
    String serviceUuid(String uuid);

    @Description("label for service")
    @DefaultMessage("Registry Service")
    String directoryService();

    @Description("label for service")
    @DefaultMessage("Metadata Service")
    String metadataService();

    @Description("label for service")
    @DefaultMessage("Data Service")
    String storageService();

    @Description("label for service")
    @DefaultMessage("S3 Gateway Service")
    String s3ProxyService();

    @Description("label for service")
    @DefaultMessage("API Service")
    String apiProxyService();

    @Description("label for service")
    @DefaultMessage("Client Service")
    String clientService();

    @Description("label for service")
    @DefaultMessage("NFS Gateway Service")
    String nfsProxyService();

    @Description("label for service")
    @DefaultMessage("Webconsole Service")
    String webconsoleService();

    @Description("Item label")
    @DefaultMessage("show error/warning messages")
    String filterByErrors();

    @Description("Item label")
    @DefaultMessage("show full log")
    String fullLog();
  }

}
