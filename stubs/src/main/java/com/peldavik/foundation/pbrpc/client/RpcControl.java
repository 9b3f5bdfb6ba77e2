/*
 * Stand-in for the cluster's RPC library, for building and running the console here.
 */
package com.peldavik.foundation.pbrpc.client;

import com.peldavik.proto.RPC;

/**
 * Per-thread settings of the calls to the cluster.
 */
public final class RpcControl {

    private static final ThreadLocal<RPC.UserCredentials> DELEGATED_CREDENTIALS =
            new ThreadLocal<>();

    private RpcControl() {
    }

    /**
     * Calls made by this thread until the scope is closed are made for the given user.
     */
    public static Scope withDelegation(RPC.UserCredentials credentials) {
        return new Scope(credentials);
    }

    /**
     * @return the credentials of the innermost open scope of this thread, or null
     */
    public static RPC.UserCredentials getDelegatedCredentials() {
        return DELEGATED_CREDENTIALS.get();
    }

    /**
     * Closing the scope restores the credentials that were delegated before it was opened.
     */
    public static final class Scope implements AutoCloseable {

        private final RPC.UserCredentials previous;

        private Scope(RPC.UserCredentials credentials) {
            previous = DELEGATED_CREDENTIALS.get();
            DELEGATED_CREDENTIALS.set(credentials);
        }

        @Override
        public void close() {
            if (previous == null) {
                DELEGATED_CREDENTIALS.remove();
            } else {
                DELEGATED_CREDENTIALS.set(previous);
            }
        }
    }
}
