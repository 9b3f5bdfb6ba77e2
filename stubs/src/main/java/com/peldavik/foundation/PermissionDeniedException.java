/*
 * Stand-in for the cluster's foundation library, for building and running the console here.
 */
package com.peldavik.foundation;

import java.io.IOException;

/**
 * The cluster refused a call because the user it was made for may not make it.
 */
public class PermissionDeniedException extends IOException {

    private static final long serialVersionUID = 1L;

    public PermissionDeniedException(String message) {
        super(message);
    }
}
