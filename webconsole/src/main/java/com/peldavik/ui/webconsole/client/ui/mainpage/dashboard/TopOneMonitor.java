/*
 * Shows the single top entry of a dashboard metric: a formatted value with a title, and below it a
 * table of icon and label rows for the client, volume, user and process that the entry names.
 * setMonitor rebuilds both containers from scratch on each call and shows a "no activity" label
 * when there is no entry or no TopInfo. Client and volume labels are clickable and publish a
 * GoToTargetObserver.Target to observers registered through addGoToTargetObserver. maxValueMap
 * records a value per metric type across calls.
 */
package com.peldavik.ui.webconsole.client.ui.mainpage.dashboard;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.data.ClientRepository;
import com.peldavik.ui.webconsole.client.data.VolumeResolver;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.tables.FlexTableExtended;
import com.peldavik.ui.webconsole.client.utils.GoToTargetObserver;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.client.utils.fontawesome.FontAwesome5;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopInfo;

import java.util.Map;

public class TopOneMonitor extends Composite {
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private static final Resources RES = GWT.create(Resources.class);
    private static final Resources.Css CSS = RES.css();

    static {
        // Runs once when the class loads, so the stylesheet is in the page before any instance
        // applies these style names.
        CSS.ensureInjected();
    }

    /**
     * Observers get a Target only when a client or volume label is clicked, never on render.
     */
    private final Observable<GoToTargetObserver.Target> goToTargetObservable = Observable.createObservable();


    /**
     * Replaced by renderValueContainer on every non-empty setMonitor call, so it always points at
     * the label currently shown.
     */
    private Label valueLabel;
    private FlowPanel detailsContainer;
    private FlowPanel valueContainer;

    private VolumeResolver volumeResolver;
    private ClientRepository clientRepository;

    /**
     * Per metric type, holds the latest value that was at least the previously recorded one, or at
     * least 0 when nothing is recorded yet.
     */
    private Map<TopConsumerChartEntry.TopMetricType, Double> maxValueMap;

    /**
     * Either collaborator may be null; the client and volume rows then show the raw uuid instead
     * of a resolved name.
     */
    public TopOneMonitor(VolumeResolver volumeResolver, ClientRepository clientRepository) {

        this.volumeResolver = volumeResolver;
        this.clientRepository = clientRepository;
        this.maxValueMap = Maps.newHashMap();
        FlowPanel rootPanel = new FlowPanel();

        valueContainer = new FlowPanel();
        valueContainer.addStyleName(CSS.valueContainer());
        rootPanel.add(valueContainer);

        detailsContainer = new FlowPanel();
        detailsContainer.addStyleName(CSS.border());
        detailsContainer.addStyleName(APPStyle.getCss().label11_22_R());
        rootPanel.add(detailsContainer);

        // Value container first, details below; initWidget must be called before the composite is
        // attached or used.
        initWidget(rootPanel);
    }

    /**
     * The returned registration removes the observer again.
     */
    public HandlerRegistration addGoToTargetObserver(Observer<GoToTargetObserver.Target> observer) {
        return goToTargetObservable.registerObserver(observer);
    }

    public void setMonitor(TopInfoEntry topTargetDataSets) {
        // Both containers are cleared first so that repeated calls replace the previous rows and
        // labels instead of stacking them.
        detailsContainer.clear();
        valueContainer.clear();

        // Empty path: only the message goes into the value container, the details stay empty, and
        // valueLabel is not recreated.
        if (topTargetDataSets == null || topTargetDataSets.getTopInfo() == null) {
            Label label = new Label(MESSAGES.noConsumtion());
            label.addStyleName(CSS.noConsumption());
            label.addStyleName(APPStyle.getCss().label12_18_B());
            valueContainer.add(label);
            return;
        }

        // Must run before setText below, because it creates the valueLabel being written to.
        renderValueContainer();

        final TopInfo topInfo = topTargetDataSets.getTopInfo();
        double top1TargetData = topInfo.getValue();
        valueLabel.setText(Tools.getTopMetricValueWithUnits(top1TargetData, topTargetDataSets.getMetricType()));

        // A missing entry counts as 0: with 40 recorded, 55 replaces it and 30 does not; a
        // negative value with no entry stores nothing.
        if (top1TargetData >= (maxValueMap.get(topTargetDataSets.getMetricType()) == null ? 0 : maxValueMap.get(topTargetDataSets.getMetricType())))
            maxValueMap.put(topTargetDataSets.getMetricType(), topInfo.getValue());

        // A fresh table per call; rows are appended in the order client, volume, user, process,
        // each only when its field is non-empty, so row indexes come from getRowCount.
        FlexTableExtended flexTableExtended = new FlexTableExtended();
        detailsContainer.add(flexTableExtended);

        if (!Strings.isNullOrEmpty(topInfo.getClientUuid())) {
            String clientHostnameOrClientUuid;
            // A null or empty hostname, including the null-repository case, falls back to the
            // client uuid.
            String clientHostname = clientRepository != null ? clientRepository.getHostname(topInfo.getClientUuid()) : null;
            clientHostnameOrClientUuid = Strings.isNullOrEmpty(clientHostname) ? topInfo
                    .getClientUuid() : clientHostname;

            Label clientLabel = new Label(clientHostnameOrClientUuid);
            clientLabel.addStyleName(APPStyle.getCss().rowElementLabel());
            clientLabel.addStyleName(APPStyle.getCss().label11_22_R());
            clientLabel.addStyleName(CSS.topInfoLabel());
            clientLabel.addStyleName(APPStyle.getCss().clickableLabel());

            // The current row count is the next free row; column 0 takes the icon and column 1 the
            // label.
            int row = flexTableExtended.getRowCount();

            HTML clientIcon = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.FOLDER_OPEN)
                    .style
                            (FontAwesome5.Style.LIGHT).build().toSafeHtml
                            ());
            flexTableExtended.setWidget(row, 0, clientIcon);
            flexTableExtended.setWidget(row, 1, clientLabel);
            // The handler captures the final topInfo, so a click sends the uuid of the entry shown
            // at render time, not the displayed hostname.
            clientLabel.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(GoToTargetObserver.TargetType.CLIENT, topInfo
                            .getClientUuid()));
                }
            });
        }

        if (!Strings.isNullOrEmpty(topInfo.getVolumeUuid())) {
            // Unlike the client row, only a null name falls back to the uuid; an empty name is
            // shown as it is.
            String volumeName = volumeResolver != null ? volumeResolver.getVolumeName(topInfo
                    .getVolumeUuid()) : null;
                Label volumeLabel = new Label(volumeName == null ? topInfo
                        .getVolumeUuid() : volumeName);
                volumeLabel.addStyleName(APPStyle.getCss().rowElementLabel());
                volumeLabel.addStyleName(CSS.topInfoLabel());
                volumeLabel.addStyleName(APPStyle.getCss().label11_18_R());
                volumeLabel.addStyleName(APPStyle.getCss().clickableLabel());
                int row = flexTableExtended.getRowCount();
                HTML volumeIcon = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.CODE_BRANCH).style
                        (FontAwesome5.Style.LIGHT).build().toSafeHtml());
                flexTableExtended.setWidget(row, 0, volumeIcon);
                flexTableExtended.setWidget(row, 1, volumeLabel);
                // Navigates by volume uuid, the same way the client row navigates by client uuid.
                volumeLabel.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        goToTargetObservable.notifyObservers(new GoToTargetObserver.Target(GoToTargetObserver.TargetType.VOLUME,
                                topInfo.getVolumeUuid()));
                    }
                });
            }
        // User and process rows are plain labels with no click handler, so they publish no
        // navigation target.
        if (!Strings.isNullOrEmpty(topInfo.getUser())) {
            Label userLabel = new Label(topInfo.getUser());
            userLabel.addStyleName(APPStyle.getCss().rowElementLabel());
            userLabel.addStyleName(CSS.topInfoLabel());
            userLabel.addStyleName(APPStyle.getCss().label11_18_R());

            int row = flexTableExtended.getRowCount();
            HTML userIcon = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.USER)
                    .style(FontAwesome5.Style.LIGHT)
                    .build().toSafeHtml());
            flexTableExtended.setWidget(row, 0, userIcon);
            flexTableExtended.setWidget(row, 1, userLabel);
        }

        if (!Strings.isNullOrEmpty(topInfo.getProcess())) {
            Label processLabel = new Label(topInfo.getProcess());
            processLabel.addStyleName(APPStyle.getCss().rowElementLabel());
            processLabel.addStyleName(CSS.topInfoLabel());
            processLabel.addStyleName(APPStyle.getCss().label11_18_R());

            int row = flexTableExtended.getRowCount();
            HTML processIcon = new HTML(new FontAwesome5.Builder().icon(FontAwesome5.Icon.PLAY)
                    .style(FontAwesome5.Style.LIGHT)
                    .build().toSafeHtml());
            flexTableExtended.setWidget(row, 0, processIcon);
            flexTableExtended.setWidget(row, 1, processLabel);
        }
    }

    /**
     * Adds the value label before the title, so the number appears above the "Top Activity"
     * caption.
     */
    private void renderValueContainer() {
        valueLabel = new Label();
        valueLabel.addStyleName(CSS.valueLabel());
        valueLabel.addStyleName(APPStyle.getCss().label14_24_M());
        valueContainer.add(valueLabel);

        Label title = new Label(MESSAGES.title());
        title.addStyleName(CSS.title());
        title.addStyleName(APPStyle.getCss().label12_18_B());
        valueContainer.add(title);
    }

    public interface Resources extends ClientBundle {
        @Source("css/TopOneMonitor.css")
        Css css();

        interface Css extends CssResource {
            String valueLabel();

            String arrowPanel();

            String topInfoLabel();

            String noConsumption();

            String border();

            String title();

            String valueContainer();
        }
    }

    /**
     * The per-second messages take an already formatted value string as {0}.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Top Activity")
        String title();

        @DefaultMessage("no relevant activity")
        String noConsumtion();

        @DefaultMessage("{0} creates/s")
        String createsPerSec(String value);

        @DefaultMessage("{0} deletes/s")
        String deletesPerSec(String value);

        @DefaultMessage("{0} stats/s")
        String statsPerSec(String value);

        @DefaultMessage("{0} readdirs/s")
        String readdirsPerSec(String value);
    }
}
