package jp.co.velralio.xgp.sdip.plugin.manager.filter;

import jp.co.velralio.xgp.sdip.plugin.manager.common.PluginManagerException;

/**
 * Checked counterpart of SessionReceiver. Start and terminate can fail with
 * PluginManagerException.
 */
public interface SessionNotifier {
    /**
     * send the notification to each plug-in to start a session to make
     * a communication with an ASP server.
     */
    public void startSession(String vendorPrefix) throws PluginManagerException;


    /**
     * send the notification to each plug-in to terminate the present session
     * after communication with an ASP server is finished.
     */
    public void terminateSession(String vendorPrefix) throws PluginManagerException;
}
