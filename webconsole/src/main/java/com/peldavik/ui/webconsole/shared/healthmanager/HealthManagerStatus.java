/*
 * Reports overall health as one of two states, together with the reasons behind it, built through
 * the chained Builder.
 */
package com.peldavik.ui.webconsole.shared.healthmanager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Health of the system as the health manager sees it, with the reasons.
 */
public class HealthManagerStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum SystemHealth {
        HEALTHY, DEGRADED
    }

    private SystemHealth systemHealth;
    private List<String> systemHealthReasons;

    public HealthManagerStatus() {
    }

    public HealthManagerStatus(Builder builder) {
        this.systemHealth = builder.systemHealth;
        this.systemHealthReasons = builder.systemHealthReasons;
    }

    /**
     * Has no fallback, unlike the reasons getter: it returns null when the builder never set a
     * health value.
     */
    public SystemHealth getSystemHealth() {
        return systemHealth;
    }

    /**
     * @return the reasons, empty when none were set
     */
    public List<String> getSystemHealthReasons() {
        // When reasons are null, each call builds a fresh empty list, so items added to it are
        // lost. When reasons are set, the stored list itself comes back and edits to it persist in
        // this status.
        return systemHealthReasons == null ? new ArrayList<String>() : systemHealthReasons;
    }

    public static class Builder {
        private SystemHealth systemHealth;
        private List<String> systemHealthReasons;

        public Builder systemHealth(SystemHealth systemHealth) {
            this.systemHealth = systemHealth;
            return this;
        }

        public Builder systemHealthReasons(List<String> systemHealthReasons) {
            this.systemHealthReasons = systemHealthReasons;
            return this;
        }

        public HealthManagerStatus build() {
            return new HealthManagerStatus(this);
        }
    }
}
