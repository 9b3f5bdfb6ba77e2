/*
 * Follows the same builder shape as the other single-value policies: the Builder collects one
 * Long, build passes the Builder to the constructor, and the getter returns exactly what was set,
 * null included.
 */
package com.peldavik.ui.webconsole.shared.policies;

import java.io.Serializable;

/**
 * How long a client may keep written data after the file is closed.
 */
public class DeferredWritebackPolicy implements Serializable {

    /**
     * Fixed serialization id; changing it makes forms serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Long deferWritebackAfterCloseUpToS;

    public DeferredWritebackPolicy() {
    }

    public DeferredWritebackPolicy(Builder builder) {
        this.deferWritebackAfterCloseUpToS = builder.deferWritebackAfterCloseUpToS;
    }

    public Long getDeferWritebackAfterCloseUpToS() {
        return deferWritebackAfterCloseUpToS;
    }

    public static class Builder {
        private Long deferWritebackAfterCloseUpToS;

        /**
         * Any Long is accepted, negative or null; nothing checks the range.
         */
        public Builder deferWritebackAfterCloseUpToS(Long deferWritebackAfterCloseUpToS) {
            this.deferWritebackAfterCloseUpToS = deferWritebackAfterCloseUpToS;
            return this;
        }

        public DeferredWritebackPolicy build() {
            return new DeferredWritebackPolicy(this);
        }
    }
}
