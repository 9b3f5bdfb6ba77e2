/*
 * Checks the volume text filter over names, bucket names, labels, tenant names and ids, using stub
 * resolvers, and checks that the usage sort picks the quota resource whose used-to-limit ratio is
 * highest.
 */
package com.peldavik.ui.webconsole.client.ui.volumes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gwt.junit.GWTMockUtilities;
import com.peldavik.ui.webconsole.client.data.LabelResolver;
import com.peldavik.ui.webconsole.client.data.TenantResolver;
import com.peldavik.ui.webconsole.client.utils.VolumeUtils;
import com.peldavik.ui.webconsole.shared.labels.Label;
import com.peldavik.ui.webconsole.shared.quotas.Quota;
import com.peldavik.ui.webconsole.shared.quotas.QuotaResource;
import com.peldavik.ui.webconsole.shared.volumes.VolumeDescriptor;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collection;
import java.util.Collections;

public class VolumeFilterTest {

    /**
     * Only tenant t-1 has a name, "Research"; every other id gives null.
     */
    private static final TenantResolver TENANTS = new TenantResolver() {
        @Override
        public String getTenantName(String tenantId) {
            return "t-1".equals(tenantId) ? "Research" : null;
        }

        @Override
        public Collection<String> getTenantIds() {
            return Collections.singleton("t-1");
        }

        @Override
        public Collection<String> getTenantNames() {
            return Collections.singleton("Research");
        }
    };

    /**
     * Returns true only for entity v-1 when the lower-cased text is part of "backup"; the
     * partialMatch flag is not read.
     */
    private static final LabelResolver LABELS = new LabelResolver() {
        @Override
        public boolean labelsForEntityContainsName(String entityId, String lowerCaseText, boolean partialMatch) {
            return "v-1".equals(entityId) && "backup".contains(lowerCaseText);
        }

        @Override
        public Collection<Label> getLabelsByEntityId(String entityId) {
            return Collections.emptyList();
        }

        @Override
        public Collection<String> getVolumeLabelNames() {
            return Collections.singleton("backup");
        }

        @Override
        public Collection<String> getTenantLabelNames() {
            return Collections.emptyList();
        }
    };

    @BeforeClass
    public static void disarmGwtCreate() {
        // the filter's help message comes from GWT.create
        GWTMockUtilities.disarm();
    }

    @Test
    public void filterFindsVolumesByNameBucketLabelAndTenantAndPlaceholdersByTenant() {
        // The real volume has a descriptor with name, bucket and tenant; the second one, used by
        // the placeholder checks, is built with true, tenant t-2 and no descriptor.
        UiVolume volume = new UiVolume(false, "t-1", new VolumeDescriptor.Builder().uuid("v-1")
                .volumeName("Projects").tenantId("t-1").bucketNames(Collections.singletonList("media")).build());
        UiVolume emptyTenant = new UiVolume(true, "t-2", null);

        // Each text must match: "proj" as part of the name, "MEDIA" as a bucket name regardless of
        // case, "backup" by label, "research" by tenant name, "v-1" by uuid, and the empty text
        // always. The text is passed as the assertion message, so a failure names it.
        for (String text : new String[] {"proj", "MEDIA", "backup", "research", "v-1", ""}) {
            assertTrue(text, VolumeFilter.parseTextFormat(text, TENANTS, LABELS).test(volume));
        }
        assertFalse(VolumeFilter.parseTextFormat("archive", TENANTS, LABELS).test(volume));
        // The placeholder is found by its tenant id even though the tenant resolver has no name
        // for t-2.
        assertTrue(VolumeFilter.parseTextFormat("t-2", TENANTS, LABELS).test(emptyTenant));
        // Without a descriptor there is no volume name, so "proj" finds nothing.
        assertFalse(VolumeFilter.parseTextFormat("proj", TENANTS, LABELS).test(emptyTenant));
    }

    @Test
    public void usageSortReadsTheMostUsedLimit() {
        // Ratios are 50/100 = 0.5 for files and 900/1000 = 0.9 for disk space. Directories have
        // limit 0 and usage 5 but do not win, so a zero limit is not counted as the highest usage.
        Quota quota = new Quota.Builder()
                .addLimit(new QuotaResource.Builder().type(QuotaResource.Type.FILE_COUNT).value(100).build())
                .addLimit(new QuotaResource.Builder().type(QuotaResource.Type.LOGICAL_DISK_SPACE).value(1000).build())
                .addLimit(new QuotaResource.Builder().type(QuotaResource.Type.DIRECTORY_COUNT).value(0).build())
                .addCurrentUsage(new QuotaResource.Builder().type(QuotaResource.Type.FILE_COUNT).value(50).build())
                .addCurrentUsage(new QuotaResource.Builder().type(QuotaResource.Type.LOGICAL_DISK_SPACE).value(900).build())
                .addCurrentUsage(new QuotaResource.Builder().type(QuotaResource.Type.DIRECTORY_COUNT).value(5).build())
                .build();

        MaxQuotaUsage usage = VolumeUtils.getMaxQuotaUsage(quota);
        assertEquals(QuotaResource.Type.LOGICAL_DISK_SPACE, usage.getResourceType());
        assertEquals(0.9, usage.getMaxQuotaUsage(), 1e-9);
        // A null quota gives null rather than a usage.
        assertNull(VolumeUtils.getMaxQuotaUsage(null));
    }
}
