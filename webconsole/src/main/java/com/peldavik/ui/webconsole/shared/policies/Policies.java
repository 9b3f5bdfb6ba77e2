/*
 * Groups up to 32 optional policy objects into one rule. Values enter only through the nested
 * Builder: build passes the Builder to the constructor, which copies every field once, and the
 * getters then return those same objects. getSummaryMessage checks the same fields in declaration
 * order with addIfSet and joins the names of the non-null ones into one sentence.
 * createNewUiConfigurableBuilder starts editing from a fresh Builder.
 */
package com.peldavik.ui.webconsole.shared.policies;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * The policies of a policy rule, one field per policy. A null field is not set.
 */
public class Policies implements Serializable {

    /**
     * Fixed serialization id; altering it makes forms serialized with the old id fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The order of fields here runs from metadata through security, volume snapshots and
     * encryption, file placement, redundancy and retention, to file access settings. The same
     * order is repeated in the constructor, the getters, getSummaryMessage and the Builder;
     * keeping all five in step makes a missed field easy to spot.
     */
    private MetadataReplicationPolicy metadataReplication;
    /**
     * Shares its type with fileTagBasedPlacement, as metadataFailureDomainPlacement shares its
     * type with fileFailureDomainPlacement, so the compiler will not catch a value put into the
     * wrong field of either pair.
     */
    private TagBasedPlacementPolicy metadataTagBasedPlacement;
    private FailureDomainPlacementPolicy metadataFailureDomainPlacement;
    private UserAndGroupMappingSecurityPolicy userAndGroupMappingSecurity;
    private AdditionalPrivilegedGroupsSecurityPolicy additionalPrivilegedGroupsSecurity;
    private OrdinaryUserPrivilegePolicy ordinaryUserPrivilege;
    private WindowsSpecificSecurityPolicy windowsSpecificSecurity;
    private OverrideCreateModePolicy overrideCreateMode;
    private VolumeSnapshotFrequencyPolicy volumeSnapshotFrequency;
    private VolumeSnapshotRetentionPolicy volumeSnapshotRetention;
    /**
     * This field and specialFilePlacementPolicy keep the Policy suffix in their field, getter and
     * builder setter names, unlike the others.
     */
    private VolumeEncryptionPolicy volumeEncryptionPolicy;
    private TagBasedPlacementPolicy fileTagBasedPlacement;
    private FailureDomainPlacementPolicy fileFailureDomainPlacement;
    private SpecialFilePlacementPolicy specialFilePlacementPolicy;
    private FileRecodePolicy fileRecode;
    private FileRedundancyPolicy fileRedundancy;
    private ReplicationRedundancyDetailsPolicy replicationRedundancyDetails;
    private EcRedundancyDetailsPolicy ecRedundancyDetails;
    private FileRetentionPolicy fileRetention;
    private FilePrefetchPolicy filePrefetch;
    private FileMetadataCachePolicy fileMetadataCache;
    private TimestampUpdatePolicy timestampUpdate;
    private PageCachePolicy pageCache;
    private DeferredWritebackPolicy deferredWriteback;
    private DeferredClosePolicy deferredClose;
    private RpcRetryOperationsPolicy rpcRetryOperations;
    private FileLockPolicy fileLock;
    private DiskIoPolicy diskIo;
    private ClientCachePolicy clientCache;
    private FsyncBehaviorPolicy fsyncBehavior;
    private EcParityPolicy ecParity;
    private ConcurrentAppendHandlingPolicy concurrentAppendHandling;

    /**
     * Leaves all 32 fields null; getSummaryMessage then returns the empty string.
     */
    public Policies() {
    }

    /**
     * Copies each builder field by reference, so the policy objects are shared by the builder and
     * every Policies built from it rather than duplicated. A new field needs a line here as well
     * as in the Builder, or build drops its value.
     */
    public Policies(Builder builder) {
        this.metadataReplication = builder.metadataReplication;
        this.metadataTagBasedPlacement = builder.metadataTagBasedPlacement;
        this.metadataFailureDomainPlacement = builder.metadataFailureDomainPlacement;
        this.userAndGroupMappingSecurity = builder.userAndGroupMappingSecurity;
        this.additionalPrivilegedGroupsSecurity = builder.additionalPrivilegedGroupsSecurity;
        this.ordinaryUserPrivilege = builder.ordinaryUserPrivilege;
        this.windowsSpecificSecurity = builder.windowsSpecificSecurity;
        this.overrideCreateMode = builder.overrideCreateMode;
        this.volumeSnapshotFrequency = builder.volumeSnapshotFrequency;
        this.volumeSnapshotRetention = builder.volumeSnapshotRetention;
        this.volumeEncryptionPolicy = builder.volumeEncryptionPolicy;
        this.fileTagBasedPlacement = builder.fileTagBasedPlacement;
        this.fileFailureDomainPlacement = builder.fileFailureDomainPlacement;
        this.specialFilePlacementPolicy = builder.specialFilePlacementPolicy;
        this.fileRecode = builder.fileRecode;
        this.fileRedundancy = builder.fileRedundancy;
        this.replicationRedundancyDetails = builder.replicationRedundancyDetails;
        this.ecRedundancyDetails = builder.ecRedundancyDetails;
        this.fileRetention = builder.fileRetention;
        this.filePrefetch = builder.filePrefetch;
        this.fileMetadataCache = builder.fileMetadataCache;
        this.timestampUpdate = builder.timestampUpdate;
        this.pageCache = builder.pageCache;
        this.deferredWriteback = builder.deferredWriteback;
        this.deferredClose = builder.deferredClose;
        this.rpcRetryOperations = builder.rpcRetryOperations;
        this.fileLock = builder.fileLock;
        this.diskIo = builder.diskIo;
        this.clientCache = builder.clientCache;
        this.fsyncBehavior = builder.fsyncBehavior;
        this.ecParity = builder.ecParity;
        this.concurrentAppendHandling = builder.concurrentAppendHandling;
    }

    /**
     * Each getter returns the stored object itself, or null when that policy is not set; callers
     * check for null before reading the policy's values.
     */
    public MetadataReplicationPolicy getMetadataReplication() {
        return metadataReplication;
    }

    public TagBasedPlacementPolicy getMetadataTagBasedPlacement() {
        return metadataTagBasedPlacement;
    }

    /**
     * Kept apart from getFileFailureDomainPlacement though of the same type; DefaultPolicies gives
     * both the same MACHINE default.
     */
    public FailureDomainPlacementPolicy getMetadataFailureDomainPlacement() {
        return metadataFailureDomainPlacement;
    }

    /**
     * The security getters from here to getWindowsSpecificSecurity return their objects unread;
     * this class never looks inside any policy, only tests it for null.
     */
    public UserAndGroupMappingSecurityPolicy getUserAndGroupMappingSecurity() {
        return userAndGroupMappingSecurity;
    }

    public AdditionalPrivilegedGroupsSecurityPolicy getAdditionalPrivilegedGroupsSecurity() {
        return additionalPrivilegedGroupsSecurity;
    }

    public OrdinaryUserPrivilegePolicy getOrdinaryUserPrivilege() {
        return ordinaryUserPrivilege;
    }

    public WindowsSpecificSecurityPolicy getWindowsSpecificSecurity() {
        return windowsSpecificSecurity;
    }

    public OverrideCreateModePolicy getOverrideCreateMode() {
        return overrideCreateMode;
    }

    /**
     * Snapshot frequency and snapshot retention are separate fields; either can be set without the
     * other.
     */
    public VolumeSnapshotFrequencyPolicy getVolumeSnapshotFrequency() {
        return volumeSnapshotFrequency;
    }

    public VolumeSnapshotRetentionPolicy getVolumeSnapshotRetention() {
        return volumeSnapshotRetention;
    }

    public VolumeEncryptionPolicy getVolumeEncryptionPolicy() {
        return volumeEncryptionPolicy;
    }

    /**
     * Separate from getMetadataTagBasedPlacement though of the same type; the file default in
     * DefaultPolicies adds an automatic constraint that the metadata default lacks.
     */
    public TagBasedPlacementPolicy getFileTagBasedPlacement() {
        return fileTagBasedPlacement;
    }

    public FailureDomainPlacementPolicy getFileFailureDomainPlacement() {
        return fileFailureDomainPlacement;
    }

    public SpecialFilePlacementPolicy getSpecialFilePlacementPolicy() {
        return specialFilePlacementPolicy;
    }

    public FileRecodePolicy getFileRecode() {
        return fileRecode;
    }

    public FileRedundancyPolicy getFileRedundancy() {
        return fileRedundancy;
    }

    /**
     * replicationRedundancyDetails and ecRedundancyDetails are independent of each other and of
     * fileRedundancy; nothing in this class keeps them consistent, so both may be set at once.
     */
    public ReplicationRedundancyDetailsPolicy getReplicationRedundancyDetails() {
        return replicationRedundancyDetails;
    }

    public EcRedundancyDetailsPolicy getEcRedundancyDetails() {
        return ecRedundancyDetails;
    }

    public FileRetentionPolicy getFileRetention() {
        return fileRetention;
    }

    public FilePrefetchPolicy getFilePrefetch() {
        return filePrefetch;
    }

    public FileMetadataCachePolicy getFileMetadataCache() {
        return fileMetadataCache;
    }

    public TimestampUpdatePolicy getTimestampUpdate() {
        return timestampUpdate;
    }

    public PageCachePolicy getPageCache() {
        return pageCache;
    }

    public DeferredWritebackPolicy getDeferredWriteback() {
        return deferredWriteback;
    }

    public DeferredClosePolicy getDeferredClose() {
        return deferredClose;
    }

    public RpcRetryOperationsPolicy getRpcRetryOperations() {
        return rpcRetryOperations;
    }

    public FileLockPolicy getFileLock() {
        return fileLock;
    }

    public DiskIoPolicy getDiskIo() {
        return diskIo;
    }

    public ClientCachePolicy getClientCache() {
        return clientCache;
    }

    public FsyncBehaviorPolicy getFsyncBehavior() {
        return fsyncBehavior;
    }

    /**
     * getEcParity and getEcRedundancyDetails both concern erasure coding but read independent
     * fields.
     */
    public EcParityPolicy getEcParity() {
        return ecParity;
    }

    public ConcurrentAppendHandlingPolicy getConcurrentAppendHandling() {
        return concurrentAppendHandling;
    }

    /**
     * @return for example {@code "Sets file redundancy, volume encryption."}, or "" when no policy
     *         is set
     */
    public String getSummaryMessage() {
        // Names are collected in the fixed order of the calls below, not the order in which
        // policies were set on the builder.
        List<String> names = Lists.newArrayList();
        // Each call appends its label only when the field is non-null; the calls match the fields
        // one for one.
        addIfSet(names, metadataReplication, "metadata replication");
        addIfSet(names, metadataTagBasedPlacement, "metadata tag based placement");
        addIfSet(names, metadataFailureDomainPlacement, "metadata failure domain placement");
        // Some labels shorten the field name, such as user and group mapping for
        // userAndGroupMappingSecurity and snapshot frequency for volumeSnapshotFrequency; only
        // these strings appear in the summary.
        addIfSet(names, userAndGroupMappingSecurity, "user and group mapping");
        addIfSet(names, additionalPrivilegedGroupsSecurity, "additional privileged groups");
        addIfSet(names, ordinaryUserPrivilege, "ordinary user privilege");
        addIfSet(names, windowsSpecificSecurity, "windows specific security");
        addIfSet(names, overrideCreateMode, "override create mode");
        addIfSet(names, volumeSnapshotFrequency, "snapshot frequency");
        addIfSet(names, volumeSnapshotRetention, "snapshot retention");
        addIfSet(names, volumeEncryptionPolicy, "volume encryption");
        addIfSet(names, fileTagBasedPlacement, "file tag based placement");
        addIfSet(names, fileFailureDomainPlacement, "file failure domain placement");
        addIfSet(names, specialFilePlacementPolicy, "special file placement");
        addIfSet(names, fileRecode, "file recode");
        addIfSet(names, fileRedundancy, "file redundancy");
        addIfSet(names, replicationRedundancyDetails, "replication details");
        addIfSet(names, ecRedundancyDetails, "erasure coding details");
        addIfSet(names, fileRetention, "file retention");
        addIfSet(names, filePrefetch, "file prefetch");
        addIfSet(names, fileMetadataCache, "file metadata cache");
        addIfSet(names, timestampUpdate, "timestamp update");
        addIfSet(names, pageCache, "page cache");
        addIfSet(names, deferredWriteback, "deferred writeback");
        addIfSet(names, deferredClose, "deferred close");
        // RPC and IO are the only capitals in the labels; the leading Sets supplies the sentence's
        // capital.
        addIfSet(names, rpcRetryOperations, "RPC retry");
        addIfSet(names, fileLock, "file lock");
        addIfSet(names, diskIo, "disk IO");
        addIfSet(names, clientCache, "client cache");
        addIfSet(names, fsyncBehavior, "fsync behavior");
        addIfSet(names, ecParity, "erasure coding parity");
        // Last call; a field added to the class needs its own addIfSet line here, or it is left
        // out of the summary even when set.
        addIfSet(names, concurrentAppendHandling, "concurrent append handling");
        // No names gives the empty string; otherwise the names are joined with a comma and space
        // between a leading Sets and a final full stop. With only volumeEncryptionPolicy and
        // fileRedundancy set, names is [volume encryption, file redundancy] and the result is
        // "Sets volume encryption, file redundancy."; with fileLock alone it is "Sets file lock."
        return names.isEmpty() ? "" : "Sets " + Joiner.on(", ").join(names) + ".";
    }

    /**
     * Tests only for null, so a policy object whose own values are all null still counts as set
     * and is named. The Object parameter lets one helper serve every policy type.
     */
    private static void addIfSet(List<String> names, Object policy, String name) {
        if (policy != null) {
            names.add(name);
        }
    }

    /**
     * @return a builder carrying the policies the user interface cannot edit, so that editing
     *         keeps them. Every policy held here has a widget, so the builder starts empty.
     */
    public Builder createNewUiConfigurableBuilder() {
        // Makes a new empty Builder on each call and copies nothing from this object; building it
        // with no further calls gives a Policies with every field null.
        return new Builder();
    }

    /**
     * Mirrors the 32 fields. Each setter overwrites its field and returns this for chaining, so a
     * later call for the same field replaces the earlier value, and passing null puts the field
     * back to not set.
     */
    public static class Builder {
        private MetadataReplicationPolicy metadataReplication;
        private TagBasedPlacementPolicy metadataTagBasedPlacement;
        private FailureDomainPlacementPolicy metadataFailureDomainPlacement;
        private UserAndGroupMappingSecurityPolicy userAndGroupMappingSecurity;
        private AdditionalPrivilegedGroupsSecurityPolicy additionalPrivilegedGroupsSecurity;
        private OrdinaryUserPrivilegePolicy ordinaryUserPrivilege;
        private WindowsSpecificSecurityPolicy windowsSpecificSecurity;
        private OverrideCreateModePolicy overrideCreateMode;
        private VolumeSnapshotFrequencyPolicy volumeSnapshotFrequency;
        private VolumeSnapshotRetentionPolicy volumeSnapshotRetention;
        private VolumeEncryptionPolicy volumeEncryptionPolicy;
        private TagBasedPlacementPolicy fileTagBasedPlacement;
        private FailureDomainPlacementPolicy fileFailureDomainPlacement;
        private SpecialFilePlacementPolicy specialFilePlacementPolicy;
        private FileRecodePolicy fileRecode;
        private FileRedundancyPolicy fileRedundancy;
        private ReplicationRedundancyDetailsPolicy replicationRedundancyDetails;
        private EcRedundancyDetailsPolicy ecRedundancyDetails;
        private FileRetentionPolicy fileRetention;
        private FilePrefetchPolicy filePrefetch;
        private FileMetadataCachePolicy fileMetadataCache;
        private TimestampUpdatePolicy timestampUpdate;
        private PageCachePolicy pageCache;
        private DeferredWritebackPolicy deferredWriteback;
        private DeferredClosePolicy deferredClose;
        private RpcRetryOperationsPolicy rpcRetryOperations;
        private FileLockPolicy fileLock;
        private DiskIoPolicy diskIo;
        private ClientCachePolicy clientCache;
        private FsyncBehaviorPolicy fsyncBehavior;
        private EcParityPolicy ecParity;
        private ConcurrentAppendHandlingPolicy concurrentAppendHandling;

        /**
         * The Builder keeps the reference it is given, so the policy object goes into the built
         * Policies unchanged.
         */
        public Builder metadataReplication(MetadataReplicationPolicy metadataReplication) {
            this.metadataReplication = metadataReplication;
            return this;
        }

        public Builder metadataTagBasedPlacement(
                TagBasedPlacementPolicy metadataTagBasedPlacement) {
            this.metadataTagBasedPlacement = metadataTagBasedPlacement;
            return this;
        }

        /**
         * Takes the same type as fileFailureDomainPlacement; DefaultPolicies offers a separate
         * constant for each.
         */
        public Builder metadataFailureDomainPlacement(
                FailureDomainPlacementPolicy metadataFailureDomainPlacement) {
            this.metadataFailureDomainPlacement = metadataFailureDomainPlacement;
            return this;
        }

        public Builder userAndGroupMappingSecurity(
                UserAndGroupMappingSecurityPolicy userAndGroupMappingSecurity) {
            this.userAndGroupMappingSecurity = userAndGroupMappingSecurity;
            return this;
        }

        public Builder additionalPrivilegedGroupsSecurity(
                AdditionalPrivilegedGroupsSecurityPolicy additionalPrivilegedGroupsSecurity) {
            this.additionalPrivilegedGroupsSecurity = additionalPrivilegedGroupsSecurity;
            return this;
        }

        public Builder ordinaryUserPrivilege(OrdinaryUserPrivilegePolicy ordinaryUserPrivilege) {
            this.ordinaryUserPrivilege = ordinaryUserPrivilege;
            return this;
        }

        public Builder windowsSpecificSecurity(
                WindowsSpecificSecurityPolicy windowsSpecificSecurity) {
            this.windowsSpecificSecurity = windowsSpecificSecurity;
            return this;
        }

        public Builder overrideCreateMode(OverrideCreateModePolicy overrideCreateMode) {
            this.overrideCreateMode = overrideCreateMode;
            return this;
        }

        public Builder volumeSnapshotFrequency(
                VolumeSnapshotFrequencyPolicy volumeSnapshotFrequency) {
            this.volumeSnapshotFrequency = volumeSnapshotFrequency;
            return this;
        }

        public Builder volumeSnapshotRetention(
                VolumeSnapshotRetentionPolicy volumeSnapshotRetention) {
            this.volumeSnapshotRetention = volumeSnapshotRetention;
            return this;
        }

        public Builder volumeEncryptionPolicy(VolumeEncryptionPolicy volumeEncryptionPolicy) {
            this.volumeEncryptionPolicy = volumeEncryptionPolicy;
            return this;
        }

        public Builder fileTagBasedPlacement(TagBasedPlacementPolicy fileTagBasedPlacement) {
            this.fileTagBasedPlacement = fileTagBasedPlacement;
            return this;
        }

        public Builder fileFailureDomainPlacement(
                FailureDomainPlacementPolicy fileFailureDomainPlacement) {
            this.fileFailureDomainPlacement = fileFailureDomainPlacement;
            return this;
        }

        public Builder specialFilePlacementPolicy(
                SpecialFilePlacementPolicy specialFilePlacementPolicy) {
            this.specialFilePlacementPolicy = specialFilePlacementPolicy;
            return this;
        }

        public Builder fileRecode(FileRecodePolicy fileRecode) {
            this.fileRecode = fileRecode;
            return this;
        }

        /**
         * Does not touch replicationRedundancyDetails or ecRedundancyDetails; those are set only
         * through their own calls.
         */
        public Builder fileRedundancy(FileRedundancyPolicy fileRedundancy) {
            this.fileRedundancy = fileRedundancy;
            return this;
        }

        public Builder replicationRedundancyDetails(
                ReplicationRedundancyDetailsPolicy replicationRedundancyDetails) {
            this.replicationRedundancyDetails = replicationRedundancyDetails;
            return this;
        }

        public Builder ecRedundancyDetails(EcRedundancyDetailsPolicy ecRedundancyDetails) {
            this.ecRedundancyDetails = ecRedundancyDetails;
            return this;
        }

        /**
         * The retention policy is stored by reference, so its property list stays the same list
         * object in the built Policies.
         */
        public Builder fileRetention(FileRetentionPolicy fileRetention) {
            this.fileRetention = fileRetention;
            return this;
        }

        public Builder filePrefetch(FilePrefetchPolicy filePrefetch) {
            this.filePrefetch = filePrefetch;
            return this;
        }

        public Builder fileMetadataCache(FileMetadataCachePolicy fileMetadataCache) {
            this.fileMetadataCache = fileMetadataCache;
            return this;
        }

        public Builder timestampUpdate(TimestampUpdatePolicy timestampUpdate) {
            this.timestampUpdate = timestampUpdate;
            return this;
        }

        public Builder pageCache(PageCachePolicy pageCache) {
            this.pageCache = pageCache;
            return this;
        }

        public Builder deferredWriteback(DeferredWritebackPolicy deferredWriteback) {
            this.deferredWriteback = deferredWriteback;
            return this;
        }

        public Builder deferredClose(DeferredClosePolicy deferredClose) {
            this.deferredClose = deferredClose;
            return this;
        }

        public Builder rpcRetryOperations(RpcRetryOperationsPolicy rpcRetryOperations) {
            this.rpcRetryOperations = rpcRetryOperations;
            return this;
        }

        public Builder fileLock(FileLockPolicy fileLock) {
            this.fileLock = fileLock;
            return this;
        }

        public Builder diskIo(DiskIoPolicy diskIo) {
            this.diskIo = diskIo;
            return this;
        }

        public Builder clientCache(ClientCachePolicy clientCache) {
            this.clientCache = clientCache;
            return this;
        }

        public Builder fsyncBehavior(FsyncBehaviorPolicy fsyncBehavior) {
            this.fsyncBehavior = fsyncBehavior;
            return this;
        }

        public Builder ecParity(EcParityPolicy ecParity) {
            this.ecParity = ecParity;
            return this;
        }

        public Builder concurrentAppendHandling(
                ConcurrentAppendHandlingPolicy concurrentAppendHandling) {
            this.concurrentAppendHandling = concurrentAppendHandling;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new Policies holding the builder's
         * current objects, so results built before and after a setter call differ only in that
         * field.
         */
        public Policies build() {
            return new Policies(this);
        }
    }
}
