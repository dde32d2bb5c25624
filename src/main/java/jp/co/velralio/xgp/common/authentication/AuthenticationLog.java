/*
 * Static front over one log4j Logger that the whole authentication library shares, so callers need
 * not hold a logger of their own. Each method forwards to that logger at the level in its name.
 * The overloads that build a message string first check isDebugEnabled, so no concatenation
 * happens when debug output is off.
 */
package jp.co.velralio.xgp.common.authentication;

import org.apache.log4j.Logger;

/**
 * Debug log of the authentication library: the log4j logger
 * "jp.co.velralio.xgp.common.authentication" (its "dbg" appender is what the log collector
 * reads).
 */
public final class AuthenticationLog {

    public static final Logger log = Logger.getLogger("jp.co.velralio.xgp.common.authentication");

    /**
     * A second name for the same Logger instance as log; both fields refer to one object.
     */
    public static final Logger logger = log;

    private AuthenticationLog() {
    }

    public static boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public static void debug(Object message) {
        // A Throwable passed as the message is logged with its own message text and its stack
        // trace.
        if (message instanceof Throwable) {
            log.debug(((Throwable) message).getMessage(), (Throwable) message);
        } else {
            log.debug(message);
        }
    }

    public static void debug(String message, Throwable t) {
        log.debug(message, t);
    }

    public static void debug(String message, Object value) {
        if (log.isDebugEnabled()) {
            log.debug(message + value);
        }
    }

    public static void debug(Object o1, Object o2, Object o3, Object o4) {
        if (log.isDebugEnabled()) {
            // StringBuffer.append writes "null" for a null argument, so ("a", null, 1, "b") logs
            // "anull1b".
            log.debug(new StringBuffer().append(o1).append(o2).append(o3).append(o4).toString());
        }
    }

    public static void debugParam(String message, Object param) {
        debug(message, param);
    }

    public static void info(Object message) {
        log.info(message);
    }

    public static void warn(Object message) {
        log.warn(message);
    }

    public static void warn(String message, Throwable t) {
        log.warn(message, t);
    }

    public static void error(Object message) {
        log.error(message);
    }

    public static void error(String message, Throwable t) {
        log.error(message, t);
    }
}
