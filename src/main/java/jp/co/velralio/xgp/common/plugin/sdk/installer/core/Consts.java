package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

/**
 * <p> Class to hold constants.
 */
public class Consts {
	
	/**
	 * Method name to get the deliverry status.
	 */
	static final String METHOD_GET_DELIVERY_STATUS = "getDeliveryStatus";

	/**
	 * Method name to notify an event.
	 */
	static final String METHOD_NOTIFY_EVENT = "notifyEvent";
	/**
	 * Section name to retrieve simplified plugin information.
	 */
	static final String SECTION_NAME_PLUGIN = "Plugin";

	/**
	 * Section name to retrieve exception information.
	 */
	static final String SECTION_NAME_EXCEPTION = "Exception";

	/**
	 * Key to retrieve the type of plugin.
	 */
	static final String KEY_PLUGIN_TYPE = "type";

	/**
	 * Key to retrieve the id of plugin.
	 */
	static final String KEY_PLUGIN_ID = "id";

	/**
	 * Key to retrieve the version of plugin.
	 */
	static final String KEY_PLUGIN_VERSION = "version";

	/**
	 * Key to retrieve the classpath of plugin.
	 */
	static final String KEY_PLUGIN_CLASSPATH = "classpath";

	/**
	 * Key to retrieve the component id.
	 */
	static final String KEY_COMPONENT_ID = "component_id";

	/**
	 * Key to retrieve the error message.
	 */
	static final String KEY_ERROR_MESSAGE = "error_message";

	/**
	 * Key to retrieve the action message.
	 */
	static final String KEY_ACTION_MESSAGE = "action_message";

	/**
	 * Key to retrieve the error code.
	 */
	static final String KEY_ERROR_CODE = "error_code";

	/**
	 * Key to retrieve the action code.
	 */
	static final String KEY_ACTION_CODE = "action_code";

	/**
	 * Result string representing Successful
	 */
	static final String RESULT_SUCCESS = "success";
	
	/**
	 * Result string representing Failure
	 */
	static final String RESULT_FAILURE = "failure";
	
	/**
	 * Result string representing Cancel
	 */
	static final String RESULT_CANCEL = "cancel";
	
    /**
     * Information related to plugin
     */
    private static final int PLUGIN = 1200;

    /**
     * Information on before plugin install
     */
    static final int PLUGIN_INSTALL_BEFORE = PLUGIN + 1;

    /**
     * Information on after plugin install
     */
    static final int PLUGIN_INSTALL_AFTER = PLUGIN + 2;

    /**
     * Information on before plugin uninstall
     */
    static final int PLUGIN_UNINSTALL_BEFORE = PLUGIN + 3;

    /**
     * Information on after plugin uninstall
     */
    static final int PLUGIN_UNINSTALL_AFTER = PLUGIN + 4;
}
