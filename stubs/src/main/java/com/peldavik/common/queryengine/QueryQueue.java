/*
 * Stand-in for the cluster's query engine library, for building and running the console here.
 */
package com.peldavik.common.queryengine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs its queries one after another on a background thread, which ends when the queue is idle.
 */
public class QueryQueue {

    private final ExecutorService executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "query-queue");
                thread.setDaemon(true);
                return thread;
            });

    void submit(Runnable query) {
        executor.execute(query);
    }
}
