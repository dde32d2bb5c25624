package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;

import org.kxml2.kdom.Document;

/**
 * Input plugin interface. This plugin is created by implementing this class.
 *
<pre><font color=red>

############
# Compulsory implementation
############
# Define compulsory package name as an inheritance class.
package jp.co.velralio.xgp.sdip.plugin.input.xxxinput;

# Implement this interface class.
public class InputPlugin implements InputPluginInterface {
	########################################################
	# implement interface contents here.                   #
	########################################################

}
</font>
</pre>
 */
public interface InputPluginInterface {

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * INITIALIZE_MODE_LOCAL :Use a mode when initializing only this component.<p>
	 * <br>
	 */
	public static final int INITIALIZE_MODE_LOCAL = 1;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * INITIALIZE_MODE_GLOBAL: Use a mode when initializing all components that employ this component.<p>
	 * <br>
	 */
	public static final int INITIALIZE_MODE_GLOBAL = 2;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * RELOAD_MODE_LOCAL :Use a mode when rereading only this component.<p>
	 * <br>
	 */
	public static final int RELOAD_MODE_LOCAL = 3;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * RELOAD_MODE_GLOBAL: Use a mode when rereading all components that employ this component.<p>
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
	 * <p>Initialize an implementation that is used by input plugin.</p>
	 *
	 * @param srCommand : [IN]  Command for this initialize operation.
	 *
	 * @return : [OUT] Initialization Result
	 *                 true:True, false:False
	 * @throws PluginException : An exception that arises when initialize process may not continue.
	 */
	public abstract boolean initialize(int srCommand) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * <p>Backup this plugin's definition information and user information </p>
	 * <p>up to specified save directory.</p>
	 *
	 * @param saveDir : [IN]  Existing save directory.
	 *
	 * @throws PluginException When backup process fails.
	 */
	public abstract void backup(String saveDir) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Restore this plugin's definition information and user information
	 * from the save directory.
	 *
	 * @param srBackupDir : [IN]  Restore directory. (backup data)
	 *
	 * @throws PluginException : An exception that arises when the restore process fails.
	 */
	public abstract void restore(String srBackupDir) throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Initialize the plugin settings.
	 *
	 * @throws PluginException : An exception that arises when initialize settings fail.
	 */
	public abstract void initializeSettings() throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Restore the plugin settings during failure recovery.
	 *
	 * @throws PluginException : An exception that arises when recovery process fails.
	 */
	public abstract void recovery() throws PluginException;

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Finalize the component.
	 *
	 * After this operation, initialize() must be executed again before the plugin is used.
	 */
	public abstract void shutdown();

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Get plugin ID of the component.
	 * @return          : [OUT] Plugin ID string.
	 */
	public abstract String getPluginID();

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * Runs UI operation which depends on specific implementation
	 * defined by each plugin.
	 *
	 * @param srEventType  : [IN]  Event type.
	 * @param srEventName  : [IN]  Event name.
	 * @param srEventValue : [IN]  Event value.
	 * @param ext1         : [IN]  Information managed by input plugin. Contains current
	 *                             information of document to change display.
	 * @param userSubject  : [IN]  User information.
	 * @param srSessionID  : [IN]  Session ID for determining the uiEvent Handler.
	 *
	 * @return Event : [OUT]  Event result.
	 *
	 * @throws PluginException : An exception which occurs when serious problem
	 *                      occurred during component operation and user may not continue
	 *                      subsequent operating.
	 */
	public abstract EventResult uiEvent(String srEventType, String srEventName,
										String srEventValue, Map ext1, Subject userSubject, String srSessionID)
										throws PluginException;

	/**
	 * API to create the screen for Web Browser service.
	 *
	 * <p><b><i>--[description]---------------------</i></b></p>
	 * <p>Returns the UI document corresponding to the specified screen ID.</p>
	 *
	 * @param srScreenID   : [IN]  Screen ID acquired.
	 * @param ext          : [IN]  Information managed by input plugin. Contains current information of
	 *                             document to change display.
	 *
	 * @return Document    : [OUT] Document for displaying screen.
	 *
	 * @throws PluginException : An exception which occurs when serious problem
	 *                      occurred during component operation and user may
	 *                      not continue subsequent operating.
	 */
	public abstract Document getUI(String srScreenID, Map ext) throws PluginException;

}
