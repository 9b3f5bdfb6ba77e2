/*
 * Renders one label and one StatusBarWidget for each resource type the quota limits, in the order
 * of the collection given at construction. QuotaUtils colours each bar from usage against limit,
 * and the bar is labelled "usage / limit". Each setQuota call rebuilds the panel from scratch.
 * When no type produces a row, a single "No quota." label is shown instead.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.peldavik.ui.webconsole.client.ui.quotas.QuotaUtils;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.StatusBarWidget;
import com.peldavik.ui.webconsole.client.utils.NumberUnitFormatter;
import com.peldavik.ui.webconsole.client.utils.Tools;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

import java.util.Collection;

import javax.annotation.Nullable;

/**
 * Usage of each limit of a quota, in the order of the given resource types: the type, a usage bar
 * and "usage / limit".
 */
public class QuotaUsageSummaryWidget extends Composite {

    private static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    public interface WidgetMessages extends Messages {
        @DefaultMessage("No quota.")
        String noQuota();

        @DefaultMessage("{0} / {1}")
        String usageOfLimit(String usage, String limit);
    }

    private final Collection<QuotaResource.Type> resourceTypes;
    private final FlowPanel panel = new FlowPanel();

    /**
     * setQuota(null) puts the widget in its initial "No quota." state.
     */
    public QuotaUsageSummaryWidget(Collection<QuotaResource.Type> resourceTypes) {
        this.resourceTypes = resourceTypes;
        initWidget(panel);
        setQuota(null);
    }

    /**
     * @param quota null or a quota without limits shows "No quota."
     */
    public void setQuota(@Nullable Quota quota) {
        panel.clear();
        for (QuotaResource.Type type : resourceTypes) {
            // A null quota or a null limits map makes every type skip. A type the quota has no
            // limit for is skipped as well.
            QuotaResource limit = quota == null || quota.getLimits() == null ? null : quota.getQuota(type);
            if (limit == null) {
                continue;
            }
            // quota is non-null here, since a limit was found for this type.
            long usage = quota.getCurrentUsageValue(type);
            // A type named FOO_BAR becomes "FOO BAR", then "foo bar", then "Foo bar".
            Label typeLabel = new Label(Tools.capitalizeFirstLetter(
                    Tools.replaceUnderscoresBySpace(type.name()).toLowerCase()));
            typeLabel.addStyleName(APPStyle.getCss().label12_16_M());
            StatusBarWidget bar = new StatusBarWidget(200, 8);
            QuotaUtils.checkUsageAndApplyColor(bar, usage, limit.getValue());
            bar.setRightSideValue(MESSAGES.usageOfLimit(format(type, usage), format(type, limit.getValue())));
            panel.add(typeLabel);
            panel.add(bar);
        }
        if (panel.getWidgetCount() == 0) {
            panel.add(new Label(MESSAGES.noQuota()));
        }
    }

    private static String format(QuotaResource.Type type, long value) {
        // Type names ending in DISK_SPACE are shown in decimal byte units; all other types are
        // shown as plain numbers.
        return type.name().endsWith("DISK_SPACE") ? NumberUnitFormatter.getDecimalBytesFormat().format(value)
                : NumberUnitFormatter.getNumberFormat().format(value);
    }
}
