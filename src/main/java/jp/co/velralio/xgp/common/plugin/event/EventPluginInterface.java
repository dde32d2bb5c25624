package jp.co.velralio.xgp.common.plugin.event;

import java.util.Map;

import javax.security.auth.Subject;

/**
 * Interface for the Event QCS Plugin
 */
public interface EventPluginInterface {

    /**
     * local restart parameter
     */
    public final static int INITIALIZE_MODE_LOCAL = 1;
    /**
     * global restart parameter
     */
    public final static int INITIALIZE_MODE_GLOBAL = 2;
    /**
     * local reload parameter
     */
    public final static int RELOAD_MODE_LOCAL = 3;
    /**
     * global reload parameter
     */
    public final static int RELOAD_MODE_GLOBAL = 4;

    // The mode of the method
    public int MODE_NORMAL = 0;
    /**
     * Initializes the plugin(with the specified context).<br> This method is
     * invoked when the plugin is loaded.
     *
     * @param num Context type
     * @return false if initialization failed
     * @throws EventPluginException an error occurred in the plugin
     */
    public boolean initialize(int num) throws EventPluginException;

    /**
     * Initializes the plugin's settings.<br> This method is called by the system
     * administrator and updated settings are applied.
     *
     * @throws EventPluginException an error occurred in the plugin
     */
    public void initializeSettings() throws EventPluginException;

    /**
     * Gets the qcs plugin id.
     *
     * @return the plugin id
     */
    public String getPluginID();

    /**
     * Gets the event id information required for this plug-in.
     *
     * @return The event ID.
     * @throws EventPluginException an error occurred in the plugin
     */
    public int[] getRequired() throws EventPluginException;

    /**
     * Notifies the plugin of the event information.
     *
     * @param eventInfo The event type information
     * @param subject The subject information
     * @param property The properties information
     * @param sessionId the session id
     * @return Publication information map
     * @throws EventPluginException an error occurred in the plugin
     */
    public Map notify(int eventInfo, Subject subject, Map property, String sessionId) throws EventPluginException;

    /**
     * Shutdown the plugin.<br>
     */
    public void shutdown();

    /**
     * Backup.
     *
     * @param requestId The request Id
     * @throws EventPluginException an error occurred in the plugin
     */
    public void backup(String requestId) throws EventPluginException;

    /**
     * Restore.
     *
     * @param requestId The request Id
     * @throws EventPluginException an error occurred in the plugin
     */
    public void restore(String requestId) throws EventPluginException;

    /**
     * Revert to the state where it was not processing.
     *
     * @throws EventPluginException an error occurred in the plugin
     */
    public void recovery() throws EventPluginException;

    /**
     * Load the failover data.
     *
     * @param pathToRead Source path
     * @throws EventPluginException an error occurred in the plugin
     */
    public void loadFailOverData(String pathToRead) throws EventPluginException;

    /**
     * Store the failover data.
     *
     * @param pathToSave Destination path
     * @throws EventPluginException an error occurred in the plugin
     */
    public void storeFailOverData(String pathToSave) throws EventPluginException;
}
