/*
 * Stand-in for the cluster's foundation library, for building and running the console here.
 */
package com.peldavik.foundation;

/**
 * The cluster answered a call with an error.
 */
public class ErrorResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ErrorResponseException(String message) {
        super(message);
    }
}
