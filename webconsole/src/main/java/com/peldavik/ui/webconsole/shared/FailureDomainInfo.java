/*
 * Names the failure domain a service belongs to for one domain type, as a serializable value
 * filled through the nested Builder. Fields the builder never set stay null.
 */
package com.peldavik.ui.webconsole.shared;

import java.io.Serializable;

/**
 * Failure domain a service belongs to for one domain type.
 */
public class FailureDomainInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * One of the FailureDomainType values, which are ordered from the smallest domain to the
     * largest.
     */
    private FailureDomain.FailureDomainType domainType;

    public FailureDomainInfo() {
    }

    /**
     * Both fields are copied from the builder unchecked, so a null name or type carries through.
     */
    public FailureDomainInfo(Builder builder) {
        this.name = builder.name;
        this.domainType = builder.domainType;
    }

    public String getName() {
        return name;
    }

    public FailureDomain.FailureDomainType getDomainType() {
        return domainType;
    }

    public static class Builder {
        private String name;
        private FailureDomain.FailureDomainType domainType;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder domainType(FailureDomain.FailureDomainType domainType) {
            this.domainType = domainType;
            return this;
        }

        public FailureDomainInfo build() {
            return new FailureDomainInfo(this);
        }
    }
}
