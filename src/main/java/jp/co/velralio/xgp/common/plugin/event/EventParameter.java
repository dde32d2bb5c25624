package jp.co.velralio.xgp.common.plugin.event;

/**
 * Parameter names used in the Event QCS Plugin
 *
 * This class serves as a unique place for parameter names for the Event QCS Plugin, so that there is only one place that needs to be maintained.
 */
public class EventParameter {

    /**
     * Key names are matched exactly as written, so changing any value here breaks every producer
     * or reader that uses the literal text instead of the constant.
     */
    public static final String JOB_PROPERTY = "JobProperty";

    public static final String DEVICE_PROPERTY = "DeviceProperty";
    /**
     * The trailing comments on these property keys only restate the value; the value itself is the
     * key that gets looked up.
     */
    public static final String SYSTEM_GENERAL_PROPERTY = "SystemGeneralProperty";       // System General Property
    public static final String AUTHPROFILE_PROPERTY = "AuthProfileProperty";   // Auth Profile Property
    public static final String SYSTEM_ADMIN_PROPERTY = "SystemAdminProperty";           // System Admin Property
    public static final String SYSTEM_JOB_PROPERTY = "SystemJobProperty";               // System Job Property
    public static final String SYSTEM_LOG_PROPERTY = "SystemLogProperty";               // System Log Property
    public static final String SYSTEM_REPLACE_PROPERTIES = "SystemReplaceProperties";   // System Replace Properties
    public static final String PROFILE_PROPERTY = "ProfileProperty";

    public static final String GROUP_PROPERTY = "GroupProperty";
    public static final String PROJECT_PROPERTY = "ProjectProperty";

    /**
     * General project settings are kept under their own key, separate from PROJECT_PROPERTY.
     */
    public static final String PROJECT_GENERAL_PROPERTY = "ProjectGeneralProperty";
    public static final String METADATA_PROPERTIES = "MetadataProperties";
    /**
     * "Result" is the key, and RESULT_SUCCESS, RESULT_FAILURE and RESULT_CANCEL below are the
     * values expected under it.
     */
    public static final String RESULT = "Result";
    /**
     * plugin id parameter name
     */
    public static final String PLUGIN_ID = "PluginID";
    /**
     * authprofile id parameter name
     */
    public static final String AUTHPROFILE_ID = "AuthProfileID";
    /**
     * profile id parameter name
     */
    public static final String PROFILE_ID = "ProfileID";
    /**
     * group id parameter name
     */
    public static final String GROUP_ID = "GroupID";
    /**
     * project id parameter name
     */
    public static final String PROJECT_ID = "ProjectID";
    /**
     * source group id
     */
    public static final String SOURCE_GROUP_ID = "SrcGroupID";
    /**
     * destination group id
     */
    public static final String DEST_GROUP_ID = "DstGroupID";
    /**
     * source project id
     */
    public static final String SOURCE_PROJECT_ID = "SrcProjectID";
    /**
     * destination project id
     */
    public static final String DEST_PROJECT_ID = "DstProjectID";

    /**
     * Unlike the other identifier keys, this one has no javadoc; it names the session ID
     * parameter.
     */
    public static final String SESSION_ID = "SessionID";
    /**
     * service index parameter name
     */
    public static final String SERVICE_INDEX = "ServiceIndex";
    /**
     * job id parameter name
     */
    public static final String JOB_ID = "JobID";

    /**
     * device id parameter name
     */
    public static final String DEVICE_ID = "DeviceID";
    
    // The keys of the condition
    public static final String CERTIFICATE = "Certificate";
    /**
     * Condition keys start here; each is looked up by its exact, case-sensitive text.
     */
    public static final String FILE = "File";
    public static final String TIMEOUT = "Timeout";
    /**
     * Kept separate from TIMEOUT, so a timeout setting and a timed-out flag can appear in the same
     * map.
     */
    public static final String IS_TIMEOUT = "IsTimeout";
    public static final String ONETOUCH_SCAN = "OneTouchScan";
    /**
     * STATUS_BEFORE and STATUS_AFTER are paired keys for the state before and after a change.
     */
    public static final String STATUS_BEFORE = "StatusBefore";
    public static final String STATUS_AFTER = "StatusAfter";
    public static final String DELIVERY_TARGET = "DeliveryTarget";
    public static final String DELIVERY_PARAM = "DeliveryParam";
    public static final String DELIVERY_MODE = "DeliveryMode";
    /**
     * PROCESS_RESULT is a different key from RESULT, so a map can hold both.
     */
    public static final String PROCESS_RESULT = "ProcessResult";

    /**
     * Keys for backup and device identification.
     */
    public static final String BACKUP_INDEX = "BackupIndex";
    public static final String BACKUP_COMMENT = "BackupComment";
    public static final String SERIAL_NO = "SerialNo";
    public static final String IP_ADDRESS = "IpAddress";
    /**
     * Values for this key are the PLUGIN_TYPE_* constants below.
     */
    public static final String PLUGIN_TYPE = "PluginType";
    public static final String TARGET_INFO = "TargetInfo";
    public static final String PLUGIN_VERSION = "PluginVersion";

    /**
     * These three keys start in lower case, unlike the other keys; lookups must use this exact
     * case.
     */
    public static final String COMPONENT_ID = "componentID";

    public static final String ERROR_CODE = "errorCode";

    public static final String ACTION_CODE = "actionCode";

    // The values of the condition
    public static final String RESULT_SUCCESS = "success";
    /**
     * Result values are all lower case, while the service status values below are upper case.
     */
    public static final String RESULT_FAILURE = "failure";
    public static final String RESULT_CANCEL = "cancel";

    public static final String PLUGIN_TYPE_OUTPUT = "output";
    public static final String PLUGIN_TYPE_FILTER = "filter";
    public static final String PLUGIN_TYPE_INPUT = "input";
    public static final String PLUGIN_TYPE_EVENT = "event";
    public static final String PLUGIN_TYPE_AUTH = "auth";
    public static final String PLUGIN_TYPE_LOG = "log";
    /**
     * Service status values use a different naming style from the plugin type values.
     */
    public static final String SERVICE_STATUS_STOP = "STOP_SERVICE";
    public static final String SERVICE_STATUS_START = "START_SERVICE";
}
