/*
 * Builds an editor for the Policies of one policy rule as seven titled groups, each headed by an
 * add list, into which single policy widgets are placed. setData clears every group and creates a
 * widget for each policy set in the loaded rule. Picking a name from an add list goes through
 * handleItemClick to the same addPolicyWidget and createPolicyWidget path. policyWidgetsMap is the
 * shared state: it holds the live widget for each PolicyName, drives validate and getPolicies, and
 * after each change setupAddPoliciesMenu recomputes the names offered to every add list. Two
 * observables tell outside listeners about adds and removes made from the menus and about where a
 * newly added widget sits.
 */
package com.peldavik.ui.webconsole.client.ui.policies.dialog;

import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.Messages;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.peldavik.ui.shared.utils.Observable;
import com.peldavik.ui.shared.utils.Observer;
import com.peldavik.ui.webconsole.client.UserPrivileges;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyName;
import com.peldavik.ui.webconsole.client.ui.policies.PolicyUtils;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.AdditionalPrivilegedGroupsSecurityPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.ClientCachePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.ConcurrentAppendHandlingPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.DeferredClosePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.DeferredWritebackPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.DiskIoPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.EcParityPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FailureDomainPlacementPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FileLockPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FileMetadataCachePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FilePrefetchPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FileRecodePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FileRedundancyGroupedWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FileRetentionPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.FsyncBehaviorPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.MetadataReplicationPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.OrdinaryUserPrivilegePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.OverrideCreateModePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.PageCachePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.PolicyGeneric;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.PolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.RpcRetryOperationsPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.SpecialFilePlacementPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.TagBasedPlacementPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.TimestampUpdatePolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.UserAndGroupMappingSecurityPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.VolumeEncryptionPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.VolumeSnapshotFrequencyPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.VolumeSnapshotRetentionPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.policies.widgets.WindowsSpecificSecurityPolicyWidget;
import com.peldavik.ui.webconsole.client.ui.shareresources.APPStyle;
import com.peldavik.ui.webconsole.shared.policies.Policies;
import com.peldavik.ui.webconsole.shared.policies.PolicyRule;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Callers construct it once and then call setData before relying on the add lists, because the
 * constructor builds the lists but never fills them; getPolicies then reads back whatever widgets
 * the map holds at that moment.
 */
public class PoliciesEditPanel extends Composite {
    /**
     * GWT.create produces the implementation of WidgetMessages at runtime; the seven group titles
     * in the constructor come from it.
     */
    public final static WidgetMessages MESSAGES = GWT.create(WidgetMessages.class);

    /**
     * Each of these sets is passed to one group's AddPolicyListWidget, and every name in a set is
     * also placed by addPolicyWidget into that same group, so a name picked from a group's list
     * lands in that group. Keep the set and the switch case in step when moving a policy between
     * groups.
     */
    private static final Set<PolicyName> VOLUME_METADATA_POLICY_NAME_SET = Collections.unmodifiableSet(
            EnumSet.of(PolicyName.METADATA_REPLICATION, PolicyName.METADATA_TAG_BASED_PLACEMENT,
                    PolicyName.METADATA_FAILURE_DOMAIN_PLACEMENT));

    /**
     * Five security names, all routed to volumeSecurityGroup by addPolicyWidget.
     */
    private static final Set<PolicyName> VOLUME_SECURITY_POLICY_NAME_SET = Collections.unmodifiableSet(
            EnumSet.of(PolicyName.USER_AND_GROUP_MAPPING_SECURITY, PolicyName.ADDITIONAL_PRIVILEGED_GROUPS_SECURITY,
                    PolicyName.ORDINARY_USER_PRIVILEGE, PolicyName.WINDOWS_SPECIFIC_SECURITY,
                    PolicyName.OVERRIDE_CREATE_MODE));

    private static final Set<PolicyName> VOLUME_SNAPSHOT_POLICY_NAME_SET = Collections.unmodifiableSet(
            EnumSet.of(PolicyName.VOLUME_SNAPSHOT_FREQUENCY, PolicyName.VOLUME_SNAPSHOT_RETENTION));

    private static final Set<PolicyName> VOLUME_ENCRYPTION_POLICY_NAME_SET =
            Collections.unmodifiableSet(EnumSet.of(PolicyName.VOLUME_ENCRYPTION));

    /**
     * Three placement names; SPECIAL_FILE_PLACEMENT shares the file placement group with the
     * tag-based and failure-domain variants.
     */
    private static final Set<PolicyName> FILE_PLACEMENT_POLICY_NAME_SET =
            Collections.unmodifiableSet(EnumSet.of(PolicyName.FILE_TAG_BASED_PLACEMENT,
                    PolicyName.FILE_FAILURE_DOMAIN_PLACEMENT, PolicyName.SPECIAL_FILE_PLACEMENT));

    /**
     * FILE_REDUNDANCY here stands for a grouped widget that also carries replication and
     * erasure-coding redundancy details, as setData and getPolicies show.
     */
    private static final Set<PolicyName> FILE_CREATION_POLICY_NAME_SET = Collections.unmodifiableSet(
            EnumSet.of(PolicyName.FILE_RECODE, PolicyName.FILE_REDUNDANCY, PolicyName.FILE_RETENTION));

    /**
     * Thirteen names, the largest group; ERASURE_CODING_PARITY is listed here even though
     * setupAddPoliciesMenu drops it from the offered names for users without the erasure-coding
     * feature.
     */
    private static final Set<PolicyName> FILE_IO_POLICY_NAME_SET = Collections.unmodifiableSet(
            EnumSet.of(PolicyName.FILE_PREFETCH, PolicyName.FILE_METADATA_CACHE, PolicyName.TIMESTAMP_UPDATE,
                    PolicyName.PAGE_CACHE, PolicyName.DEFERRED_WRITEBACK, PolicyName.DEFERRED_CLOSE,
                    PolicyName.RPC_RETRY_OPERATIONS, PolicyName.FILE_LOCK, PolicyName.DISK_IO, PolicyName.CLIENT_CACHE,
                    PolicyName.FSYNC_BEHAVIOR, PolicyName.ERASURE_CODING_PARITY, PolicyName.CONCURRENT_APPEND_HANDLING));

    /**
     * Fires with null when a policy is added from an add list and when such a menu-added widget is
     * removed; widgets built by setData do not get the observer that fires on removal.
     */
    private final Observable<Void> removeOrAddEntryObservable = Observable.createObservable();
    /**
     * Carries the offsetTop, in pixels, of the widget just added from a menu, so a listener can
     * scroll to it.
     */
    private final Observable<Integer> scrollToObservable = Observable.createObservable();

    /**
     * Holds one live widget per PolicyName, in a Guava-created HashMap; validate, getPolicies and
     * the add-list contents all read it, so a widget shown in a group but absent from the map is
     * neither validated nor saved.
     */
    Map<PolicyName, PolicyWidget> policyWidgetsMap;

    /**
     * The Policies from the last setData, or null when the rule or its policies were null;
     * getPolicies uses it as the base of the builder.
     */
    private Policies usedPolicies;
    private PolicyWidgetGroup volumeMetadataGroup;
    private PolicyWidgetGroup volumeSecurityGroup;
    private PolicyWidgetGroup volumeSnapshotGroup;
    private PolicyWidgetGroup volumeEncryptionGroup;
    private PolicyWidgetGroup filePlacementGroup;
    private PolicyWidgetGroup fileCreationGroup;
    private PolicyWidgetGroup fileIOGroup;
    private AddPolicyListWidget volumeMetadataAddPolicy;
    private AddPolicyListWidget volumeSecurityAddPolicy;
    private AddPolicyListWidget volumeSnapshotAddPolicy;
    private AddPolicyListWidget volumeEncryptionAddPolicy;
    private AddPolicyListWidget filePlacementAddPolicy;
    private AddPolicyListWidget fileCreationAddPolicy;
    private AddPolicyListWidget fileIOAddPolicy;
    /**
     * Tag list from the last setData, handed to both tag-based placement widgets whenever they are
     * created.
     */
    private List<String> tags;
    /**
     * Consulted for the encryption and redundancy widgets, for hiding the erasure-coding parity
     * widget, and for filtering the add lists.
     */
    private UserPrivileges userPrivileges;

    /**
     * Must store privileges before anything can call addPolicyWidget or setupAddPoliciesMenu,
     * since both read userPrivileges.
     */
    public PoliciesEditPanel(UserPrivileges privileges) {
        this.userPrivileges = privileges;
        FlowPanel mainFlowPanel = new FlowPanel();
        policyWidgetsMap = Maps.newHashMap();
        FlowPanel flowPanel = new FlowPanel();
        mainFlowPanel.add(flowPanel);

        // The groups are added to flowPanel in this order, which fixes their on-screen order; each
        // group's first child is its add list, added before any policy widget.
        volumeMetadataGroup = new PolicyWidgetGroup(MESSAGES.volumeMetadataPolicies(), true);
        flowPanel.add(volumeMetadataGroup);
        volumeMetadataAddPolicy = new AddPolicyListWidget(VOLUME_METADATA_POLICY_NAME_SET);
        // Every add list routes the chosen name to handleItemClick, so menu adds share one path
        // that flashes the widget and notifies listeners.
        volumeMetadataAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        volumeMetadataGroup.addWidget(volumeMetadataAddPolicy);

        volumeSecurityGroup = new PolicyWidgetGroup(MESSAGES.volumeSecurityPolicies(), true);
        flowPanel.add(volumeSecurityGroup);
        volumeSecurityAddPolicy = new AddPolicyListWidget(VOLUME_SECURITY_POLICY_NAME_SET);
        volumeSecurityAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        volumeSecurityGroup.addWidget(volumeSecurityAddPolicy);

        volumeSnapshotGroup = new PolicyWidgetGroup(MESSAGES.volumeSnapshotPolicies(), true);
        flowPanel.add(volumeSnapshotGroup);
        volumeSnapshotAddPolicy = new AddPolicyListWidget(VOLUME_SNAPSHOT_POLICY_NAME_SET);
        volumeSnapshotAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        volumeSnapshotGroup.addWidget(volumeSnapshotAddPolicy);

        volumeEncryptionGroup = new PolicyWidgetGroup(MESSAGES.volumeEncryptionPolicies(), true);
        flowPanel.add(volumeEncryptionGroup);
        volumeEncryptionAddPolicy = new AddPolicyListWidget(VOLUME_ENCRYPTION_POLICY_NAME_SET);
        volumeEncryptionAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        volumeEncryptionGroup.addWidget(volumeEncryptionAddPolicy);

        filePlacementGroup = new PolicyWidgetGroup(MESSAGES.filePlacementPolicies(), true);
        flowPanel.add(filePlacementGroup);
        filePlacementAddPolicy = new AddPolicyListWidget(FILE_PLACEMENT_POLICY_NAME_SET);
        filePlacementAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        filePlacementGroup.addWidget(filePlacementAddPolicy);

        fileCreationGroup = new PolicyWidgetGroup(MESSAGES.fileCreationPolicies(), true);
        flowPanel.add(fileCreationGroup);
        fileCreationAddPolicy = new AddPolicyListWidget(FILE_CREATION_POLICY_NAME_SET);
        fileCreationAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        fileCreationGroup.addWidget(fileCreationAddPolicy);

        fileIOGroup = new PolicyWidgetGroup(MESSAGES.fileIoPolicies(), true);
        flowPanel.add(fileIOGroup);
        fileIOAddPolicy = new AddPolicyListWidget(FILE_IO_POLICY_NAME_SET);
        fileIOAddPolicy.addPolicyAddObserver(new Observer<PolicyName>() {
            @Override
            public void update(PolicyName obj) {
                handleItemClick(obj);
            }
        });
        fileIOGroup.addWidget(fileIOAddPolicy);

        // Composite needs initWidget to wrap its single root widget; mainFlowPanel holds
        // flowPanel, which holds the seven groups.
        initWidget(mainFlowPanel);
    }

    /**
     * The returned registration lets the caller detach the observer again.
     */
    public HandlerRegistration addRemoveOrAddEntryObserver(Observer<Void> observer) {
        return removeOrAddEntryObservable.registerObserver(observer);
    }

    /**
     * The integer passed to observers is the new widget's offsetTop, relative to its DOM offset
     * parent.
     */
    public HandlerRegistration addScrollToObserver(Observer<Integer> observer) {
        return scrollToObservable.registerObserver(observer);
    }

    /**
     * Rebuilds the whole editor from a rule: all old widgets and map entries are dropped first, so
     * calling it again never leaves stale widgets behind.
     */
    public void setData(PolicyRule data, List<String> tags) {
        // Stored before any widget is created because addPolicyWidget reads this field when it
        // builds the tag-based placement widgets.
        this.tags = tags;
        // Clearing the map and all seven groups together keeps them in agreement; clearing only
        // one would leave widgets that getPolicies either misses or still saves.
        policyWidgetsMap.clear();
        volumeMetadataGroup.clearPolicyWidgets();
        volumeSecurityGroup.clearPolicyWidgets();
        volumeSnapshotGroup.clearPolicyWidgets();
        volumeEncryptionGroup.clearPolicyWidgets();
        filePlacementGroup.clearPolicyWidgets();
        fileCreationGroup.clearPolicyWidgets();
        fileIOGroup.clearPolicyWidgets();

        // Null data and a rule with null policies both end with usedPolicies null, in which case
        // no widgets are created and only the add lists are refreshed.
        usedPolicies = data != null ? ((data.getPolicies() != null) ? data.getPolicies() : null) : null;
        if (usedPolicies != null) {
            // Each present policy gets a widget through addPolicyWidget, whose createPolicyWidget
            // first applies defaults; the following setData then overwrites those defaults with
            // the loaded values. The cast matches the concrete type built for that name in
            // addPolicyWidget.
            if (usedPolicies.getMetadataReplication() != null) {
                MetadataReplicationPolicyWidget widget =
                        (MetadataReplicationPolicyWidget) addPolicyWidget(PolicyName.METADATA_REPLICATION);
                widget.setData(usedPolicies.getMetadataReplication());
            }
            if (usedPolicies.getMetadataTagBasedPlacement() != null) {
                TagBasedPlacementPolicyWidget widget =
                        (TagBasedPlacementPolicyWidget) addPolicyWidget(PolicyName.METADATA_TAG_BASED_PLACEMENT);
                // setTags is called again before setData here, so the tag choices are in place
                // when the loaded policy is applied.
                widget.setTags(tags);
                widget.setData(usedPolicies.getMetadataTagBasedPlacement());
            }
            if (usedPolicies.getMetadataFailureDomainPlacement() != null) {
                FailureDomainPlacementPolicyWidget widget =
                        (FailureDomainPlacementPolicyWidget) addPolicyWidget(
                                PolicyName.METADATA_FAILURE_DOMAIN_PLACEMENT);
                widget.setData(usedPolicies.getMetadataFailureDomainPlacement());
            }
            if (usedPolicies.getUserAndGroupMappingSecurity() != null) {
                UserAndGroupMappingSecurityPolicyWidget widget =
                        (UserAndGroupMappingSecurityPolicyWidget) addPolicyWidget(
                                PolicyName.USER_AND_GROUP_MAPPING_SECURITY);
                widget.setData(usedPolicies.getUserAndGroupMappingSecurity());
            }
            if (usedPolicies.getAdditionalPrivilegedGroupsSecurity() != null) {
                AdditionalPrivilegedGroupsSecurityPolicyWidget widget = (AdditionalPrivilegedGroupsSecurityPolicyWidget) addPolicyWidget(
                        PolicyName.ADDITIONAL_PRIVILEGED_GROUPS_SECURITY);
                widget.setData(usedPolicies.getAdditionalPrivilegedGroupsSecurity());
            }
            if (usedPolicies.getOrdinaryUserPrivilege() != null) {
                OrdinaryUserPrivilegePolicyWidget widget =
                        (OrdinaryUserPrivilegePolicyWidget) addPolicyWidget(PolicyName.ORDINARY_USER_PRIVILEGE);
                widget.setData(usedPolicies.getOrdinaryUserPrivilege());
            }
            if (usedPolicies.getWindowsSpecificSecurity() != null) {
                WindowsSpecificSecurityPolicyWidget widget =
                        (WindowsSpecificSecurityPolicyWidget) addPolicyWidget(PolicyName.WINDOWS_SPECIFIC_SECURITY);
                widget.setData(usedPolicies.getWindowsSpecificSecurity());
            }
            if (usedPolicies.getOverrideCreateMode() != null) {
                OverrideCreateModePolicyWidget widget =
                        (OverrideCreateModePolicyWidget) addPolicyWidget(PolicyName.OVERRIDE_CREATE_MODE);
                widget.setData(usedPolicies.getOverrideCreateMode());
            }
            if (usedPolicies.getVolumeSnapshotFrequency() != null) {
                VolumeSnapshotFrequencyPolicyWidget widget =
                        (VolumeSnapshotFrequencyPolicyWidget) addPolicyWidget(PolicyName.VOLUME_SNAPSHOT_FREQUENCY);
                widget.setData(usedPolicies.getVolumeSnapshotFrequency());
            }
            if (usedPolicies.getVolumeSnapshotRetention() != null) {
                VolumeSnapshotRetentionPolicyWidget widget =
                        (VolumeSnapshotRetentionPolicyWidget) addPolicyWidget(PolicyName.VOLUME_SNAPSHOT_RETENTION);
                widget.setData(usedPolicies.getVolumeSnapshotRetention());
            }
            if (usedPolicies.getVolumeEncryptionPolicy() != null) {
                VolumeEncryptionPolicyWidget widget =
                        (VolumeEncryptionPolicyWidget) addPolicyWidget(PolicyName.VOLUME_ENCRYPTION);
                widget.setData(usedPolicies.getVolumeEncryptionPolicy());
            }
            if (usedPolicies.getFileTagBasedPlacement() != null) {
                TagBasedPlacementPolicyWidget widget =
                        (TagBasedPlacementPolicyWidget) addPolicyWidget(PolicyName.FILE_TAG_BASED_PLACEMENT);
                widget.setTags(tags);
                widget.setData(usedPolicies.getFileTagBasedPlacement());
            }
            if (usedPolicies.getFileFailureDomainPlacement() != null) {
                FailureDomainPlacementPolicyWidget widget =
                        (FailureDomainPlacementPolicyWidget) addPolicyWidget(PolicyName.FILE_FAILURE_DOMAIN_PLACEMENT);
                widget.setData(usedPolicies.getFileFailureDomainPlacement());
            }
            if (usedPolicies.getSpecialFilePlacementPolicy() != null) {
                SpecialFilePlacementPolicyWidget widget = (SpecialFilePlacementPolicyWidget)addPolicyWidget(PolicyName.SPECIAL_FILE_PLACEMENT);
                widget.setData(usedPolicies.getSpecialFilePlacementPolicy());
            }
            if (usedPolicies.getFileRecode() != null) {
                FileRecodePolicyWidget widget = (FileRecodePolicyWidget)addPolicyWidget(PolicyName.FILE_RECODE);
                widget.setData(usedPolicies.getFileRecode());
            }
            // One grouped widget covers three separate fields: it is created when any of them is
            // set, and receives all three, so one or two of them may be null. For example, a rule
            // with only replication redundancy details still gets a FILE_REDUNDANCY widget with a
            // null redundancy policy.
            if (usedPolicies.getFileRedundancy() != null || usedPolicies.getReplicationRedundancyDetails() != null || usedPolicies.getEcRedundancyDetails() != null) {
                FileRedundancyGroupedWidget widget = (FileRedundancyGroupedWidget)addPolicyWidget(PolicyName.FILE_REDUNDANCY);
                widget.setData(usedPolicies.getFileRedundancy(), usedPolicies.getReplicationRedundancyDetails(), usedPolicies.getEcRedundancyDetails());
            }
            if (usedPolicies.getFileRetention() != null) {
                FileRetentionPolicyWidget widget = (FileRetentionPolicyWidget)addPolicyWidget(PolicyName.FILE_RETENTION);
                widget.setData(usedPolicies.getFileRetention());
            }
            if (usedPolicies.getFilePrefetch() != null) {
                FilePrefetchPolicyWidget widget = (FilePrefetchPolicyWidget)addPolicyWidget(PolicyName.FILE_PREFETCH);
                widget.setData(usedPolicies.getFilePrefetch());
            }
            if (usedPolicies.getFileMetadataCache() != null) {
                FileMetadataCachePolicyWidget widget = (FileMetadataCachePolicyWidget)addPolicyWidget(PolicyName.FILE_METADATA_CACHE);
                widget.setData(usedPolicies.getFileMetadataCache());
            }
            if (usedPolicies.getTimestampUpdate() != null) {
                TimestampUpdatePolicyWidget widget = (TimestampUpdatePolicyWidget)addPolicyWidget(PolicyName.TIMESTAMP_UPDATE);
                widget.setData(usedPolicies.getTimestampUpdate());
            }
            if (usedPolicies.getPageCache() != null) {
                PageCachePolicyWidget widget = (PageCachePolicyWidget)addPolicyWidget(PolicyName.PAGE_CACHE);
                widget.setData(usedPolicies.getPageCache());
            }
            if (usedPolicies.getDeferredWriteback() != null) {
                DeferredWritebackPolicyWidget widget = (DeferredWritebackPolicyWidget)addPolicyWidget(PolicyName.DEFERRED_WRITEBACK);
                widget.setData(usedPolicies.getDeferredWriteback());
            }
            if (usedPolicies.getDeferredClose() != null) {
                DeferredClosePolicyWidget widget = (DeferredClosePolicyWidget)addPolicyWidget(PolicyName.DEFERRED_CLOSE);
                widget.setData(usedPolicies.getDeferredClose());
            }
            if (usedPolicies.getRpcRetryOperations() != null) {
                RpcRetryOperationsPolicyWidget widget = (RpcRetryOperationsPolicyWidget)addPolicyWidget(PolicyName.RPC_RETRY_OPERATIONS);
                widget.setData(usedPolicies.getRpcRetryOperations());
            }
            if (usedPolicies.getFileLock() != null) {
                FileLockPolicyWidget widget = (FileLockPolicyWidget)addPolicyWidget(PolicyName.FILE_LOCK);
                widget.setData(usedPolicies.getFileLock());
            }
            if (usedPolicies.getDiskIo() != null) {
                DiskIoPolicyWidget widget = (DiskIoPolicyWidget)addPolicyWidget(PolicyName.DISK_IO);
                widget.setData(usedPolicies.getDiskIo());
            }
            if (usedPolicies.getClientCache() != null) {
                ClientCachePolicyWidget widget = (ClientCachePolicyWidget)addPolicyWidget(PolicyName.CLIENT_CACHE);
                widget.setData(usedPolicies.getClientCache());
            }
            if (usedPolicies.getFsyncBehavior() != null) {
                FsyncBehaviorPolicyWidget widget = (FsyncBehaviorPolicyWidget)addPolicyWidget(PolicyName.FSYNC_BEHAVIOR);
                widget.setData(usedPolicies.getFsyncBehavior());
            }
            if (usedPolicies.getEcParity() != null) {
                EcParityPolicyWidget widget = (EcParityPolicyWidget)addPolicyWidget(PolicyName.ERASURE_CODING_PARITY);
                widget.setData(usedPolicies.getEcParity());
            }
            if (usedPolicies.getConcurrentAppendHandling() != null) {
                ConcurrentAppendHandlingPolicyWidget widget = (ConcurrentAppendHandlingPolicyWidget)addPolicyWidget(PolicyName.CONCURRENT_APPEND_HANDLING);
                widget.setData(usedPolicies.getConcurrentAppendHandling());
            }
        }
        // Run once more after loading so the add lists are filled even when no widget was created;
        // otherwise each createPolicyWidget call has already refreshed them.
        setupAddPoliciesMenu();
    }

    /**
     * @return the error text of the first shown widget whose input is invalid, null when all are
     *         valid
     */
    @Nullable
    public String validate() {
        // Checks each mapped widget and stops at the first non-null error in the map's iteration
        // order; each widget is assumed to be a PolicyGeneric, and an empty map returns null.
        for (PolicyWidget widget : policyWidgetsMap.values()) {
            String error = ((PolicyGeneric<?>) widget).validate();
            if (error != null) {
                return error;
            }
        }
        return null;
    }

    /**
     * Returns null when no policy widget is present, otherwise a Policies holding the current
     * value of each widget in the map.
     */
    @Nullable
    public Policies getPolicies() {
        // A loaded rule supplies the starting builder through createNewUiConfigurableBuilder; with
        // nothing loaded a fresh builder is used. The builder is created before the empty check,
        // so it is discarded when the map is empty.
        Policies.Builder builder = usedPolicies != null ? usedPolicies
                .createNewUiConfigurableBuilder() : new Policies.Builder();
        if (policyWidgetsMap.size() == 0) {
            return null;
        }
        // Each map entry writes its widget's value into the matching builder field; names not
        // listed in this switch are skipped, and policies whose widgets were removed are simply
        // not set here.
        for (Map.Entry<PolicyName, PolicyWidget> entry : policyWidgetsMap.entrySet()) {
            switch (entry.getKey()) {
                case METADATA_REPLICATION:
                    builder.metadataReplication(((MetadataReplicationPolicyWidget)entry.getValue()).getPolicy());
                    break;
                case METADATA_TAG_BASED_PLACEMENT:
                    builder.metadataTagBasedPlacement(((TagBasedPlacementPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case METADATA_FAILURE_DOMAIN_PLACEMENT:
                    builder.metadataFailureDomainPlacement(((FailureDomainPlacementPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case USER_AND_GROUP_MAPPING_SECURITY:
                    builder.userAndGroupMappingSecurity(((UserAndGroupMappingSecurityPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case ADDITIONAL_PRIVILEGED_GROUPS_SECURITY:
                    builder.additionalPrivilegedGroupsSecurity(((AdditionalPrivilegedGroupsSecurityPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case ORDINARY_USER_PRIVILEGE:
                    builder.ordinaryUserPrivilege(((OrdinaryUserPrivilegePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case WINDOWS_SPECIFIC_SECURITY:
                    builder.windowsSpecificSecurity(((WindowsSpecificSecurityPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case OVERRIDE_CREATE_MODE:
                    builder.overrideCreateMode(((OverrideCreateModePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case VOLUME_SNAPSHOT_FREQUENCY:
                    builder.volumeSnapshotFrequency(((VolumeSnapshotFrequencyPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case VOLUME_SNAPSHOT_RETENTION:
                    builder.volumeSnapshotRetention(((VolumeSnapshotRetentionPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case VOLUME_ENCRYPTION:
                    builder.volumeEncryptionPolicy(((VolumeEncryptionPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FILE_TAG_BASED_PLACEMENT:
                    builder.fileTagBasedPlacement(((TagBasedPlacementPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FILE_FAILURE_DOMAIN_PLACEMENT:
                    builder.fileFailureDomainPlacement(((FailureDomainPlacementPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case SPECIAL_FILE_PLACEMENT:
                    builder.specialFilePlacementPolicy(((SpecialFilePlacementPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FILE_RECODE:
                    builder.fileRecode(((FileRecodePolicyWidget) entry.getValue()).getPolicy());
                    break;
                // The grouped redundancy widget fills three builder fields at once, mirroring how
                // setData fed it three values.
                case FILE_REDUNDANCY:
                    builder.fileRedundancy(((FileRedundancyGroupedWidget) entry.getValue()).getRedundancyPolicy());
                    builder.replicationRedundancyDetails(((FileRedundancyGroupedWidget) entry.getValue()).getReplicationPolicy());
                    builder.ecRedundancyDetails(((FileRedundancyGroupedWidget) entry.getValue()).getEcPolicy());
                    break;
                case FILE_RETENTION:
                    builder.fileRetention(((FileRetentionPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FILE_PREFETCH:
                    builder.filePrefetch(((FilePrefetchPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FILE_METADATA_CACHE:
                    builder.fileMetadataCache(((FileMetadataCachePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case TIMESTAMP_UPDATE:
                    builder.timestampUpdate(((TimestampUpdatePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case PAGE_CACHE:
                    builder.pageCache(((PageCachePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case DEFERRED_WRITEBACK:
                    builder.deferredWriteback(((DeferredWritebackPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case DEFERRED_CLOSE:
                    builder.deferredClose(((DeferredClosePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case RPC_RETRY_OPERATIONS:
                    builder.rpcRetryOperations(((RpcRetryOperationsPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FILE_LOCK:
                    builder.fileLock(((FileLockPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case DISK_IO:
                    builder.diskIo(((DiskIoPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case CLIENT_CACHE:
                    builder.clientCache(((ClientCachePolicyWidget) entry.getValue()).getPolicy());
                    break;
                case FSYNC_BEHAVIOR:
                    builder.fsyncBehavior(((FsyncBehaviorPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case ERASURE_CODING_PARITY:
                    builder.ecParity(((EcParityPolicyWidget) entry.getValue()).getPolicy());
                    break;
                case CONCURRENT_APPEND_HANDLING:
                    builder.concurrentAppendHandling(((ConcurrentAppendHandlingPolicyWidget) entry.getValue()).getPolicy());
                    break;
            }
        }
        return builder.build();
    }

    /**
     * Returns false for every key code, so this panel never claims key events.
     */
    public boolean isKeyEventConsumer(int keyCode) {
        return false;
    }

    /**
     * Path for a name chosen from an add list: the widget is created, marked with the flash style,
     * and given a second remove observer so that later removal also notifies listeners.
     */
    private void handleItemClick(PolicyName policyName) {
        PolicyWidget policyWidget = addPolicyWidget(policyName);
        policyWidget.setStyleName(APPStyle.getCss().dialogBoxPolicyFlash(), true);
        // This observer is added after createPolicyWidget's own, so when the user removes the
        // widget the group, map and menus are updated by the first before listeners hear of it.
        policyWidget.addRemoveClickObserver(new Observer<Void>() {
            @Override
            public void update(Void obj) {
                removeOrAddEntryObservable.notifyObservers(null);
            }
        });
        // Listeners are told of the add before the scroll position is sent, and the offset is read
        // only now because the widget was attached to its group inside createPolicyWidget.
        removeOrAddEntryObservable.notifyObservers(null);
        scrollToObservable.notifyObservers(policyWidget.getElement().getOffsetTop());
    }

    /**
     * Maps a policy name to a new concrete widget and its group, then hands both to
     * createPolicyWidget; names without a case return null, and the callers in this class use the
     * result without a null check.
     */
    private PolicyWidget addPolicyWidget(final PolicyName policyName) {
        switch (policyName) {
            case METADATA_REPLICATION:
                return createPolicyWidget(policyName, new MetadataReplicationPolicyWidget(), volumeMetadataGroup);
            case METADATA_TAG_BASED_PLACEMENT:
                // Metadata and file tag-based placement share one widget class told apart by the
                // type passed in; tags are set here so a menu-added widget has the current list
                // too.
                TagBasedPlacementPolicyWidget widgetMtd = new TagBasedPlacementPolicyWidget(TagBasedPlacementPolicyWidget.TagBasedPlacementType.METADATA);
                widgetMtd.setTags(tags);
                return createPolicyWidget(policyName, widgetMtd, volumeMetadataGroup);
            case METADATA_FAILURE_DOMAIN_PLACEMENT:
                final FailureDomainPlacementPolicyWidget mtdFailureWig = new FailureDomainPlacementPolicyWidget(FailureDomainPlacementPolicyWidget.FailureDomainPlacementType.METADATA);
                return createPolicyWidget(policyName, mtdFailureWig, volumeMetadataGroup);
            case USER_AND_GROUP_MAPPING_SECURITY:
                return createPolicyWidget(policyName, new UserAndGroupMappingSecurityPolicyWidget(), volumeSecurityGroup);
            case ADDITIONAL_PRIVILEGED_GROUPS_SECURITY:
                final AdditionalPrivilegedGroupsSecurityPolicyWidget aprivilegedWidget = new AdditionalPrivilegedGroupsSecurityPolicyWidget();
                return createPolicyWidget(policyName, aprivilegedWidget, volumeSecurityGroup);
            case ORDINARY_USER_PRIVILEGE:
                return createPolicyWidget(policyName, new OrdinaryUserPrivilegePolicyWidget(), volumeSecurityGroup);
            case WINDOWS_SPECIFIC_SECURITY:
                return createPolicyWidget(policyName, new WindowsSpecificSecurityPolicyWidget(), volumeSecurityGroup);
            case OVERRIDE_CREATE_MODE:
                return createPolicyWidget(policyName, new OverrideCreateModePolicyWidget(), volumeSecurityGroup);
            case VOLUME_SNAPSHOT_FREQUENCY:
                return createPolicyWidget(policyName, new VolumeSnapshotFrequencyPolicyWidget(), volumeSnapshotGroup);
            case VOLUME_SNAPSHOT_RETENTION:
                return createPolicyWidget(policyName, new VolumeSnapshotRetentionPolicyWidget(), volumeSnapshotGroup);
            case VOLUME_ENCRYPTION:
                // The encryption and redundancy widgets are built in block style and receive
                // userPrivileges, unlike the others.
                return createPolicyWidget(policyName, new VolumeEncryptionPolicyWidget(PolicyWidget.PolicyWidgetStyle.BLOCK, userPrivileges), volumeEncryptionGroup);
            case FILE_TAG_BASED_PLACEMENT:
                TagBasedPlacementPolicyWidget widgetFile = new TagBasedPlacementPolicyWidget(TagBasedPlacementPolicyWidget.TagBasedPlacementType.FILE);
                widgetFile.setTags(tags);
                return createPolicyWidget(policyName, widgetFile, filePlacementGroup);
            case FILE_FAILURE_DOMAIN_PLACEMENT:
                final FailureDomainPlacementPolicyWidget filePlacementWig = new FailureDomainPlacementPolicyWidget(FailureDomainPlacementPolicyWidget.FailureDomainPlacementType.FILE);
                return createPolicyWidget(policyName, filePlacementWig, filePlacementGroup);
            case SPECIAL_FILE_PLACEMENT:
                return createPolicyWidget(policyName, new SpecialFilePlacementPolicyWidget(), filePlacementGroup);
            case FILE_RECODE:
                return createPolicyWidget(policyName, new FileRecodePolicyWidget(), fileCreationGroup);
            case FILE_REDUNDANCY:
                return createPolicyWidget(policyName, new FileRedundancyGroupedWidget(PolicyWidget.PolicyWidgetStyle.BLOCK, userPrivileges), fileCreationGroup);
            case FILE_RETENTION:
                return createPolicyWidget(policyName, new FileRetentionPolicyWidget(), fileCreationGroup);
            case FILE_PREFETCH:
                return createPolicyWidget(policyName, new FilePrefetchPolicyWidget(), fileIOGroup);
            case FILE_METADATA_CACHE:
                return createPolicyWidget(policyName, new FileMetadataCachePolicyWidget(), fileIOGroup);
            case TIMESTAMP_UPDATE:
                return createPolicyWidget(policyName, new TimestampUpdatePolicyWidget(), fileIOGroup);
            case PAGE_CACHE:
                return createPolicyWidget(policyName, new PageCachePolicyWidget(), fileIOGroup);
            case DEFERRED_WRITEBACK:
                return createPolicyWidget(policyName, new DeferredWritebackPolicyWidget(), fileIOGroup);
            case DEFERRED_CLOSE:
                return createPolicyWidget(policyName, new DeferredClosePolicyWidget(), fileIOGroup);
            case RPC_RETRY_OPERATIONS:
                return createPolicyWidget(policyName, new RpcRetryOperationsPolicyWidget(), fileIOGroup);
            case FILE_LOCK:
                return createPolicyWidget(policyName, new FileLockPolicyWidget(), fileIOGroup);
            case DISK_IO:
                return createPolicyWidget(policyName, new DiskIoPolicyWidget(), fileIOGroup);
            case CLIENT_CACHE:
                return createPolicyWidget(policyName, new ClientCachePolicyWidget(), fileIOGroup);
            case FSYNC_BEHAVIOR:
                return createPolicyWidget(policyName, new FsyncBehaviorPolicyWidget(), fileIOGroup);
            case ERASURE_CODING_PARITY:
                // The parity widget is still created, mapped and saved by getPolicies; for a user
                // without the erasure-coding feature it is only hidden, so a loaded parity policy
                // is kept when read back.
                PolicyWidget ecParityWidget =
                        createPolicyWidget(policyName, new EcParityPolicyWidget(), fileIOGroup);
                ecParityWidget.setVisible(userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_ERASURE_CODING));
                return ecParityWidget;
            case CONCURRENT_APPEND_HANDLING:
                return createPolicyWidget(policyName, new ConcurrentAppendHandlingPolicyWidget(), fileIOGroup);
            default:
                return null;
        }
    }

    /**
     * Shared by every addPolicyWidget case: applies defaults and spacing, wires removal, records
     * the widget in the map, attaches it to its group and refreshes the add lists.
     */
    private PolicyWidget createPolicyWidget(final PolicyName policyName, final PolicyWidget policyWidget,
                                            final PolicyWidgetGroup groupWidget) {
        // Defaults come first so a widget added from a menu starts from them, while setData
        // overwrites them afterwards with loaded values.
        policyWidget.setDefaults();
        policyWidget.getElement().getStyle().setMarginBottom(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        // Removing undoes both the group and the map entry and recomputes the menus, so the
        // removed name can be offered again.
        policyWidget.addRemoveClickObserver(new Observer<Void>() {
            @Override
            public void update(Void obj) {
                groupWidget.removePolicyWidget(policyWidget);
                policyWidgetsMap.remove(policyName);
                PoliciesEditPanel.this.setupAddPoliciesMenu();
            }
        });
        // put replaces any earlier widget under the same name in the map, while the group would
        // keep showing the old one; the menus are refreshed after each add from this map.
        policyWidgetsMap.put(policyName, policyWidget);
        // Checked before the widget is added, so only the second and later widgets of a group get
        // a top margin; the first one sits directly under the add list.
        if (groupWidget.hasPolicyWidget()) {
            policyWidget.getElement().getStyle().setMarginTop(APPStyle.getCss().marginBetweenConfigEntryRows(), Style.Unit.PX);
        }
        groupWidget.addPolicyWidget(policyWidget);
        // Called on every add, so during setData the lists are recomputed once per created widget.
        setupAddPoliciesMenu();
        return policyWidget;
    }

    /**
     * Recomputes the offered names from the names currently in the map and passes the same list to
     * all seven add lists; each list was built with its own group's name set.
     */
    private void setupAddPoliciesMenu() {
        // The returned list must be mutable, because entries are removed from it below.
        List<PolicyName> policyNameList = PolicyUtils.extractNotUsedPolicies(policyWidgetsMap.keySet());
        // hide if user does not have access to a feature
        if (!userPrivileges.hasAccessToFeature(UserPrivileges.UiFeature.FEATURE_ERASURE_CODING)) {
            // Removing a name not in the list leaves it unchanged, so these calls are harmless
            // when the names are already in use or absent.
            policyNameList.remove(PolicyName.ERASURE_CODING_PARITY);
            policyNameList.remove(PolicyName.ERASURE_CODING_REDUNDANCY_DETAILS);
        }
        volumeMetadataAddPolicy.setupAddPolicyList(policyNameList);
        volumeSecurityAddPolicy.setupAddPolicyList(policyNameList);
        volumeSnapshotAddPolicy.setupAddPolicyList(policyNameList);
        volumeEncryptionAddPolicy.setupAddPolicyList(policyNameList);
        filePlacementAddPolicy.setupAddPolicyList(policyNameList);
        fileCreationAddPolicy.setupAddPolicyList(policyNameList);
        fileIOAddPolicy.setupAddPolicyList(policyNameList);
    }

    /**
     * GWT Messages interface; each DefaultMessage is the text used when no localized value is
     * supplied.
     */
    public interface WidgetMessages extends Messages {
        @DefaultMessage("Policy definition")
        String title();

        @DefaultMessage("Volume metadata policies")
        String volumeMetadataPolicies();

        @DefaultMessage("Volume security policies")
        String volumeSecurityPolicies();

        @DefaultMessage("Volume snapshot policies")
        String volumeSnapshotPolicies();

        @DefaultMessage("Volume encryption policies")
        String volumeEncryptionPolicies();

        @DefaultMessage("File placement policies")
        String filePlacementPolicies();

        @DefaultMessage("File creation policies")
        String fileCreationPolicies();

        @DefaultMessage("File IO policies")
        String fileIoPolicies();

        @DefaultMessage("add selected policy")
        String addPolicy();
    }
}
