/*
 * Stand-in for the cluster's foundation library, for building and running the console here.
 */
package com.peldavik.foundation.logging;

import java.time.LocalDateTime;

/**
 * Writes log lines to stderr. Levels are syslog levels: 3 error, 4 warning, 6 info, 7 debug.
 */
public final class Logging {

    private static final String[] LEVEL_NAMES =
            {"EMERG", "ALERT", "CRIT", "ERR", "WARNING", "NOTICE", "INFO", "DEBUG"};
    private static final int ERROR = 3;

    private Logging() {
    }

    public static void logError(int level, Object source, Throwable error) {
        log(level, source, String.valueOf(error), error);
    }

    public static void logError(Object source, String message, Throwable error) {
        log(ERROR, source, message, error);
    }

    public static void logError(int level, Object source, String message, Throwable error) {
        log(level, source, message, error);
    }

    public static void logMessage(int level, Object source, String format, Object... args) {
        log(level, source, String.format(format, args), null);
    }

    private static synchronized void log(int level, Object source, String message,
            Throwable error) {
        String levelName = level >= 0 && level < LEVEL_NAMES.length
                ? LEVEL_NAMES[level] : String.valueOf(level);
        String sourceName = source == null ? "-"
                : (source instanceof Class ? (Class<?>) source : source.getClass()).getName();
        System.err.println(LocalDateTime.now() + " [" + levelName + "] " + sourceName + ": "
                + message);
        if (error != null) {
            error.printStackTrace(System.err);
        }
    }
}
