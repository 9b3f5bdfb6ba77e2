/*
 * Stand-in cluster, for building and running the console here: its management entry point.
 */
package com.peldavik.stubs;

import com.peldavik.api.ManagementInterface;
import com.peldavik.api.ManagementSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in cluster, its state in memory, started from a seed in protobuf text format
 * ({@link SeedProto.Seed}).
 */
public class StandInManagementInterface implements ManagementInterface {

    /**
     * The classpath resource of the seed the cluster starts from by default.
     */
    public static final String SEED_RESOURCE = "/seed.textproto";

    private final ManagementSession session;

    /**
     * Starts from the seed in {@link #SEED_RESOURCE}.
     */
    public StandInManagementInterface() {
        this(StandInManagementInterface.class.getResourceAsStream(SEED_RESOURCE));
    }

    /**
     * Starts from the seed read from the stream (UTF-8), which is closed.
     */
    public StandInManagementInterface(InputStream seed) {
        try (InputStreamReader reader = new InputStreamReader(seed, StandardCharsets.UTF_8)) {
            session = new StandInManagementSession(
                    new ClusterState(ClusterState.parseSeed(reader)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Starts from the given seed text.
     */
    public StandInManagementInterface(String seed) {
        try {
            session = new StandInManagementSession(
                    new ClusterState(ClusterState.parseSeed(new StringReader(seed))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public ManagementSession getImplementation() {
        return session;
    }
}
