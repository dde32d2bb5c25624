package jp.co.velralio.xgp.sdip.plugin.sdk;

/**
 * <p>Communication permission settings between plugin [I/F]</p>
 * <p>Determine whether communication is permitted between this plugin and another
 * plugin.</p>
 *
 * <pre><font color=red>
 * ############
 * # Compulsory implementation
 * ############
 * # Define compulsory package name as an inheritance class.              #
 * package jp.co.velralio.xgp.sdip.plugin.xxxinput;
 *
 * # Implement this interface class.
 * public class InputPlugin implements InterPluginCommunication {
 * 	########################################################
 * 	# implement interface contents here.                   #
 * 	########################################################
 *
 * }
</font>
</pre>
 */
public interface InterPluginCommunication {

	/**
	 * <p><b><i>--[description]---------------------</i></b></p>
	 *<p>Communication permission settings between plugins.</p>
	 *
	 * @param srPluginID : [IN] Plug ID of the plugin for which communication permission is
	 * judged.<br>
	 * @param objLock    : [IN] Lock Object as a need<br>
	 *
	 * @return Does permission to communicate with the specified plugin exist?
	 *         true: There is permission. false: There is none.
	 */
	public abstract boolean permitCommunication( String srPluginID, Object objLock );

}
