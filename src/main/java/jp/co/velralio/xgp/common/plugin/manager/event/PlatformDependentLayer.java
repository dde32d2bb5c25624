package jp.co.velralio.xgp.common.plugin.manager.event;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIData;

/**
 * The Platform Dependent Layer interface.
 * It provides methods that support the Event Plug-in Manager.
 */

public abstract interface PlatformDependentLayer {

	/**
	 * It returns the information of the individual plugins.
	 * 
	 * @return The map consisted of plugin ID and plugin information.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract Map enumeratePlugins() throws EventPluginManagerException;

	/**
	 * 
	 * It returns the properties of the plugin of which ID is specified.
	 * 
	 * @param pluginId The ID of target plugin
	 * @param type The type of properties to be returned
	 * @return The map of properties.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract Map getPluginAttribute(String pluginId, String type) throws EventPluginManagerException;

	/**
	 * It returns the array of IDs of system events which are required by the plugin of which ID is specified.
	 * 
	 * @param pluginId - Plugin ID
	 * @return The array of system event IDs which the target plugin requires.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract int[] getRequired(String pluginId) throws EventPluginManagerException;

	/**
	 * It notifies specified plugin of an event.
	 * 
	 * @param pluginId  The ID of target plugin
	 * @param eventId   The id of the event to notify
	 * @param subject   Subject object
	 * @param eventData The map of corresponding event info (parameters).
	 * @param password  password
	 * @return The result of process by plugin specified.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract Map notify(String pluginId, int eventId, Subject subject, Map eventData, String password) throws EventPluginManagerException;

	/**
	 * Requests creating backup data to all loaded plug-ins.
	 * 
	 * @param subject The information of SDK user who executes the backup.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void maintenanceBackup(Map subject) throws EventPluginManagerException;

	/**
	 * Requests restoring data to all loaded plug-ins.
	 * 
	 * @param restoreInformation The information used for restoring
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void maintenanceRestore(Map restoreInformation) throws EventPluginManagerException;

	/**
	 * Requests initializing data to all loaded plug-ins.
	 * 
	 * @param subject The information of SDK user who executes the initialization.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void maintenanceInitialize(Map subject) throws EventPluginManagerException;

	/**
	 * Requests recovering data to all loaded plug-ins.
	 * 
	 * @param restoreInformation The informations used for recovering.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void maintenanceRecovery(Map restoreInformation) throws EventPluginManagerException;

	/**
	 * Polls all the loaded plug-ins for progress statuses.
	 * 
	 * @return Information throughout all loaded plugins.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract Map maintenanceProgress() throws EventPluginManagerException;

	/**
	 * Checks if a plugin is enumerated or not.
	 * 
	 * @param pluginID ID of target plugin.
	 * @return true if plugin's listed, false if not.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract boolean containsPlugin(String pluginID) throws EventPluginManagerException;

	/**
	 * It notifies the plug-ins of a message.
	 * 
	 * @param xmlMessage String
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void receiveMessage(String xmlMessage) throws EventPluginManagerException;

	/**
	 * Exports synchronous data to each plugin.
	 * 
	 * @param xmlData The sync data.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void exportSyncData(String xmlData) throws EventPluginManagerException;

	/**
	 * Imports synchronous data to each plugin.
	 * 
	 * @param xmlData String
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract void importSyncData(String xmlData) throws EventPluginManagerException;

	/**
	 * It polls plugin for UI data.
	 * 
	 * @param pluginID The ID of target plugin.
	 * @param screenID The ID of the screen.
	 * @param language The device language.
	 * @param displaySize The display size of the screen.
	 * @param info DeviceInfo. The info of the target device.
	 * @param action TriggerAction. The trigger of the event.
	 * @param event Event. The event.
	 * @param subject Subject. The subject which invoked the action.
	 * @param password password
	 * @return The UI information.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract UIData getUI(String pluginID, String screenID, String language, String displaySize, Map info, Map action, Map event, Subject subject, String password) throws EventPluginManagerException;

	/**
	 * It notifies plugin of UI event.
	 * 
	 * @param pluginID The ID of target plugin.
	 * @param screenID The ID of the screen.
	 * @param eventID The ID of UI event
	 * @param target The target of the action.
	 * @param screenData The UI detail information in a screen.
	 * @param triggerEvent TriggerAction. The trigger of the event.
	 * @param event Event. The event.
	 * @param subject Subject. The subject which invoked the action.
	 * @param password password
	 * @return The result of UI event execution.
	 * @throws EventPluginManagerException It is thrown when Event Plugin Manager encounters an abnormal state.
	 */
	public abstract EventResult uiEvent(String pluginID, String screenID, String eventID, String target, Map screenData, Map triggerEvent, Map event, Subject subject, String password) throws EventPluginManagerException;
}
