/*
 * Stand-in for the cluster's query engine library, for building and running the console here.
 */
package com.peldavik.common.queryengine;

import com.peldavik.foundation.logging.Logging;
import com.peldavik.foundation.pbrpc.client.ChannelFactory;
import com.peldavik.stubs.ClusterState;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * A query that writes its result as CSV rows (a header row first) to a stream, on its queue.
 * The stream is flushed but not closed.
 */
abstract class CsvQuery {

    private final ChannelFactory channelFactory;
    private final QueryQueue queue;
    private final OutputStream out;
    private volatile boolean finished;

    CsvQuery(ChannelFactory channelFactory, QueryQueue queue, OutputStream out) {
        this.channelFactory = channelFactory;
        this.queue = queue;
        this.out = out;
    }

    public void runQuery() {
        queue.submit(() -> {
            try {
                Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
                writeRows(channelFactory.getCluster(), writer);
                writer.flush();
            } catch (IOException | RuntimeException e) {
                Logging.logError(4, this, e);
            } finally {
                finished = true;
            }
        });
    }

    public boolean isFinished() {
        return finished;
    }

    abstract void writeRows(ClusterState cluster, Writer writer) throws IOException;

    static void writeRow(Writer writer, Object... fields) throws IOException {
        for (int i = 0; i < fields.length; i++) {
            String field = String.valueOf(fields[i]);
            if (field.matches("(?s).*[\",\r\n].*")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            writer.write(i == 0 ? field : "," + field);
        }
        writer.write("\n");
    }
}
