/*
 * Stand-in for the host framework's log: each record is one line on standard error. The setting
 * Logging.trace (true/false) is the global trace switch.
 */
package com.hp.asi.core.util;

import com.hp.asi.core.api.common.Severity;
import com.hp.asi.core.impl.operational.ApplicationConfiguration;

import java.util.Arrays;

public final class LoggingHelper {

    private LoggingHelper() {
    }

    public static void log(Severity severity, String summary, String details, String extra) {
        StringBuilder line = new StringBuilder();
        line.append('[').append(severity).append("] ").append(summary);
        if (details != null) {
            line.append(" | ").append(details);
        }
        if (extra != null) {
            line.append(" | ").append(extra);
        }
        System.err.println(line.toString().replace('\n', ' '));
    }

    public static void logException(String message, Throwable throwable) {
        logThrowable(Severity.ERROR, message, null, throwable);
    }

    public static void logException(Severity severity, String summary, String details, Throwable throwable) {
        logThrowable(severity, summary, details, throwable);
    }

    public static void logThrowable(Severity severity, String summary, String details, Throwable throwable) {
        log(severity, summary, details, String.valueOf(throwable));
    }

    public static void logTraceMethodException(Throwable throwable, Object... args) {
        log(Severity.TRACE, "Method exception", String.valueOf(throwable), Arrays.deepToString(args));
    }

    public static boolean isTraceEnabled() {
        return ApplicationConfiguration.getBooleanProperty("Logging.trace", false);
    }
}
