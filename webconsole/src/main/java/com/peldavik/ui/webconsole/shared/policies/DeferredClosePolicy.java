/*
 * Carries one optional Long limit, set only through the nested builder: build hands the builder to
 * the constructor, which copies its current value, so later builder calls leave objects already
 * built unchanged.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How long a client may defer closing a file.
 */
public class DeferredClosePolicy implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long deferCloseUpToS;

    /**
     * Leaves the limit null, meaning no value.
     */
    public DeferredClosePolicy() {
    }

    public DeferredClosePolicy(Builder builder) {
        this.deferCloseUpToS = builder.deferCloseUpToS;
    }

    public Long getDeferCloseUpToS() {
        return deferCloseUpToS;
    }

    public static class Builder {
        private Long deferCloseUpToS;

        public Builder deferCloseUpToS(Long deferCloseUpToS) {
            this.deferCloseUpToS = deferCloseUpToS;
            return this;
        }

        public DeferredClosePolicy build() {
            return new DeferredClosePolicy(this);
        }
    }
}
