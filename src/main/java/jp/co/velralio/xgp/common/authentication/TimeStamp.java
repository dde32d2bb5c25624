package jp.co.velralio.xgp.common.authentication;

/**
 * Elapsed-time trace of a login: {@link #initThreadName()} starts the clock of the current
 * thread, {@link #log(String)} writes a step with the time since then to the authentication
 * log.
 */
public final class TimeStamp {

    /**
     * The start time is kept per thread. A thread that never called initThreadName logs +0ms.
     */
    private static final ThreadLocal start = new ThreadLocal();

    private TimeStamp() {
    }

    public static void initThreadName() {
        // A pooled thread keeps the previous start time until this is called again.
        start.set(Long.valueOf(System.currentTimeMillis()));
    }

    public static void log(String message) {
        // Returns early so that no message is built while debug logging is off.
        if (!AuthenticationLog.isDebugEnabled()) {
            return;
        }
        Long begin = (Long) start.get();
        long now = System.currentTimeMillis();
        AuthenticationLog.debug(new StringBuffer("[TimeStamp ")
                .append(Thread.currentThread().getName()).append(" +")
                .append(null != begin ? now - begin.longValue() : 0L).append("ms] ")
                .append(message).toString());
    }
}
