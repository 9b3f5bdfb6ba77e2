package com.peldavik.ui.webconsole.client.ui.quotas;

import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.client.ui.widgets.shared.StatusBarWidget;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Fills quota usage bars; the quota resource types shown.
 */
public final class QuotaUtils {

    /**
     * The quota resource types the console shows, in display order.
     */
    public static final List<QuotaResource.Type> SUPPORTED_QUOTA_RESOURCE_TYPES =
            Collections.unmodifiableList(Arrays.asList(QuotaResource.Type.values()));

    private static final double RED_ABOVE = 0.9;
    private static final double YELLOW_ABOVE = 0.75;

    private QuotaUtils() {
    }

    /**
     * Fills the bar with current / limit: green, yellow above 75 %, red above 90 %. A limit of 0
     * counts as exceeded as soon as anything is used.
     */
    public static void checkUsageAndApplyColor(StatusBarWidget bar, long current, Long limit) {
        double factor = limit > 0 ? (double) current / limit : (current > 0 ? 1 : 0);
        checkUsageAndApplyColor(bar, Double.valueOf(factor));
    }

    /**
     * @return current / limit, or null when there is no limit (0)
     */
    @Nullable
    public static Double calculateUsageFactor(long current, long limit) {
        return limit > 0 ? Double.valueOf((double) current / limit) : null;
    }

    /**
     * @param usageFactor used share of the limit; null for no limit, which leaves the bar empty
     */
    public static void checkUsageAndApplyColor(StatusBarWidget bar, @Nullable Double usageFactor) {
        if (usageFactor == null) {
            bar.setUsage(0, APPStyle.getCss().gray2());
            return;
        }
        double factor = Math.min(1.0, Math.max(0.0, usageFactor));
        String color = factor > RED_ABOVE ? APPStyle.getCss().red()
                : factor > YELLOW_ABOVE ? APPStyle.getCss().yellow() : APPStyle.getCss().green();
        bar.setUsage(factor, color);
    }
}
