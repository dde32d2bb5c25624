package jp.co.velralio.xgp.sdip.plugin.manager.common;

/**
 * Callback for the start and end of a session with an ASP server, keyed by vendor prefix. Unlike
 * SessionNotifier, these methods declare no checked exception.
 */
public interface SessionReceiver {
    /**
     * send the notification to each plug-in to start a session to make
     * a communication with an ASP server.
     */
    public void startSession(String vendorPrefix);


    /**
     * send the notification to each plug-in to terminate the present session
     * after communication with an ASP server is finished.
     */
    public void terminateSession(String vendorPrefix);
}
