package com.peldavik.ui.webconsole.client.ui.quotas;

import com.peldavik.ui.webconsole.shared.quotas.Quota;

/**
 * What the quota dialog works on: the quota and the operation.
 */
public class QuotaDialogRequest {

    public enum QuotaDialogOperationType {
        EDIT
    }

    private final Quota quota;
    private final QuotaDialogOperationType operationType;

    public QuotaDialogRequest(Quota quota, QuotaDialogOperationType operationType) {
        this.quota = quota;
        this.operationType = operationType;
    }

    public Quota getQuota() {
        return quota;
    }
}
