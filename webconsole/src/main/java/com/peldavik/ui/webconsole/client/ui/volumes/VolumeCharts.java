/*
 * Defines the four chart types of the detail chart row and builds a titled chart table for each of
 * them. createChartTable takes the title from the localized messages and the content style from
 * the injected stylesheet. VolumeChartsContainer maps each type to a fixed position, so callers
 * create one table per type and register it in the container.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.DetailsContainer;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.DetailsTable;
import com.peldavik.ui.webconsole.client.ui.widgets.listtab.OneRowChartsContainer;

public class VolumeCharts {
    /**
     * Each value needs a title, a content style and a container position. A value added here
     * without matching switch cases makes those methods throw IllegalStateException.
     */
    public enum VolumeChartType {
        ACCOUNTING_USER,
        ACCOUNTING_GROUP,
        DEVICE_USAGE,
        QUOTA_USAGE
    }

    public interface WidgetMessages extends Messages {
        @DefaultMessage("Users")
        @Description("Chart title")
        String users();

        @DefaultMessage("Groups")
        @Description("Chart title")
        String groups();

        @DefaultMessage("Device usage")
        @Description("Chart title")
        String hardwareUsage();

        @DefaultMessage("Quota usage")
        @Description("Title")
        String quotas();
    }

    /**
     * Fixed order of the row: user accounting at 0, group accounting at 1, device usage at 2 and
     * quota usage at 3.
     */
    public static class VolumeChartsContainer extends OneRowChartsContainer<VolumeChartType, DetailsContainer> {

        @Override
        protected int getChartPosition(VolumeChartType type) {
            switch (type) {
                case ACCOUNTING_USER:
                    return 0;
                case ACCOUNTING_GROUP:
                    return 1;
                case DEVICE_USAGE:
                    return 2;
                case QUOTA_USAGE:
                    return 3;
                default:
                    throw new IllegalStateException("Unsupported chart type: " + type);
            }
        }
    }

    public interface Resources extends ClientBundle {
        @Source("css/VolumeCharts.css")
        Css css();

        interface Css extends CssResource {
            String quotasTabPanel();

            String accountingContent();

            String detailsTable();
        }
    }

    /**
     * Created through GWT deferred binding when the class loads, as are the resources below.
     */
    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    private static final Resources RES = GWT.create(Resources.class);
    public static final Resources.Css CSS = RES.css();

    static {
        // Injected once at class load, so the style names exist in the page before any table built
        // by createChartTable uses them.
        CSS.ensureInjected();
    }

    /**
     * Every table gets its type's title, no header line, the shared detailsTable style and a
     * content style chosen by type.
     */
    public static DetailsTable createChartTable(VolumeChartType chartType) {
        DetailsTable.Builder builder = new DetailsTable.Builder()
                .title(getTableTitle(chartType))
                .hideHeaderLine(true);

        // The three accounting-style charts share one content style, and quota usage uses the
        // tab-panel style.
        switch (chartType) {
            case ACCOUNTING_USER:
            case ACCOUNTING_GROUP:
            case DEVICE_USAGE:
                builder.contentCssStyle(CSS.accountingContent());
                break;
            case QUOTA_USAGE:
                builder.contentCssStyle(CSS.quotasTabPanel());
                break;
            default:
                throw new IllegalStateException("Unsupported chart type: " + chartType);
        }

        DetailsTable chartTable = builder.build();
        chartTable.addStyleName(CSS.detailsTable());

        return chartTable;
    }

    private static String getTableTitle(VolumeChartType chartType) {
        switch (chartType) {
            case ACCOUNTING_USER:
                return MESSAGES.users();
            case ACCOUNTING_GROUP:
                return MESSAGES.groups();
            case DEVICE_USAGE:
                return MESSAGES.hardwareUsage();
            case QUOTA_USAGE:
                return MESSAGES.quotas();
            default:
                throw new IllegalStateException("Unsupported chart type: " + chartType);
        }
    }
}
