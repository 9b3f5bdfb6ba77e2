/*
 * Lists, for one volume or tenant, the file count per failure domain type taken from a
 * TopConsumer. Each line carries a link, built with DownloadURL, to that type's file list. The
 * widget starts hidden; setData appends lines and shows the widget when any line exists, and clear
 * removes the lines and hides it again. Because setData does not clear first, callers call clear
 * before loading new data.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.XssuiConstants;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.shared.DownloadURL;
import com.peldavik.ui.webconsole.shared.accounting.Consumer;
import com.peldavik.ui.webconsole.shared.monitoring.metrics.TopConsumer;

import javax.annotation.Nullable;

/**
 * Number of files per failure domain type of a volume or tenant, each with a link that downloads
 * the list of those files.
 */
public class FailureDomainAccountingInfo extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Files by failure domain")
        String title();

        @DefaultMessage("{0}: {1} files")
        String filesInFailureDomain(String failureDomainType, String fileCount);

        @DefaultMessage("download list")
        String download();
    }

    private final FlowPanel rows = new FlowPanel();

    /**
     * Ends with clear() so the widget stays hidden until setData adds a line.
     */
    public FailureDomainAccountingInfo(int widthPx) {
        FlowPanel panel = new FlowPanel();
        panel.getElement().getStyle().setWidth(widthPx, Style.Unit.PX);
        Label title = new Label(MESSAGES.title());
        title.addStyleName(APPStyle.getCss().label12_18_M_g());
        panel.add(title);
        panel.add(rows);
        initWidget(panel);
        clear();
    }

    public void clear() {
        rows.clear();
        setVisible(false);
    }

    /**
     * Adds a line per failure domain type; exactly one of the two ids is given.
     */
    public void setData(TopConsumer fileCountByFailureDomain, @Nullable String volumeUuid, @Nullable String tenantId) {
        // Null consumers leave both the rows and the visibility as they were.
        if (fileCountByFailureDomain.getConsumers() == null) {
            return;
        }
        for (Consumer consumer : fileCountByFailureDomain.getConsumers()) {
            // The enum name serves both as the label text and as the download's target query.
            String type = consumer.getEntity().getFailureDomainType().name();
            FlowPanel row = new FlowPanel();
            Label count = new Label(MESSAGES.filesInFailureDomain(type,
                    XssuiConstants.DECIMAL_SEPARATOR_NUMBER_FORMAT.format(consumer.getUsage())));
            count.addStyleName(APPStyle.getCss().label14_18_R());
            count.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
            count.getElement().getStyle().setMarginRight(APPStyle.getCss().marginItemAndRightLabel(), Style.Unit.PX);
            // A non-null volume uuid selects the per-volume request type and that uuid. Otherwise
            // the tenant request type is used with tenantId. If both ids are given, the volume
            // wins.
            Anchor download = new Anchor(MESSAGES.download(), new DownloadURL.Builder()
                    .addRequestQuery((volumeUuid != null
                            ? DownloadURL.RequestType.DOWNLOAD_FILE_LIST_FOR_VOLUME_BY_FAILURE_DOMAIN
                            : DownloadURL.RequestType.DOWNLOAD_FILE_LIST_FOR_TENANT_BY_FAILURE_DOMAIN).name())
                    .addUuidQuery(volumeUuid != null ? volumeUuid : tenantId).addTargetQuery(type).build().getURL());
            download.addStyleName(APPStyle.getCss().clickableLabel());
            row.add(count);
            row.add(download);
            rows.add(row);
        }
        // Counts every row, including rows from earlier calls since the last clear.
        setVisible(rows.getWidgetCount() > 0);
    }
}
