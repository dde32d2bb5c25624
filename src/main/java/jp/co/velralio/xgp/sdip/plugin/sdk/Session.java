package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * Interface for providing entry points to the start and termination of a session.
 */
public interface Session {
    /**
     * Perform session start processing.
     *
     * @param sessionId Session ID
     */
    public void startSession(String sessionId);

    /**
     * Perform session termination processing.
     *
     * @param sessionId Session ID
     */
    public void terminateSession(String sessionId);
}
