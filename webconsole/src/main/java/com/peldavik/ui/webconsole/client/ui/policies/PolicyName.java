/*
 * Fixed set of policies, each with the label shown in the add lists. Enum order is the order that
 * PolicyUtils.extractNotUsedPolicies returns and that AddPolicyListWidget offers.
 * AddPolicyListWidget stores name() as the item value and reads it back with valueOf, so renaming
 * a constant changes the values those lists carry.
 */
package com.peldavik.ui.webconsole.client.ui.policies;

/**
 * The policies a policy rule can hold, with the text the add lists show.
 */
public enum PolicyName {
    METADATA_REPLICATION("Metadata replication"),
    METADATA_TAG_BASED_PLACEMENT("Metadata tag based placement"),
    METADATA_FAILURE_DOMAIN_PLACEMENT("Metadata failure domain placement"),
    /**
     * Constant name and text differ here: USER_AND_GROUP_MAPPING_SECURITY shows "User and group
     * mapping".
     */
    USER_AND_GROUP_MAPPING_SECURITY("User and group mapping"),
    ADDITIONAL_PRIVILEGED_GROUPS_SECURITY("Additional privileged groups"),
    ORDINARY_USER_PRIVILEGE("Ordinary user privilege"),
    WINDOWS_SPECIFIC_SECURITY("Windows specific security"),
    OVERRIDE_CREATE_MODE("Override create mode"),
    VOLUME_SNAPSHOT_FREQUENCY("Volume snapshot frequency"),
    VOLUME_SNAPSHOT_RETENTION("Volume snapshot retention"),
    VOLUME_ENCRYPTION("Volume encryption"),
    FILE_TAG_BASED_PLACEMENT("File tag based placement"),
    FILE_FAILURE_DOMAIN_PLACEMENT("File failure domain placement"),
    SPECIAL_FILE_PLACEMENT("Special file placement"),
    FILE_RECODE("File recode"),
    FILE_REDUNDANCY("File redundancy"),
    FILE_RETENTION("File retention"),
    FILE_PREFETCH("File prefetch"),
    FILE_METADATA_CACHE("File metadata cache"),
    TIMESTAMP_UPDATE("Timestamp update"),
    PAGE_CACHE("Page cache"),
    DEFERRED_WRITEBACK("Deferred writeback"),
    DEFERRED_CLOSE("Deferred close"),
    RPC_RETRY_OPERATIONS("RPC retry operations"),
    FILE_LOCK("File lock"),
    DISK_IO("Disk IO"),
    CLIENT_CACHE("Client cache"),
    FSYNC_BEHAVIOR("Fsync behavior"),
    ERASURE_CODING_PARITY("Erasure coding parity"),
    CONCURRENT_APPEND_HANDLING("Concurrent append handling"),
    /**
     * Shown as "Erasure coding details", without the word redundancy.
     */
    ERASURE_CODING_REDUNDANCY_DETAILS("Erasure coding details");

    private final String text;

    PolicyName(String text) {
        this.text = text;
    }

    /**
     * Display text only; the list boxes identify the policy by name().
     */
    public String getText() {
        return text;
    }
}
