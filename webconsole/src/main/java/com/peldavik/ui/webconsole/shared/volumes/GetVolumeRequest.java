/*
 * A serializable request that carries no fields. Both constructors and the builder produce
 * equivalent empty instances, so any two requests are interchangeable.
 */
package com.peldavik.ui.webconsole.shared.volumes;

import java.io.Serializable;

/**
 * Asks for all volumes.
 */
public class GetVolumeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public GetVolumeRequest() {
    }

    public GetVolumeRequest(Builder builder) {
    }

    public static class Builder {
        public GetVolumeRequest build() {
            return new GetVolumeRequest(this);
        }
    }
}
