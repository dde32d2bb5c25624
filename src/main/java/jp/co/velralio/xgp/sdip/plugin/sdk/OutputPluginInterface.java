package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;

/**
 * The output plugin interface. This plugin is created by implementing this class.
 *
<pre><font color=red>

############
# Compulsory implementation
############
# Define compulsory package name as an inheritance class.
package jp.co.velralio.xgp.sdip.plugin.output.xxxoutput;

# Implement this interface class.
public class OutputPlugin implements OutputPluginInterface {
	########################################################
	# Implement interface contents here.                   #
	########################################################

}
</font>
</pre>
 */
public interface OutputPluginInterface {

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * INITIALIZE_MODE_LOCAL: Use a mode when initializing only this plugin.<p>
	 * <br>
	 */
	public static final int INITIALIZE_MODE_LOCAL = 1;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * INITIALIZE_MODE_GLOBAL: Use a mode when initializing all plugins that employ this plugin.<p>
	 * <br>
	 */
	public static final int INITIALIZE_MODE_GLOBAL = 2;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * RELOAD_MODE_LOCAL:Use a mode when rereading only this component.<p>
	 * <br>
	 */
	public static final int RELOAD_MODE_LOCAL = 3;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * RELOAD_MODE_GLOBAL:Use a mode when rereading all components that employ this component.<p>
	 * <br>
	 */
	public static final int RELOAD_MODE_GLOBAL = 4;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * MODE_NORMAL: Mode used in normal operation.<p>
	 * <br>
	 */
	public static final int MODE_NORMAL = 0;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Initialize the plugin.
	 *
	 * @param srInitializeMode : Initialization mode.<br>
	 *         <br>Use one of the following modes: INITIALIZE_MODE_LOCAL <br>
	 *         <br>INITIALIZE_MODE_GLOBAL RELOAD_MODE_LOCAL RELOAD_MODE_GLOBAL <br>
	 * @return : [OUT] Initialization result <br>
	 *         true:True, false:False <br>
	 *
	 * @throws PluginException : An exception that arises when initialization fails.<br>
	 */
	public abstract boolean initialize(int srInitializeMode) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Get plugin ID of the plugin.
	 *
	 * @return : [OUT] Plugin ID character string.<br>
	 */
	public abstract String getPluginID();

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Main operation of the plugin; outputs the given document.
	 *
	 * @param document          : [IN]  Handler of the document to output.
	 * @param pluginRegisterMap : [IN]  Attributes that hold list of keys and values that are set for application.
	 * @param user              : [IN]  User information.
	 * @param srMode            : [IN]  Execution mode.
	 *
	 * @return : [OUT] Processing result.
	 *
	 * @throws PluginException : An exception that arises when the process fails.<br>
	 */
	public abstract ProcessResult execute(DocumentHandler document,
									  Map pluginRegisterMap,
									  Subject user,
									  int srMode) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Performs UI operation which depends on the specific implementation
	 * defined by each plugin.
	 *
	 * @param srEventType  : [IN]  Event type.<br>
	 * @param srEventName  : [IN]  Event name.<br>
	 * @param srEventValue : [IN]  Event value.<br>
	 * @param ext1         : [IN]  Information managed by output plugin.<br>
	 * @param ext2         : [IN]  Information managed by input plugin.<br>
	 * @param user         : [IN]  User information.<br>
	 * @param srSessionID  : [IN]  Session ID for identifying the uiEvent handler.<br>
	 *
	 * @return Event : [OUT]  Event result.<br>
	 *
	 * @throws PluginException : An exception which arises when serious problem
	 *                      occurred during component operation and user may not continue
	 *                      subsequent operating.<br>
	 */
	public abstract EventResult uiEvent(
		String srEventType,
		String srEventName,
		String srEventValue,
		Map ext1, 
		Map ext2,
		Subject user,
		String srSessionID
	) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Performs finalization of the plugin.
	 *
	 * When this operation is performed, the plugin will be in the status of requiring
	 * the initialize() operation to be executed again.<br>
	 */
	public abstract void shutdown();

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Saves the settings information for this plugin as well as the operation
	 * settings information for the user to the specified backup directory.
	 *
	 * @param srSaveDir : [IN]  Backup result Directory.<br>
	 *         <br>Use the specified directory. The directory must exist.<br>
	 *
	 * @throws PluginException : An exception that occurs when the process fails.<br>
	 */
	public abstract void backup(String srSaveDir) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Restores the settings information of this plugin as well as the operation
	 * settings information of the user from the specified backup directory.
	 *
	 * @param srBackupDir : [IN]  Directory to be restored.<br>
	 *         <br>Specify the directory in which the backup data is stored.<br>
	 *
	 * @throws PluginException : An exception that occurs when the process fails.<br>
	 */
	public abstract void restore(String srBackupDir) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Initializes the settings information of the plugin.
	 *
	 * @throws PluginException : An exception which arises when serious problem occurred
	 *                   during component operation
	 *                   and user may not continue subsequent operating.<br>
	 */
	public abstract void initializeSettings() throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Restores the settings information of the plugin during failure recovery.
	 *
	 * @throws PluginException : An exception which arises when serious problem occurred
     * during component operation and user may not continue subsequent operating.<br>
	 */
	public abstract void recovery() throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Returns confirmation information for the job.
	 *
	 * @param jobAttribute : [IN] Job attribute.
	 * @param count : [IN] Number of jobs.
	 * @param initializeMode : [IN] Mode to execute confirmation.
	 * @param user : [IN] User information.
	 * @param sessionID : [IN] Session ID.
	 * @return The string to display on the confirmation screen<br>
	 * @throws PluginException : An exception that arises when the process fails.<br>
	 */
	public abstract String getConfirmationText(Map jobAttribute,
											   int count,
											   int initializeMode,
											   Subject user,
											   String sessionID) throws PluginException;
}
