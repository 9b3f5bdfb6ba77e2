/*
 * Builds one shared default object per policy type through that type's builder, once, when the
 * class loads. Metadata and file placement get separate constants even where their contents match.
 * The retention default holds a mutable list that getProperties returns as it is, so a change to
 * that list alters the default for every reader.
 */
package com.peldavik.ui.webconsole.shared.policies;

import com.google.common.collect.Lists;

/**
 * The values the policy widgets start with.
 */
public final class DefaultPolicies {

    public static final DeferredClosePolicy DEFERRED_CLOSE =
            new DeferredClosePolicy.Builder().deferCloseUpToS(1L).build();

    public static final DeferredWritebackPolicy DEFERRED_WRITEBACK =
            new DeferredWritebackPolicy.Builder().deferWritebackAfterCloseUpToS(1L).build();

    public static final FileRecodePolicy FILE_RECODE = new FileRecodePolicy.Builder()
            .targetRedundancy(FileRecodePolicy.TargetRedundancy.EC).build();

    /**
     * Without a default duration the retention time is taken from the file.
     */
    public static final FileRetentionPolicy FILE_RETENTION = new FileRetentionPolicy.Builder()
            .properties(Lists.newArrayList(FileRetentionPolicy.RetentionProperty.IMMUTABLE,
                    FileRetentionPolicy.RetentionProperty.UNDELETABLE))
            .build();

    public static final TagBasedPlacementPolicy METADATA_TAG_BASED_PLACEMENT =
            new TagBasedPlacementPolicy.Builder().softenTagRequirements(false).build();

    /**
     * Differs from the metadata tag default only by the automatic constraint; both set
     * softenTagRequirements to false.
     */
    public static final TagBasedPlacementPolicy FILE_TAG_BASED_PLACEMENT =
            new TagBasedPlacementPolicy.Builder().softenTagRequirements(false)
                    .automaticConstraints(
                            TagBasedPlacementPolicy.AutomaticConstraints.AUTOMATIC_HDD_SSD)
                    .build();

    /**
     * Equal in content to FILE_FAILURE_DOMAIN_PLACEMENT but a separate object, and the class has
     * no equals of its own, so == and equals both tell the two apart.
     */
    public static final FailureDomainPlacementPolicy METADATA_FAILURE_DOMAIN_PLACEMENT =
            new FailureDomainPlacementPolicy.Builder()
                    .type(FailureDomainPlacementPolicy.Type.MACHINE).build();

    public static final FailureDomainPlacementPolicy FILE_FAILURE_DOMAIN_PLACEMENT =
            new FailureDomainPlacementPolicy.Builder()
                    .type(FailureDomainPlacementPolicy.Type.MACHINE).build();

    private DefaultPolicies() {
    }
}
