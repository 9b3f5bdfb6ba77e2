/*
 * Tests whether a volume row, or a tenant placeholder row, matches the free text of a filter by a
 * case-insensitive substring search over names, ids, bucket names and label names. The two factory
 * methods differ only in the format they pass to FilterData along with the text. The tenant and
 * label resolvers are consulted on every test call.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import com.google.common.base.Strings;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.i18n.client.Messages;
import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.utils.StringUtil;
import com.peldavik.ui.webconsole.client.utils.filter.FilterConstants;
import com.peldavik.ui.webconsole.client.utils.filter.FilterData;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

/**
 * Standard filter to be used to check volume elements. Checks:
 * - name/uuid of tenant
 * - name/uuid of volume
 * - name of bucket
 * - all labels of volume/tenant (names only)
 */
public class VolumeFilter extends FilterData {
    public static final WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);
    private TenantResolver tenantResolver;
    private LabelResolver labelResolver;

    /**
     * Protected, so instances are made through the two factory methods below.
     */
    protected VolumeFilter(String text, FilterConstants.Format format, TenantResolver tenantResolver, LabelResolver labelResolver) {
        super(text, format);

        this.tenantResolver = tenantResolver;
        this.labelResolver = labelResolver;
    }

    public static VolumeFilter parseTextFormat(String filterText, TenantResolver tenantResolver, LabelResolver labelResolver) {
        return new VolumeFilter(filterText, FilterConstants.Format.FILTERBOX_TEXT, tenantResolver, labelResolver);
    }

    public static VolumeFilter parseUrlFormat(String filterData, TenantResolver tenantResolver, LabelResolver labelResolver) {
        return new VolumeFilter(filterData, FilterConstants.Format.URI_FRAGMENT, tenantResolver, labelResolver);
    }

    /**
     * An empty or null filter text matches every row. Otherwise the text is lower-cased once and
     * each field is lower-cased before a substring check, so the filter "Prod" matches the volume
     * name "myPRODvol". Placeholder rows check the tenant name, the tenant id and the tenant's
     * labels. Volume rows also check the volume name, the uuid and the bucket names, and they look
     * labels up by the volume uuid instead of the tenant id.
     */
    public boolean test(UiVolume tenantOrVolume) {
        if (Strings.isNullOrEmpty(super.getFullText())) {
            return true;
        }

        String lowerCaseFilter = super.getFullText().toLowerCase();
        if (tenantOrVolume.isPlaceholder()) {
            String placeholderTenantId = tenantOrVolume.getTenantId();
            return resolveTenantNameOrReturnEmpty(placeholderTenantId).toLowerCase().indexOf(lowerCaseFilter) >= 0 ||
                    placeholderTenantId.toLowerCase().indexOf(lowerCaseFilter) >= 0 ||
                    labelResolver.labelsForEntityContainsName(placeholderTenantId, lowerCaseFilter, true);
        } else {
            VolumeDescriptor volume = tenantOrVolume.getVolume();

            return volume.getVolumeName().toLowerCase().indexOf(lowerCaseFilter) >= 0
                    || volume.getUuid().toLowerCase().indexOf(lowerCaseFilter) >= 0
                    || resolveTenantNameOrReturnEmpty(volume.getTenantId()).toLowerCase().indexOf(lowerCaseFilter) >= 0
                    || volume.getTenantId().toLowerCase().indexOf(lowerCaseFilter) >= 0
                    || StringUtil.containsIgnoreCase(volume.getBucketNames(), lowerCaseFilter)
                    || labelResolver.labelsForEntityContainsName(volume.getUuid(), lowerCaseFilter, true);
        }
    }

    /**
     * An unresolved tenant name becomes an empty string, so toLowerCase never receives null.
     * Because an empty filter returns early in test, that empty name never matches.
     */
    private String resolveTenantNameOrReturnEmpty(String tenantId) {
        String tenantName = tenantResolver.getTenantName(tenantId);
        return Strings.isNullOrEmpty(tenantName) ? "" : tenantName;
    }

    /**
     * Help text shown for the filter box. It lists the fields that test searches.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Looks for matches in <i>volume name/uuid</i>, <i>tenant name/uuid</i>, <i>volume/tenat label name</i> and <i>bucket name</i>.<br>"
                + "No filter prefixes available.")
        @Description("Dialog message")
        String filterHelpText();
    }
}
