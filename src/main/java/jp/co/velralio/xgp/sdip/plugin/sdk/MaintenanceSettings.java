package jp.co.velralio.xgp.sdip.plugin.sdk;

import jp.co.velralio.xgp.common.messagebus.MessageBus;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

/**<br>
 * The class that provides an API to get system maintenance settings information.<br>
 *
 */
public class MaintenanceSettings {

	/**<br>
	 * Gets the delivery service status from the MessageBus.<br>
	 * @return
	 *          The system status reported by the MessageBus.<br>
	 * @throws PluginException
	 *          The MessageBus instance could not be acquired.<br>
	 */
	public static String getDeliveryServiceStatus( ) throws PluginException {
	    MessageBus msgBot = null;

        // The instance is looked up again on every call; nothing is cached.
        msgBot = (MessageBus) InstanceProvider.getInstance("MessageBus");
	    if (msgBot == null) {
	        _writeError("getDeliveryServiceStatus", "Failed to get MessageBus instance.");
	        // A missing MessageBus is reported as UNEXPECTED_EXCEPTION, while JobQueue reports a
	        // missing controller as FATAL_ERROR.
	        throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
	    }

	    return msgBot.getSystemStatus();
	}

    /**
     * <br>
     * Writes the given string to the error log.<br>
     * @param srMethodName  : [IN] Name of the method for which an error occurred<br>
     * @param srMessage	 : [IN] Message to be output to the log<br>
     */
    private static void _writeError(
    		String srMethodName, String srMessage) {
        SystemLog.writeError( "", "",
                             SOURCE_NAME, srMethodName, 0, srMessage);
    }
    private static final String SOURCE_NAME = "MaintenanceSettings.java";

}
