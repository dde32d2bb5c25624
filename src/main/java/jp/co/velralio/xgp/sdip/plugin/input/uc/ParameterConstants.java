/*
 * String constants for this plugin: the id returned by UCInputPlugin.getPluginID, a default
 * encoding, and key names for device fields in the distribution settings.
 */
package jp.co.velralio.xgp.sdip.plugin.input.uc;

/** 
 * This class is the constants for parameters.
 * 
 */
public class ParameterConstants
{
    public static final String PLUGIN_ID_UCINPUT= "@UCInputPlugin";

    public static final String DEFAULT_ENCODING= "UTF-8";
    
    public static final String DISSETTING_SETTED_DEVICENAME = "device_name";
    public static final String DISSETTING_SETTED_IP = "ip";
    public static final String DISSETTING_SETTED_SERIAL_CODE = "serial_code";
    /**
     * These values equal the "profile_id" and "project_id" literals used by DataReceiver and
     * DistributionXmlBuilder.
     */
    public static final String DISSETTING_SETTED_PROFILE_ID="profile_id";
    public static final String DISSETTING_SETTED_PROJECT_ID="project_id";//projectId
    public static final String INTERVALUE_SERIAL_CODE="serialCode";
    public static final String DISSETTING_SETTED_MAC_ADDRESS = "macAddress";
}
